/*
 * Takes files or text that other apps share, turns each into a local file path, and copies the
 * accepted paths into the SD card's documents folder with a background CopyFilesTask. onCreate
 * chooses between a data URI, a single ACTION_SEND item and an ACTION_SEND_MULTIPLE list. Helper
 * methods resolve URIs, either through the media store for images or by copying a content URI into
 * the cache folder. Paths inside the app's own data directory are always refused. Every outcome
 * finishes the activity: errors do so at once, and a copy does so through copyCallBackListener
 * after a toast or error dialog.
 */
package de.ixlano.dataspace.activities;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.widget.TextView;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.util.CopyFilesTask;
import de.ixlano.dataspace.util.DialogBuilder;
import de.ixlano.dataspace.util.IAsyncTaskCallBack;
import de.ixlano.dataspace.util.SdCard;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.util.Util.Errors;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * handle files/text received from other apps
 * via a data URI, Intent.ACTION_SEND or Intent.ACTION_SEND_MULTIPLE */
public class FileReceiver extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate and setContentView so that the layout inflates
		// with it.
		SspApp.setAppTheme(this);
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.file_receiver);
		
		try {
			// Without a mounted SD card there is no target folder, so nothing is read from the
			// intent.
			if (!SdCard.isSDCardMounted()) {
				Util.showLongToast(getApplicationContext(), Util.getErrorMessageFromCode(Errors.ERROR_SDCARD_NOT_MOUNTED));
				finish();
			} else {
				Intent intent = getIntent();
				// filePath starts as the data URI's path and a SEND action replaces it; for
				// SEND_MULTIPLE a data URI path stays set and wins over the list in the branch
				// below.
				String filePath = "";
				ArrayList<Uri> files = null;
				Uri uri = intent.getData();
				if (null != uri) {
					Util.logD(this, "URI " + uri.getPath());
					
					filePath = uri.getPath();
				}
				String action = intent.getAction();

				String type = intent.getType();
				Util.logD(this, "intent type " + type);
				// A null action throws here and ends in the catch at the bottom, which only logs
				// and finishes.
				if (action.equals(Intent.ACTION_SEND) && !TextUtils.isEmpty(type)) {
					filePath = getFileFromSendAction(type, intent);
				} else if (action.equals(Intent.ACTION_SEND_MULTIPLE) && !TextUtils.isEmpty(type)) {
		               Util.logD(this, "filesUris type " + type);
		               files = getFilesFromSendMoreAction(intent);
		       }
				
				if (!TextUtils.isEmpty(filePath)) {
					Util.logD(this, "file path  " + filePath);
					File sourceFile = new File(filePath);
						
					// The path must exist and must not resolve into the app's private data
					// directory, otherwise the missing-file message is shown.
					if (sourceFile.exists() && !isInsideAppData(filePath)) {
						TextView tvPath = (TextView) findViewById(R.id.file_receiver_tvPath);
						tvPath.setText(filePath);
						ArrayList<String> filesArr = new ArrayList<String>(1);
						filesArr.add(filePath);
						// The copy runs asynchronously, and the activity stays open until
						// copyCallBackListener finishes it.
						CopyFilesTask copyTask = new CopyFilesTask(filesArr, SdCard.getDirDocuments().getAbsolutePath(), this, copyCallBackListener);
						copyTask.execute();
					} else {
						Util.showLongToast(getApplicationContext(), DatabaseHelper.getTextFromErrorCode(Errors.ERROR_MISSING_FILE_ON_SDCARD));
						finish();
					}
				} else if (null != files && files.size() > 0) {
					ArrayList<String> filesArr = new ArrayList<String>(files.size());
					
					int validFiles = 0;
					int notValidFiles = 0;
					for (Uri uriFile : files) {
						String uriPath = type.startsWith("image/") ? uriFile.getPath() : getPathFromUri(uriFile);
						if (type.startsWith("image/") && uriPath.startsWith("/external/")) {
							String uriExtra = getRealPathFromURI(uriFile);
							Util.logD(this, "uriExtra image " + uriExtra);
							if (TextUtils.isEmpty(uriExtra)) {
								Util.logD(this, "uriExtra image sent as path not uri " + filePath);
								notValidFiles++;
							} else if (isInsideAppData(uriExtra)) {
								notValidFiles++;
							} else {
								uriPath = uriExtra;
								filesArr.add(uriPath);
								validFiles++;
							}
						} else if (TextUtils.isEmpty(uriPath) || isInsideAppData(uriPath)) {
							notValidFiles++;
						} else {
							filesArr.add(uriPath);
							validFiles++;
						}
					}
					
					// If every URI was rejected, the activity ends with the nothing-received toast
					// instead of starting an empty copy.
					if (filesArr.isEmpty()) {
						Util.showLongToast(getApplicationContext(), DatabaseHelper.getText("nothing_received"));
						finish();
						return;
					}
					
					CopyFilesTask copyTask = new CopyFilesTask(filesArr, SdCard.getDirDocuments().getAbsolutePath(), this, copyCallBackListener);
					copyTask.execute();
				} else {
					Util.showLongToast(getApplicationContext(), DatabaseHelper.getText("nothing_received"));
					finish();
				}
			}
		} catch (Throwable e) {
			// Any failure, such as a missing action or missing extras, is only logged and closes
			// the activity without a message.
			Util.logE(this, Util.getStackTrace(e));
			finish();
		}
	}

	/**
	 * Returns the EXTRA_STREAM list as it is, or null when the list is absent or reading it
	 * throws; onCreate treats null and empty the same way.
	 */
	private ArrayList<Uri> getFilesFromSendMoreAction(Intent intent) {
		ArrayList<Uri> files = null;
		
		try {
			ArrayList<Uri> filesUris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
			if (null != filesUris) {
				Util.logD(this, "filesUris nr " + filesUris.size());
				files = filesUris;
			}
		} catch (Throwable e) {
			Util.logE(this, Util.getStackTrace(e));
		}
		
		return files;
	}

	private String getFileFromSendAction(String type, Intent intent) {
		String filePath = null;
		if (type.equals("*/*")) {
			Uri uriExtra = ((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
			if (null != uriExtra) {
				Util.logD(this, "uriExtra */* " + uriExtra.getPath());
				// can be another type Application, Archive, Audio, Wrong Type
				filePath = uriExtra.getPath();
			}
		} else {
			if (type.startsWith("image/")) {
				Uri uriExtra = ((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
				if (null != uriExtra) {
					filePath = getRealPathFromURI(uriExtra);
					Util.logD(this, "uriExtra image " + filePath);
					if (TextUtils.isEmpty(filePath)) {
						Util.logD(this, "uriExtra image sent as path not uri " + filePath);
						filePath = uriExtra.getPath();
					}
				}
			} else if (type.startsWith("text/")) {
				// The shared text itself becomes the path, so plain text passes onCreate only if
				// it names an existing file.
				String txt = intent.getExtras().getString(Intent.EXTRA_TEXT);
				Util.logD(this, "uriExtra txt " + txt);
					
				if (!TextUtils.isEmpty(txt)) {
	                filePath = txt;
				} else {
					Uri uriExtra = (Uri)intent.getParcelableExtra(Intent.EXTRA_STREAM);
					if (null != uriExtra) {
						filePath = getPathFromUri(uriExtra);
						Util.logD(this, "uriExtra... " + filePath);
					}
				}
			} else {
				Uri uriExtra = ((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));
				if (null != uriExtra) {
					filePath = getPathFromUri(uriExtra);
					Util.logD(this, "uriExtra... " + filePath);
				}
			}
		}
		
		return filePath;
	}

	/**
	 * Canonical paths resolve '..' segments and symlinks before the comparison. The added
	 * separator keeps a sibling directory such as /data/data/pkg2 from matching /data/data/pkg.
	 */
	private boolean isInsideAppData(String path) {
		try {
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String canonical = new File(path).getCanonicalPath();
			return canonical.equals(dataDir) || canonical.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			Util.logE(this, Util.getStackTrace(e));
			// A path that cannot be resolved counts as inside, so the file is refused.
			return true;
		}
	}

	/**
	 * the path of a file URI; a content URI (a document shared by another app) has no path of its
	 * own, so its content is copied to the cache folder under its display name
	 */
	private String getPathFromUri(Uri uri) {
		if (!ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		try {
			Cursor cursor = getContentResolver().query(uri, new String[] { OpenableColumns.DISPLAY_NAME }, null, null, null);
			cursor.moveToFirst();
			// Only the last name segment of the display name is used, which keeps the cache file
			// inside the cache folder even when the name contains slashes.
			File cacheFile = SdCard.getCacheFile(new File(cursor.getString(0)).getName());
			cursor.close();
			// The path is returned only when the copy reports success; a failed query or copy is
			// logged and gives null.
			if (Util.copyFromInputStreamToOutputStream(getContentResolver().openInputStream(uri), new FileOutputStream(cacheFile), null)) {
				path = cacheFile.getAbsolutePath();
			}
		} catch (Exception e) {
			Util.logE(this, Util.getStackTrace(e));
		}
		return path;
	}

	/**
	 * Reads the DATA column of the first row the media store returns. A URI without that column
	 * throws, is logged and yields null, which callers treat as unresolvable. The cursor comes
	 * from managedQuery, so the activity manages it and it is not closed here.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		String path = null;
		
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor cursor = managedQuery(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			path = cursor.getString(column_index);
		} catch (Exception e) {
			Util.logE(this, Util.getStackTrace(e));
		}
		
		return path;
	}
	
	/**
	 * Receives the CopyFilesTask result, where an empty response means success and any other text
	 * is shown as the error.
	 */
	private IAsyncTaskCallBack copyCallBackListener = new IAsyncTaskCallBack() {

		@Override
		public void onFinish(final String response) {
			// Posting to the decor view handles the result on the UI thread after a 10 ms delay.
			FileReceiver.this.getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					Runnable okListener = new Runnable() {
						@Override
						public void run() {
							finish();
						}
					};
					if (TextUtils.isEmpty(response)) {
						Util.showLongToast(FileReceiver.this, DatabaseHelper.getText("added_files_to_local"));
						finish();
					} else {
						// On an error the activity stays open until the dialog's OK runs
						// okListener.
						DialogBuilder.showAlertBuilder(FileReceiver.this, "error", response, okListener);
					}
				}
			}, 10);
		}

		@Override
		public void onCancel(Object cancelData) {
			// Cancel is posted twice, each time with a 10 ms delay, before the toast and finish
			// run.
			FileReceiver.this.getWindow().getDecorView().postDelayed(new Runnable() {
				@Override
				public void run() {
					FileReceiver.this.getWindow().getDecorView().postDelayed(new Runnable() {
						@Override
						public void run() {
							Util.showLongToast(FileReceiver.this, DatabaseHelper.getText("copy_canceled"));
							finish();
						}
					}, 10);
				}
			}, 10);
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
