/*
 * Downloads the encrypted private key and the user's certificate without a progress dialog. It
 * stores both in KeyPairManagement and derives the public key from the certificate. Both requests
 * are sent before either error is checked, and a private key error wins over a certificate error.
 * A missing key opens the key pair creation dialog, and the optional callback runs after any
 * result. The class also implements AsyncTaskCallback, whose callback() executes this task, so it
 * can be handed to another task to run next.
 */
package de.ixlano.dataspace.asyncTasks;

import android.os.AsyncTask;

import de.ixlano.dataspace.activities.RootActivity;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.cryptoManagement.KeyPairManagement;
import de.ixlano.dataspace.util.DialogBuilder;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.util.Util.Errors;
import de.ixlano.dataspace.wswrapper.WebService;
import de.ixlano.dataspace.wswrapper.jaxb.KeyResponse;

import java.io.IOException;

public class KeyPairObtainAsyncTask extends AsyncTask<Void, Void, Integer> implements AsyncConst, AsyncTaskCallback{

    private RootActivity rootActivity;
    private AsyncTaskCallback callback;
    private int result;

    /**
     * Leaves rootActivity and callback null, yet onPostExecute calls rootActivity for any nonzero
     * result.
     */
    public KeyPairObtainAsyncTask() {
    }

    public KeyPairObtainAsyncTask(RootActivity rootActivity) {
        this.rootActivity = rootActivity;
    }

    public KeyPairObtainAsyncTask(RootActivity rootActivity, AsyncTaskCallback callback) {
        this.callback = callback;
        this.rootActivity = rootActivity;
    }

    @Override
    protected void onPreExecute() {
        Util.logD(this, "onPreExecute() ");
    }

    @Override
    protected Integer doInBackground(Void... params) {

        result = -1;

        try {

            // Both requests go out before any error check, so a failed private key request still
            // costs a certificate request.
            KeyResponse getPrivateKeyResponse = WebService.getPrivateKey(SspApp.i().getSessionUser().getToken(), "", null);

            KeyResponse getCertificateResponse = WebService.getCertificate(SspApp.i().getSessionUser().getToken(), SspApp.i().getSessionUser().getUsername());

            if (getPrivateKeyResponse.error != 0) {
                result = getPrivateKeyResponse.error;
                return result;

            }

            if (getCertificateResponse.error != 0) {
                result = getCertificateResponse.error;
                return result;
            }

            if (getPrivateKeyResponse.error == 0 && getCertificateResponse.error == 0) {
                result = 0;
                // The certificate is stored and decoded before the private key is stored. If
                // decoding throws, the generic catch turns the earlier 0 into -1 and the encrypted
                // private key is not saved.
                KeyPairManagement.setCertificateEncrypted(getCertificateResponse.key);
                KeyPairManagement.decryptPublicKeyFromCertificateAndSave(getCertificateResponse.key);
                KeyPairManagement.setPvtKeyEncrypted(getPrivateKeyResponse.key);
            }

        } catch (IOException e) {
            // Online and the server reachable gives -1; otherwise ERROR_NETWORK_UNREACHABLE, which
            // switches the activity to offline mode.
            if (Util.isConnectedToNetwork() && WebService.checkConnectionToServer()) result = -1;
            else result = Errors.ERROR_NETWORK_UNREACHABLE;
        }
        catch (Exception e) {
            result = -1;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {

        switch (result) {
            case Errors.ERROR_NETWORK_UNREACHABLE:
                rootActivity.setOfflineMode();
                DialogBuilder.showErrorAlert(rootActivity, "error", result, null);
                break;
            case 0:
                // Success is silent: the keys are only stored, and the user sees no alert.
                break;
            case -1:
                DialogBuilder.showErrorAlert(rootActivity, "error", result, null);
                break;
            case Errors.ERROR_KEY_NOT_EXIST:
                rootActivity.showKeyPairCreationDialog();
                break;
            case Errors.ERROR_TOKEN_EXPIRED:
                rootActivity.logout();
                break;
            case Errors.ERROR_INVALID_FILE:
                DialogBuilder.showErrorAlert(rootActivity, "error", result, null);
                break;
            case Errors.ERROR_CRYPTO_KEYS:
                DialogBuilder.showErrorAlert(rootActivity, "error", result, null);
                break;
            default:
                DialogBuilder.showErrorAlert(rootActivity, "error", result, null);
                break;
        }

        // The callback runs after every result, including errors, once the alert or logout has
        // been triggered.
        if(callback != null)
            callback.callback();

    }

    /**
     * Executes this same instance; because an AsyncTask can be executed only once, a second call
     * throws IllegalStateException.
     */
    @Override
    public void callback() {
        this.execute();
    }


}
