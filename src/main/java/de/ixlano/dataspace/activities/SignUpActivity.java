/*
 * Sign-up screen. onCreate inflates the form and fills its labels, its buttons and the two-entry
 * salutation spinner with localized texts from the database. onSignUpClick checks the required
 * fields and the email format, builds a User carrying the app's current language number and sends
 * it from a background task while a non-cancelable progress dialog is shown. On success a
 * localized toast appears and the screen closes; any other result code is shown as an error alert
 * and the form stays open for another try.
 */
package de.ixlano.dataspace.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.util.DialogBuilder;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.util.Util.Errors;
import de.ixlano.dataspace.wswrapper.WebService;
import de.ixlano.dataspace.wswrapper.beans.Language;
import de.ixlano.dataspace.wswrapper.beans.User;

import java.util.ArrayList;
import java.util.List;

public class SignUpActivity extends Activity {
	
	private EditText edTitle, edFirstName, edLastName, edEmail, edPhone, edCompany;
	private TextView tvTitle, tvFirstName, tvLastName, tvEmail, tvPhone, tvCompany;
	
	private Spinner spSalutation;
	private Dialog progressDialog;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features can only be requested before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		SspApp.setAppTheme(this);
		setContentView(R.layout.signup_activity);
		
		spSalutation = (Spinner) findViewById(R.id.spinner_salutation);
		
		edTitle = (EditText) findViewById(R.id.signup_ed_title);
		edFirstName = (EditText) findViewById(R.id.signup_ed_firstName);
		edLastName = (EditText) findViewById(R.id.signup_ed_lastName);
		edEmail = (EditText) findViewById(R.id.signup_ed_email);
		edPhone = (EditText) findViewById(R.id.signup_ed_phone);
		edCompany = (EditText) findViewById(R.id.signup_ed_company);
		
		tvTitle = (TextView) findViewById(R.id.signup_tv_title);
		tvFirstName = (TextView) findViewById(R.id.signup_tv_firstname);
		tvLastName = (TextView) findViewById(R.id.signup_tv_lastname);
		tvEmail = (TextView) findViewById(R.id.signup_tv_email);
		tvPhone = (TextView) findViewById(R.id.signup_tv_phone);
		tvCompany = (TextView) findViewById(R.id.signup_tv_company);

		
		loadTexts();
		
		
	}

	private void loadTexts() {
		DatabaseHelper.openDatabase();
		tvTitle.setText(DatabaseHelper.getText("newuser_title"));
		tvFirstName.setText(DatabaseHelper.getText("newuser_firstname"));
		tvLastName.setText(DatabaseHelper.getText("newuser_lastname"));
		tvEmail.setText(DatabaseHelper.getText("newuser_email"));
		tvPhone.setText(DatabaseHelper.getText("signup_phonenrlabel"));
		tvCompany.setText(DatabaseHelper.getText("signup_companylabel"));
		
		((Button)findViewById(R.id.signup_btn_sign_up)).setText(DatabaseHelper.getText("signup_title"));
		((Button)findViewById(R.id.signup_btn_cancel)).setText(DatabaseHelper.getText("general_cancel"));
		// The spinner holds two localized salutations; the selected one is later sent as the
		// user's salutation text.
		List<CharSequence> list = new ArrayList<CharSequence>(); 
		list.add(DatabaseHelper.getText("newuser_mrname"));
		list.add(DatabaseHelper.getText("newuser_mrsname"));
		// The database is closed once every text has been read; the adapter gets the list of texts
		// already fetched.
		DatabaseHelper.closeDb();
		ArrayAdapter<CharSequence> spinnerArrayAdapter = new ArrayAdapter<CharSequence>(this, android.R.layout.simple_spinner_item, list);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spSalutation.setAdapter(spinnerArrayAdapter);
	}

	/** Click listeners */
	public void onSignUpClick(View view) {
		// Holds the text key of the first failed check. The checks run in order, so with both
		// names empty only no_firstname is reported, and the email format is checked only when an
		// email was entered.
		String errorCode = null;
		
		if (TextUtils.isEmpty(edFirstName.getText())) {
			errorCode = "no_firstname";
		} else if (TextUtils.isEmpty(edLastName.getText())) {
			errorCode = "no_lastname";
		} else if (TextUtils.isEmpty(edEmail.getText())) {
			errorCode = "no_email";
		} else if (!Util.isValidEmail(edEmail.getText().toString())) {
			errorCode = "invalid_email";
		}
		
		if (errorCode == null) {
			// ok everything entered. Create Object to send to webservice
			User user = new User();
			Language lg = new Language();
			lg.setNumber(SspApp.i().getLanguageNr());
			user.setLanguage(lg);
			user.setTitle(edTitle.getText().toString());
			user.setUsername(edEmail.getText().toString());
			user.setSurname(edLastName.getText().toString());
			user.setFirstName(edFirstName.getText().toString());
			// The selected item's display text, in the current language, is what gets sent.
			user.setSalutation(spSalutation.getSelectedItem().toString());
			user.setPhoneNumber(edPhone.getText().toString());
			user.setCompany(edCompany.getText().toString());
			// Validation passed; the request runs in the background, and the progress dialog stays
			// up until onPostExecute.
			new SignUpTask().execute(user);
		} else {
			// Validation failed: the key is passed to showErrorAlert and no request is sent, so
			// the form keeps its input.
			DialogBuilder.showErrorAlert(this, errorCode);
		}
	}
	
	public void onCancelClick(View view) {
		finish();
	}
	
	/** Webservice Task */
	private class SignUpTask extends AsyncTask<User, Void, Integer> {
		
		@Override
		protected void onPreExecute() {
			showProgressDialog(null);
			super.onPreExecute();
		}
		@Override
		protected Integer doInBackground(User... values) {
			Integer result;
			try {
				// Only the first user passed to execute is sent.
				result = WebService.signUpUser(values[0]);
			} catch (Throwable t) {
				Util.logE(SignUpActivity.class, Util.getStackTrace(t));
				// Exceptions become error codes, so onPostExecute always gets a result to act on.
				result =Util.getErrorCodeFromException(t);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			closeProgressDialog();
			// Success closes the screen after the toast; any other code keeps it open behind the
			// error alert.
			if (result == Errors.OK) {
				Util.showLongToast(SignUpActivity.this, DatabaseHelper.getText("signup_success_message"));
				finish();
			} else {
				DialogBuilder.showErrorAlert(SignUpActivity.this, "error", result, null);
			}
		}
	}
	
	private void showProgressDialog(DialogInterface.OnCancelListener cancelListener) {
		progressDialog = DialogBuilder.createProgressDialog(cancelListener, this);
		// Cancelable only when a listener is given; SignUpTask passes null.
		progressDialog.setCancelable(cancelListener != null);
		progressDialog.show();
	}
	
	private void closeProgressDialog() {
		progressDialog.dismiss();
	}

}
