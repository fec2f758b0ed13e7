/*
 * Fetches the user's encrypted private key from the web service in the background while a
 * cancellable spinner is shown, and starts PrivateKeyDecryptAsyncTask when the fetch succeeds.
 * onPreExecute shows the dialog. doInBackground stores the encrypted key in KeyPairManagement and
 * returns 0 or an error code. onPostExecute closes the dialog and branches on that code. With
 * masterKeyEnabled the request names the node's group; otherwise no group is passed. Password,
 * node, dataRoomView and resendKeys are not used here and are only handed on to the decrypt task.
 */
package de.ixlano.dataspace.asyncTasks;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import de.ixlano.dataspace.activities.DataRoomView;
import de.ixlano.dataspace.activities.RootActivity;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.cryptoManagement.KeyPairManagement;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.util.DialogBuilder;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.util.Util.Errors;
import de.ixlano.dataspace.wswrapper.WebService;
import de.ixlano.dataspace.wswrapper.beans.Node;
import de.ixlano.dataspace.wswrapper.jaxb.KeyResponse;

import java.io.IOException;

public class GetPrivateKeyAsyncTask extends AsyncTask<Void, Void, Integer> implements AsyncConst {

    private ProgressDialog pd;
    private RootActivity rootActivity;
    private String password;
    /**
     * Unboxed in both doInBackground and onPostExecute, so the value passed to the constructor
     * must not be null.
     */
    private Boolean masterKeyEnabled = false;
    private Boolean resendKeys = false;

    private DataRoomView dataRoomView;
    private Node node;

    public GetPrivateKeyAsyncTask(String password,
                                  RootActivity rootActivity,
                                  DataRoomView dataRoomView,
                                  Node node,
                                  Boolean masterKeyEnabled,
                                  Boolean resendKeys) {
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
        // Cancelling only closes the web service connection and does not cancel the task, so
        // onPostExecute still runs with whatever code doInBackground returns.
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

        // -1 is the generic failure code; onPostExecute's default branch shows it as a plain error
        // alert.
        int result = -1;

        try {
            KeyResponse getPrivateKeyResponse;

            // A group-scoped request reads node.getGroupPk(), so node must be non-null whenever
            // masterKeyEnabled is true.
            if(masterKeyEnabled) {
                getPrivateKeyResponse = WebService.getPrivateKey(SspApp.i().getSessionUser().getToken(), "", node.getGroupPk());
            }
            else {
                getPrivateKeyResponse = WebService.getPrivateKey(SspApp.i().getSessionUser().getToken(), "", null);
            }

            // Any nonzero server error is returned unchanged for onPostExecute to map; the key is
            // stored only when the error is 0.
            if (getPrivateKeyResponse.error!=0) {
                result = getPrivateKeyResponse.error;
                return result;
            }

            if (getPrivateKeyResponse.error==0) {
                result = 0;
                KeyPairManagement.setPvtKeyEncrypted(getPrivateKeyResponse.key);
            }
        } catch (IOException e) {
            // The IOException becomes -1 when the device is online and the server answers, and
            // ERROR_NETWORK_UNREACHABLE otherwise, which onPostExecute turns into offline mode.
            if(Util.isConnectedToNetwork() && WebService.checkConnectionToServer()) result = -1;
            else result = Errors.ERROR_NETWORK_UNREACHABLE;
        }
        catch (Exception e) {
            result = -1;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer result) {

        // The spinner is closed before any alert or follow-up task, on every outcome.
        pd.cancel();

        switch (result) {
            case Errors.ERROR_NETWORK_UNREACHABLE:
                rootActivity.setOfflineMode();
                DialogBuilder.showErrorAlert(rootActivity, "error", result, null);
                break;
            case Errors.ERROR_KEY_NOT_EXIST:
                // Without a master key, a missing key leads to the key pair creation dialog; with
                // masterKeyEnabled only an error alert is shown.
                if(!masterKeyEnabled){
                    rootActivity.showKeyPairCreationDialog();
                    break;
                }
                else DialogBuilder.showErrorAlert(rootActivity, "error", result, null);
                break;
            case Errors.ERROR_TOKEN_EXPIRED:
                rootActivity.logout();
                break;
            case Errors.ERROR_INVALID_FILE:
                DialogBuilder.showErrorAlert(rootActivity, "error", result, null);
                break;
            // Success chains into decrypting the stored encrypted key with the password, passing
            // every constructor argument along.
            case 0:
                new PrivateKeyDecryptAsyncTask(password, rootActivity, dataRoomView, node, masterKeyEnabled, resendKeys).execute();
                break;
            case Errors.ERROR_CRYPTO_KEYS:
                // A crypto key failure is reported to the user under the ERROR_INVALID_KEY text,
                // not under its own code.
                DialogBuilder.showErrorAlert(rootActivity, "error", Errors.ERROR_INVALID_KEY, null);
                break;
            default:
                DialogBuilder.showErrorAlert(rootActivity, "error", result, null);
                break;
        }
    }

}
