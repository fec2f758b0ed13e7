/*
 * Prepares a local file for upload to its group's data room: it encrypts the file into the cache
 * folder when the group is encrypted, and otherwise moves it there unchanged. onPreExecute looks
 * up the file's group from the session user and shows a horizontal progress dialog only for
 * encrypted groups. doInBackground checks for a public key and refreshes the group's encryption
 * flag from the web service, then either encrypts with a fresh one-time key or renames the file.
 * Byte counts published through postProgress drive the dialog. onPostExecute starts an
 * UploadFileAsyncTask on success, or reloads the tree and reports the error otherwise.
 */
package de.ixlano.dataspace.asyncTasks;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import de.ixlano.dataspace.activities.DataRoomView;
import de.ixlano.dataspace.activities.IAsyncTask;
import de.ixlano.dataspace.activities.IDataRoomView;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.cryptoManagement.KeyPairManagement;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.exceptions.Http404Exception;
import de.ixlano.dataspace.observers.UploadFileObserver;
import de.ixlano.dataspace.util.DialogBuilder;
import de.ixlano.dataspace.util.LocalFile;
import de.ixlano.dataspace.util.SdCard;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.util.Util.Errors;
import de.ixlano.dataspace.wswrapper.WebService;
import de.ixlano.dataspace.wswrapper.beans.Group;
import de.ixlano.dataspace.wswrapper.jaxb.IsRoomEncryptedResponse;

import eu.symevia.sds.crypto.CryptoException;
import eu.symevia.sds.crypto.aes.FileCryptoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The background result is an Errors code. OK and ERROR_MUST_NOT_ENCRYPT lead to an upload, and
 * every other code leads to a tree reload followed by an alert or, for an expired token, a logout.
 */
public class EncryptFileAsyncTask extends AsyncTask<Void, Long, Integer> implements IAsyncTask, AsyncConst {
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, even when it was never shown.
	 */
	private ProgressDialog pd;
	private File fileSource;
	private File fileDestination;
	/**
	 * Running total of the byte deltas received by onProgressUpdate; together with totalSize it
	 * gives the percentage shown.
	 */
	private long encrypted = 0L;
	/**
	 * Source length in bytes, set only on the encryption path; while it is 0, onProgressUpdate
	 * skips setting the percentage.
	 */
	private long totalSize = 0L;
	private LocalFile localFile;
	private IDataRoomView listenerDataRoomView;
	/**
	 * Set in onPreExecute and null when the session user has no group for the file. Its encrypted
	 * flag is refreshed from the server in doInBackground and read again in onPostExecute.
	 */
	private Group currentFileGroup;

	public EncryptFileAsyncTask(LocalFile localFile, IDataRoomView listenerDataRoomView) {
		this.localFile = localFile;
		this.listenerDataRoomView = listenerDataRoomView;
	}

	/*
	 * Called once before calling doInBackground()
	 * 
	 */
	@Override
	protected void onPreExecute() {
		listenerDataRoomView.backToDataRoom();
		Util.logD(this, "onPreExecute() ");
		pd = new ProgressDialog(listenerDataRoomView.getActivity());
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage(DatabaseHelper.getText("encrypting"));
		pd.setCancelable(true);
		// Cancelling interrupts the background thread and closes the web service connection, so a
		// pending call fails with an exception that doInBackground turns into CANCELED through
		// isCancelled.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				Util.logD(this, "showProgressDialog CANCELED");
				EncryptFileAsyncTask.this.cancel(true);
				WebService.closeConnection();
			}
		});

		// the progress dialog is only shown if the group of the file is encrypted
		currentFileGroup = SspApp.i().getSessionUser().getGroups().get(localFile.getGroup_pk());
		if (currentFileGroup != null) {
			if (currentFileGroup.getEncrypted() == 1) {
				pd.show();
			}
		}

	}

	/*
	 * Called once after onPreExecute()
	 * 
	 */
	@Override
	protected Integer doInBackground(Void... params) {
		Util.logD(this, "doInBackground() BEGIN");

		try {
			// Check if account has generated keys ( which are required to encrypt file)
			if (currentFileGroup != null) {
				// This check reads the flag cached in the session, before the refresh below
				// updates it.
				if (currentFileGroup.getEncrypted() == 1 && KeyPairManagement.getPubKey() == null) {
					return Errors.PUB_KEY_NOT_FOUND;
				}
			}

			// reload groups from server to find out if this file will be encrypted or not; a group
			// missing from the session's groups goes on as an unencrypted upload, as below
			if (currentFileGroup != null) {
				try {
					IsRoomEncryptedResponse response = WebService
							.getIsRoomEncrypted(SspApp.i().getSessionUser().getToken(), currentFileGroup.getGroupPk());
					if (response != null && response.error == 0 && response.isRoomEncrypted != null) {
						currentFileGroup.setEncrypted(response.isRoomEncrypted);
					} else {
						// A null response maps to ERROR_WS_RESPONSE_NULL; otherwise the server's
						// own error field is passed through as the task result.
						return response == null ? Errors.ERROR_WS_RESPONSE_NULL : response.error;
					}
				} catch (Http404Exception e1) {
					// on 404 we go on based on the local cached data
				}
			}

			postProgress(0L);

			SspApp.i().getSessionUser().getUserNr();

			fileSource = new File(localFile.getLocalPath()); // the source file
			// The destination is the cache directory under the file's own name, on both the
			// encrypted and the plain path.
			fileDestination = new File(SdCard.getDirCache(), localFile.getName()); // destination file

			// encryption takes place in the cache folder
			if (currentFileGroup != null && currentFileGroup.getEncrypted() != 0) {
				// delete the old files and the temporary created files
				listenerDataRoomView.getActivity().deleteCachedFiles();

				// If the local path does not exist, opening it throws FileNotFoundException, which
				// is reported as ERROR_FILE_FOR_CRYPTO_NOT_FOUND.
				InputStream fis = new FileInputStream(fileSource);
				OutputStream fos = new FileOutputStream(fileDestination);

				totalSize = fileSource.length();

				// A new one-time key of OTK_SIZE is generated for each file and stored on the
				// LocalFile, so the upload task that receives localFile carries the key with it.
				byte[] otk = FileCryptoUtils.generateOtk(OTK_SIZE);
				localFile.setOtk(otk);

				// Encrypt the source file and place the result in destination file
				boolean isSuccess = FileCryptoUtils.encryptFile(fis, fos, otk,
						new UploadFileObserver(EncryptFileAsyncTask.this));
				if (isSuccess) {
					// On success localFile points to the encrypted cache copy, while
					// notEncryptedLocalPath keeps the original path.
					localFile.setLocalPath(fileDestination.getAbsolutePath());
					localFile.setNotEncryptedLocalPath(fileSource.getAbsolutePath());
					Util.logD(this, "doInBackground() END");
					return Errors.OK;
				} else {
					int result = Errors.ENCRYPTION_FAILED;
					// A failed encryption is reported as lack of space when the card cannot hold
					// another totalSize bytes, e.g. a 50 MB source with 20 MB free. The partial
					// output is deleted in either case.
					if (!SdCard.isSpaceOnSDcard(totalSize)) {
						result = Errors.ERROR_NO_SPACE_ON_SDCARD;
						Util.logE(DataRoomView.class, "ERROR_NO_SPACE_ON_SDCARD " + result);
					}
					fileDestination.delete();
					Util.logD(this, "doInBackground() END");
					return result;
				}
			} else {
				// renameTo moves the original file into the cache, so both paths are set to the
				// new location. onPostExecute treats the returned ERROR_MUST_NOT_ENCRYPT like
				// success and uploads.
				if (fileSource.renameTo(fileDestination)) {
					localFile.setLocalPath(fileDestination.getAbsolutePath());
					localFile.setNotEncryptedLocalPath(fileDestination.getAbsolutePath());
					return Errors.ERROR_MUST_NOT_ENCRYPT;
				} else {
					return Errors.ERROR_FAILED_TO_RENAME_FILE;
				}

			}
		} catch (FileNotFoundException fnfe) {
			Util.logE(DataRoomView.class, Util.getStackTrace(fnfe));
			return Errors.ERROR_FILE_FOR_CRYPTO_NOT_FOUND;
		} catch (CryptoException cryptoException) {
			Util.logE(DataRoomView.class, Util.getStackTrace(cryptoException));
			return Errors.ERROR_CRYPTO;
		} catch (Exception e) {
			Util.logE(DataRoomView.class, Util.getStackTrace(e));
			// After a cancel, any exception from the closed connection or the interrupted work
			// becomes CANCELED. Otherwise the exception is mapped to a code, and -1 (no match)
			// falls back to Util.findCommonError.
			if (this.isCancelled()) {
				return Errors.CANCELED;
			} else {
				int errorCode = Util.getErrorCodeFromException(e);
				if (errorCode == -1) {// other errors like the file not exist or any other
					errorCode = Util.findCommonError();
				}
				return errorCode;
			}
		}
	}

	/*
	 * Called after calling this.cancel() you check for the cancellation in the
	 * doInBackground() method via public final boolean isCancelled()
	 */
	@Override
	protected void onCancelled() {
		// Runs on the UI thread in place of onPostExecute when the task was cancelled. It removes
		// the partial cache output and reloads the tree.
		Util.logD(this, "onCancelled() ");
		Util.showShortToast(listenerDataRoomView.getActivity(), DatabaseHelper.getText("encrypting_canceled"));
		SdCard.deleteFile(fileDestination); // delete the cached encrypt file
		listenerDataRoomView.getActivity().reloadTreeAndUpdate();
	}

	/*
	 * @see android.os.AsyncTask#onProgressUpdate(Progress[]) Call postProgress() to
	 * publish the progress
	 */
	@Override
	protected void onProgressUpdate(Long... values) {
		// Each update carries a delta, not a total. For example, deltas of 512 and 512 on a
		// 2048-byte file give encrypted = 1024, and 1024 * 100 / 2048 = 50 percent.
		long progress = values[0];
		encrypted += progress;

		try {
			if (totalSize != 0) {
				// Multiplying by 100 before the long division keeps the fraction; dividing first
				// would give 0 until the last byte.
				pd.setProgress(Math.round(encrypted * 100 / totalSize));
			}
		} catch (Throwable e) {
			Util.logE(EncryptFileAsyncTask.class, " " + e.getStackTrace());
		}

	}

	/*
	 * Call this method to publish the progress calls the method onProgressUpdate()
	 * 
	 * @param encrypted number of bytes encrypted since the last call
	 */
	@Override
	public void postProgress(long encrypted)
	{
		// publishProgress queues the value for onProgressUpdate on the UI thread, so this method
		// can be called from the encryption thread.
		publishProgress(new Long[]{new Long(encrypted)});
	}

	/*
	 * Called once after the asynchronous task has finished the method which
	 * provides the result is: doInBackground()
	 * 
	 * @param errorCode result code returned by doInBackground()
	 * 
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Integer errorCode) {
		Util.logD(this, "onPostExecute() " + errorCode);
		pd.dismiss();
		// A null group uploads as unencrypted (0); otherwise the flag refreshed in doInBackground
		// is passed on.
		int encrypted = 0;
		if (currentFileGroup == null) {
			encrypted = 0;
		} else {
			encrypted = currentFileGroup.getEncrypted();
		}

		switch (errorCode) {

		case Errors.OK: {

			// The upload starts only after encryption finished, with localFile already pointing to
			// the cache copy.
			UploadFileAsyncTask uploadFileAsync = new UploadFileAsyncTask(localFile, encrypted, 0, listenerDataRoomView);
			uploadFileAsync.execute();
		}
			break;
		// The crypto, rename and not-found failures remove both the source and the cache file
		// before alerting. The key failure below only reloads and alerts.
		case Errors.ERROR_CRYPTO:
			deleteCachedFiles();
			listenerDataRoomView.getActivity().reloadTreeAndUpdate();
			DialogBuilder.showErrorAlert(listenerDataRoomView.getActivity(), "error", errorCode, null);
			break;

		case Errors.ERROR_FAILED_TO_RENAME_FILE:
			deleteCachedFiles();
			listenerDataRoomView.getActivity().reloadTreeAndUpdate();
			DialogBuilder.showErrorAlert(listenerDataRoomView.getActivity(), "error", errorCode, null);
			break;

		case Errors.ERROR_FILE_FOR_CRYPTO_NOT_FOUND:
			deleteCachedFiles();
			listenerDataRoomView.getActivity().reloadTreeAndUpdate();
			DialogBuilder.showErrorAlert(listenerDataRoomView.getActivity(), "error", errorCode, null);
			break;

		case Errors.PUB_OR_PVT_KEY_NOT_FOUND:
			listenerDataRoomView.getActivity().reloadTreeAndUpdate();
			DialogBuilder.showErrorAlert(listenerDataRoomView.getActivity(), "error", errorCode, null);
			break;

		case Errors.ERROR_MUST_NOT_ENCRYPT: {
			UploadFileAsyncTask uploadFileAsync = new UploadFileAsyncTask(localFile, encrypted, 0, listenerDataRoomView);
			uploadFileAsync.execute();
		}
			break;

		default:
			handleCommonErrors(errorCode);
			break;
		}
	}

	/**
	 * Deletes the file at the original source path as well as the cache copy. After a rename, the
	 * source path no longer holds a file.
	 */
	private void deleteCachedFiles() {
		SdCard.deleteFile(fileSource);
		SdCard.deleteFile(fileDestination);
	}

	/**
	 * Every code first reloads the tree and deletes both files. An expired token then logs out
	 * without an alert, an unreachable network calls isOfflineMode before alerting, and every
	 * other code shows the error alert.
	 */
	private void handleCommonErrors(int errorCode) {
		listenerDataRoomView.getActivity().reloadTreeAndUpdate();
		deleteCachedFiles();
		switch (errorCode) {
		case -1:
			DialogBuilder.showErrorAlert(listenerDataRoomView.getActivity(), "error", errorCode, null);
			break;

		case Errors.ERROR_TOKEN_EXPIRED:
			listenerDataRoomView.getActivity().logout();
			break;

		case Errors.ERROR_NETWORK_UNREACHABLE:
			listenerDataRoomView.getActivity().isOfflineMode();
			DialogBuilder.showErrorAlert(listenerDataRoomView.getActivity(), "error", errorCode, null);
			break;

		case Errors.ERROR_TIME_OUT_WAITING_RESPOSE:
			DialogBuilder.showErrorAlert(listenerDataRoomView.getActivity(), "error", errorCode, null);
			break;

		case Errors.ERROR_WS_RESPONSE_NULL:
			DialogBuilder.showErrorAlert(listenerDataRoomView.getActivity(), "error", errorCode, null);
			break;

		case Errors.ERROR_NO_SPACE_ON_SDCARD:
			DialogBuilder.showErrorAlert(listenerDataRoomView.getActivity(), "error", errorCode, null);
			break;

		default:
			DialogBuilder.showErrorAlert(listenerDataRoomView.getActivity(), "error", errorCode, null);
			break;
		}
	}

	final static String HEXES = "0123456789ABCDEF";

	/**
	 * Each byte becomes two uppercase hex digits, high nibble first, and masking avoids sign
	 * extension. For example, (byte)0xA5 gives (0xA5 & 0xF0) >> 4 = 10 → 'A' and 0x05 → '5', so
	 * "A5". A null array returns null, and an empty one returns "".
	 */
	public static String getHex(byte[] raw) {
		if (raw == null) {
			return null;
		}
		final StringBuilder hex = new StringBuilder(2 * raw.length);
		for (final byte b : raw) {
			hex.append(HEXES.charAt((b & 0xF0) >> 4)).append(HEXES.charAt((b & 0x0F)));
		}

		return hex.toString();
	}
}
