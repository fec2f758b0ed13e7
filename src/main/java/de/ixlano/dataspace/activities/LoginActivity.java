/*
 * Runs the login screen. It fills labels and remembered credentials from the local database,
 * checks the entered user name and password, and runs a background LoginTask. That task logs in
 * through the web service, sets the crypto state, detects the service generation, and falls back
 * to cached data when the server can't be reached. A properties dialog is built once through
 * showDialog/onCreateDialog and refilled on every opening by onPropertiesClicked; it lets the user
 * pick the default or a custom service URL and switch language, and Save checks the URL with
 * CheckUrlTask. State shared between the dialog, the task and the rest of the app includes the
 * static WebService.WS_URL, the saved user name and password, and the tablet flag that decides
 * whether orientation is locked while the task runs.
 */
package de.ixlano.dataspace.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.cryptoManagement.KeyPairManagement;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.exceptions.Http404Exception;
import de.ixlano.dataspace.util.CheckUrlTask;
import de.ixlano.dataspace.util.DialogBuilder;
import de.ixlano.dataspace.util.IAsyncTaskCallBack;
import de.ixlano.dataspace.util.SdCard;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.util.Util.Errors;
import de.ixlano.dataspace.wswrapper.WebService;
import de.ixlano.dataspace.wswrapper.beans.Language;
import de.ixlano.dataspace.wswrapper.beans.User;
import de.ixlano.dataspace.wswrapper.jaxb.CryptoEnableResponse;
import de.ixlano.dataspace.wswrapper.jaxb.KeyResponse;

import eu.symevia.sds.crypto.CryptoException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * A successful login hands control to RootActivity, or to FaqActivity on a user's first login; the
 * login screen itself is not finished by the shown code.
 */
public class LoginActivity extends Activity {

	/**
	 * The only id onCreateDialog builds a dialog for; showDialog and dismissDialog both use it.
	 */
	static final int PROPERTIES_DIALOG_ID = 0;
	
	/**
	 * Name of the private SharedPreferences file in which Save stores the custom URL under the key
	 * "customUrl".
	 */
	public static final String CUSTOM_URL = "MyCustomUrl";
	/**
	 * The task started by the last login click; cancelListener cancels this instance, so it must
	 * be non-null when that listener fires.
	 */
	private LoginTask loginTask = null;
	/**
	 * Replaced on every showProgressDialog call, so closeProgressDialog only dismisses the most
	 * recently shown dialog.
	 */
	private Dialog dialogProgress = null;
	/**
	 * Non-null only when the inflated layout contains login_activity_tv_xlarge; isTablet, and with
	 * it all orientation locking, depends on this.
	 */
	private TextView tvTabletXlarge = null;
	
	private String lastWebUrlTried = null; 

	private EditText editUserName;

	private EditText editPass;

	private CheckBox cbUserName;

	private CheckBox cbUserPass;

	/**
	 * Filled by loadTexts from the stored credentials. The offline fallback in LoginTask compares
	 * it with the current field contents.
	 */
	private String savedUserName = null;

	/**
	 * Stored password loaded by loadTexts; it must equal the typed password for the offline
	 * fallback to be allowed.
	 */
	private String savedPass = null;
	
	final Context context = this;
	/**
	 * The properties dialog, kept in a field so updateLabelNames can change its title after a
	 * language switch.
	 */
	Dialog dialog = null;
	
	private EditText propertiesSSPServerEditText;
	private EditText propertiesCustomServerEditText;
	
	private TextView propertiesLanguageNameTextView;

	private TextView propertiesServerLinkTextView;
	private TextView propertiesSSPServerLinkTextView;
	private TextView propertiesCustomServerLinkTextView;
	
	private Button propertiesSaveButton;
	
	private RadioButton propertiesRatiobutton1;
	private RadioButton propertiesRatiobutton2;
	private RadioButton propertiesRatiobutton3;
	
	private LinearLayout properties_lin_lay_ssp_server;
	private LinearLayout properties_lin_lay_custom_server;
	private LinearLayout properties_lin_lay_german_language;
	private LinearLayout properties_lin_lay_english_language;
	private LinearLayout properties_lin_lay_spanish_language;
	
	private TextView properties_textView_german;
	private TextView properties_textView_english;
	private TextView properties_textView_spanish;
	
	private RadioButton sspEuropeServerRadioButton;
	private RadioButton customServerRadioButton;
	
	/**
	 * Loaded while the activity object is constructed, before onCreate runs; onPropertiesClicked
	 * reloads it and rebuilds the two collections below.
	 */
	private ArrayList<Language> languages	=	DatabaseHelper.getLanguages();
	
	/**
	 * Language names indexed by list position, while languageByNrMap is keyed by the language
	 * number.
	 */
	private String[] languageItems = new String[languages.size()];
	private SparseArray<Language> languageByNrMap = new SparseArray<Language>(languages.size());
	
	private static final Integer schedulerPeriod		= 5000;
	private static final Integer schedulerDelay			= 5000;
	/**
	 * Created while the activity is constructed, so it is bound to that thread's looper. Each
	 * message it receives is turned into a broadcast for loginActivityBroadcastReceiver.
	 */
	private Handler otkHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			Intent intent = new Intent(LOGIN_ACTIVITY_BROADCAST_ACTION);
			sendBroadcast(intent);
		}
	};
	private static final String LOGIN_ACTIVITY_BROADCAST_ACTION = "de.ixlano.dataspace.activities.LoginActivity.broadcastReceiver";
	/**
	 * Registered in onResume and unregistered in onPause, so broadcasts only show the toast while
	 * the screen is in the foreground.
	 */
	private BroadcastReceiver loginActivityBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			Toast.makeText(getApplicationContext(), "Broadcast received!", Toast.LENGTH_SHORT).show();
		}
	};
	/**
	 * Cancelled in onDestroy, which ends its background thread together with any scheduled tasks.
	 */
	private Timer scheduledTimer = new Timer();
	/**
	 * Runs on the Timer's own thread, so it only posts an empty message to otkHandler instead of
	 * touching views or sending the broadcast directly.
	 */
	class ScheduledOtkTask extends TimerTask
	{
		@Override
		public void run() {
			otkHandler.sendEmptyMessage(0);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Util.logD(this, "onCreate()");
		
		// The theme is applied before super.onCreate and setContentView so that the inflated views
		// pick it up.
		SspApp.setAppTheme(this);

		super.onCreate(savedInstanceState);
		// Must come before setContentView; Android rejects window feature requests once content
		// has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login_activity);
		// Only the tablet layout has this view. Tablets follow the sensor, and all other devices
		// are fixed to portrait.
		tvTabletXlarge = (TextView)findViewById(R.id.login_activity_tv_xlarge);
		// If xlarge, the fetch an instance of textview
		// and the orientation should be sensor
		if (tvTabletXlarge!=null) {
			unlockOrientation();
			Util.logD(this, "orientation sensor");
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			Util.logD(this, "orientation portrait");
		}
		editUserName = (EditText) findViewById(R.id.loginActivity_edit_email);
		editPass = (EditText) findViewById(R.id.loginActivity_edit_password);
		cbUserName = (CheckBox) findViewById(R.id.loginActivity_checkBox_remembUser);
		cbUserPass = (CheckBox) findViewById(R.id.loginActivity_checkBox_remembUserPass);
		// The two listeners keep the checkboxes mutually exclusive: "remember name" and "remember
		// name and password".
		cbUserName.setOnClickListener(onCheckBoxNameClick);
		cbUserPass.setOnClickListener(onCheckBoxNamePassClick);
		

		// retrieve saved setting "service url " 
		String curentUrl = DatabaseHelper.getSetting("current_service");
		// With no service URL stored yet, the properties dialog opens at once so one can be
		// chosen; otherwise the stored URL becomes the static endpoint that WebService uses.
		if(TextUtils.isEmpty(curentUrl)) {
			onPropertiesClicked(null);
		} else {
			WebService.WS_URL = curentUrl;
		}
		
		// The boolean result is ignored here; the call only shows the "SD card not mounted" toast
		// early.
		isSdcardReady();
	}

	/**
	 * Stores the chosen language number, makes the application reload it, then relabels both the
	 * dialog and the login screen.
	 */
	private void changeLanguage(int languageNumber) {
		DatabaseHelper.setCurrentLanguage(languageNumber);
		SspApp.i().reloadLanguageNr();
		updateLabelNames();
		loadTexts();
	}
	
	/**
	 * Update the properties dialog labels after language was changed
	 */
	public void updateLabelNames() {
		// Each openDatabase here is paired with closeDb, because onDestroy throws if the database
		// is still open.
		DatabaseHelper.openDatabase();
		propertiesLanguageNameTextView.setText(DatabaseHelper.getText("settings_language"));
		propertiesServerLinkTextView.setText(DatabaseHelper.getText("server_link"));
		propertiesSSPServerLinkTextView.setText(DatabaseHelper.getText("use_default_server"));
		propertiesCustomServerLinkTextView.setText(DatabaseHelper.getText("use_custom_server"));
		propertiesSaveButton.setText(DatabaseHelper.getText("info_save"));
		dialog.setTitle(DatabaseHelper.getText("settings_settings"));
		DatabaseHelper.closeDb();
	}

	@Override
	protected void onResume() {
		
		// Runs before super.onResume, so labels and remembered credentials are refreshed every
		// time the screen comes back, including after a language change.
		loadTexts();
		
		IntentFilter broadcastIntentFilter = new IntentFilter(LOGIN_ACTIVITY_BROADCAST_ACTION);
		// Paired with unregisterReceiver in onPause; registering twice without that pairing would
		// leak the receiver.
		registerReceiver(loginActivityBroadcastReceiver, broadcastIntentFilter);
		
		super.onResume();
	}	

	/**
	 * Retrieve the texts for all labels.
	 */
	private void loadTexts(){
		DatabaseHelper.openDatabase();
		cbUserName.setText(DatabaseHelper.getText("login_remember_email"));
		cbUserPass.setText(DatabaseHelper.getText("login_remember_credentials"));
		((Button) findViewById(R.id.loginActivity_btn_login)).setText(DatabaseHelper.getText("login_login"));
		Button btSignUp = (Button) findViewById(R.id.loginActivity_btn_sighup);
		btSignUp.setText(DatabaseHelper.getText("signup_title"));
		// The sign-up button gets its label but is made invisible on every text load.
		btSignUp.setVisibility(View.INVISIBLE);
		editUserName.setHint(DatabaseHelper.getText("login_username"));
		editPass.setHint(DatabaseHelper.getText("login_password"));
		
		// Zero means no user is recorded, which is also the value written after a data wipe; in
		// that case the fields and checkboxes are left untouched.
		int userNumber = DatabaseHelper.getLastUserNumber();
		Util.logE(this, "last user Number found "  + userNumber);
		
		if (userNumber != 0) {
			// Two flags are stored per user number. Example: if only the name flag is set, the
			// name is filled, the password box stays unchecked and the password field is cleared.
			boolean userNameSaved = Util.isUserNameChecked(getApplicationContext(), userNumber);
			if (userNameSaved) {
				cbUserName.setChecked(true);

				savedUserName = Util.getUserName(getApplicationContext(), userNumber);
				editUserName.setText(savedUserName);

			} else {
				cbUserName.setChecked(false);
			}
			if (Util.isUserNamePassChecked(getApplicationContext(), userNumber)) {
				cbUserPass.setChecked(true);
				// When the password is remembered, the name is filled too, even though the
				// name-only flag is off because the checkboxes exclude each other.
				if(!userNameSaved) {
					savedUserName = Util.getUserName(getApplicationContext(), userNumber);
					editUserName.setText(savedUserName);
				}

				savedPass = Util.getPassword(getApplicationContext(), userNumber);
				editPass.setText(savedPass);				
			} else {
				cbUserPass.setChecked(false);
				// If neither flag is set, both fields are cleared.
				if(!userNameSaved) {
					editUserName.setText(null);
				}
				editPass.setText(null);
			}			
		}
		
		DatabaseHelper.closeDb();
	}	
	
	/**
	 * Show the progress dialog, cancelable only if a cancel listener is given
	 */
	private void showProgressDialog(DialogInterface.OnCancelListener cancelListener) {
		// A null listener makes the dialog non-cancelable. LoginTask passes null, so the login
		// progress can't be dismissed with Back.
		dialogProgress = DialogBuilder.createProgressDialog(cancelListener, this);
		dialogProgress.setCancelable(cancelListener != null);
		dialogProgress.show();
	}

	private void closeProgressDialog() {		
		// Requires that showProgressDialog was called first; dialogProgress starts out null.
		dialogProgress.dismiss();
	}

	/**
	 * OnClick event for clicking the login button
	 */
	public void onLoginClicked(View view) {
		// If the SD card isn't mounted, isSdcardReady shows a toast and no login is attempted.
		if (isSdcardReady()) {
			String userName	=	editUserName.getText().toString();
			String password	=	editPass.getText().toString();
			
			// The name is checked first, then the password; only when both are non-empty is a new
			// LoginTask started.
			if(TextUtils.isEmpty(userName)) {
				Util.showLongToast(this, DatabaseHelper.getText("no_email"));
			} else if(TextUtils.isEmpty(password)) {
				Util.showLongToast(this, DatabaseHelper.getText("login_msg_required_fields"));
			} else {
				loginTask = new LoginTask(userName, password);
				// No parameters are used; the credentials travel through the constructor.
				loginTask.execute(new String[] {});
			}
		}
	}
	public void onPropertiesClicked(View view) {

		// showDialog calls onCreateDialog only on the first request for this id and reuses the
		// dialog afterwards. Because it runs synchronously, the widget fields used below are
		// already set.
		showDialog(PROPERTIES_DIALOG_ID);
		
		String curentUrl = DatabaseHelper.getSetting("current_service");
		String defaultUrl = DatabaseHelper.getSetting("default_service");
		
		// The custom server is selected by default; the block below switches to the default server
		// when no URL is stored or the current URL equals the default.
		customServerRadioButton.setChecked(true);
		sspEuropeServerRadioButton.setChecked(false);
		propertiesCustomServerEditText.setFocusableInTouchMode(true);
		propertiesCustomServerEditText.setFocusable(true);
		propertiesSSPServerEditText.setFocusableInTouchMode(false);
		propertiesSSPServerEditText.setFocusable(false);
		
		// Example: current "X" and default "X" selects the default server; current null also
		// selects it; current "Y" leaves the custom server selected.
		if (curentUrl == null || curentUrl.equals(defaultUrl)) {
			sspEuropeServerRadioButton.setChecked(true);
			customServerRadioButton.setChecked(false);
			propertiesCustomServerEditText.setFocusableInTouchMode(false);
			propertiesCustomServerEditText.setFocusable(false);
			propertiesSSPServerEditText.setFocusableInTouchMode(true);
			propertiesSSPServerEditText.setFocusable(true);
		}
		propertiesSSPServerEditText.setText(defaultUrl);
		// The default URL field is read-only: its key listener is removed and focus is turned off
		// again, overriding the focusable state set just above.
		propertiesSSPServerEditText.setKeyListener(null);
		propertiesSSPServerEditText.setFocusable(false);
		
		// The custom field is only filled when the current URL differs from the default; otherwise
		// it keeps whatever text it already had.
		if(!defaultUrl.equals(curentUrl)) {
			propertiesCustomServerEditText.setText(curentUrl);
		}
		
		propertiesCustomServerEditText.setOnClickListener(onCustomServerClickListener);
		
		// All three language rows are hidden, then one is shown per language. Only the first three
		// languages get a row; any later ones still go into the arrays.
		properties_lin_lay_german_language.setVisibility(View.GONE);
		properties_lin_lay_english_language.setVisibility(View.GONE);
		properties_lin_lay_spanish_language.setVisibility(View.GONE);
		
		int i = 0;			
		languages	=	DatabaseHelper.getLanguages();
		languageItems = new String[languages.size()];
		languageByNrMap = new SparseArray<Language>(languages.size());
		for(Language language : languages){
			languageItems[i] = language.getName();
			languageByNrMap.append(language.getNumber(), language);

			// Set for every language a TextView in the properties dialog  
			if (i == 0) {
				properties_textView_german.setText(languageItems[i]);
				properties_lin_lay_german_language.setVisibility(View.VISIBLE);
			} else if (i == 1) {
				properties_textView_english.setText(languageItems[i]);
				properties_lin_lay_english_language.setVisibility(View.VISIBLE);
			} else if (i == 2) {
				properties_textView_spanish.setText(languageItems[i]);
				properties_lin_lay_spanish_language.setVisibility(View.VISIBLE);
			}
			i++;
		}
		
		// read from database the current number language and set it for Language Radio buttons
		Language currentlanguage = DatabaseHelper.getCurrentLanguage();
		// With no current language, the first one in the list becomes current and is persisted;
		// this requires at least one language in the database.
		if (currentlanguage == null) {
			ArrayList<Language> languagesList = DatabaseHelper.getLanguages();
			currentlanguage = languagesList.get(0);
			DatabaseHelper.setCurrentLanguage(currentlanguage.getNumber());
			SspApp.i().reloadLanguageNr(); 
		}
		
		// Only the three known language numbers check a radio button; any other number leaves all
		// three unchecked.
		switch (currentlanguage.getNumber()) {
			case Util.DEFAULT_LANGUAGE_NR:
				propertiesRatiobutton1.setChecked(true);
				break;
			case Util.DEFAULT_LANGUAGE_NR_ENGLISH:
				propertiesRatiobutton2.setChecked(true);
				break;
			case Util.DEFAULT_LANGUAGE_NR_SPANISH:
				propertiesRatiobutton3.setChecked(true);
				break;
		}
		
		// Labels are refreshed last, after the current language has been settled above.
		updateLabelNames();
		
	}
	

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case PROPERTIES_DIALOG_ID:

			// Built on the activity context and kept in the field, so later calls can reach its
			// views and change its title.
			dialog = new Dialog(context);
			dialog.setContentView(R.layout.properties_dialog);
			dialog.setTitle(DatabaseHelper.getText("settings_settings"));

			propertiesServerLinkTextView = (TextView) dialog.findViewById(R.id.properties_textview_server_link);
			propertiesSSPServerLinkTextView = (TextView) dialog.findViewById(R.id.properties_textview_ssp_server_link);
			propertiesCustomServerLinkTextView = (TextView) dialog.findViewById(R.id.properties_textview_custom_server_link);
			propertiesLanguageNameTextView = (TextView) dialog.findViewById(R.id.properties_content_textView_lang_name);
			propertiesSSPServerEditText = (EditText) dialog.findViewById(R.id.properties_edittext_ssp_server_link);
			propertiesCustomServerEditText = (EditText) dialog.findViewById(R.id.properties_edittext_custom_server_link);
			
			sspEuropeServerRadioButton = (RadioButton) dialog.findViewById(R.id.sspEuropeServerRadioButton);
			customServerRadioButton = (RadioButton) dialog.findViewById(R.id.customServerRadioButton);
			
			propertiesRatiobutton1 = (RadioButton) dialog.findViewById(R.id.properties_RadioButton_01);
			propertiesRatiobutton2 = (RadioButton) dialog.findViewById(R.id.properties_RadioButton_02);
			propertiesRatiobutton3 = (RadioButton) dialog.findViewById(R.id.properties_RadioButton_03);

			properties_lin_lay_ssp_server = (LinearLayout) dialog.findViewById(R.id.properties_lin_lay_ssp_server);
			properties_lin_lay_custom_server = (LinearLayout) dialog.findViewById(R.id.properties_lin_lay_custom_server);
			properties_lin_lay_german_language = (LinearLayout) dialog.findViewById(R.id.properties_lin_lay_german_language);
			properties_lin_lay_english_language = (LinearLayout) dialog.findViewById(R.id.properties_lin_lay_english_language);
			properties_lin_lay_spanish_language = (LinearLayout) dialog.findViewById(R.id.properties_lin_lay_spanish_language);
			
			propertiesSaveButton = (Button) dialog.findViewById(R.id.properies_save_button);
			
			properties_textView_german = (TextView) dialog.findViewById(R.id.properties_textView_german);
			properties_textView_english = (TextView) dialog.findViewById(R.id.properties_textView_english);
			properties_textView_spanish = (TextView) dialog.findViewById(R.id.properties_textView_spanish);
			
			// Both the row layouts and the edit texts inside them trigger the same selection, so a
			// tap anywhere on a row selects that server.
			properties_lin_lay_ssp_server.setOnClickListener(onSspServerClickListener);
			properties_lin_lay_custom_server.setOnClickListener(onCustomServerClickListener);
			propertiesSSPServerEditText.setOnClickListener(onSspServerClickListener);
			propertiesCustomServerEditText.setOnClickListener(onCustomServerClickListener);
			
			properties_lin_lay_german_language.setOnClickListener(onGermanLanguageClickListener);
			properties_lin_lay_english_language.setOnClickListener(onEnglishLanguageClickListener);
			properties_lin_lay_spanish_language.setOnClickListener(onSpanishLanguageClickListener);
			
			propertiesSaveButton.setOnClickListener(onSaveClickListener);
			
			// Enter only hides the soft keyboard; returning false lets the key event continue to
			// default handling.
			propertiesCustomServerEditText.setOnKeyListener(new View.OnKeyListener() {
			    @Override
			    public boolean onKey(View v, int keyCode, KeyEvent event)
			    {
			        if (keyCode == KeyEvent.KEYCODE_ENTER)
			        {
						final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(propertiesCustomServerEditText.getWindowToken(), 0);
						
			            return false;
			        }
			        return false;
			    }
			});
			
			propertiesSSPServerEditText.setOnKeyListener(new View.OnKeyListener() {
			    @Override
			    public boolean onKey(View v, int keyCode, KeyEvent event)
			    {
			        if (keyCode == KeyEvent.KEYCODE_ENTER)
			        {
			        	final InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(propertiesSSPServerEditText.getWindowToken(), 0);
						
			            return false;
			        }
			        return false;
			    }
			});

			break;
		}
		return dialog;
	}
	
	public void onSignupClick(View view) {
		Intent intent;
		intent = new Intent(getApplicationContext(), SignUpActivity.class);
		startActivity(intent);
	}

	/**
	 * Logs in off the main thread. onPreExecute pins orientation and shows a progress dialog,
	 * doInBackground returns a User carrying an error code or a valid session, and onPostExecute
	 * decides whether to alert, open RootActivity or show the FAQ. cryptoResult is written in
	 * doInBackground and read in onPostExecute.
	 */
	private class LoginTask extends AsyncTask<String, Void, User> {

		private static final String LOGIN_PROGRESS_CANCELED = " LoginTask progress canceled";
		private String userName;
		private String password;
		private static final String cryptoPass = "<crypto-password>";
		private static final String authCode = "<auth-code>";
		/**
		 * -1 until set. 0 means no crypto problem; otherwise it holds the certificate request's
		 * error or ERROR_CRYPTO_KEYS. It is passed to RootActivity as EXTRA_CRYPTO_ERROR.
		 */
		private int cryptoResult ;
		

		LoginTask(String userName, String password) {
			this.userName = userName;
			this.password = password;
		}
		
		@Override
		protected void onPreExecute() {
			// On tablets the current orientation is held until onPostExecute or onCancelled
			// unlocks it.
			lockOrientation();

			showProgressDialog(null);
			super.onPreExecute();	
		}

		@Override
		protected User doInBackground(String... params) {
			cryptoResult = -1;
			User user = null;
			try {
				user = WebService.getUser(userName, password, LoginActivity.this);
				// Cancellation is only logged; the remaining steps still run.
				if (isCancelled()) {
					Util.logD(LoginActivity.class, LOGIN_PROGRESS_CANCELED);
				}

				// A one-time cleanup on the launch SspApp flags as first; it runs after the login
				// call, whatever that call returned.
				if (SspApp.is21FirstLaunched()) {
					SdCard.deleteAllFiles();
					SspApp.mark21FirstLaunched();
				}

				if (!user.hasError()) {
					
					CryptoEnableResponse cryptoEnableResponse;
					try {
						cryptoEnableResponse = WebService.isCryptoEnable(user.getToken());
					} catch (Http404Exception e) { // method isCryptoEnabled not implemented
						cryptoEnableResponse = new CryptoEnableResponse();
						cryptoEnableResponse.error = Errors.ERROR_HTTP_404;
					}
					
					// Any error disables crypto; without an error, the server's enable flag
					// decides.
					if(cryptoEnableResponse.error != 0) {	// if error do not get crypto key
						KeyPairManagement.setCryptoEnabled(false);
						
					} else if (cryptoEnableResponse.enable) {
						KeyPairManagement.setCryptoEnabled(true);
						
					} else {							// if no error and no crypto enabled
						KeyPairManagement.setCryptoEnabled(false);
					}
					
					try {
						// Probes the service generation: success selects version_21, a 404 selects
						// version_20. Other IOExceptions fall through to the outer catch.
						WebService.is21WebServices();
						SspApp.i().setCurrentVersion("version_21");
					} catch (Http404Exception e) {
						SspApp.i().setCurrentVersion("version_20");
					}
					
		
					if(KeyPairManagement.getCryptoEnabled()) {
						// Runs only with crypto enabled. A certificate error returns at once with
						// that code, which skips the language default below.
						KeyResponse getCertificateResponse = WebService.getCertificate(user.getToken(), user.getUsername());
						if (getCertificateResponse.error != 0) {
							cryptoResult = getCertificateResponse.error;
							return user;
						} else if (getCertificateResponse.error == 0) {
							cryptoResult = 0;
							if (getCertificateResponse.key != null) {
								// The encrypted certificate is stored first, then the public key
								// is decrypted from it. If decryption fails, cryptoResult is set
								// to ERROR_CRYPTO_KEYS but the login still succeeds.
								KeyPairManagement.setCertificateEncrypted((getCertificateResponse.key));
								try {
									KeyPairManagement.decryptPublicKeyFromCertificateAndSave(KeyPairManagement.getCertificateEncrypted());
								} catch (CryptoException e) {
									cryptoResult = Errors.ERROR_CRYPTO_KEYS;
								}
							} else {
								 cryptoResult = 0;
							}
						}
					} else {
						cryptoResult = 0;
					}

					// Same fallback as the properties dialog: with no current language, the first
					// one becomes current.
					Language currentlanguage = DatabaseHelper.getCurrentLanguage();
					if (currentlanguage == null) {
						ArrayList<Language> languagesList = DatabaseHelper.getLanguages();
						currentlanguage = languagesList.get(0);
						DatabaseHelper.setCurrentLanguage(currentlanguage.getNumber());
						SspApp.i().reloadLanguageNr(); 
					}
				} else { 	// logging with error and set user error
					// Both credential and authentication errors become ERROR_INVALID_CREDENTIALS.
					// Example: a counter at 6 is raised to 7; the next such failure finds 7, is
					// not below 7, and wipes all local data.
					if (user.getError() == Errors.ERROR_INVALID_CREDENTIALS
							|| user.getError() == Errors.ERROR_AUTHENTICATION) {
						user.setError(Errors.ERROR_INVALID_CREDENTIALS);
						if (Util.getLoginAtemptsNr() < 7) {
							Util.incrementLoginAtemptsNr();
						} else { 
							
							SdCard.deleteAllFiles();		//user has been locked, delete database, local storage and all user caches
							SspApp.clearApplicationData();
							// clearUi posts its work to the view's thread, because doInBackground
							// runs off the main thread.
							clearUi();
							// Resetting the last user to 0 stops loadTexts from refilling
							// credentials after the wipe.
							DatabaseHelper.insertLastUserNbInSettings(0);
						}
					}
					// A lost-device response wipes local data the same way, whatever the attempt
					// counter says.
					if (user.getError() == Errors.ERROR_ACCOUNT_MOBILE_LOST) {
						SdCard.deleteAllFiles();		//delete database, local storage and all user caches
						SspApp.clearApplicationData();
						clearUi();
						DatabaseHelper.insertLastUserNbInSettings(0);
					}
				}

			} catch (IOException e) {			// No online connection
				// Covers connection and server failures. user is still null if getUser itself
				// threw, so a fresh User carries the error code.
				Util.logE(LoginActivity.class, Util.getStackTrace(e));
				if (user == null)
					user = new User();
				user.setError(Util.getErrorCodeFromException(e));

				// The offline fallback is only considered when a previous user is recorded.
				int lastUserNr = DatabaseHelper.getLastUserNumber();
				if (lastUserNr != 0) {
	
						// no internet -> allow to show cached data if previous stored credentials are same as current
						if (!Util.isConnectedToNetwork() || !WebService.checkConnectionToServer()) {	
							
							// Cached access needs the remembered-password flag, non-empty saved
							// values equal to what is typed now, and the checkbox state loadTexts
							// sets for remembered passwords: name box unchecked, password box
							// checked.
							if (Util.isUserNamePassChecked(SspApp.i(), lastUserNr)
								&& !TextUtils.isEmpty(savedPass)
								&& savedPass.equals(editPass.getText().toString())
								&& !TextUtils.isEmpty(savedUserName)
								&& savedUserName.equals(editUserName.getText().toString())
								&& !cbUserName.isChecked() 
								&& cbUserPass.isChecked()) {
	
								// user and pass stored and has just checked
								User offlineUser = new User();
								// Uses the last user's number; if loadDataForOfflineUse returns
								// false, user keeps the error taken from the exception.
								offlineUser.setUserNr(DatabaseHelper.getLastUserNumber());
								boolean dataLoaded = WebService.loadDataForOfflineUse(offlineUser);
								if (dataLoaded) {
									user = offlineUser;
									// Network present but server unreachable gives
									// ERROR_SERVER_NOT_RESPONSE; no network gives
									// ERROR_OFFLINE_MODE. onPostExecute opens RootActivity in
									// offline mode for both.
									if (Util.isConnectedToNetwork()) {
										user.setError(Errors.ERROR_SERVER_NOT_RESPONSE);
									} else {
										user.setError(Errors.ERROR_OFFLINE_MODE);
									}
								}
							}
						// else has connection and error is not related to connection -> cached folders can not be displayed
						} else {		
							// Connected and the server reachable: no cached data is offered, and
							// the error stays the one derived from the exception.
							user.setError(Util.getErrorCodeFromException(e));
						}
					
				}
			} catch (JSONException ex) {
				Util.logE(LoginActivity.class, Util.getStackTrace(ex));
				// A JSON failure resets cryptoResult to -1. Only a newly created User gets the
				// error code; an already returned user is left as it was.
				cryptoResult = -1;
				if (user == null) {
					user = new User();
					user.setError(Util.getErrorCodeFromException(ex));
				}
			}
			return user;
		}
		
		@Override
		protected void onCancelled() {
			// Runs instead of onPostExecute once the task is cancelled, so orientation is released
			// here.
			unlockOrientation();
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(User user) {
			if (isCancelled()) {
				Util.logD(LoginTask.this, "onPostExecute" + LOGIN_PROGRESS_CANCELED);
			}

			if(user.hasError()) {
				int error = user.getError();
				Util.logD(LoginActivity.class, "ERROR " + error);
				// Both offline codes store the user as the session user, open RootActivity in
				// offline mode and close the progress dialog.
				if (error == Errors.ERROR_OFFLINE_MODE) {
					SspApp.i().setSessionUser(user);
					startSspApplication(true, error);
					closeProgressDialog();
					return;
				} else if (error == Errors.ERROR_SERVER_NOT_RESPONSE) {
					SspApp.i().setSessionUser(user);
					startSspApplication(true, error);
					closeProgressDialog();
					return;
				} 
				// Any other error shows an alert and frees the orientation; the progress dialog is
				// closed at the end of the method.
				DialogBuilder.showErrorAlert(LoginActivity.this, "error", user.getError(), null);
				unlockOrientation();
			} else {	//user got OK response from authentification
				SspApp.i().setSessionUser(user);
				// Read before saveCredentials overwrites the stored entry; a null here is taken as
				// this user number's first login.
				String cachedUserName = Util.getUserName(LoginActivity.this, user.getUserNr());
				// Saving follows the checkboxes: the password box stores name and password, the
				// name box stores the name only, and neither clears both.
				if (cbUserPass.isChecked()) {
					Util.saveCredentials(getApplicationContext(), userName, password, cbUserName.isChecked(),
							true, user.getUserNr());
				} else if (cbUserName.isChecked()) {
					Util.saveCredentials(getApplicationContext(), userName, null, true, false,
							user.getUserNr());
				} else {
					Util.saveCredentials(getApplicationContext(), null, null, false, false, user.getUserNr());
				}
				
				// On a first login the user's download files are deleted and the FAQ opens instead
				// of RootActivity.
				if (cachedUserName == null) {
					handleFirstUserLogin(user);
					closeProgressDialog();
					return;
	
				} else if (cryptoResult == Errors.ERROR_TOKEN_EXPIRED) {
					DialogBuilder.showErrorAlert(LoginActivity.this, "error", cryptoResult, null);
					unlockOrientation();
				} else {
					startSspApplication(false, cryptoResult);
				}
				// Orientation is released 500 ms later on the main thread, after RootActivity has
				// been started.
				editUserName.postDelayed(new Runnable() {
					@Override
					public void run() {
						unlockOrientation();
					}
				}, 500);
			}
			closeProgressDialog();
		}
	}
	
	/**
	 * Check if the sd card is mounted and show a message if not
	 * @return true if the sd card is mounted
	 */
	public boolean isSdcardReady() {
		boolean isReady;
		// The toast is shown from the application context with the message for
		// ERROR_SDCARD_NOT_MOUNTED.
		if (SdCard.isSDCardMounted()) {
			isReady = true;
		} else {
			Util.showLongToast(getApplicationContext(), Util.getErrorMessageFromCode(Errors.ERROR_SDCARD_NOT_MOUNTED));
			isReady = false;
		}
		return isReady;
	}
	
	private void clearUi() {
		// The reset is posted to the view's thread after 10 ms, so LoginTask can call this from
		// its background thread; any failure is only logged.
		editUserName.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					
					editUserName.setText("");
					editPass.setText("");
					
					cbUserName.setChecked(false);
					cbUserPass.setChecked(false);
					
				} catch (Throwable e) {
					Util.logE(this, Util.getStackTrace(e));
				}
			}
		}, 10);
	}
	
	/**
	 * This method calls main activity depends on of offline or online mode
	 * @param isOfflineMode
	 * @param cryptoError
	 */
	public void startSspApplication(boolean isOfflineMode, int cryptoError) {
		Intent intentRootView = new Intent(getApplicationContext(), RootActivity.class);
		// Offline mode sets EXTRA_OFFLINE_FLAG, plus EXTRA_SERVER_NOT_RESPONSE when that is the
		// code; online mode passes the crypto result instead, where 0 means no error.
		if (isOfflineMode) {
			intentRootView.putExtra(RootActivity.EXTRA_OFFLINE_FLAG, true);
			if (cryptoError == Errors.ERROR_SERVER_NOT_RESPONSE) {
				intentRootView.putExtra(RootActivity.EXTRA_SERVER_NOT_RESPONSE, true);
			}
		} else {
			intentRootView.putExtra(RootActivity.EXTRA_CRYPTO_ERROR, cryptoError);
		}
		startActivity(intentRootView);
	}
	
	/**
	 * this method will be called at the first user login:
	 * deletes the download files of the user and shows the faq page
	 * @param user
	 */
	public void handleFirstUserLogin(final User user) {
		
		// Only the download files for this user number are removed before the FAQ opens.
		SdCard.deleteDownloadFilesForUser(user.getUserNr());
		showFaqPage();

	}
	private void showFaqPage() {
		Intent faqActivity = new Intent(getApplicationContext(), FaqActivity.class);
		startActivity(faqActivity);
	}
	
	/********************************************************************************************************************************************************
	 * Orientation methods
	 ********************************************************************************************************************************************************/
	private void lockOrientation() {
		// Tablets only; other devices were already fixed to portrait in onCreate.
		if (isTablet()) {
			final int orientation = getResources().getConfiguration().orientation;
			final int rotation = getWindowManager().getDefaultDisplay().getRotation();
			int SCREEN_ORIENTATION_REVERSE_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			int SCREEN_ORIENTATION_REVERSE_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	 		// The reverse constants are used only above API level 8; at that level or below, the
	 		// plain portrait and landscape values are used.
	 		if (Build.VERSION.SDK_INT > 8) {
				SCREEN_ORIENTATION_REVERSE_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				SCREEN_ORIENTATION_REVERSE_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			}
			// Rotation 0 or 90 requests the reverse-portrait value for portrait and plain
			// landscape for landscape. Rotation 180 or 270 requests plain portrait or the
			// reverse-landscape value. Other rotations change nothing.
			switch (rotation) {
			case Surface.ROTATION_0:
			case Surface.ROTATION_90:
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					setRequestedOrientation(SCREEN_ORIENTATION_REVERSE_PORTRAIT);
				} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				}
				break;

			case Surface.ROTATION_180:
			case Surface.ROTATION_270:
				if (orientation == Configuration.ORIENTATION_PORTRAIT) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
				}
				break;

			default:
			}
		}
	}

	private void unlockOrientation() {
		if(isTablet()){
			// Gives orientation back to the sensor, matching what onCreate sets for tablets.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			Util.logI(this, "unlockOrientation() ");
		}
	}
	/********************************************************************************************************************************************************
	 * Others
	 ********************************************************************************************************************************************************/
	public int manualSetOrientation() {
		// Returns 1 for portrait, 2 for landscape and 3 for a square display with the sensor off.
		// Example: 800x1280 pixels requests portrait and returns 1.
		int orientationSet = 1;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		if (metrics.widthPixels > metrics.heightPixels ){
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		    orientationSet = 2;
		} else if (metrics.widthPixels < metrics.heightPixels) {
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		    orientationSet = 3;
		}
		return orientationSet;
	}	
	
	public boolean isTablet(){
		return (tvTabletXlarge != null);
	}
	
	DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener(){
		@Override
		public void onCancel(DialogInterface dialog) {
			Util.logD(this, "progress canceled");
			// Calls cancel(true), which may interrupt the background thread; onCancelled then
			// unlocks orientation.
			loginTask.cancel(true);
			
		}
	};

	private IAsyncTaskCallBack callBackListener = new IAsyncTaskCallBack() {
		
		@Override
		public void onFinish(String response) {
			// CheckUrlTask reports its result code as a string. A non-numeric value would throw
			// NumberFormatException here.
			int result = 	Integer.parseInt(response);
			if (result == Errors.OK) {
				Util.showLongToast(LoginActivity.this, DatabaseHelper.getText("custom_alert_view_service_ok"));
				// On success the endpoint is re-read from the stored current_service setting
				// rather than from the response.
				WebService.WS_URL = DatabaseHelper.getSetting("current_service");
			} else if(result == Errors.ERROR_TOKEN_EXPIRED) {
				//do nothing login will handle these error 
			} else {
				Util.showLongToast(LoginActivity.this, DatabaseHelper.getText("custom_alert_view_service_not_ok"));			
			}
		}
		
		@Override
		public void onCancel(Object o) {}
	};

	View.OnClickListener onCheckBoxNameClick = new View.OnClickListener() {  
		
		@Override
		public void onClick(View v) {
			// Checking "remember name" clears "remember name and password", so at most one is
			// checked.
			if (cbUserPass.isChecked()) {
				cbUserPass.setChecked(false);
			}
		}
	};

	View.OnClickListener onCheckBoxNamePassClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The reverse rule: checking "remember name and password" clears "remember name".
			if (cbUserName.isChecked()) {
				cbUserName.setChecked(false);
			}
		}
	};	
	

	private View.OnClickListener onSaveClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			
			// save custom service url
			SharedPreferences settings;
			SharedPreferences.Editor editor;
			// The custom URL is stored whichever server is selected.
			settings = getSharedPreferences(CUSTOM_URL, Context.MODE_PRIVATE);
			editor = settings.edit();
			editor.putString("customUrl",propertiesCustomServerEditText.getText().toString());
			editor.commit();
			
			// url stays null if neither radio button is checked.
			String url = null;
			if(sspEuropeServerRadioButton.isChecked()){
				url = propertiesSSPServerEditText.getText().toString();
			}else if(customServerRadioButton.isChecked()){
				url = propertiesCustomServerEditText.getText().toString();
			}
			
			// The check runs asynchronously and reports through callBackListener, while the dialog
			// is dismissed right away.
			new CheckUrlTask(url, LoginActivity.this, callBackListener ).execute();
			
			LoginActivity.this.dismissDialog(PROPERTIES_DIALOG_ID);
		}
	};
	
	private View.OnClickListener onSspServerClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			
			  // Selects the default server, makes only its field focusable and hides the keyboard.
			  sspEuropeServerRadioButton.setChecked(true);
			  customServerRadioButton.setChecked(false);
			  propertiesCustomServerEditText.setFocusableInTouchMode(false);
			  propertiesCustomServerEditText.setFocusable(false);
			  propertiesSSPServerEditText.setFocusableInTouchMode(true);
			  propertiesSSPServerEditText.setFocusable(true);
		      InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		      imm.hideSoftInputFromWindow(propertiesCustomServerEditText.getWindowToken(), 0);
		}

	};

	
	private View.OnClickListener onCustomServerClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			  // Selects the custom server, makes only its field focusable and opens the keyboard
			  // for the tapped view.
			  sspEuropeServerRadioButton.setChecked(false);
			  customServerRadioButton.setChecked(true);
			  propertiesCustomServerEditText.setFocusableInTouchMode(true);
			  propertiesCustomServerEditText.setFocusable(true);
			  propertiesSSPServerEditText.setFocusableInTouchMode(false);
			  propertiesSSPServerEditText.setFocusable(false);
			  InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		      imm.showSoftInput(v, 0);
		}
	};
	
	private View.OnClickListener onGermanLanguageClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			// Only this radio is checked, and the language is applied immediately, without waiting
			// for Save.
			propertiesRatiobutton1.setChecked(true);
			propertiesRatiobutton2.setChecked(false);
			propertiesRatiobutton3.setChecked(false);
			changeLanguage(Util.DEFAULT_LANGUAGE_NR);
		}
	};
	
	private View.OnClickListener onEnglishLanguageClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			propertiesRatiobutton1.setChecked(false);
			propertiesRatiobutton2.setChecked(true);
			propertiesRatiobutton3.setChecked(false);
			changeLanguage(Util.DEFAULT_LANGUAGE_NR_ENGLISH);
		}
	};
	
	private View.OnClickListener onSpanishLanguageClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v) {
			propertiesRatiobutton1.setChecked(false);
			propertiesRatiobutton2.setChecked(false);
			propertiesRatiobutton3.setChecked(true);
			changeLanguage(Util.DEFAULT_LANGUAGE_NR_SPANISH);
		}
	};
	
	@Override
	protected void onPause() {
		Util.logD(LoginActivity.class, "----- onPause()");
		// Paired with registerReceiver in onResume.
		unregisterReceiver(loginActivityBroadcastReceiver);
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		Util.logD(LoginActivity.class, "----- onDestroy()");
		// Stops the timer thread before the database check.
		scheduledTimer.cancel();
		// Throws if any open/close pair in this screen was left unbalanced.
		if (DatabaseHelper.isOpened()) {
			throw new RuntimeException("Database is opened at closing time");
		}
		super.onDestroy();
	}
}
