/*
 * Uploads the session user's own copy of a file key. doInBackground RSA-encrypts the LocalFile's
 * otk with KeyPairManagement.getPubKey(), Base64-encodes and line-splits it, and sends it with
 * setFileKey under the session user's name. On result 0, onPostExecute starts
 * GetGroupUsersAsyncTask for the same file. Any other result deletes the local file and the server
 * file, reloads the tree, and then shows an alert or logs out. Cancelling the spinner also starts
 * the server delete, then cancels the task and closes the connection.
 */
package de.ixlano.dataspace.asyncTasks;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import de.ixlano.dataspace.activities.IDataRoomView;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.cryptoManagement.KeyPairManagement;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.util.DialogBuilder;
import de.ixlano.dataspace.util.LocalFile;
import de.ixlano.dataspace.util.SdCard;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.util.Util.Errors;
import de.ixlano.dataspace.wswrapper.WebService;
import de.ixlano.dataspace.wswrapper.jaxb.KeyResponse;

import eu.symevia.sds.crypto.CryptoException;
import eu.symevia.sds.crypto.rsa.RSA;

import java.io.File;
import java.io.IOException;

import org.bouncycastle.util.encoders.Base64;

/**
 * Encrypts the file key with the session user's public key and sends it to
 * the server. On error the file is deleted locally and on the server.
 */
public class SendUserKeyAsyncTask extends AsyncTask<Void, Integer, Integer>
		implements AsyncConst {

	private ProgressDialog pd;
	private LocalFile localFile;
	/**
	 * Every dialog, tree reload, logout and follow-up task uses the activity obtained from this
	 * view.
	 */
	private IDataRoomView listenerDataRoomView;

	public SendUserKeyAsyncTask(LocalFile localFile,
			IDataRoomView listenerDataRoomView) {
		this.localFile = localFile;
		this.listenerDataRoomView = listenerDataRoomView;
	}

	/**
	 * Show a cancelable progress dialog with a spinner. Cancelling deletes the
	 * file on the server and stops the operation.
	 */
	@Override
	protected void onPreExecute() {
		Util.logD(this, "onPreExecute() ");
		pd = new ProgressDialog(listenerDataRoomView.getActivity());
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(DatabaseHelper.getText("sending_user_key"));
		pd.setCancelable(true);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				// The server delete starts before cancel(true) and runs on its own thread, so it
				// is not stopped by the cancellation or the closed connection.
				deleteFileInCaseOfError(localFile.getWsID());
				cancel(true);
				WebService.closeConnection();
			}
		});
		pd.show();
	}

	/**
	 * Encrypt the file key and send it to the server.
	 * 
	 * @return The error code of the web service response, or a local error
	 *         code.
	 */
	@Override
	protected Integer doInBackground(Void... params) {

		// Stays -1 only if an exception other than CryptoException or IOException is thrown. On a
		// normal return it holds the server's error code, where 0 means the key was stored.
		Integer result = -1;
		/** Web service response */
		KeyResponse sendUserOtkResponse;

		byte[] userOtkEncrBase64;
		byte[] userOtkEncr;

		try {
			Util.logD(this, "doInBackground() BEGIN");

			userOtkEncr = RSA.encrypt(KeyPairManagement.getPubKey(),
					localFile.getOtk());
			userOtkEncrBase64 = Base64.encode(userOtkEncr);
			sendUserOtkResponse = WebService.setFileKey(SspApp.i()
					.getSessionUser().getToken(), "", (long) localFile
					.getWsID(), SspApp.i().getSessionUser().getUsername(),
					Util.divideString(Util.BASE64_LINE_LENGTH, new String(userOtkEncrBase64,
							"UTF-8")));

			result = sendUserOtkResponse.error;

			Util.logD(this, "doInBackground() END");

		} catch (CryptoException ex) {
			Util.logE(this, Util.getStackTrace(ex));
			result = Errors.ERROR_CRYPTO;
		} catch (IOException ex) {
			Util.logE(this, Util.getStackTrace(ex));
			// After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so
			// CANCELED only leads to the toast and triggers no cleanup here.
			if (isCancelled()) {
				result = Errors.CANCELED;
			} else {
				result = Util.getErrorCodeFromException(ex);

				if (result == -1) {
					result = Util.findCommonError();
				}
				Util.logD(this, "doInBackground() END");
			}
		} catch (Exception ex) {
			result = -1;
		}
		return result;
	}

	/**
	 * Dismiss the dialog and handle the result
	 */
	@Override
	protected void onPostExecute(Integer result) {
		Util.logD(this, "onPostExecute() " + result);
		pd.dismiss();

		switch (result) {
		// These two codes do the same cleanup as handleCommonErrors: delete the local file, delete
		// it on the server, reload the tree and show the alert.
		case Errors.ERROR_FILE_FOR_CRYPTO_NOT_FOUND:
			SdCard.deleteFile(new File(localFile.getLocalPath()));
			deleteFileInCaseOfError(localFile.getWsID());
			listenerDataRoomView.getActivity().reloadTreeAndUpdate();
			DialogBuilder.showErrorAlert(listenerDataRoomView.getActivity(),
					"error", result, null);
			break;
		case Errors.ERROR_CRYPTO:
			SdCard.deleteFile(new File(localFile.getLocalPath()));
			deleteFileInCaseOfError(localFile.getWsID());
			listenerDataRoomView.getActivity().reloadTreeAndUpdate();
			DialogBuilder.showErrorAlert(listenerDataRoomView.getActivity(),
					"error", result, null);
			break;
		// Only a 0 result keeps the file and moves on to GetGroupUsersAsyncTask with the same
		// LocalFile.
		case 0:
			new GetGroupUsersAsyncTask(localFile, listenerDataRoomView
					.getActivity()).execute();
			break;
		default:
			handleCommonErrors(result);
			break;
		}
	}

	@Override
	protected void onCancelled() {

		Util.logD(this, "onCancelled() ");
		Util.showShortToast(listenerDataRoomView.getActivity(), DatabaseHelper
				.getTextFromErrorCode(Errors.CANCELED));

	}

	/**
	 * Handles common errors.
	 * 
	 * @param result
	 */
	private void handleCommonErrors(int result) {
		// Cleanup runs before the switch, so every code routed here, including
		// ERROR_TOKEN_EXPIRED, removes the local copy and the server file before the alert or
		// logout.
		SdCard.deleteFile(new File(localFile.getLocalPath()));
		deleteFileInCaseOfError(localFile.getWsID());
		listenerDataRoomView.getActivity().reloadTreeAndUpdate();
		switch (result) {
		case -1:
			DialogBuilder.showErrorAlert(listenerDataRoomView.getActivity(),
					"error", result, null);
			break;
		case Errors.ERROR_TOKEN_EXPIRED:
			// user's token dead, go to login
			listenerDataRoomView.getActivity().logout();
			break;
		case Errors.ERROR_CUSTOMER_NOT_FOUND:
			DialogBuilder.showErrorAlert(listenerDataRoomView.getActivity(),
					"error", result, null);
			break;
		case Errors.ERROR_WRITE_FILE:
			DialogBuilder.showErrorAlert(listenerDataRoomView.getActivity(),
					"error", result, null);
			break;
		case Errors.ERROR_GROUP_NOT_EXIST:
			DialogBuilder.showErrorAlert(listenerDataRoomView.getActivity(),
					"error", result, null);
			break;
		case Errors.ERROR_NETWORK_UNREACHABLE:
			// isOfflineMode() is called on the activity before the network alert is shown.
			listenerDataRoomView.getActivity().isOfflineMode();
			DialogBuilder.showErrorAlert(listenerDataRoomView.getActivity(),
					"error", result, null);
			break;
		case Errors.ERROR_TIME_OUT_WAITING_RESPOSE:
			DialogBuilder.showErrorAlert(listenerDataRoomView.getActivity(),
					"error", result, null);
			break;
		case Errors.ERROR_WS_RESPONSE_NULL:
			DialogBuilder.showErrorAlert(listenerDataRoomView.getActivity(),
					"error", result, null);
			break;
		case Errors.ERROR_MISSING_WS_VALUES:
			DialogBuilder.showErrorAlert(listenerDataRoomView.getActivity(),
					"error", result, null);
			break;
		case Errors.ERROR_MISSING_FILE_ON_SDCARD:
			DialogBuilder.showErrorAlert(listenerDataRoomView.getActivity(),
					"error", result, null);
			break;
		case Errors.ERROR_NO_SPACE_ON_SDCARD:
			DialogBuilder.showErrorAlert(listenerDataRoomView.getActivity(),
					"error", result, null);
			break;
		default:
			DialogBuilder.showErrorAlert(listenerDataRoomView.getActivity(),
					"error", result, null);
			break;
		}
	}

	/**
	 * Deletes the file on the server in a background thread.
	 */
	private void deleteFileInCaseOfError(final Integer fileId) {
		// The delete runs on a plain Thread so the network call stays off the UI thread. Any
		// exception is swallowed, so a failed server delete is never reported to the user.
		final Runnable myRunnable = new Runnable() {
			public void run() {
				try {
					WebService.deleteFile(SspApp.i().getSessionUser()
							.getToken(), fileId);
				} catch (Exception ex) {
				}
			}
		};
		Thread thread = new Thread(myRunnable);
		thread.start();
	}

}
