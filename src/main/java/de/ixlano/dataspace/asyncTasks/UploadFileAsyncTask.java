/*
 * Uploads one local file through the web service while a horizontal progress dialog shows its
 * progress, then acts on the integer result code on the UI thread. The task passes itself to
 * WebService.uploadFile, and progress comes back through postProgress and publishProgress into the
 * dialog. On success the local copies are tidied and the plain copy is moved into the user's
 * downloads folder; nonzero encrypt then hands off to SendUserKeyAsyncTask. If the file already
 * exists, a dialog offers overwrite, resend keys or cancel. Cancelling the progress dialog stops
 * the task, closes the connection and deletes the local file.
 */
package de.ixlano.dataspace.asyncTasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import de.ixlano.dataspace.activities.IAsyncTask;
import de.ixlano.dataspace.activities.IDataRoomView;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.util.DialogBuilder;
import de.ixlano.dataspace.util.LocalFile;
import de.ixlano.dataspace.util.SdCard;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.util.Util.Errors;
import de.ixlano.dataspace.wswrapper.WebService;
import de.ixlano.dataspace.wswrapper.beans.Group;
import de.ixlano.dataspace.wswrapper.beans.Node;
import de.ixlano.dataspace.wswrapper.beans.User;

import java.io.File;
import java.io.IOException;

/**
 * Call upload  web service. Encrypt if needed
 *
 */
public class UploadFileAsyncTask extends AsyncTask<Void, Integer, Integer> implements IAsyncTask, AsyncConst {

    /**
     * File for uploading
     */
    private LocalFile fileToUpload;

    /**
     * Encrypt or not
     */
    private int encrypt;

    /**
     * Upload with overWrite or not
     */
    private int overwrite;

    /**
     * Its getActivity() supplies the context for every dialog, toast, tree reload and logout in
     * this task, so it must stay valid until the task's callbacks finish.
     */
    private IDataRoomView listenerDataRoomView;
    /**
     * Progress dialog to show long-time operation (uploading etc) in progress
     */
    private ProgressDialog pd;

    /**
     * Creates the upload task
     *
     * @param uploadFile         - file for uploading
     * @param encrypt_           - encrypted or not
     * @param overwrite_         - uploading with overWrite or not
     * @param listenerDataRoomView - listener for this task
     */
    public UploadFileAsyncTask(LocalFile uploadFile, int encrypt_, int overwrite_, IDataRoomView listenerDataRoomView) {
        this.fileToUpload = uploadFile;
        this.encrypt = encrypt_;
        this.overwrite = overwrite_;
        this.listenerDataRoomView = listenerDataRoomView;
    }

    @Override
    protected void onPreExecute() {
        Util.logD(this, "onPreExecute() ");
        // Only created here, so onProgressUpdate and onPostExecute rely on onPreExecute having run
        // first.
        pd = new ProgressDialog(listenerDataRoomView.getActivity());
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage(DatabaseHelper.getText("uploading") + " \"" + fileToUpload.getName() + "\"...");
        pd.setCancelable(true);

        // After cancel(true), AsyncTask runs onCancelled instead of onPostExecute, and the catch
        // block below checks isCancelled() first, so an IOException after cancelling yields
        // CANCELED.
        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                cancel(true);
                WebService.closeConnection();
                // This is the same path doInBackground uploads and deleteCachedFiles removes.
                File fileRemove = new File(fileToUpload.getLocalPath());
                fileRemove.delete();
                listenerDataRoomView.getActivity().reloadTreeAndUpdate();
            }
        });
        pd.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Util.logD(this, "doInBackground() BEGIN");
        try {
            final User sessionUser = SspApp.i().getSessionUser();
            final String token = sessionUser.getToken();
            final String user_name = sessionUser.getUsername();
            final File file = new File(fileToUpload.getLocalPath());
            // A missing file returns an error code without contacting the service, and
            // handleCommonErrors shows it as an alert.
            if (!file.exists()) {
                return Errors.ERROR_MISSING_FILE_ON_SDCARD;
            }
            // Passing this gives the service the IAsyncTask callback whose postProgress feeds the
            // progress dialog.
            return WebService.uploadFile(token, user_name, fileToUpload, overwrite, this);
        } catch (IOException ex) {
            Util.logE(this, Util.getStackTrace(ex));
            if (isCancelled()) {
                return Errors.CANCELED;
            }
            int actualErrorCode = Util.getErrorCodeFromException(ex);
            // -1 means no code could be taken from the exception, so findCommonError supplies a
            // code instead.
            if (actualErrorCode == -1) {
                // some unknown errors
                actualErrorCode = Util.findCommonError();
            }
            Util.logD(this, "doInBackground() END");
            return actualErrorCode;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // Only the first value is used; each one comes from a single postProgress call.
        pd.setProgress(values[0]);
    }

    @Override
    protected void onCancelled() {
        Util.logD(this, "onCancelled() ");
        // Shown only on cancellation, because AsyncTask skips onPostExecute for a cancelled task.
        Util.showShortToast(listenerDataRoomView.getActivity(), DatabaseHelper.getTextFromErrorCode(Errors.CANCELED));
    }

    @Override
    protected void onPostExecute(Integer result) {
        Util.logD(this, "onPostExecute() ");
        pd.dismiss();

        switch (result) {
        case Errors.OK:
            final File uploadedFileEncrypted = new File(fileToUpload.getLocalPath());
            final File uploadedFileNotEncrypted = new File(fileToUpload.getNotEncryptedLocalPath());

            // Groups are keyed by the Integer group pk; the group's encrypted flag, not this
            // task's encrypt field, decides whether the encrypted local copy is removed.
            final Group group = SspApp.i().getSessionUser().getGroups().get(Integer.valueOf(fileToUpload.getGroup_pk()));

            if (group.getEncrypted().intValue() == 1) {
                SdCard.deleteFile(uploadedFileEncrypted);
            }

            // after uploading  original file is in wrong place(cached). So we need to move it to my downloads if it's original file
            File onlyDownload = new File(SdCard.getDirDownloads() + "/" + SspApp.i().getSessionUser().getUserNr()
                    + "/" + fileToUpload.getWsID());
            // With userNr 7 and wsID 42 the target is <downloads>/7/42; if renameTo fails the
            // exists check below deletes the leftover plain copy instead.
            uploadedFileNotEncrypted.renameTo(onlyDownload);
            if (uploadedFileNotEncrypted.exists()) {
                uploadedFileNotEncrypted.delete();
            }

            // Zero ends the flow with a tree reload; any other value goes on to send keys through
            // SendUserKeyAsyncTask.
            if (encrypt == 0) {
                listenerDataRoomView.getActivity().reloadTreeAndUpdate();
                return;
            }

            new SendUserKeyAsyncTask(fileToUpload, listenerDataRoomView).execute();
            break;

        case Errors.ERROR_FILE_EXISTS: {
            // With no activity, or one that is finishing, no dialog is shown and the result is
            // dropped.
            if (listenerDataRoomView.getActivity() != null && !listenerDataRoomView.getActivity().isFinishing()) {
                AlertDialog.Builder warningBuilder = DialogBuilder.getAlertBuilder(listenerDataRoomView.getActivity(), null, null);

                warningBuilder.setTitle(DatabaseHelper.getTextFromErrorCode(Errors.ERROR_FILE_EXISTS));
                warningBuilder.setMessage(DatabaseHelper.getText("general_uploadanyway"));
                warningBuilder.setNeutralButton(DatabaseHelper.getText("rewrite_file"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // A new task is needed because an AsyncTask instance runs only
                                // once; it reuses the file and encrypt flag and forces overwrite
                                // to 1.
                                new UploadFileAsyncTask(fileToUpload, encrypt, 1, listenerDataRoomView).execute();
                            }
                        });

                // Resending keys is offered only when the upload was requested with encryption.
                if (encrypt == 1) {
                    warningBuilder.setPositiveButton(DatabaseHelper.getText("resend_keys"),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // we need to get fileID first
                                    final User sessionUser = SspApp.i().getSessionUser();
                                    // The existing server file is found locally by group pk and
                                    // name, because its file ID is needed for the key request.
                                    Node existedFileNode = sessionUser.getNodeByNameAndGroupPk(
                                            fileToUpload.getGroup_pk(), fileToUpload.getName());
                                    if (existedFileNode == null) {
                                        // the node is not known locally, so access to it cannot be given
                                        dialog.dismiss();
                                        listenerDataRoomView.getActivity().reloadTreeAndUpdate();
                                        DialogBuilder.showErrorAlert(listenerDataRoomView.getActivity(),
                                                "error", Errors.ERROR_FILE_NOT_FOUND_IN_CACHE, null);
                                    } else {
                                        // Pointing wsID at the existing node makes
                                        // GetUserFileKeyAsyncTask work on the file already on the
                                        // server instead of a new upload.
                                        fileToUpload.setWsID(existedFileNode.getFileID());
                                        new GetUserFileKeyAsyncTask(fileToUpload, listenerDataRoomView.getActivity(),
                                                Boolean.valueOf(false), Boolean.valueOf(false)).execute();
                                    }

                                }
                            });
                }

                warningBuilder.setNegativeButton(DatabaseHelper.getText("general_cancel"),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                cancel(true);
                                listenerDataRoomView.getActivity().reloadTreeAndUpdate();
                            }
                        });
                AlertDialog warningAlert = warningBuilder.create();
                warningAlert.show();
            }
            break;
        }
        default:
            handleCommonErrors(result);
            break;
        }
    }

    /**
     * Handle common error integers
     *
     * @param errorInt - error code to handle
     */
    private void handleCommonErrors(int errorInt) {
        // Every error path first removes the local upload copy and reloads the tree, then reports
        // the error.
        deleteCachedFiles();

        listenerDataRoomView.getActivity().reloadTreeAndUpdate();

        switch (errorInt) {
        case Errors.ERROR_NETWORK_UNREACHABLE:
            listenerDataRoomView.getActivity().isOfflineMode();
            DialogBuilder.showErrorAlert(listenerDataRoomView.getActivity(), "error", errorInt, null);
            break;
        case Errors.ERROR_MISSING_FILE_ON_SDCARD:
        case -1:
            DialogBuilder.showErrorAlert(listenerDataRoomView.getActivity(), "error", errorInt, null);
            break;
        case Errors.ERROR_TIME_OUT_WAITING_RESPOSE:
            DialogBuilder.showErrorAlert(listenerDataRoomView.getActivity(), "error", errorInt, null);
            break;
        // An expired token logs the user out and, unlike the other cases, shows no alert.
        case Errors.ERROR_TOKEN_EXPIRED:
            listenerDataRoomView.getActivity().logout();
            break;

        case Errors.ERROR_CUSTOMER_NOT_FOUND:
        case Errors.ERROR_WRITE_FILE:
        case Errors.ERROR_GROUP_NOT_EXIST:
        case Errors.ERROR_WS_RESPONSE_NULL:
        case Errors.ERROR_NO_SPACE_ON_SDCARD:
            DialogBuilder.showErrorAlert(listenerDataRoomView.getActivity(), "error", errorInt, null);
            break;
        default:
            DialogBuilder.showErrorAlert(listenerDataRoomView.getActivity(), "error", errorInt, null);
            break;
        }
    }

    @Override
    public void postProgress(long progress) {
        // Narrowed to int for the dialog; with the ProgressDialog default maximum of 100 the
        // values read as a percentage.
        publishProgress((int) progress);
    }

    /**
     * Removes only the file at getLocalPath; the copy at getNotEncryptedLocalPath is left in
     * place.
     */
    private void deleteCachedFiles() {
        // delete only encrypted uploaded file
        SdCard.deleteFile(new File(fileToUpload.getLocalPath()));
    }
}
