/*
 * Settings panel built as a LinearLayout. init must be called once after inflation: it looks up
 * the rows and labels, attaches the click listeners passed in by the host, then fills the labels
 * with localized database texts and the values with data from the session user, the database and
 * local storage. The language and customer rows open single-choice dialogs. Choosing a different
 * language updates the database and relabels the panel directly. Choosing a different customer
 * runs a background task that changes the number on the server, loads the new file tree and rolls
 * back if that load fails. Results reach the host through the ISettingsView listener and its
 * activity.
 */
package de.ixlano.dataspace.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.util.DialogBuilder;
import de.ixlano.dataspace.util.SdCard;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.util.Util.Errors;
import de.ixlano.dataspace.wswrapper.WebService;
import de.ixlano.dataspace.wswrapper.beans.Customer;
import de.ixlano.dataspace.wswrapper.beans.Language;
import de.ixlano.dataspace.wswrapper.beans.User;

import java.util.ArrayList;
import java.util.Iterator;

public class SettingsViewContent extends LinearLayout implements
		IChildContent {

	private TextView textViewHelpName;
	private TextView textViewVersionName;
	private TextView textViewEmailName;
	private TextView textViewCustomerName;
	private TextView textViewLanguageName;
	private TextView textViewStorageName;
	private TextView textViewSpaceUsedName;
	private TextView textViewLinkName;

	private TextView textViewEmailInfo;

	private TextView textViewVersionInfo;

	private TextView textViewCustomerInfo;

	private TextView textViewLanguageInfo;

	private TextView textViewStorageInfo;

	private TextView textViewSpaceUsedInfo;

	private TextView textViewAccount;

	private TextView textViewSettings;

	private Button btnFeedback;

	private ISettingsView listenerView;

	private GestureDetector mDetector;

	private LinearLayout layHelp;

	private LinearLayout layCustomer;

	private LinearLayout layLanguage;

	private LinearLayout layChangeLink;

	private boolean clickInAction = false;

	private Dialog progressDialog;

	/**
	 * Passes every touch on the version text to the gesture detector and returns true to consume
	 * it, so the view keeps receiving the rest of each gesture and a double tap can be recognized.
	 */
	private android.view.View.OnTouchListener onTextVersionTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			mDetector.onTouchEvent(event);
			return true;
		}
	};
	
	private OnClickListener onLanguageClickListener = new OnClickListener() {
		
		
		@Override
		public void onClick(View v) {
			Util.logD(SettingsViewContent.class, "settings language clicked");
			// The row is made non-clickable while the dialog is open so further taps do not stack
			// dialogs; the dialog's click and cancel listeners both make it clickable again.
			layLanguage.setClickable(false);
			showLanguageDialog();
		}
	};

	
	public SettingsViewContent(Context context) {
		super(context);
	}

	public SettingsViewContent(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must run before any other method here, because the view fields stay null until these lookups
	 * run; the three listeners come from the host and are attached as given to the help row, the
	 * feedback button and the change-link row.
	 */
	public void init(ISettingsView viewListener, OnClickListener onHelpClick, OnClickListener onFeedbackClick, OnClickListener onChangelinkClick) {

		Util.logD(SettingsViewContent.class,"init()");
		
		/* set the listener of events from this view */
		listenerView = viewListener;

		// init linear lOut
		 layHelp = (LinearLayout) findViewById(R.id.settings_content_lay_help);
		 layHelp.setOnClickListener(onHelpClick);
		 layCustomer = (LinearLayout) findViewById(R.id.settings_content_lay_customer);
		 // The customer row gets no click listener here and starts non-clickable; only the click
		 // and cancel handlers in showCustomerDialog make it clickable again.
		 layCustomer.setClickable(false);
		 layLanguage = (LinearLayout) findViewById(R.id.settings_content_lay_language);
		 layLanguage.setOnClickListener(onLanguageClickListener);
		 layChangeLink = (LinearLayout) findViewById(R.id.settings_content_lay_change_link);
		 layChangeLink.setOnClickListener(onChangelinkClick);
		 
		 btnFeedback = (Button) findViewById(R.id.settings_content_btn_feedback);
		 btnFeedback.setOnClickListener(onFeedbackClick);
		
		// init textview for labels
		textViewHelpName = (TextView) findViewById(R.id.settings_content_textView_help_name);
		textViewVersionName = (TextView) findViewById(R.id.settings_content_textView_appver_name);
		textViewEmailName = (TextView) findViewById(R.id.settings_content_textView_email_name);
		textViewCustomerName = (TextView) findViewById(R.id.settings_content_textView_customer_name);
		textViewLanguageName= (TextView) findViewById(R.id.settings_content_textView_lang_name);
		textViewStorageName = (TextView) findViewById(R.id.settings_content_textView_loc_storage_name);
		textViewSpaceUsedName = (TextView) findViewById(R.id.settings_content_textView_space_name);
		textViewLinkName = (TextView) findViewById(R.id.settings_content_textView_change_link);
		
		// init textview for info
		textViewVersionInfo = (TextView) findViewById(R.id.settings_content_textView_ver_info);
		textViewVersionInfo.setOnTouchListener(onTextVersionTouchListener);
		mDetector = new GestureDetector(this.getContext(), new MyGestureDetector());
		
		textViewEmailInfo = (TextView) findViewById(R.id.settings_content_textView_email_info);
		textViewCustomerInfo = (TextView) findViewById(R.id.settings_content_textView_customer_info);
		textViewLanguageInfo = (TextView) findViewById(R.id.settings_content_textView_lang_info);
		textViewStorageInfo = (TextView) findViewById(R.id.settings_content_textView_loc_storage_info);
		textViewSpaceUsedInfo = (TextView) findViewById(R.id.settings_content_textView_space_info);
		// init text header "acount and settings"
		textViewAccount = (TextView) findViewById(R.id.settings_content_textView_account);
		textViewSettings = (TextView) findViewById(R.id.settings_content_textView_settings);
		
		// Labels first, then values; both read from the database, and updateLabelNames opens and
		// closes it around its own reads.
		updateLabelNames();
		updateContent();
	}
	
	/**
	 * Refreshes every value row from current state but leaves the labels alone, so a language
	 * change also needs updateLabelNames, as the language dialog's handler does.
	 */
	public void updateContent() {
		// update customer info
		updateCustomerInfo();
		// update language info
		updateLanguageInfo();
		// update email info
		updateEmailInfo();
		// update local storage info
		updateLocalStorageInfo();
		// update used space info
		updateSpaceUsedInfo();
		// update app version
		setAppVersion();
	}
	
	

	/**
	 * Opens the database, reads each label by its text key and closes it again; called from init
	 * and after a language change.
	 */
	public void updateLabelNames() {
		// update tag labels from database
		DatabaseHelper.openDatabase();
		textViewHelpName.setText(DatabaseHelper.getText("settings_sspeuropehelp"));
		textViewVersionName.setText(DatabaseHelper.getText("settings_appversion"));
		textViewAccount.setText(DatabaseHelper.getText("settings_account"));
		textViewEmailName.setText(DatabaseHelper.getText("settings_email"));
		textViewCustomerName.setText(DatabaseHelper.getText("settings_customer"));
		textViewLanguageName.setText(DatabaseHelper.getText("settings_language"));
		textViewSettings.setText(DatabaseHelper.getText("settings_settings"));
		textViewStorageName.setText(DatabaseHelper.getText("settings_localstorage"));
		textViewSpaceUsedName.setText(DatabaseHelper.getText("server_space_used"));
		textViewLinkName.setText(DatabaseHelper.getText("set_service_url"));
		btnFeedback.setText(DatabaseHelper.getText("settings_sendfeedback"));
		DatabaseHelper.closeDb();
	}

	private void updateSpaceUsedInfo() {
		User sessionUser = SspApp.i().getSessionUser();
		// The localized "empty" text is handed to formatFileSize as the fallback for each size,
		// and the row shows the two results as used, then "/ ", then total.
		String empty = DatabaseHelper.getText("empty");
		String formatedUsedSpace = Util.formatFileSize(sessionUser.getFilesUsedSpace(), empty);
		String formatedTotalSpace = Util.formatFileSize(sessionUser.getFilesTotalSpace(), empty);
		textViewSpaceUsedInfo.setText(formatedUsedSpace + "/ " + formatedTotalSpace);
	}
		
	public void updateLocalStorageInfo() {
		// Size of the app's local storage as reported by SdCard, formatted without an empty-text
		// fallback.
		long localStorageSize = SdCard.getLocalStorageSize();
		String space = Util.formatFileSize(localStorageSize);
		textViewStorageInfo.setText(space);
	}
	
	private void updateEmailInfo() {
		textViewEmailInfo.setText(SspApp.i().getSessionUser().getUsername());
	}
	
	/**
	 * Acts only when the activity reports offline mode: the feedback button is disabled and the
	 * change-link row loses its click listener.
	 */
	private void updateIfOfflineMode() {
		if (listenerView.getActivity().isOfflineMode()) {
			btnFeedback.setEnabled(false);
			layChangeLink.setOnClickListener(null);
		}
	}
	
	private void setAppVersion() {
		textViewVersionInfo.setText(SspApp.getAppVersionName());
	}
	
	public void showCustomerDialog() {

		final ArrayList<Customer> customers = DatabaseHelper.getCustomers();

		// customerNames and customers share positions, so the dialog's item index maps straight
		// back through customers.get(item).
		final String[] customerNames = new String[customers.size()];
		int i = 0;
		// Maps customer number to customer and is used only to find the customer the session user
		// selected last; if two customers share a number, the later one replaces the earlier one.
		SparseArray<Customer> customerMap = new SparseArray<Customer>(customers.size());
		for (Customer customer : customers) {
			customerNames[i] = customer.getName();
			customerMap .append(customer.getNumber(), customer);
			i++;
		}

		int lastCustomerNr = SspApp.i().getSessionUser().getLastCustomerNr();
		// If no customer carries lastCustomerNr, get returns null and indexOf gives -1, which
		// matches no dialog item, so any choice starts an update. Example: customers numbered 7
		// and 12 with lastCustomerNr 12 give index 1.
		final int index = customers.indexOf(customerMap.get(lastCustomerNr));
		Util.logD(SettingsViewContent.class, "lastcustomer nr =" +lastCustomerNr + " index =" +index);
		DialogInterface.OnClickListener oListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {

				Util.logD(SettingsViewContent.class, "dialog cliked on " +item);
				layCustomer.setClickable(true);
				dialog.dismiss();
				// Choosing the customer that is already selected only closes the dialog; any other
				// choice starts UpdateCustomerNrTask with that customer's number.
				if (index == item) {
					Util.logD(SettingsViewContent.class," same seelection clicked, ignore ");
				} else {
					int customerNr = customers.get(item).getNumber();
					new UpdateCustomerNrTask(customerNr).execute();
				}
			}
		};
		
		DialogInterface.OnCancelListener oCancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				
				layCustomer.setClickable(true);
			}
		};
		Dialog dialog = DialogBuilder.createSingleChoiceDialog(listenerView.getActivity(), DatabaseHelper.getText("settings_customers"), customerNames, oListener, oCancelListener, index);
		dialog.show();
	}
	
	public void showLanguageDialog() {

		final ArrayList<Language> languages = DatabaseHelper.getLanguages();

		final String[] choiceList = new String[languages.size()];
		int i = 0;
		SparseArray<Language> languagesMap = new SparseArray< Language>(languages.size());
		for (Language language : languages) {

			choiceList[i] = language.getName();
			languagesMap .append(language.getNumber(), language);

			i++;
		}

		int oldLangNr = DatabaseHelper.getCurrentLanguage().getNumber();
		
		// Same lookup as in the customer dialog: the position of the current language in the list,
		// or -1 if no listed language carries its number.
		final int index = languages.indexOf(languagesMap.get(oldLangNr));

		DialogInterface.OnClickListener oListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				Util.logD(SettingsViewContent.class, "language click on " +item);
				layLanguage.setClickable(true);
				if (index == item) {
					Util.logD(SettingsViewContent.class,"same eselection clicked, ignore ");
				} else {
					int langNr = languages.get(item).getNumber();
					
					// Order matters: the database's current language is set first, so the app's
					// reload, the language row and the relabelled texts all read the new language
					// before the activity is told of the change.
					DatabaseHelper.setCurrentLanguage(langNr);
					SspApp.i().reloadLanguageNr();
					updateLanguageInfo();
					updateLabelNames();
					listenerView.getActivity().languageChanged();
				}
				// Unlike the customer dialog, this one is dismissed only after the change has been
				// applied.
				dialog.dismiss();
			}
		};

		DialogInterface.OnCancelListener oCancelListener = new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				layLanguage.setClickable(true);
			}
		};
		Dialog dialog = DialogBuilder.createSingleChoiceDialog(listenerView.getActivity(),DatabaseHelper.getText("settings_languages"), choiceList, oListener, oCancelListener, index);
		dialog.show();
	}
	
	private void updateCustomerInfo() {
		// Shows the name of the customer the session user selected last, or an empty text if the
		// database has no customer with that number.
		int customerNr = SspApp.i().getSessionUser().getLastCustomerNr();
		Customer customer = DatabaseHelper.getCustomerWithNr(customerNr);
		textViewCustomerInfo.setText(customer != null ? customer.getName() : "");
	}

	private void updateLanguageInfo() {
		Language currentLanguage = DatabaseHelper.getCurrentLanguage();
		// With no current language set, the first stored language becomes current and is saved, so
		// this needs at least one language in the database.
		if (currentLanguage == null) {
			ArrayList<Language> languages = DatabaseHelper.getLanguages();
			currentLanguage = languages.get(0);
			DatabaseHelper.setCurrentLanguage(currentLanguage.getNumber());
			SspApp.i().reloadLanguageNr();
		}
		textViewLanguageInfo.setText(currentLanguage.getName());
	}
	
	
	/** Gesture detector. */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
           
            @Override
            public boolean onDoubleTap(MotionEvent e) {
            	// Stays 0 if the package can't be found, and the toast then shows 0.
            	Integer versionCode = 0;
            	try {
        			PackageInfo pInfo = getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
        			versionCode = pInfo.versionCode;
        		} catch (PackageManager.NameNotFoundException e1) {
        			
        		}

            	// A double tap on the version row shows the numeric version code as a short toast,
            	// alongside the version name already shown in the row.
            	Toast.makeText(getContext(), versionCode.toString(), Toast.LENGTH_SHORT).show();
                    return true;
            }
    }

    /**
     * Changes the session user's customer on the server off the UI thread, with a non-cancelable
     * progress dialog shown meanwhile; the result code decides in onPostExecute whether the panel
     * refreshes, the user is logged out or an error is shown.
     */
    private class UpdateCustomerNrTask extends AsyncTask<Void, Void, Integer> {

		private int customerNr;

		UpdateCustomerNrTask(int customerNr) {
			this.customerNr = customerNr;
			
		}
		
		@Override
		protected void onPreExecute() {
			showProgressDialog(null);
			super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(Void... values) {
			Integer errorCode= 0;
			
			try {

				User sessionUser = SspApp.i().getSessionUser();
				String token = sessionUser.getToken();
				
				// The previous number is kept so the server and the session user can be set back
				// if the new customer's file tree can't be loaded.
				int lastCustomerNr = sessionUser.getLastCustomerNr();
				errorCode = WebService.updateCustomerNumber(token, customerNr);
				if (errorCode == Errors.OK) {
					// Local state follows the server only after the server has accepted the
					// change.
					sessionUser.setLastCustomerNr(customerNr);
					boolean getFileTree = WebService.getFileTree(token, sessionUser);
					if (!getFileTree) {
						Util.logE(SettingsViewContent.class, "rollback to last customer number, getFile tree for new customer failed");
						// Rollback: on success the old number is restored locally and the session
						// user's own error code is returned; if this call fails, its error code is
						// returned and the session user keeps the new number.
						errorCode = WebService.updateCustomerNumber(token, lastCustomerNr);
						if (errorCode == Errors.OK) {
							sessionUser.setLastCustomerNr(lastCustomerNr);
							errorCode = sessionUser.getError();
						} else {
							Util.logE(SettingsViewContent.class, "rollback to last customer number FAILED");
						}
						
						
					}
				}
			
			} catch(Throwable t) {
				Util.logE(this, Util.getStackTrace(t));
				// Any throwable is logged and turned into an error code; the return in finally
				// hands errorCode to onPostExecute on every path.
				errorCode =Util.getErrorCodeFromException(t);
			} finally {
				return errorCode;
			}
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			closeProgressDialog();
			// OK refreshes the customer row and tells the listener and the activity that the file
			// tree and the customer changed; an expired token logs out; any other code is shown in
			// an error alert.
			switch (result) {
			case Errors.OK:
				updateCustomerInfo();
				
				listenerView.fileTreeChanged();
				listenerView.getActivity().customerChanged();
				break;
			case Errors.ERROR_TOKEN_EXPIRED:
				listenerView.getActivity().logout();
				break;
			default:
				DialogBuilder.showErrorAlert(listenerView.getActivity(), "error", result, null);
				break;
			}
		}
    }	
    
    private void showProgressDialog(DialogInterface.OnCancelListener cancelListener) {
		
		progressDialog = DialogBuilder.createProgressDialog(cancelListener, listenerView.getActivity());
		// Cancelable only when a cancel listener is given; the task passes null, so the back key
		// can't cancel the progress dialog.
		progressDialog.setCancelable(cancelListener != null);
		progressDialog.show();
	}
	
	private void closeProgressDialog() {
		// Dismisses the dialog stored by the last showProgressDialog call, so the two calls must
		// come in pairs.
		progressDialog.dismiss();
	}
    
    
    

	/**
	 * These interface callbacks do nothing here; this panel relabels itself from the language
	 * dialog's handler instead.
	 */
	@Override
	public void languageChanged() {

	}

	@Override
	public void refreshContent() {
	}

	@Override
	public void onOfflineMode() {
		updateIfOfflineMode();
		
	}

	@Override
	public void reload() {
		
	}

}
