/*
 * Distributes a file's key to a list of users. For each user it fetches the user's certificate
 * from the web service and extracts the public key, then RSA-encrypts the LocalFile's otk,
 * Base64-encodes and line-splits the result and uploads it with setFileKey. Failures are grouped
 * by error code in userErrors through putUserError. onPostExecute turns each group into one line
 * of usersErrorsResult, formatted directly for a few codes and through handleCommonErrors for the
 * rest. It then shows those lines in a scrollable dialog, or shows a success alert when no user
 * failed. Cancelling the spinner cancels the task and closes the web service connection.
 */
package de.ixlano.dataspace.asyncTasks;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.activities.RootActivity;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.cryptoManagement.KeyPairManagement;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.util.DialogBuilder;
import de.ixlano.dataspace.util.LocalFile;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.util.Util.Errors;
import de.ixlano.dataspace.wswrapper.WebService;
import de.ixlano.dataspace.wswrapper.beans.User;
import de.ixlano.dataspace.wswrapper.jaxb.KeyResponse;

import eu.symevia.sds.crypto.CryptoException;
import eu.symevia.sds.crypto.rsa.RSA;

import java.io.IOException;
import java.security.Key;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.util.encoders.Base64;

/**
 * Encrypts the file key with the public key of each given user and sends it
 * to the server. Errors are collected per user and shown together.
 */
public class SendGroupKeysAsyncTask extends
		AsyncTask<Void, Integer, Integer> implements AsyncConst {

	/**
	 * This is a system property key, not a separator; it is resolved with System.getProperty every
	 * time an error line is appended.
	 */
	private static final String LINE_SEPARATOR = "line.separator";
	private static final String RSA_ALGORITHM = "RSA";
	private ProgressDialog pd;
	private LocalFile localFile;
	private RootActivity rootActivity;
	private List<User> usersToSendOtk;
	/**
	 * Text shown in the error dialog. It is a field because onPostExecute and handleCommonErrors
	 * both append "users: message" lines to it, and it stays empty when no group produced text.
	 */
	private StringBuffer usersErrorsResult = new StringBuffer();
	/**
	 * Keyed by error code; the users that hit a code are joined in its value (see putUserError).
	 * The HashMap order decides the order of the lines in the dialog.
	 */
	private Map<Integer, String> userErrors = new HashMap<Integer, String>();

	public SendGroupKeysAsyncTask(LocalFile localFile,
			RootActivity rootActivity, List<User> usersToSendOtk) {
		this.localFile = localFile;
		this.rootActivity = rootActivity;
		this.usersToSendOtk = usersToSendOtk;
	}

	@Override
	protected void onPreExecute() {
		Util.logD(this, "onPreExecute() ");
		pd = new ProgressDialog(rootActivity);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(DatabaseHelper.getText("sending_group_keys"));
		pd.setCancelable(true);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				cancel(true);
				WebService.closeConnection();
			}
		});
		pd.show();
	}

	@Override
	protected Integer doInBackground(Void... params) {

		// Only the exception branches overwrite result. Server error codes go to userErrors, not
		// here, so the value returned is the code from the last caught exception, or -1 if there
		// was none. onPostExecute only logs it.
		Integer result = -1;
		byte[] userOtkEncrBase64;
		byte[] userOtkEncr;
		KeyResponse sendUserOtkResponse;
		KeyResponse encryptedCertificate;
		Key encodedPublicKey = null;
		int responseError = 0;
		Util.logD(this, "doInBackground() BEGIN");
		// Each user is handled on its own: a CryptoException or IOException for one user is
		// recorded and the loop continues. The one exception is an IOException after cancellation,
		// which returns at once and skips the remaining users.
		for (User user : usersToSendOtk) {
			try {
				encryptedCertificate = WebService.getCertificate(
						SspApp.i().getSessionUser().getToken(),
						user.getUsername());
				// Encryption goes ahead when the certificate was fetched without error, or
				// whenever getSelectedByUser() is false. Errors for users with getSelectedByUser()
				// false are never recorded, here, at the setFileKey check or in the catch blocks,
				// so they never appear in the dialog.
				if (encryptedCertificate.error == 0
						|| !user.getSelectedByUser()) {
					encodedPublicKey = KeyPairManagement
							.decryptPublicKeyFromCertificate(encryptedCertificate.key);
					// The otk is encrypted with this user's public key, so only that user's
					// private key can recover it. The Base64 text is split by Util.divideString
					// into lines of Util.BASE64_LINE_LENGTH characters before sending.
					userOtkEncr = RSA.encrypt(encodedPublicKey,
							localFile.getOtk());
					userOtkEncrBase64 = Base64.encode(userOtkEncr);
					sendUserOtkResponse = WebService.setFileKey(SspApp.i()
							.getSessionUser().getToken(),
							"",
							(long) localFile.getWsID(), user.getUsername(),
							Util.divideString(Util.BASE64_LINE_LENGTH, new String(userOtkEncrBase64,
									"UTF-8")));
					// The empty branch means success, or a user with getSelectedByUser() false,
					// for which nothing is recorded.
					if (sendUserOtkResponse.error == 0
							|| !user.getSelectedByUser()) {
					} else {
						responseError = sendUserOtkResponse.error;
						putUserError(responseError, user.getUsername());
					}
				} else {
					responseError = encryptedCertificate.error;
					putUserError(responseError, user.getUsername());
				}
			} catch (CryptoException ex) {
				Util.logE(this, Util.getStackTrace(ex));
				result = Errors.ERROR_CRYPTO;
				if (user.getSelectedByUser()) {
					putUserError(result, user.getUsername());
				}
			} catch (IOException ex) {
				Util.logE(this, Util.getStackTrace(ex));
				// isCancelled() is checked first because cancel(true) and the closed connection
				// end the request here. In that case AsyncTask calls onCancelled instead of
				// onPostExecute, so CANCELED never reaches the error dialog.
				if (isCancelled()) {
					return Errors.CANCELED;
				}
				// A result of -1 from getErrorCodeFromException means the exception was not
				// mapped, and it is replaced by Util.findCommonError().
				result = Util.getErrorCodeFromException(ex);
				if (result == -1) {
					result = Util.findCommonError();
				}
				if (user.getSelectedByUser()) {
					putUserError(result, user.getUsername());
				}
			}
		}
		Util.logD(this, "doInBackground() END");
		return result;
	}

	/**
	 * Adds username to the users that failed with code, so no failed user is dropped from the dialog.
	 */
	private void putUserError(int code, String username) {
		// Users with the same code are joined, not overwritten. For example, failures for u1 and
		// then u2 with the same code give the value "u1, u2", which becomes one dialog line.
		String users = userErrors.get(code);
		userErrors.put(code, users == null ? username : users + ", " + username);
	}

	@Override
	protected void onPostExecute(Integer result) {
		Util.logD(this, "onPostExecute() " + result);
		pd.dismiss();
		// If every entry produces no text, for example an Errors.OK entry, usersErrorsResult stays
		// empty and the method returns without reloading the tree or showing any dialog.
		if (userErrors.entrySet().size() > 0) {
			for (Map.Entry<Integer, String> userError : userErrors.entrySet()) {
				switch (userError.getKey()) {
				// These three codes take their text from getTextFromErrorCode. Every other code
				// except OK goes to handleCommonErrors, which uses getBezValueFromError instead.
				case Errors.ERROR_KEY_NOT_EXIST:
					usersErrorsResult.append(userError.getValue()
							+ ": "
							+ DatabaseHelper.getTextFromErrorCode(userError
									.getKey())
							+ System.getProperty(LINE_SEPARATOR));

					break;
				case Errors.ERROR_CRYPTO:
					usersErrorsResult.append(userError.getValue()
							+ ": "
							+ DatabaseHelper.getTextFromErrorCode(userError
									.getKey())
							+ System.getProperty(LINE_SEPARATOR));

					break;
				case Errors.ERROR_FILE_FOR_CRYPTO_NOT_FOUND:
					usersErrorsResult.append(userError.getValue()
							+ ": "
							+ DatabaseHelper.getTextFromErrorCode(userError
									.getKey())
							+ System.getProperty(LINE_SEPARATOR));

					break;
				case Errors.OK:
					
					break;
				default:

					handleCommonErrors(userError.getKey(), userError.getValue());

					break;
				}

			}
			// Show the results
			if (!usersErrorsResult.toString().equals("")) {
				rootActivity.reloadTreeAndUpdate();
				showMultipleErrorDialog(rootActivity, usersErrorsResult.toString());
			}
			return;
		} else {
			// Everything is OK
			rootActivity.reloadTreeAndUpdate();
			// The success text depends only on whether the LocalFile has a name: named means a
			// fresh upload, null means keys were resent. The code -1 is passed together with a
			// text key.
			if (localFile.getName() != null) {
				DialogBuilder.showErrorAlert(rootActivity, "success",
						-1, "file_uploaded_successfully");
			} else {
				DialogBuilder.showErrorAlert(rootActivity, "success",
						-1, "keys_resended_successfully");
			}
			
		}

	}

	@Override
	protected void onCancelled() {
		Util.logD(this, "onCancelled() ");

		Util.showShortToast(rootActivity, DatabaseHelper
				.getTextFromErrorCode(Errors.CANCELED));

	}

	/**
	 * username may be a comma-joined list from putUserError. Every case, including default,
	 * appends the same "username: text" line; only ERROR_NETWORK_UNREACHABLE also calls
	 * rootActivity.isOfflineMode() first.
	 */
	private void handleCommonErrors(int result, String username) {
		switch (result) {
		case -1:
			
			usersErrorsResult.append(username
					+ ": "
					+ DatabaseHelper.getBezValueFromError(result)
					+ System.getProperty(LINE_SEPARATOR));

			break;
		case Errors.ERROR_TOKEN_EXPIRED:
			
			usersErrorsResult.append(username
					+ ": "
					+ DatabaseHelper.getBezValueFromError(result)
					+ System.getProperty(LINE_SEPARATOR));

			break;
		case Errors.ERROR_CUSTOMER_NOT_FOUND:
			
			usersErrorsResult.append(username
					+ ": "
					+ DatabaseHelper.getBezValueFromError(result)
					+ System.getProperty(LINE_SEPARATOR));

			break;
		case Errors.ERROR_WRITE_FILE:
			
			usersErrorsResult.append(username
					+ ": "
					+ DatabaseHelper.getBezValueFromError(result)
					+ System.getProperty(LINE_SEPARATOR));
			break;
		case Errors.ERROR_GROUP_NOT_EXIST:
			
			usersErrorsResult.append(username
					+ ": "
					+ DatabaseHelper.getBezValueFromError(result)
					+ System.getProperty(LINE_SEPARATOR));
			break;
		case Errors.ERROR_NETWORK_UNREACHABLE:
			rootActivity.isOfflineMode();
			usersErrorsResult.append(username
					+ ": " + DatabaseHelper.getBezValueFromError(result)
					+ System.getProperty(LINE_SEPARATOR));

			break;
		case Errors.ERROR_TIME_OUT_WAITING_RESPOSE:
			
			usersErrorsResult.append(username
					+ ": "
					+ DatabaseHelper.getBezValueFromError(result)
					+ System.getProperty(LINE_SEPARATOR));

			break;
		case Errors.ERROR_WS_RESPONSE_NULL:
			
			usersErrorsResult.append(username
					+ ": "
					+ DatabaseHelper.getBezValueFromError(result)
					+ System.getProperty(LINE_SEPARATOR));

			break;
		case Errors.ERROR_MISSING_FILE_ON_SDCARD:
			
			usersErrorsResult.append(username
					+ ": "
					+ DatabaseHelper.getBezValueFromError(result)
					+ System.getProperty(LINE_SEPARATOR));

			break;
		case Errors.ERROR_NO_SPACE_ON_SDCARD:
			
			usersErrorsResult.append(username
					+ ": "
					+ DatabaseHelper.getBezValueFromError(result)
					+ System.getProperty(LINE_SEPARATOR));
			break;
		default:
			usersErrorsResult.append(username
					+ ": "
					+ DatabaseHelper.getBezValueFromError(result)
					+ System.getProperty(LINE_SEPARATOR));
			break;
		}
	}

	/**
	 * Display errors for multiple keys resending
	 * 
	 * @param activity
	 */
	private void showMultipleErrorDialog(final Activity activity,
			String resultErrors) {

		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.popup_multiple_errors);
		dialog.setTitle("Errors while sending keys.");

		Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOk);

		TextView textView = (TextView) dialog
				.findViewById(R.id.popup_multiple_error_text_view);
		// ScrollingMovementMethod lets a long list of failed users scroll inside the TextView
		// instead of being cut off.
		textView.setMovementMethod(ScrollingMovementMethod.getInstance());

		textView.setText(resultErrors);
		// if button is clicked, close the custom dialog
		dialogButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				// After closing, the soft keyboard is set to hidden for the activity's window.
				activity.getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});

		dialog.show();
	}

}
