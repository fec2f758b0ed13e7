/*
 * Checks the user's password against the stored encrypted private key off the UI thread and, on
 * success, moves on to fetching file keys. onPreExecute shows a cancelable spinner. doInBackground
 * passes KeyPairManagement.getPvtKeyEncrypted() and the password to decryptWithSavePrivateKey.
 * onPostExecute closes the spinner and either shows an error alert or starts a
 * GetUserFileKeyAsyncTask, whose constructor and flags are chosen by resendKeys and
 * masterKeyEnabled.
 */
package de.ixlano.dataspace.asyncTasks;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import de.ixlano.dataspace.activities.DataRoomView;
import de.ixlano.dataspace.activities.RootActivity;
import de.ixlano.dataspace.cryptoManagement.KeyPairManagement;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.util.DialogBuilder;
import de.ixlano.dataspace.util.LocalFile;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.util.Util.Errors;
import de.ixlano.dataspace.wswrapper.WebService;
import de.ixlano.dataspace.wswrapper.beans.Node;

import eu.symevia.sds.crypto.CryptoException;

/**
 * Decrypt a user's private key using his password set in the registration
 * process.
 * 
 */
public class PrivateKeyDecryptAsyncTask extends AsyncTask<Void, Void, Integer>
		implements AsyncConst {

	private ProgressDialog pd;
	private String password;
	private RootActivity rootActivity;
	private DataRoomView dataRoomView;
	private Node node;
	private Boolean masterKeyEnabled = false;
	private Boolean resendKeys = false;
	
	public PrivateKeyDecryptAsyncTask(String password, RootActivity rootActivity, DataRoomView dataRoomView, Node node, Boolean masterKeyEnabled, Boolean resendKeys) {
		this.password = password;
		this.rootActivity = rootActivity;
		this.dataRoomView = dataRoomView;
		this.node = node;
		this.masterKeyEnabled = masterKeyEnabled;
		this.resendKeys = resendKeys;
	}

	@Override
	protected void onPreExecute() {
		Util.logD(this, "onPreExecute() ");
		pd = new ProgressDialog(rootActivity);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(DatabaseHelper.getText("Creating keys"));
		pd.setCancelable(true);
		// Cancelling only closes the web service connection and does not call cancel(), so the
		// task is not marked cancelled and onPostExecute still runs with whatever result
		// doInBackground returns.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				Util.logD(this, "showProgressDialog CANCELED");
				WebService.closeConnection();
			}
		});
		pd.show();
	}


	@Override
	protected Integer doInBackground(Void... params) {
		
		// 0 means the key decrypted with this password. Only a CryptoException changes it, to
		// ERROR_CRYPTO_KEYS; any other exception is not caught here.
		int result = 0;
		try{
			KeyPairManagement.decryptWithSavePrivateKey(KeyPairManagement.getPvtKeyEncrypted(), password);
		}catch (CryptoException ex) {
			// decryption failed
			result = Errors.ERROR_CRYPTO_KEYS;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Integer result) {
		pd.cancel();
		switch (result) {
		case -1:
			DialogBuilder.showErrorAlert(rootActivity, "error", result, null);
			break;
		// A decryption failure is shown to the user as ERROR_INVALID_KEY rather than the internal
		// ERROR_CRYPTO_KEYS code.
		case Errors.ERROR_CRYPTO_KEYS:
			DialogBuilder.showErrorAlert(rootActivity, "error", Errors.ERROR_INVALID_KEY, null);
			break;
		case 0:
			// resendKeys and masterKeyEnabled are Boolean objects unboxed here, so a null passed
			// to the constructor throws NullPointerException. In the resend path the node is
			// converted to a LocalFile, and the two calls differ only in the last flag, which
			// matches masterKeyEnabled.
			if(resendKeys){
				if(masterKeyEnabled){
					new GetUserFileKeyAsyncTask(LocalFile.nodeToLocalFile(node), rootActivity, false, true).execute();
				}else{
					new GetUserFileKeyAsyncTask(LocalFile.nodeToLocalFile(node), rootActivity, false, false).execute();
				}
			}else{
				// The non-resend path keeps the Node and passes the DataRoomView along, with true
				// as the first flag and masterKeyEnabled as the second.
				new GetUserFileKeyAsyncTask(node, dataRoomView, rootActivity, true, masterKeyEnabled).execute();
			}
			break;
		default:
			DialogBuilder.showErrorAlert(rootActivity, "error", result, null);
			break;
		}
	}
}
