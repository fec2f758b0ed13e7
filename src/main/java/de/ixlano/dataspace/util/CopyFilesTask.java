package de.ixlano.dataspace.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.filepicker.FilePickerActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * Copies each path in files into destDirectory under its own file name. The params are not read.
 */
public class CopyFilesTask extends AsyncTask<String, Void, String> {
		private Activity activity;
		private IAsyncTaskCallBack callBack;
		private Dialog dialogProgress = null;
		private ArrayList<String> files;
		private String destDirectory;
		private ArrayList<String> outFiles = new ArrayList<String>();
		private String currentOutFile = null;

		public CopyFilesTask(ArrayList<String> list,String destPath,Activity parentActivity, IAsyncTaskCallBack callBackListener) {
			this.activity = parentActivity;			
			files = list;
			destDirectory = destPath;
			callBack = callBackListener;
		}

		@Override
		protected void onPreExecute() {
			DialogInterface.OnCancelListener onCancel = new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					Util.logD(this, "showProgressDialog CANCELED");
					CopyFilesTask.this.cancel(true);
				}
			};
			showProgressDialog(onCancel, true);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			Util.logD(this, "CopyFilesTask doInBackground");
			String responseMsg = null;
			long fileslength = 0;
			try {
				int i = 0; 
				// A failed file does not stop the loop unless the task is cancelled. responseMsg
				// keeps the latest failure, so null is returned only when every file was copied.
				while(i< files.size()){
					String fileMsg = copyFile(files.get(i));
					if (!TextUtils.isEmpty(fileMsg)) { 				// copy of file failed
						responseMsg = fileMsg;
						Util.logD(this, responseMsg);
						if (isCancelled()) { 							// if cancel
							return responseMsg;
						}
					}
					i++;
				}				
			} catch (Throwable throwable) {
				Util.logE(FilePickerActivity.class, Util.getStackTrace(throwable));
				// fileslength is always 0 at this point.
				if (!SdCard.isSpaceOnSDcard(fileslength)) {
					responseMsg = DatabaseHelper.getText("copy_failed_space");
				} else {
					responseMsg = " " + throwable.getLocalizedMessage();
				}
			}
			return responseMsg;
		} // doInBackground
		
		/**
		 * Returns null on success, otherwise a message text. Space is checked per file against its
		 * own length.
		 */
		private String copyFile(String pathFrom) throws Exception {
			String responseMsg = null;
			
			File fileSource;
			File fileDest;			
				
			fileSource = new File(pathFrom);
			if (fileSource != null) {
				if (!SdCard.isSpaceOnSDcard(fileSource.length())) {
					responseMsg = DatabaseHelper.getText("copy_failed_space");
					return responseMsg;
				}
			}				
			if (fileSource.exists()) {					// if source file is exist
				fileDest = new File(destDirectory, fileSource.getName());
				// Set before copying so a partly written file can be deleted after a cancel or a
				// failure.
				currentOutFile = fileDest.getAbsolutePath(); // delete out file if something is wrong. 
				if (Util.copyFileToFile(fileSource, fileDest, this)) { //remember out files
					// Collects only completed copies; deleteLastOutFile does not touch them.
					outFiles.add(fileDest.getAbsolutePath());
					currentOutFile = null;
				} else {
					
				if (isCancelled()) { 									// if cancel
						responseMsg = DatabaseHelper.getText("copy_canceled");
					} else {
						if (fileSource != null) {						// out of space on SD card
							if (!SdCard.isSpaceOnSDcard(fileSource.length())) {
								responseMsg = DatabaseHelper.getText("copy_failed_space");
								return responseMsg;
							}
						}
						responseMsg = DatabaseHelper.getTextFromErrorCode(Util.Errors.ERROR_UNKNOWN);
						}
				}
			} else {						// file not exist
				responseMsg = DatabaseHelper.getTextFromErrorCode(Util.Errors.ERROR_MISSING_FILE_ON_SDCARD);				
			}
			return responseMsg;
		}
		
		private void deleteFiles(){
			for (String file : outFiles) { 
				try {
					File fileDest = new File(file);
					if (fileDest.exists()) {
						fileDest.delete();
						Util.logD(this, "file deleted " + fileDest.getPath());
					} else {
						Util.logD(this, "file not found after copy canceled " + fileDest.getPath());
					}
				} catch (Throwable throwable) {
					Util.logE(FilePickerActivity.class, Util.getStackTrace(throwable));
				}
			
			}
		}
		
		/**
		 * Deletes only the output of the most recent copy attempt that did not complete. If there
		 * is none, currentOutFile is null, and new File(null) throws a NullPointerException that is
		 * caught and logged.
		 */
		private void deleteLastOutFile(){
			try {
				File fileDest = new File(currentOutFile);
				if (fileDest.exists()) {
					fileDest.delete();
					Util.logD(this, "file deleted " + fileDest.getPath());
				} else {
					Util.logD(this, "file not found after copy canceled " + fileDest.getPath());
				}
			} catch (Throwable throwable) {
				Util.logE(FilePickerActivity.class, Util.getStackTrace(throwable));
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Util.logD(this, "onCancelled() ");
			// Removes the file the interrupted copy was writing.
			deleteLastOutFile();
			callBack.onCancel(null);
		}

		protected void onPostExecute(String responseMsg) {// after doInBackground
			Util.logD(this, "onPostExecute() " + responseMsg);
			closeProgressDialog();
			if (isCancelled()) {                                                                                                                                                            // progress canceled
				Util.logD(this, "onPostExecute CopyFileTask progress canceled");
				deleteLastOutFile();
				callBack.onCancel(null);                                                                                                                      // from onPostExecute
			} else {
				// A non-empty message means a file failed, so the output of an unfinished copy is
				// deleted.
				if(!TextUtils.isEmpty(responseMsg)){
					deleteLastOutFile();
				}
				callBack.onFinish(responseMsg);                                                                                                                           // from onPostExecute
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
