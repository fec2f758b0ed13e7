/*
 * Fetches a file's encrypted key from the web service and RSA-decrypts it with the in-memory
 * private key. It then either starts a download of the node or attaches the key to a local file
 * and continues with GetGroupUsersAsyncTask. One constructor takes a LocalFile, the other a Node
 * plus DataRoomView; doInBackground reads the file id and group from whichever was given.
 * doInBackground returns 0 or an error code and leaves the decrypted key in fileOtk for
 * onPostExecute. Files in groups without encryption stop early with ERROR_FILE_NOT_ENCRYPTED,
 * which the download path turns into a plain download.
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
import de.ixlano.dataspace.util.LocalFile;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.util.Util.Errors;
import de.ixlano.dataspace.wswrapper.WebService;
import de.ixlano.dataspace.wswrapper.beans.Group;
import de.ixlano.dataspace.wswrapper.beans.Node;
import de.ixlano.dataspace.wswrapper.jaxb.KeyResponse;

import eu.symevia.sds.crypto.CryptoException;
import eu.symevia.sds.crypto.rsa.RSA;

import java.io.IOException;

import org.bouncycastle.util.encoders.Base64;

public class GetUserFileKeyAsyncTask extends AsyncTask<Void, Integer, Integer> implements AsyncConst {

    private RootActivity rootActivity;
    private LocalFile localFile;
    private ProgressDialog pd;
    /**
     * Decrypted key bytes, written in doInBackground and read in onPostExecute; stays null unless
     * decryption succeeded.
     */
    private byte[] fileOtk;
    private Boolean masterKeyEnabled = false;

    //data used for dowloading
    private DataRoomView dataRoomView;
    private Node node;
    /**
     * Chooses the follow-up task on success, and whether the decrypted key is stored on localFile.
     */
    private Boolean downloading;


    /**
     * Used for an existing local file; node and dataRoomView stay null, so doInBackground takes
     * the LocalFile branch.
     */
    public GetUserFileKeyAsyncTask(LocalFile localFile, RootActivity rootActivity, Boolean downloading, Boolean masterKeyEnabled) {
        this.localFile = localFile;
        this.rootActivity = rootActivity;
        this.downloading = downloading;
        this.masterKeyEnabled = masterKeyEnabled;
    }

    /**
     * Used for a server node; localFile stays null, so doInBackground reads the id and group from
     * node.
     */
    public GetUserFileKeyAsyncTask(Node node, DataRoomView dataRoomView, RootActivity rootActivity, Boolean downloading, Boolean masterKeyEnabled) {
        this.node = node;
        this.dataRoomView = dataRoomView;
        this.rootActivity = rootActivity;
        this.downloading = downloading;
        this.masterKeyEnabled = masterKeyEnabled;
    }

    @Override
    protected void onPreExecute() {
        Util.logD(this, "onPreExecute() ");

        pd = new ProgressDialog(rootActivity);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setMessage(DatabaseHelper.getText("getting_user_key"));
        pd.setCancelable(true);
        // Unlike the other key tasks, cancelling here also cancels the AsyncTask. AsyncTask then
        // calls onCancelled instead of onPostExecute, and the closed connection ends a pending
        // request.
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                cancel(true);
                WebService.closeConnection();
            }
        });

        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... arg0) {
        int result = -1;

        Integer fileId;
        Integer groupPk;
        // A non-null localFile takes precedence; otherwise node must be non-null or the next line
        // fails.
        if(localFile != null){
            fileId = localFile.getWsID();
            groupPk = localFile.getGroup_pk();
        }
        else{
            fileId = node.getFileID();
            groupPk = node.getGroupPk();
        }

        // Looks up the file's group in the session user's group map; encrypted == 0 ends the task
        // before any network request.
        Group group = SspApp.i().getSessionUser().getGroups().get(groupPk);
        if(group.getEncrypted() == 0){
            result = Errors.ERROR_FILE_NOT_ENCRYPTED;
            return result;
        }

        // The file key is unwrapped with the private key for downloading and for resending
        // alike. A missing key returns 77 before any request is made.
        if(KeyPairManagement.getPvtKey() == null){
            result = Errors.PVT_KEY_NOT_FOUND;
            return result;
        }

        try {
            KeyResponse fileKeyResponse;
            // With a master key the request is scoped to the file's group; otherwise null is sent
            // as the group.
            if(masterKeyEnabled){
                fileKeyResponse = WebService.getFileKey(SspApp.i().getSessionUser().getToken(),(long)fileId, groupPk);
            }
            else {
                fileKeyResponse = WebService.getFileKey(SspApp.i().getSessionUser().getToken(),(long)fileId, null);
            }
            result = fileKeyResponse.error;

            // A nonzero server error is returned as is, and no decryption is attempted.
            if (result != 0)
                return result;

            // A successful response without a key returns 1, which goes through onPostExecute's
            // mapping like any other code.
            if(fileKeyResponse.key == null)
                return 1;

            // The key arrives as Base64 text; it is decoded and then decrypted with the private
            // key, and a CryptoException becomes ERROR_CRYPTO.
            fileOtk = RSA.decrypt(KeyPairManagement.getPvtKey(), Base64.decode(fileKeyResponse.key));

            // Only for a non-download with a local file is the key stored on the LocalFile, which
            // is then passed to GetGroupUsersAsyncTask; downloads pass fileOtk to
            // DownloadFileAsyncTask instead.
            if(!downloading && localFile!= null){
                localFile.setOtk(fileOtk);
            }

        } catch (IOException e) {
            Util.logE(this, Util.getStackTrace(e));
            // A cancel closes the connection, which can surface here as an IOException. The
            // CANCELED value is not delivered, because AsyncTask then calls onCancelled instead of
            // onPostExecute.
            if(isCancelled()) return Errors.CANCELED;
            // Otherwise the exception is mapped to an error code, and Util.findCommonError is
            // consulted when that mapping yields -1.
            result = Util.getErrorCodeFromException(e);
            if(result == -1) result = Util.findCommonError();
            Util.logD(this, "doInBackground() END");
        }catch (CryptoException e) {
            Util.logE(this, Util.getStackTrace(e));
            result =  Errors.ERROR_CRYPTO;
        }
        catch (Exception e) {
            Util.logE(this, Util.getStackTrace(e));
            result = -1;
        }

        return result;
    }

    @Override
    protected void onPostExecute(Integer errorCode) {
        Util.logD(this, "onPostExecute() " + errorCode);

        pd.dismiss();

        switch (errorCode) {
            // On success a download gets the decrypted key, while a local file goes on to
            // GetGroupUsersAsyncTask.
            case 0:
                if (downloading) {
                    new DownloadFileAsyncTask(node, dataRoomView, rootActivity, fileOtk).execute();
                } else new GetGroupUsersAsyncTask(localFile, rootActivity).execute();
                break;
            case Errors.ERROR_INVALID_FILE:
                // An invalid file reloads the tree and is shown to the user as a server error.
                rootActivity.reloadTreeAndUpdate();
                DialogBuilder.showErrorAlert(rootActivity, "error", Errors.ERROR_ON_SERVER, null);
                break;
            case Errors.ERROR_KEY_NOT_EXIST:
                rootActivity.reloadTreeAndUpdate();
                DialogBuilder.showErrorAlert(rootActivity, "error", errorCode, null);
                break;
            case Errors.ERROR_FILE_NOT_ENCRYPTED:
                // group is not encrypted: download without a file key
                if (downloading) {
                    new DownloadFileAsyncTask(node, dataRoomView, rootActivity).execute();
                    break;
                }
                rootActivity.reloadTreeAndUpdate();
                DialogBuilder.showErrorAlert(rootActivity, "error", errorCode, null);
                break;
            case Errors.PUB_OR_PVT_KEY_NOT_FOUND:
                DialogBuilder.showErrorAlert(rootActivity, "error", errorCode, null);
                break;
            // All remaining codes, including -1 and 1, go to handleCommonErrors.
            default:
                handleCommonErrors(errorCode);
                break;
        }
    }

    /**
     * Always reloads the tree first. Then it logs out on an expired token and shows an error alert
     * for that code for every other value; apart from token expiry, the listed cases act the same
     * as the default.
     */
    private void handleCommonErrors(int errorCode) {
        rootActivity.reloadTreeAndUpdate();

        switch (errorCode) {
            case -1:
                DialogBuilder.showErrorAlert(rootActivity, "error", errorCode, null);
                break;
            case Errors.ERROR_TOKEN_EXPIRED:
                rootActivity.logout();
                break;
            case Errors.ERROR_CUSTOMER_NOT_FOUND:
                DialogBuilder.showErrorAlert(rootActivity, "error", errorCode, null);
                break;
            case Errors.ERROR_WRITE_FILE:
                DialogBuilder.showErrorAlert(rootActivity, "error", errorCode, null);
                break;
            case Errors.ERROR_GROUP_NOT_EXIST:
                DialogBuilder.showErrorAlert(rootActivity, "error", errorCode, null);
                break;
            case Errors.ERROR_NETWORK_UNREACHABLE:
                rootActivity.isOfflineMode();
                DialogBuilder.showErrorAlert(rootActivity, "error", errorCode, null);
                break;
            case Errors.ERROR_TIME_OUT_WAITING_RESPOSE:
                DialogBuilder.showErrorAlert(rootActivity, "error", errorCode, null);
                break;
            case Errors.ERROR_WS_RESPONSE_NULL:
                DialogBuilder.showErrorAlert(rootActivity, "error", errorCode, null);
                break;
            case Errors.ERROR_MISSING_WS_VALUES:
                DialogBuilder.showErrorAlert(rootActivity, "error", errorCode, null);
                break;
            case Errors.ERROR_MISSING_FILE_ON_SDCARD:
                DialogBuilder.showErrorAlert(rootActivity, "error", errorCode, null);
                break;
            case Errors.ERROR_NO_SPACE_ON_SDCARD:
                DialogBuilder.showErrorAlert(rootActivity, "error", errorCode, null);
                break;
            default:
                DialogBuilder.showErrorAlert(rootActivity, "error", errorCode, null);
                break;
        }
    }


    /**
     * Called on the UI thread after cancel(true) in place of onPostExecute; the spinner was
     * already closed by the cancel itself.
     */
    @Override
    protected void onCancelled() {
        Util.logD(this, "onCancelled() ");
        Util.showShortToast(rootActivity, DatabaseHelper.getTextFromErrorCode(Errors.CANCELED));
    }

}
