/*
 * Tests the activity that receives files shared in from other apps and copies them into the
 * documents folder. Each test logs in to a fresh test server, builds a share intent with file or
 * content URIs, and lets share start the activity the manifest picks and wait until it finishes.
 * The outcome is read from the latest toast or the error alert, and from the bytes found in the
 * documents folder. The provider stands in for an app that shares through content URIs, and it
 * gives the display name that such a URI lacks.
 */
package de.ixlano.dataspace.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.OpenableColumns;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import de.ixlano.dataspace.AppSession;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.util.SdCard;

/** J31: files shared in by another app land in the local documents. */
@RunWith(RobolectricTestRunner.class)
public class FileReceiverTest {

    /**
     * Root folder for the test server's data.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @After
    public void stopServer() {
        // Stops the server after each test so that the next one starts fresh.
        AppSession.stopServer();
    }

    /** Robolectric reports no free space until the storage is given some. */
    @Before
    public void freeSpace() {
        // Gives the external storage directory 100000 blocks in each count.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    private static Uri shared(String name, String content) throws Exception {
        // The shared file is written under Download on external storage, outside the documents
        // folder the receiver copies into.
        File file = new File(Environment.getExternalStorageDirectory(), "Download/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return Uri.fromFile(file);
    }

    /** Starts the activity that the system picks for the share, and lets it finish its copy. */
    private static Activity share(Intent intent) throws Exception {
        // The intent is resolved through the package manager first, so the manifest's intent
        // filter is tested, not only the class.
        assertEquals(FileReceiver.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        // setup() runs the create, start and resume steps, which start the copy.
        Activity receiver = Robolectric.buildActivity(FileReceiver.class, intent).setup().get();
        AppSession.await(() -> {
            // Each poll advances the main looper by 20 ms; the supplier returns null until the
            // activity finishes itself.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return receiver.isFinishing() ? true : null;
        });
        return receiver;
    }

    private static String document(String name) throws Exception {
        // Reads the copy that ended up in the documents folder, as UTF-8.
        return new String(Files.readAllBytes(new File(SdCard.getDirDocuments(), name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void sharedFileIsCopiedToDocuments() throws Exception {
        AppSession.login(AppSession.startServer(data.getRoot()), AppSession.USER, AppSession.USER_PASS);
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, shared("offer.pdf", "%PDF offer"));
        share(send);

        assertEquals(DatabaseHelper.getText("added_files_to_local"), ShadowToast.getTextOfLatestToast());
        assertEquals("%PDF offer", document("offer.pdf"));
    }

    /** Another app's provider, as current systems share through: its documents have no path of their own. */
    public static class SharingApp extends ContentProvider {
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Every query gets the same single row with the display name, whatever columns are
            // asked for; the receiver needs it because the content URI ends in an id, not a file
            // name.
            MatrixCursor name = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            name.addRow(new Object[] {"offer.pdf"});
            return name;
        }
        /**
         * No MIME type is given, so the type comes from the intent's setType.
         */
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void documentSharedThroughAContentUriIsCopiedToDocuments() throws Exception {
        AppSession.login(AppSession.startServer(data.getRoot()), AppSession.USER, AppSession.USER_PASS);
        // Registers the provider under the authority used by the URI below.
        Robolectric.setupContentProvider(SharingApp.class, "org.example.sharing");
        Uri offer = Uri.parse("content://org.example.sharing/document/4711");
        // The resolver hands out these bytes when the URI is opened, standing in for the
        // provider's file.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(offer, new ByteArrayInputStream("%PDF offer".getBytes(StandardCharsets.UTF_8)));
        share(new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, offer));

        assertEquals(DatabaseHelper.getText("added_files_to_local"), ShadowToast.getTextOfLatestToast());
        assertEquals("%PDF offer", document("offer.pdf"));
    }

    @Test
    public void severalFilesAndAShareWithNothingUsable() throws Exception {
        AppSession.login(AppSession.startServer(data.getRoot()), AppSession.USER, AppSession.USER_PASS);
        // A file inside the app's own data directory.
        File appData = new File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "secret.txt");
        appData.getParentFile().mkdirs();
        Files.write(appData.toPath(), "private".getBytes(StandardCharsets.UTF_8));

        Intent several = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(
                        shared("a.txt", "first"), Uri.fromFile(appData), shared("b.txt", "second"))));
        share(several);
        assertEquals(DatabaseHelper.getText("added_files_to_local"), ShadowToast.getTextOfLatestToast());
        assertEquals("first", document("a.txt"));
        assertEquals("second", document("b.txt"));
        // The app's own file is skipped, while the two ordinary files around it are copied.
        assertFalse(new File(SdCard.getDirDocuments(), "secret.txt").exists());

        Intent nothing = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(Uri.fromFile(appData))));
        // The only URI points into the app's data, so there is nothing to copy.
        share(nothing);
        assertEquals(DatabaseHelper.getText("nothing_received"), ShadowToast.getTextOfLatestToast());
        // The skipped file is left in place.
        assertTrue(appData.exists());
    }

    @Test
    public void aMissingFileAmongSeveralIsReportedAndTheCopiedOnesStay() throws Exception {
        AppSession.login(AppSession.startServer(data.getRoot()), AppSession.USER, AppSession.USER_PASS);
        // This file is never created, so opening it fails.
        Uri gone = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "Download/gone.txt"));
        // The missing file comes second in one share and first in the other, so neither order may
        // stop the other file from being copied.
        for (Uri[] uris : new Uri[][] {{shared("a.txt", "first"), gone}, {gone, shared("b.txt", "second")}}) {
            // Started directly instead of through share, because this case ends with an alert
            // rather than with the activity finishing.
            Robolectric.buildActivity(FileReceiver.class, new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*")
                    .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(uris)))).setup();
            AlertDialog alert = AppSession.awaitAlert();
            alert.dismiss();
            // Error 56 reports the missing file.
            assertEquals(DatabaseHelper.getTextFromErrorCode(56), shadowOf(alert).getMessage().toString());
        }
        assertEquals("first", document("a.txt"));
        assertEquals("second", document("b.txt"));
    }
}
