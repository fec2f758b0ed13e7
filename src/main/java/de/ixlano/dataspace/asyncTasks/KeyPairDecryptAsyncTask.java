/*
 * Decrypts the locally held encrypted private key with the user's password and extracts the public
 * key from the stored encrypted certificate, both through KeyPairManagement, while a spinner is
 * shown. Both encrypted values must already be set in KeyPairManagement, as KeyPairObtainAsyncTask
 * does. Only a CryptoException is caught, and it becomes ERROR_CRYPTO_KEYS; success shows a
 * success alert.
 */
package de.ixlano.dataspace.asyncTasks;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import de.ixlano.dataspace.activities.RootActivity;
import de.ixlano.dataspace.cryptoManagement.KeyPairManagement;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.util.DialogBuilder;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.util.Util.Errors;
import de.ixlano.dataspace.wswrapper.WebService;

import eu.symevia.sds.crypto.CryptoException;

public class KeyPairDecryptAsyncTask extends AsyncTask<Void, Void, Integer> implements AsyncConst {

    private ProgressDialog pd;
    private RootActivity rootActivity;
    private String password;
    /**
     * Holds the same value that doInBackground returns to onPostExecute.
     */
    private int result;

    public KeyPairDecryptAsyncTask(String password, RootActivity rootActivity) {
        this.password = password;
        this.rootActivity = rootActivity;
    }

    @Override
    protected void onPreExecute() {
        Util.logD(this, "onPreExecute() ");
        pd = new ProgressDialog(rootActivity);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(DatabaseHelper.getText("Creating keys"));
        pd.setCancelable(true);
        // doInBackground makes no web service call, so closing the connection here does not stop
        // the decryption.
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

        result = -1;

        try {

            // The private key is decrypted first; if that throws, the certificate step is skipped
            // and ERROR_CRYPTO_KEYS is returned.
            KeyPairManagement.decryptWithSavePrivateKey(KeyPairManagement.getPvtKeyEncrypted(), password);

            KeyPairManagement.decryptPublicKeyFromCertificateAndSave(KeyPairManagement.getCertificateEncrypted());

            result = 0;

        } catch (CryptoException e) {
            result = Errors.ERROR_CRYPTO_KEYS;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {

        pd.cancel();

        switch (result) {
            case Errors.ERROR_CRYPTO_KEYS:
                DialogBuilder.showErrorAlert(rootActivity, "error", result, null);
                break;
            case 0:
                // Success reuses the error alert with title "success", code -1 and a message text
                // key.
                DialogBuilder.showErrorAlert(rootActivity, "success", -1, "keys_obtained_successful");
                break;
            case -1:
                DialogBuilder.showErrorAlert(rootActivity, "error", result, null);
                break;
            default:
                DialogBuilder.showErrorAlert(rootActivity, "error", result, null);
                break;
        }
    }

}
