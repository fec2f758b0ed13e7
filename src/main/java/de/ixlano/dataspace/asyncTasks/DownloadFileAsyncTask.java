/*
 * Downloads a node's file through WebService.downloadFile behind a cancellable progress dialog,
 * passing this task so that chunk sizes come back through postProgress and are summed against the
 * node's file size. doInBackground returns HTTP 200 on success or an error code taken from the
 * service, an exception or findCommonError. On 200, onPostExecute treats SdCard's temp file as the
 * download. If the node's group is encrypted, it hands the file to DecryptFileAsyncTask with otk.
 * Otherwise it moves the file into the user's download folder and previews it. Other codes go to
 * handleCommonErrors.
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
import de.ixlano.dataspace.util.DialogBuilder;
import de.ixlano.dataspace.util.SdCard;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.util.Util.Errors;
import de.ixlano.dataspace.wswrapper.WebService;
import de.ixlano.dataspace.wswrapper.beans.Group;
import de.ixlano.dataspace.wswrapper.beans.Node;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;

public class DownloadFileAsyncTask extends AsyncTask<Node, Long, Integer> implements IAsyncTask,
		AsyncConst {

	private ProgressDialog pd;
	private RootActivity rootActivity;
	private DataRoomView dataRoomView;
	private Node node;
	/**
	 * Running sum of all published progress values, including the initial -2.
	 */
	private long downloaded = 0;
	private long totalSize = 0;
	private byte[] otk;

	/**
	 * otk stays null with this constructor, and that null is what DecryptFileAsyncTask receives
	 * for an encrypted group.
	 */
	public DownloadFileAsyncTask(Node node, DataRoomView dataRoomView, RootActivity rootActivity) {
		this.dataRoomView = dataRoomView;
		this.rootActivity = rootActivity;
		this.node = node;
	}

	public DownloadFileAsyncTask(Node node, DataRoomView dataRoomView, RootActivity rootActivity,
			byte[] otk) {
		this.dataRoomView = dataRoomView;
		this.rootActivity = rootActivity;
		this.node = node;
		this.otk = otk;
	}

	@Override
	protected void onPreExecute() {
		Util.logD(this, ON_PRE_EXECUTE);
		this.pd = new ProgressDialog(rootActivity);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(DatabaseHelper.getText("downloading"));
		pd.setCancelable(true);
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface arg0) {
				Util.logD(this, SHOW_PROGRESS_DIALOG_CANCEL);
				// Once the task is cancelled, onCancelled runs instead of onPostExecute, so no
				// error dialog or preview follows.
				cancel(true);
				WebService.closeConnection();
			}
		});
		pd.show();
	}

	@Override
	protected Integer doInBackground(Node... params) {

		Util.logD(this, DO_IN_BACKGROUND_BEGIN);
		// -1 is the generic failure code until the service call or a check replaces it.
		int downloadFileResult = -1;
		publishProgress(new Long(-2));

		try {
			if (node == null) {
				return downloadFileResult;
			}
			// delete temp cached files
			rootActivity.deleteCachedFiles();

			// check if there is enough space for file on SDCard
			if (!SdCard.isSpaceOnSDcard(node.getLength())) {
				downloadFileResult = Errors.ERROR_NO_SPACE_ON_SDCARD;
				Util.logE(DownloadFileAsyncTask.class, ERROR_NO_SPACE_ON_SD_CARD + downloadFileResult);
				return downloadFileResult;
			}

			Util.logE(DownloadFileAsyncTask.class, PASSED_HERE + downloadFileResult);

			totalSize = node.getFile_size(); // only for progress

			// download file
			downloadFileResult = WebService.downloadFile(SspApp.i().getSessionUser().getToken(),
					node.getFileID(), this);
			// Success is HTTP_OK (200). Only -1 is remapped through findCommonError; any other
			// status is returned unchanged.
			if (downloadFileResult != HttpURLConnection.HTTP_OK) {
				if (downloadFileResult == -1) {
					downloadFileResult = Util.findCommonError(node.getLength());
				}
			}
			Util.logD(this, DO_IN_BACKGROUND_END);
		} catch (IOException e) {
			Util.logE(DownloadFileAsyncTask.class, Util.getStackTrace(e));
			// A cancelled task returns CANCELED instead of mapping the exception to an error code.
			if (isCancelled()) {
				return Errors.CANCELED;
			} else {
				downloadFileResult = Util.getErrorCodeFromException(e);
				if (downloadFileResult == -1) {
					downloadFileResult = Util.findCommonError(node.getLength());
				}
			}
		} catch (JSONException e) {
			// A JSON failure from the service call is reported as ERROR_JSON.
			downloadFileResult = Errors.ERROR_JSON;
		} catch (Exception e) {
			downloadFileResult = -1;
		}

		return downloadFileResult;
	}

	@Override
	protected void onCancelled() {
		Util.logD(this, ON_CANCELED);
		Util.showShortToast(rootActivity, DatabaseHelper
				.getTextFromErrorCode(Errors.CANCELED));

	}

	@Override
	protected void onProgressUpdate(Long... values) {

		long progress = values[0];
		this.downloaded += progress;

		try {
			if (totalSize != 0) {
				// Integer percentage, for example 512 of 2048 bytes gives 51200 / 2048 = 25.
				this.pd.setProgress(Math.round(downloaded * 100 / totalSize));
			}
		} catch (Throwable t) {
			Util.logE(EncryptFileAsyncTask.class, " " + t.getStackTrace());
		}
	}

	@Override
	protected void onPostExecute(final Integer downloadFileResult) {

		Util.logD(this, ON_POST_EXECUTE + downloadFileResult);
		pd.dismiss();

		switch (downloadFileResult) {
		case HttpURLConnection.HTTP_OK:
			// The group is looked up by the node's group pk among the session user's groups. An
			// encrypted value of 1 sends the file on to decryption.
			Group group = SspApp.i().getSessionUser().getGroups().get(node.getGroupPk());
			if (group.getEncrypted() == 1) {
				// The decrypt task shows its own dialog and deletes the temp file itself; this
				// dialog is already dismissed above.
				new DecryptFileAsyncTask(dataRoomView, rootActivity, node, otk).execute(new Node[] {});
			} else {
				// Moves the temp file to <user download dir>/<fileID>, the path that previewFile
				// then opens.
				SdCard.getTempFile().renameTo(new File(SdCard.getDirDownloadsForUserId(SspApp.i()
						.getSessionUser().getUserNr())
						+ "/" + node.getFileID()));
				rootActivity.reloadTreeAndUpdate();
				dataRoomView.previewFile(SdCard.getDirDownloadsForUserId(SspApp.i()
						.getSessionUser().getUserNr())
						+ "/" + node.getFileID(), node);
			}
			break;
		default:
			handleCommonErrors(downloadFileResult);
		}

	}

	@Override
	public void postProgress(long values) {
		publishProgress(new Long(values));
	}

	/**
	 * ERROR_TOKEN_EXPIRED logs out without an alert, and ERROR_NETWORK_UNREACHABLE calls
	 * isOfflineMode first. All other codes, including -1, show the same error alert carrying the
	 * code.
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
