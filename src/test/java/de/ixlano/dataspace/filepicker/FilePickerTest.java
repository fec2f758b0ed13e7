/*
 * Tests FilePickerActivity on Robolectric's external storage. A file picked from a nested folder
 * must be copied into SdCard.getDirDocuments() and must appear in the root activity's drawer once
 * the result is handed back. Going up into a folder that was deleted meanwhile must show the
 * access-denied toast. A CopyFileTask cancelled after its copy is written must remove the copy.
 * The helpers find rows by the File each adapter item holds, and step the main looper until an
 * activity finishes.
 */
package de.ixlano.dataspace.filepicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import de.ixlano.dataspace.AppSession;
import de.ixlano.dataspace.R;
import de.ixlano.dataspace.activities.RootActivity;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.util.CopyFileTask;
import de.ixlano.dataspace.util.IAsyncTaskCallBack;
import de.ixlano.dataspace.util.SdCard;

/** J30: a file of the device's storage added to the local documents through the file picker. */
@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @After
    public void stopServer() {
        AppSession.stopServer();
    }

    /** Robolectric reports no free space until the storage is given some. */
    @Before
    public void freeSpace() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
    }

    /**
     * Rows are matched by File.getName(), so the entry for the folder above must be a File named
     * "..". performItemClick fires the list's item-click listener with a row view built by the
     * adapter. A name that is not listed fails the test with an AssertionError naming it.
     */
    private static void tap(FilePickerActivity picker, String name) {
        ListView list = (ListView) picker.findViewById(R.id.file_picker_listView1);
        ListAdapter files = list.getAdapter();
        for (int i = 0; i < files.getCount(); i++) {
            if (((File) files.getItem(i)).getName().equals(name)) {
                list.performItemClick(files.getView(i, null, list), i, files.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no " + name + " in the picker");
    }

    /**
     * Each round advances the main looper by 20 ms so posted and delayed work runs, then gives
     * true once the activity is finishing, and null otherwise.
     */
    private static void awaitFinish(Activity activity) throws InterruptedException {
        AppSession.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return activity.isFinishing() ? true : null;
        });
    }

    @Test
    public void pickedFileIsCopiedToDocumentsAndShownInTheDrawer() throws Exception {
        RootActivity root = AppSession.login(AppSession.startServer(data.getRoot()), AppSession.USER, AppSession.USER_PASS);
        // The picker lists the storage root first, so the file sits two folders down. That makes
        // the test walk through Pictures and trip.
        File trip = new File(Environment.getExternalStorageDirectory(), "Pictures/trip");
        trip.mkdirs();
        Files.write(new File(trip, "plan.txt").toPath(), "day 1".getBytes(StandardCharsets.UTF_8));

        View room = ((TabHost) root.findViewById(android.R.id.tabhost)).getCurrentView();
        room.findViewById(R.id.data_room_local_list_ibtn_add).performClick();
        // Robolectric records the intent but does not launch the started activity. The picker is
        // therefore built from that intent by hand.
        ShadowActivity.IntentForResult started = shadowOf(root).getNextStartedActivityForResult();
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, started.intent).setup().get();
        tap(picker, "Pictures");
        tap(picker, "trip");
        tap(picker, "plan.txt");
        // Tapping a file must end the picker. The toast, the copied bytes and the result code are
        // checked only after it is finishing.
        awaitFinish(picker);

        assertEquals(DatabaseHelper.getText("added_files_to_local"), ShadowToast.getTextOfLatestToast());
        assertEquals("day 1", new String(Files.readAllBytes(new File(SdCard.getDirDocuments(), "plan.txt").toPath()),
                StandardCharsets.UTF_8));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The picker's result is handed to the root activity by hand. After that, the drawer must
        // list plan.txt.
        shadowOf(root).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ListView drawer = (ListView) room.findViewById(R.id.data_room_view_local_list);
        List<String> names = new ArrayList<>();
        // Rows are built through the adapter directly, so the check does not depend on which rows
        // the ListView has laid out.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            names.add(((TextView) row.findViewById(R.id.data_room_list_item_name)).getText().toString());
        }
        assertTrue(names.contains("plan.txt"));
    }

    @Test
    public void folderThatCannotBeListedGivesAccessDenied() throws Exception {
        AppSession.login(AppSession.startServer(data.getRoot()), AppSession.USER, AppSession.USER_PASS);
        File old = new File(Environment.getExternalStorageDirectory(), "Old");
        new File(old, "inner").mkdirs();
        // Built without an intent, the picker again opens at the storage root.
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class).setup().get();
        tap(picker, "Old");
        tap(picker, "inner");

        // the folder above is gone when the user goes up to it
        assertTrue(new File(old, "inner").delete() && old.delete());
        // Going up would list Old, which no longer exists. The picker must show
        // folder_access_denied instead.
        tap(picker, "..");
        assertEquals(DatabaseHelper.getText("folder_access_denied"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelledCopyLeavesNoFile() throws Exception {
        AppSession.startServer(data.getRoot());
        File plan = new File(Environment.getExternalStorageDirectory(), "plan.txt");
        Files.write(plan.toPath(), "day 1".getBytes(StandardCharsets.UTF_8));
        File copy = new File(SdCard.getDirDocuments(), "plan.txt");
        // Both callbacks do nothing; only the file on disk is checked.
        CopyFileTask task = new CopyFileTask(Robolectric.buildActivity(FilePickerActivity.class).setup().get(), new IAsyncTaskCallBack() {
            public void onFinish(String errorCode) {}
            public void onCancel(Object errorCode) {}
        });
        task.execute(plan.getPath(), copy.getPath());
        task.get(); // the copy is written, and its result waits for the looper while the dialog still shows
        task.cancel(true); // what cancelling the dialog does
        // Lets the work that follows the cancel run before the copy is checked.
        AppSession.settle();
        assertFalse(copy.exists());
    }
}
