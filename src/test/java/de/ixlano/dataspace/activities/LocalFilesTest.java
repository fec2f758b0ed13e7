/*
 * Checks the drawer of local documents in the data-room tab against real files on disk. Each test
 * starts logged in with two files written into SdCard.getDirDocuments(), waits until the drawer's
 * adapter counts both, and opens the drawer so its rows are laid out. The tests then act through
 * AppSession helpers, tapping rows and picking long-press actions, and read the result from the
 * laid-out rows, the latest AlertDialog, the started Intent or the folder itself. Idling the main
 * looper after each action lets posted work finish before the asserts, and the server is stopped
 * after every test.
 */
package de.ixlano.dataspace.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import de.ixlano.dataspace.AppSession;
import de.ixlano.dataspace.R;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.util.SdCard;

/** J29, J32-J34: the local files in SSP/Documents, in the drawer of the data-room tab. */
@RunWith(RobolectricTestRunner.class)
public class LocalFilesTest {

    /**
     * Each test gets a fresh folder for the server's data, handed to AppSession.startServer, so
     * tests share no server state.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    private RootActivity root;
    private ListView drawer;

    /** Logged in, two files put into SSP/Documents, the drawer open once it lists them. */
    @Before
    public void filesInDocuments() throws Exception {
        root = AppSession.login(AppSession.startServer(data.getRoot()), AppSession.USER, AppSession.USER_PASS);
        View tab = AppSession.showCurrentTab(root);
        Files.write(new File(SdCard.getDirDocuments(), "notes.txt").toPath(), "hello".getBytes());
        Files.write(new File(SdCard.getDirDocuments(), "Agenda.txt").toPath(), "agenda".getBytes());
        drawer = (ListView) tab.findViewById(R.id.data_room_view_local_list);
        // The files are written after login, so the list fills in later. The condition answers
        // null, not false, until the adapter holds both files, and the wait goes on until then.
        AppSession.awaitPosted(() -> drawer.getAdapter().getCount() == 2 ? true : null);
        ((SlidingDrawer) tab.findViewById(R.id.slidingDrawer1)).open();
        // Runs the work that open() posted so the rows exist as child views, which names() reads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void stopServer() {
        AppSession.stopServer();
    }

    /**
     * Reads only the laid-out child rows, so it lists just what the open drawer shows, in display
     * order.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < drawer.getChildCount(); i++)
            names.add(((TextView) drawer.getChildAt(i).findViewById(R.id.data_room_list_item_name)).getText().toString());
        return names;
    }

    /** The long-press menu's item, then its dialog. */
    private AlertDialog pick(String file, String item) {
        // The true flag makes this the long press that opens the menu. The item is matched by the
        // text DatabaseHelper returns for the key.
        AppSession.tapRow(drawer, file, true);
        AppSession.pickQuickAction(root, DatabaseHelper.getText(item));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void ok(AlertDialog dialog) {
        // Presses OK, then idles the main looper so the dialog's handler and anything it posts
        // have run before the caller looks.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerListsDocumentsAndSettingsShowTheirSize() {
        // Agenda.txt comes first although notes.txt was written first, so the drawer does not list
        // the files in the order they were created.
        assertEquals(Arrays.asList("Agenda.txt", "notes.txt"), names());

        ((TabHost) root.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        View settings = AppSession.showCurrentTab(root);
        // The settings tab sums the documents' sizes: "hello" is 5 bytes and "agenda" is 6, giving
        // 11.
        assertEquals("11 bytes", ((TextView) settings.findViewById(R.id.settings_content_textView_loc_storage_info)).getText().toString());
    }

    @Test
    public void tapOpensTheFileInAViewer() {
        AppSession.tapRow(drawer, "notes.txt", false);

        Intent view = shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The viewer gets a file URI for the document itself and the MIME type text/plain for the
        // .txt file.
        assertEquals(Uri.fromFile(new File(SdCard.getDirDocuments(), "notes.txt")), view.getData());
        assertEquals("text/plain", view.getType());
    }

    @Test
    public void renameNeedsANameAndDropsInvalidCharacters() throws Exception {
        AlertDialog rename = pick("notes.txt", "fileserveraltertsheet_rename");
        ((EditText) shadowOf(rename).getView()).setText("");
        ok(rename);
        // An empty name does not rename anything. It opens a second alert, which is now the latest
        // one.
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        // the texts come from the server; a missing one would show as its key
        assertNotEquals("rootview_nonameentered", DatabaseHelper.getText("rootview_nonameentered"));
        assertEquals(DatabaseHelper.getText("rootview_nonameentered"), shadowOf(error).getTitle().toString());
        assertEquals(DatabaseHelper.getText("rootview_enteraname"), shadowOf(error).getMessage().toString());

        rename = pick("notes.txt", "fileserveraltertsheet_rename");
        ((EditText) shadowOf(rename).getView()).setText("minutes:2.txt");
        ok(rename);
        // The colon in minutes:2.txt is dropped, so the file turns up as minutes2.txt once the
        // rename's posted work has run.
        AppSession.awaitPosted(() -> names().contains("minutes2.txt") ? true : null);
        // The content moves with the name: the renamed file still holds the original five bytes.
        assertArrayEquals("hello".getBytes(), Files.readAllBytes(new File(SdCard.getDirDocuments(), "minutes2.txt").toPath()));
        assertEquals(Arrays.asList("Agenda.txt", "minutes2.txt"), names());
    }

    @Test
    public void deleteAsksFirst() throws Exception {
        AlertDialog delete = pick("notes.txt", "fileserveraltertsheet_delete");
        // Nothing is deleted when the menu item is picked. The dialog first shows the confirmation
        // text.
        assertEquals(DatabaseHelper.getText("deletefile_areyousure"), shadowOf(delete).getMessage().toString());
        ok(delete);

        AppSession.awaitPosted(() -> drawer.getChildCount() == 1 ? true : null);
        assertEquals(Arrays.asList("Agenda.txt"), names());
        // The file is gone from the folder on disk too, not only from the list.
        assertArrayEquals(new String[] {"Agenda.txt"}, SdCard.getDirDocuments().list());
    }
}
