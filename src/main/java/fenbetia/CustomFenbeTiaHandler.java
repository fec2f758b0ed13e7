/*
 * Crash reporter installed as an uncaught-exception handler. It keeps the default handler found at
 * construction. For each uncaught throwable it builds a report of device build fields plus the
 * stack trace, may write it to a timestamp-named file under localPath, and may post it as a form
 * to url before passing the throwable on to the kept handler. A report equal to the last one, or
 * one arriving within 3 seconds of the last send, is neither stored nor sent. setAppVersion must
 * run before a crash for the posted appver field to be filled.
 */
package fenbetia;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class CustomFenbeTiaHandler implements java.lang.Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultUncExHandler;
    private String localPath;
    private String url;
    private String lastException = null;
    private String appVersion = "";
    private String appId = "";
    /**
     * Static, so the 3-second throttle is shared by all instances.
     */
    private static long lastTimeMessageSent = 0;
    public static String SERVER_PATH_DEFAULT = System.getProperty("fenbetia.url", "http://203.0.113.10:8121/LogRecorder/submiterror.php");


    public CustomFenbeTiaHandler(String pLocalPath, String pUrl, String appId) {
        localPath = pLocalPath;
        url = pUrl;
        this.appId = appId;
        // Must not be null: uncaughtException synchronizes on it, and a null lock would throw.
        defaultUncExHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // Serializes crashes from several threads, so the lastException and lastTimeMessageSent
        // checks and updates don't interleave.
        synchronized (defaultUncExHandler) {
            handleException(t, e);
        }
    }

    private void handleException(Thread pThread, Throwable pError) {
        try {

            final long timeEx = System.currentTimeMillis();
            final String timestamp = String.valueOf(timeEx);

            final Writer result = new StringWriter();
            final PrintWriter printWriter = new PrintWriter(result);
            pError.printStackTrace(printWriter);
            final String stacktrace = result.toString();
            printWriter.close();
            // Millisecond timestamps name the files, so two reports in the same millisecond share
            // one file.
            final String filename = timestamp + ".stacktrace";
            final String report = getPhoneSpecificData() + stacktrace;

            // report only a new exception and no more often than every 3 seconds
            if ((TextUtils.isEmpty(lastException) || !lastException.equals(report))
                    && (lastTimeMessageSent == 0 || (lastTimeMessageSent + 3000l) <= timeEx)) {

                // Stored before sending, so an identical later report is skipped even if this send
                // fails.
                lastException = report;

                if (localPath != null) {
                    writeToFile(lastException, filename);
                }


                // sent from a thread of its own, as the crashing thread may be the main one, where
                // the network is not allowed; the default handler below ends the process, so wait
                if (url != null) {
                    Thread sender = new Thread(new Runnable() {
                        public void run() {
                            sendToServer(report);
                        }
                    });
                    sender.start();
                    sender.join();
                }

                // Taken after the send finishes, so the 3-second gap counts from the end of
                // sending.
                lastTimeMessageSent = System.currentTimeMillis();
            }
            defaultUncExHandler.uncaughtException(pThread, pError);

        } catch (Throwable e) {
            // Anything thrown above, such as InterruptedException from join, is only logged, and
            // the default handler is then not called.
            Log.e(CustomFenbeTiaHandler.class.getSimpleName(), "" + e.getLocalizedMessage());
        }
    }

    private String getPhoneSpecificData() {

        final StringBuilder data = new StringBuilder();
        data.append(" ");
        try {
            final int sdk = Build.VERSION.SDK_INT;
            final String model = Build.MODEL;
            final String version = Build.VERSION.RELEASE;
            final String device = Build.DEVICE;
            final String manufacturer = Build.MANUFACTURER;
            final String product = Build.PRODUCT;
            final String hardware = Build.HARDWARE;


            data.append(" SDK: ").append(sdk);
            data.append("  MODEL: ").append(model);
            data.append("  VERSION: ").append(version);
            data.append("  DEVICE: ").append(device);
            data.append("  MANUFACTURER: ").append(manufacturer);
            data.append("  PRODUCT: ").append(product);
            data.append("  HARDWARE: ").append(hardware);
            // The device line starts with a space and ends with "\n\r" before the stack trace
            // follows. Any failure reading Build fields leaves a partial line.
            data.append("  ***  \n\r");
        } catch (Throwable ignored) {

        }
        return data.toString();
    }

    private void writeToFile(String pStacktrace, String pFilename) {
        try {
            final File file = new File(localPath + "/" + pFilename);
            if (!file.exists()) {
                file.createNewFile();
            }
            // FileWriter replaces any earlier content. Every failure in writing is swallowed.
            final BufferedWriter writer = new BufferedWriter(new FileWriter(localPath + "/" + pFilename));

            writer.write(pStacktrace);
            writer.flush();
            writer.close();
        } catch (Throwable ignored) {

        }
    }

    /**
     * Posts the fields error, appid and appver form-encoded as UTF-8. The response is ignored, and
     * failures only print a stack trace.
     */
    public synchronized void sendToServer(String pStacktrace) {

        try {

            final DefaultHttpClient httpClient = new DefaultHttpClient();
            final HttpPost httpPost = new HttpPost(url);
            final List<NameValuePair> list = new ArrayList<NameValuePair>();
            list.add(new BasicNameValuePair("error", pStacktrace));
            list.add(new BasicNameValuePair("appid", appId));
            list.add(new BasicNameValuePair("appver", appVersion));
            httpPost.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
            httpClient.execute(httpPost);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the package's versionName and stores it for later posts. If the lookup fails, both
     * become the empty string.
     */
    public String setAppVersion(Context context) {
        String appVer = "";
        try {
            final PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVer = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        appVersion = appVer;
        return appVer;
    }
}
