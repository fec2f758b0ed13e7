/*
 * Decrypts the temp file from SdCard, using the otk key bytes, into the session user's download
 * folder under the node's file ID, behind a cancellable horizontal progress dialog. onPreExecute
 * builds the dialog. doInBackground checks the space and the temp file, then streams the file
 * through FileCryptoUtils.decryptFile with an UploadFileObserver built on this task, whose
 * postProgress publishes byte counts. onProgressUpdate turns those counts into a percentage.
 * onPostExecute deletes the temp file, then either previews the result (code 0) or shows an error.
 */
package de.ixlano.dataspace.asyncTasks;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import de.ixlano.dataspace.activities.DataRoomView;
import de.ixlano.dataspace.activities.IAsyncTask;
import de.ixlano.dataspace.activities.RootActivity;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.observers.UploadFileObserver;
import de.ixlano.dataspace.util.DialogBuilder;
import de.ixlano.dataspace.util.SdCard;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.util.Util.Errors;
import de.ixlano.dataspace.wswrapper.WebService;
import de.ixlano.dataspace.wswrapper.beans.Node;

import eu.symevia.sds.crypto.CryptoException;
import eu.symevia.sds.crypto.aes.FileCryptoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DecryptFileAsyncTask extends AsyncTask<Node, Long, Integer> implements IAsyncTask,
		AsyncConst {

	private ProgressDialog pd;
	private RootActivity rootActivity;
	private DataRoomView dataRoomView;
	private Node node;
	/**
	 * Running sum of every value published through onProgressUpdate.
	 */
	private long decrypted = 0;
	/**
	 * Temp file length at the start of decryption, used as the percentage denominator; while it is
	 * 0 the dialog is not updated.
	 */
	private long totalSize = 0;
	private byte[] otk;

	public DecryptFileAsyncTask(DataRoomView dataRoomView, RootActivity rootActivity, Node node,
			byte[] otk) {
		this.dataRoomView = dataRoomView;
		this.rootActivity = rootActivity;
		this.node = node;
		this.otk = otk;
	}

	@Override
	protected void onPreExecute() {
		Util.logD(this, ON_PRE_EXECUTE);
		// Built on the UI thread before doInBackground runs; onProgressUpdate and onPostExecute
		// both rely on it being set.
		this.pd = new ProgressDialog(rootActivity);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(DatabaseHelper.getText("decrypting"));
		pd.setCancelable(true);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				Util.logD(this, SHOW_PROGRESS_DIALOG_CANCEL);
				// Once the task is cancelled, onCancelled runs instead of onPostExecute. The
				// dialog is then not dismissed by onPostExecute and the temp file is not deleted
				// there.
				cancel(true);
				WebService.closeConnection();
			}
		});
		pd.show();
	}

	@Override
	protected Integer doInBackground(Node... params) {
		Util.logI(this, DO_IN_BACKGROUND_BEGIN);
		// -1 is the generic failure code and stays so until a step sets another value.
		int decryptFileResult = -1;
		File decryptedFile = null;
		try {

			// A null node returns -1 before any file is deleted or opened.
			if (node == null) {
				return decryptFileResult;
			}
			// delete temp cached files
			rootActivity.deleteCachedFiles();

			// check if there is enough space for file on SDCard
			if (!SdCard.isSpaceOnSDcard(SdCard.getTempFile().length())) {
				decryptFileResult = Errors.ERROR_NO_SPACE_ON_SDCARD;
				return decryptFileResult;
			}

			totalSize = SdCard.getTempFile().length(); // only for progress
			// decryptFileResult is still -1 at this point, so this log line always ends in -1.
			Util.logE(DecryptFileAsyncTask.class, PASSED_HERE + decryptFileResult);

			// check if file exists
			if (!SdCard.getTempFile().exists()) {
				decryptFileResult = Errors.ERROR_MISSING_FILE_ON_SDCARD;
			} else {
				// decryption
				InputStream fileSourceInputStream = new FileInputStream(SdCard.getTempFile());
				// Output path is <user download dir>/<fileID>, the same path onPostExecute
				// previews.
				decryptedFile = new File(SdCard
						.getDirDownloadsForUserId(SspApp.i().getSessionUser().getUserNr())
						+ "/"
						+ node.getFileID());
				OutputStream fileDestinationOutputStream = new FileOutputStream(decryptedFile);

				boolean result = FileCryptoUtils.decryptFile(fileSourceInputStream,
						fileDestinationOutputStream, otk, new UploadFileObserver(this));

				if (result) {
					decryptFileResult = 0;
				}
			}

			// Still -1 only when decryptFile returned false (cancelled), so the partial output is
			// removed and a code is derived from the temp file size.
			if (decryptFileResult == -1) {
				// Only the decrypt branch can leave the code at -1, so decryptedFile is non-null
				// here.
				decryptedFile.delete();
				decryptFileResult = Util.findCommonError(SdCard.getTempFile().length());
			}

			Util.logD(this, DO_IN_BACKGROUND_END);
		} catch (IOException e) {
			// Exceptions that map to no known code fall back to a code derived from the temp file
			// size, as on the cancel path.
			decryptFileResult = Util.getErrorCodeFromException(e);
			if (decryptFileResult == -1) {
				decryptFileResult = Util.findCommonError(SdCard.getTempFile().length());
			}
		} catch (CryptoException e) {
			Util.logE(this, Util.getStackTrace(e));
			// Crypto failures drop the undecryptable output (a kept file would count as downloaded)
			// and return 63 immediately, without the findCommonError mapping.
			decryptedFile.delete();
			decryptFileResult = Errors.ERROR_CRYPTO;
			return decryptFileResult;
		} catch (Exception e) {
			// Any other failure returns the generic -1, which handleCommonErrors shows as a plain
			// error alert.
			Util.logE(this, Util.getStackTrace(e));
			decryptFileResult = -1;
			return decryptFileResult;
		}

		return decryptFileResult;
	}

	@Override
	protected void onCancelled() {
		Util.logD(this, ON_CANCELED);
		Util.showShortToast(rootActivity, DatabaseHelper
				.getTextFromErrorCode(Errors.CANCELED));

	}

	@Override
	protected void onProgressUpdate(Long... values) {

		// Each value is one chunk's byte count, summed rather than used as a position.
		long progress = values[0];
		this.decrypted += progress;

		try {
			if (totalSize != 0) {
				// Integer percentage, for example 300 of 1200 bytes gives 30000 / 1200 = 25.
				this.pd.setProgress(Math.round(decrypted * 100 / totalSize));
			}
		} catch (Throwable t) {
			// A failing dialog update is only logged, so progress problems never stop the task.
			Util.logE(EncryptFileAsyncTask.class, " " + t.getStackTrace());
		}
	}

	@Override
	protected void onPostExecute(final Integer decryptFileResult) {
		Util.logD(this, ON_POST_EXECUTE + decryptFileResult);
		pd.dismiss();
		// The temp file is removed before branching, on success and on every error code alike.
		SdCard.getTempFile().delete();
		switch (decryptFileResult) {
		case 0:
			rootActivity.reloadTreeAndUpdate();
			dataRoomView.previewFile(SdCard.getDirDownloadsForUserId(SspApp.i().getSessionUser()
					.getUserNr())
					+ "/" + node.getFileID(), node);
			break;

		default:
			handleCommonErrors(decryptFileResult);
		}

	}

	@Override
	public void postProgress(long values) {
		// Called from the worker thread; publishProgress hands the value to onProgressUpdate on
		// the UI thread.
		publishProgress(new Long(values));
	}

	/**
	 * ERROR_TOKEN_EXPIRED logs out without an alert, and ERROR_NETWORK_UNREACHABLE calls
	 * isOfflineMode before its alert. Every other code, including -1 and unlisted ones, gets the
	 * same error alert carrying the code.
	 */
	private void handleCommonErrors(int operationStatus) {
		switch (operationStatus) {

		case -1:
			DialogBuilder.showErrorAlert(rootActivity, "error", operationStatus, null);
			break;
		case Errors.ERROR_TOKEN_EXPIRED:
			rootActivity.logout();
			break;
		case Errors.ERROR_CUSTOMER_NOT_FOUND:
			DialogBuilder.showErrorAlert(rootActivity, "error", operationStatus, null);
			break;
		case Errors.ERROR_WRITE_FILE:
			DialogBuilder.showErrorAlert(rootActivity, "error", operationStatus, null);
			break;
		case Errors.ERROR_GROUP_NOT_EXIST:
			DialogBuilder.showErrorAlert(rootActivity, "error", operationStatus, null);
			break;
		case Errors.ERROR_NETWORK_UNREACHABLE:
			rootActivity.isOfflineMode();
			DialogBuilder.showErrorAlert(rootActivity, "error", operationStatus, null);
			break;
		case Errors.ERROR_TIME_OUT_WAITING_RESPOSE:
			DialogBuilder.showErrorAlert(rootActivity, "error", operationStatus, null);
			break;
		case Errors.ERROR_WS_RESPONSE_NULL:
			DialogBuilder.showErrorAlert(rootActivity, "error", operationStatus, null);
			break;
		case Errors.ERROR_MISSING_FILE_ON_SDCARD:
			DialogBuilder.showErrorAlert(rootActivity, "error", operationStatus, null);
			break;
		case Errors.ERROR_NO_SPACE_ON_SDCARD:
			DialogBuilder.showErrorAlert(rootActivity, "error", operationStatus, null);
			break;
		default:
			DialogBuilder.showErrorAlert(rootActivity, "error", operationStatus, null);
		}
	}

}
