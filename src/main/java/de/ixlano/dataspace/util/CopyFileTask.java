/*
 * Copies one file from a source path to a destination path on a background thread, behind a
 * cancelable progress dialog. doInBackground returns null on success, or a failure text looked up
 * through DatabaseHelper. onPostExecute closes the dialog and passes that text to onFinish.
 * Cancelling the dialog cancels the task; the cancelled path also ends in onPostExecute, which
 * deletes the destination file and calls onCancel instead.
 */
package de.ixlano.dataspace.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.filepicker.FilePickerActivity;

import java.io.File;

public class CopyFileTask extends AsyncTask<String, Void, String> {
	private IAsyncTaskCallBack callBack;
	private Dialog dialogProgress = null;
	private Activity activity;
	File fileSource = null;
	File fileDest = null;

	public CopyFileTask(Activity context, IAsyncTaskCallBack callBack) {
		super();
		this.activity = context;
		this.callBack = callBack;
	}

	@Override
	protected void onPreExecute() {
		DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() { // OnCancelListener
			public void onCancel(DialogInterface dialog) {
				Util.logD(this, "showProgressDialog CANCELED");
				CopyFileTask.this.cancel(true);
			}
		};
		showProgressDialog(onCancel, true);
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... params) {
		Util.logD(this, "CopyFileTask doInBackground");
		String responseMsg = null;
		String pathFrom = params[0];
		String pathTo = params[1];
		try {
			// params[0] is the source and goes through Util.normalizeSdcardFilePath; params[1] is
			// used unchanged as the destination.
			pathFrom = Util.normalizeSdcardFilePath(pathFrom);
			fileSource = new File(pathFrom);

			if (fileSource != null) {
				// Free space is compared with the source size before copying, so a source larger
				// than the free space fails early with the space message.
				if (!SdCard.isSpaceOnSDcard(fileSource.length())) {
					responseMsg = DatabaseHelper.getText("copy_failed_space");
					return responseMsg;
				}
			}
			
			if (fileSource.exists()) {
				fileDest = new File(pathTo);
				// The task is passed in so the copy can notice cancellation. A false result is
				// then sorted into three cases: cancelled, not enough space, or an unknown error.
				if (!Util.copyFileToFile(fileSource, fileDest, this)) {
					if (isCancelled()) {
						responseMsg = DatabaseHelper.getText("copy_canceled");
					} else {
						if (fileSource != null) {
							if (!SdCard.isSpaceOnSDcard(fileSource.length())) {
								responseMsg = DatabaseHelper.getText("copy_failed_space");
								return responseMsg;
							}
						}
						responseMsg = DatabaseHelper.getTextFromErrorCode(Util.Errors.ERROR_UNKNOWN);
					}
				}
			} else {
				responseMsg = DatabaseHelper.getTextFromErrorCode(Util.Errors.ERROR_MISSING_FILE_ON_SDCARD);
			}			
		} catch (Throwable throwable) {
			Util.logE(FilePickerActivity.class, Util.getStackTrace(throwable));
			if (fileSource != null) {
				// After an exception, missing space takes precedence; otherwise the exception text
				// is returned with a leading space.
				if (SdCard.isSpaceOnSDcard(fileSource.length())) {
					responseMsg = " " + throwable.getLocalizedMessage();
				}else{
					responseMsg = DatabaseHelper.getText("copy_failed_space");
					return responseMsg;
				}
			} else {
				responseMsg = " " + throwable.getLocalizedMessage();
			}
		}
		return responseMsg;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		Util.logD(this, "onCancelled() ");
		// A cancelled task gets no onPostExecute of its own; its cancelled branch deletes the
		// partly written file and tells the callback.
		onPostExecute(null);
	}

	protected void onPostExecute(String responseMsg) {
		Util.logD(this, "onPostExecute() " + responseMsg);
		closeProgressDialog();
		// Reached from onCancelled with a null message. If the source never existed, fileDest is
		// null, and the resulting exception is caught and logged.
		if (isCancelled()) {
			Util.logD(this, "onPostExecute CopyFileTask progress canceled");
			DatabaseHelper.getText("copy_canceled");
			try {
				if (fileDest.exists()) {
					fileDest.delete();
					Util.logD(this, "file deleted " + fileDest.getPath());
				} else {
					Util.logD(this, "file not found after copy canceled " + fileDest.getPath());
				}
			} catch (Throwable throwable) {
				Util.logE(FilePickerActivity.class, Util.getStackTrace(throwable));
			}
			callBack.onCancel(null);
		} else {
			callBack.onFinish(responseMsg);
		}
	}

	private void showProgressDialog(DialogInterface.OnCancelListener onCancel, boolean cancelable) {
		dialogProgress = DialogBuilder.createProgressDialog(onCancel, activity);
		dialogProgress.setCancelable(cancelable);
		dialogProgress.show();
	}

	private void closeProgressDialog() {
		this.dialogProgress.dismiss();
	}

}
