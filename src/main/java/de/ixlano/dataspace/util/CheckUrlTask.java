/*
 * Checks a web-service URL off the UI thread and, if the check returns OK, stores it as the
 * current service setting. onPreExecute shows a non-cancelable progress dialog and doInBackground
 * returns the check's code. Either onPostExecute or onCancelled then dismisses the dialog:
 * onPostExecute passes the code to onFinish as a decimal string, and onCancelled shows a toast and
 * calls onCancel.
 */
package de.ixlano.dataspace.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;

import de.ixlano.dataspace.activities.DataRoomView;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.wswrapper.WebService;

public class CheckUrlTask extends AsyncTask<Void, Long, Integer> {
    String url;
    IAsyncTaskCallBack callBack;
    Dialog progressDialog;
    Activity activity;

    public CheckUrlTask(String url, Activity activity, IAsyncTaskCallBack callBack) {
        this.url = url;
        this.activity = activity;
        this.callBack = callBack;
    }

    @Override
    protected void onPreExecute() {
        Util.logD(this, "onPreExecute() ");
        progressDialog = DialogBuilder.createProgressDialog(null, activity);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        Util.logD(this, "doInBackground() ");
        try {
            // Read before the write below so the old and new URLs can be compared. Null means no
            // service was stored yet, and then no update flag is set.
            String currentUrl = DatabaseHelper.getSetting("current_service");
            int responseCode = WebService.checkWebServiceUrl(url);
            if (responseCode == Util.Errors.OK) {                                                                                                                                              // We changed current url
                DatabaseHelper.insertOrUpdateSettings("current_service", url);
                // Example: with "a" stored, checking "b" with OK stores "b" and sets the flag to
                // "true". Checking "a" again leaves the flag as it was.
                if (currentUrl != null && !currentUrl.equals(url)) {
                    DatabaseHelper.insertOrUpdateSettings("settings_need_to_update", "true");
                }
            }
            Util.logD(this, "doInBackground() END");
            return responseCode;
        } catch (Throwable throwable) {
            Util.logE(DataRoomView.class, Util.getStackTrace(throwable));
            // An exception thrown during cancellation gives CANCELED instead of the exception's
            // own code.
            if (isCancelled()) {
                return Util.Errors.CANCELED;
            }
            return Util.getErrorCodeFromException(throwable);
        }
    }

    @Override
    protected void onCancelled() {
        Util.logD(this, "onCancelled() ");
        progressDialog.dismiss();
        Util.showShortToast(activity, DatabaseHelper.getTextFromErrorCode(Util.Errors.CANCELED));
        callBack.onCancel(null);
    }

    @Override
    protected void onPostExecute(Integer responseMsg) {
        Util.logD(this, "onPostExecute() " + responseMsg);
        progressDialog.dismiss();
        callBack.onFinish(String.valueOf(responseMsg));
    }

}
