/*
 * Generates and registers a new key pair in the background through
 * KeyPairManagement.generateKeyPair, using the password, the session token and authCode, while a
 * cancellable spinner is shown. The int that call returns is the result code, and 0 means success.
 * An IOException is mapped by a connectivity check, a CryptoException becomes ERROR_CRYPTO_KEYS,
 * and anything else becomes -1. onPostExecute closes the dialog and shows success, goes offline,
 * logs out or shows an error alert.
 */
package de.ixlano.dataspace.asyncTasks;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import de.ixlano.dataspace.activities.RootActivity;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.cryptoManagement.KeyPairManagement;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.util.DialogBuilder;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.util.Util.Errors;
import de.ixlano.dataspace.wswrapper.WebService;

import eu.symevia.sds.crypto.CryptoException;

import java.io.IOException;

public class KeyPairGenerateAsyncTask extends AsyncTask<Void, Void, Integer> implements AsyncConst {

    private ProgressDialog pd;
    private RootActivity rootActivity;
    private String password;
    private String authCode;
    private int result;

    public KeyPairGenerateAsyncTask(String password, String authCode, RootActivity rootActivity) {
        this.password = password;
        this.authCode = authCode;
        this.rootActivity = rootActivity;
    }

    @Override
    protected void onPreExecute() {
        Util.logD(this, "onPreExecute() ");
        pd = new ProgressDialog(rootActivity);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(DatabaseHelper.getText("Creating keys"));
        pd.setCancelable(true);
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Only the connection is closed; the task keeps running and onPostExecute still
            // reports its result.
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

            // Whatever generateKeyPair returns is passed straight on; any code other than those
            // listed falls to the default error alert.
            result = KeyPairManagement.generateKeyPair(password, SspApp.i().getSessionUser().getToken(), authCode);

        } catch (IOException e) {
            // Online and the server reachable gives -1; otherwise ERROR_NETWORK_UNREACHABLE, which
            // puts the activity in offline mode.
            if (Util.isConnectedToNetwork() && WebService.checkConnectionToServer()) result = -1;
            else result = Errors.ERROR_NETWORK_UNREACHABLE;
        }
        catch (CryptoException e) {
            result =  Errors.ERROR_CRYPTO_KEYS;
        }
        catch (Exception e) {
            result = -1;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {

        pd.cancel();

        switch (result) {
            case Errors.ERROR_NETWORK_UNREACHABLE:
                rootActivity.setOfflineMode();
                DialogBuilder.showErrorAlert(rootActivity, "error", result, null);
                break;
            case 0:
                // Success reuses the error alert with title "success", code -1 and a message text
                // key.
                DialogBuilder.showErrorAlert(rootActivity, "success", -1, "keys_generation_successful");
                break;
            case -1:
                DialogBuilder.showErrorAlert(rootActivity, "error", result, null);
                break;
            // An expired token logs the user out without showing an alert.
            case Errors.ERROR_TOKEN_EXPIRED:
                rootActivity.logout();
                break;
            case Errors.ERROR_CRYPTO_KEYS:
                DialogBuilder.showErrorAlert(rootActivity, "error", result, null);
                break;
            default:
                DialogBuilder.showErrorAlert(rootActivity, "error", result, null);
                break;
        }
    }

}
