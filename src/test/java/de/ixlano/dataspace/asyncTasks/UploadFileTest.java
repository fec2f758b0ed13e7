/*
 * Drives an upload into "Projects/Documents" through the real UI. It logs in against a server
 * whose data lives in a JUnit temporary folder, taps through the room list, opens the sliding
 * drawer of local documents and picks the upload quick action. Each check then requires the bytes
 * in two places: the server's files folder under the new id, and user 1002's downloads. It also
 * requires the local copy in SdCard.getDirDocuments() to be gone. The second test uploads twice to
 * cause a name clash, and confirms the overwrite through the alert.
 */
package de.ixlano.dataspace.asyncTasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.ViewAnimator;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.ixlano.dataspace.AppSession;
import de.ixlano.dataspace.R;
import de.ixlano.dataspace.activities.RootActivity;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.util.SdCard;

/** J35 into an unencrypted room: "Projects/Documents", as the plain user (1002, rights ud). */
@RunWith(RobolectricTestRunner.class)
public class UploadFileTest {

    /**
     * Each test gets a new data folder, and each test expects its first upload to get id 1.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private RootActivity root;
    private View tab;

    @Before
    public void openFolder() throws Exception {
        root = AppSession.login(AppSession.startServer(data.getRoot()), AppSession.USER, AppSession.USER_PASS);
        tab = AppSession.showCurrentTab(root);
        AppSession.tapRow(rooms(), "Projects", false);
        AppSession.tapRow(rooms(), "Documents", false);
    }

    @After
    public void stopServer() {
        AppSession.stopServer();
    }

    /**
     * This is read from the animator's current view on every call. After a tap into a folder it
     * therefore returns the list shown now, not the one shown earlier.
     */
    private ListView rooms() {
        return (ListView) ((ViewAnimator) tab.findViewById(R.id.viewAnimator1)).getCurrentView().findViewById(R.id.data_room_listView);
    }

    /** Puts the file into SSP/Documents and uploads it from the drawer's long-press menu. */
    private void upload(String content) throws Exception {
        // The file is written straight into the documents folder, so the drawer has to pick it up
        // by itself. The wait below returns null while the drawer lists no file, and true once it
        // lists exactly one.
        Files.write(new File(SdCard.getDirDocuments(), "plan.txt").toPath(), content.getBytes());
        ListView drawer = (ListView) tab.findViewById(R.id.data_room_view_local_list);
        AppSession.awaitPosted(() -> drawer.getAdapter().getCount() == 1 ? true : null);
        ((SlidingDrawer) tab.findViewById(R.id.slidingDrawer1)).open();
        // Runs the main looper's pending tasks, so the drawer is open before its row gets the
        // long-press tap.
        shadowOf(Looper.getMainLooper()).idle();
        AppSession.tapRow(drawer, "plan.txt", true);
        AppSession.pickQuickAction(root, DatabaseHelper.getText("localalertsheet_upload"));
        ((ViewAnimator) tab.findViewById(R.id.viewAnimator1)).getCurrentView().findViewById(R.id.upload_file_btn_upload).performClick();
    }

    /** The uploaded file: shown in the folder, kept on the server and, by its id, in the user's downloads. */
    private void assertUploaded(int fileId, String content) throws Exception {
        // a downloaded file opens at once; the list shows the new file once the tree is reloaded
        String path = new File(SdCard.getDirDownloadsForUserId(1002), String.valueOf(fileId)).getPath();
        // Tapping the new row must open the downloaded file. The lambda gives a result only when
        // the next started activity points at that file's path. A tap that throws because the row
        // is not listed yet counts as not done.
        AppSession.awaitPosted(() -> {
            try {
                AppSession.tapRow(rooms(), "plan.txt", false);
            } catch (AssertionError notListedYet) { // the upload and the reload run in the background
                return null;
            }
            Intent open = shadowOf(root).getNextStartedActivity();
            return open != null && open.getData().getPath().equals(path) ? open : null;
        });
        // The server keeps the uploaded bytes under files/<id> in its data folder.
        assertArrayEquals(content.getBytes(), Files.readAllBytes(new File(data.getRoot(), "files/" + fileId).toPath()));
        assertArrayEquals(content.getBytes(), Files.readAllBytes(new File(SdCard.getDirDownloadsForUserId(1002), String.valueOf(fileId)).toPath()));
        // The upload is a move: the local document must no longer exist.
        assertFalse(new File(SdCard.getDirDocuments(), "plan.txt").exists());
    }

    @Test
    public void uploadMovesTheFileIntoTheRoomWithProgress() throws Exception {
        upload("first version");

        assertUploaded(1, "first version");
        ProgressDialog progress = null;
        // More than one dialog may have been shown. The last ProgressDialog whose message names
        // plan.txt is kept; if there is none, progress stays null and the next line throws
        // NullPointerException.
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof ProgressDialog && String.valueOf(shadowOf((ProgressDialog) d).getMessage()).contains("plan.txt"))
                progress = (ProgressDialog) d;
        assertEquals(100, progress.getProgress());
    }

    @Test
    public void nameClashOverwritesOnRequest() throws Exception {
        upload("first version");
        assertUploaded(1, "first version");
        // Same name, same folder, so this upload must end in the clash alert, not in a stored
        // file.
        upload("second version");
        AlertDialog clash = AppSession.awaitAlert();
        // The title is the text DatabaseHelper gives for error code 13, and the neutral button
        // carries the rewrite_file text.
        assertEquals(DatabaseHelper.getTextFromErrorCode(13), shadowOf(clash).getTitle().toString());
        assertEquals(DatabaseHelper.getText("rewrite_file"), clash.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        clash.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();

        // Overwriting must store the new bytes under the next id, 2. The test waits for that blob,
        // then requires files/1 to be gone.
        AppSession.awaitPosted(() -> new File(data.getRoot(), "files/2").exists() ? true : null);
        assertUploaded(2, "second version");
        assertFalse(new File(data.getRoot(), "files/1").exists());
    }
}
