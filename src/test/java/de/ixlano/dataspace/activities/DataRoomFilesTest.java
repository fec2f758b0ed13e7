/*
 * Robolectric tests that drive the data-room screen of a RootActivity against a local server,
 * which AppSession runs on a temporary folder. Each test calls start() to get the server URL,
 * uploads files over HTTP with seed(), logs in and then acts through the UI. It taps and
 * long-presses list rows, picks quick-action items and presses title-bar buttons, then checks row
 * names, titles, dialogs, toasts, started intents and downloaded files. Background work is awaited
 * with until(), which pumps the main looper. The helpers depend on call order: start() before
 * seed/login, login() before any view helper, and longPress() before items()/pick().
 */
package de.ixlano.dataspace.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.graphics.drawable.BitmapDrawable;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import de.ixlano.dataspace.AppSession;
import de.ixlano.dataspace.R;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.gridquickaction.QuickActionGridItem;
import de.ixlano.dataspace.exceptions.Http404Exception;
import de.ixlano.dataspace.util.SdCard;
import de.ixlano.dataspace.wswrapper.beans.Node;
import de.ixlano.dataspace.wswrapper.WebService;
import de.ixlano.dataspace.wswrapper.parsers.CreateLinkParser;

/** J15-J28: server files in the unencrypted room "Projects", worked through the data-room tab. */
@RunWith(RobolectricTestRunner.class)
public class DataRoomFilesTest {

    /**
     * Each test gets a fresh directory, which start() hands to the server as its data root, so
     * uploads never carry over between tests.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * Null until start() runs. The seed, token and post helpers and the share-link checks all
     * build on this URL.
     */
    private String url;
    /**
     * Set by login(). Every view helper reads through it, so none of them work before a login.
     */
    private RootActivity root;

    @After
    public void stopServer() {
        // Runs after every test, failed ones included, so the next start() begins with the server
        // stopped.
        AppSession.stopServer();
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void browseRoomsSubroomsAndFolders() throws Exception {
        start();
        seed("Documents", "plan.txt", "plan");
        login(AppSession.ADMIN, AppSession.ADMIN_PASS);
        tap("Projects");
        assertEquals("Projects", title());
        assertEquals(List.of("Projects Archive", "Documents"), names());
        // assertSame compares identity, so the row must show the very bitmap object that the
        // shared bitmap holder returns.
        assertSame(SspApp.i().getBitmapsExt().getBitmapForSubroom(), icon("Projects Archive"));
        assertSame(SspApp.i().getBitmapsExt().getBitmapForFolder(), icon("Documents"));
        tap("Documents");
        assertEquals("Documents", title());
        assertEquals(List.of("plan.txt"), names());
        assertSame(SspApp.i().getBitmapsExt().getBitmapForFile("plan.txt"), icon("plan.txt"));
        // idle() lets the posted navigation finish before the title is read.
        root.onBackPressed();
        idle();
        assertEquals("Projects", title());
    }

    @Test
    public void openFileDownloadsFirstThenShowsIt() throws Exception {
        start();
        // seed returns the server's file id. The download is stored under that id, not under the
        // file name.
        int id = seed("Documents", "notes.txt", "some notes");
        login(AppSession.ADMIN, AppSession.ADMIN_PASS);
        tap("Projects");
        tap("Documents");
        tap("notes.txt");
        Intent view = viewIntent();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        File kept = new File(SdCard.getDirDownloadsForUserId(1001), String.valueOf(id));
        assertEquals(kept.getAbsolutePath(), view.getData().getPath());
        // Tapping again after the download must open the same stored path, with no second copy.
        tap("notes.txt");
        assertEquals(kept.getAbsolutePath(), viewIntent().getData().getPath());
    }

    @Test
    public void downloadKeepsTheFileAndShowsIt() throws Exception {
        start();
        int id = seed("Documents", "report.pdf", "%PDF report");
        login(AppSession.ADMIN, AppSession.ADMIN_PASS);
        tap("Projects");
        tap("Documents");
        // asked for before the download, its target is made no folder
        assertFalse(SdCard.getDownloadedFileForUserId(String.valueOf(id), 1001).exists());
        longPress("report.pdf");
        pick("fileserveraltertsheet_download");
        Intent view = viewIntent();
        File kept = new File(SdCard.getDirDownloadsForUserId(1001), String.valueOf(id));
        assertEquals("%PDF report", new String(Files.readAllBytes(kept.toPath()), StandardCharsets.UTF_8));
        assertEquals(kept.getAbsolutePath(), view.getData().getPath());
        assertEquals("application/pdf", view.getType());
        // The arrow icon on a row is what marks a downloaded file here.
        assertEquals(View.VISIBLE, row("report.pdf").findViewById(R.id.data_room_list_item_iconArrow).getVisibility());
        longPress("report.pdf");
        // Once the file is kept locally, the quick actions no longer offer to download it.
        assertFalse(items().contains(text("fileserveraltertsheet_download")));
    }

    @Test
    public void createFolderStripsInvalidCharacters() throws Exception {
        start();
        login(AppSession.ADMIN, AppSession.ADMIN_PASS);
        tap("Projects");
        click(R.id.title_bar_layout_add);
        // Both ':' and '?' are dropped, giving "Q3Plans". The toast lists the removed characters
        // in the order they occur, so the suffix is ":?".
        enter("Q3:Plans?");
        assertEquals(text("removed_invalid_characters") + ":?", ShadowToast.getTextOfLatestToast());
        // The folder is created in the background, so the list is polled until the reload shows
        // it.
        until(() -> names().contains("Q3Plans") ? true : null);
    }

    @Test
    public void createFolderWithEmptyNameAsksAgain() throws Exception {
        start();
        login(AppSession.ADMIN, AppSession.ADMIN_PASS);
        tap("Projects");
        click(R.id.title_bar_layout_add);
        // Keeps a reference to the first prompt so the reopened prompt can be told apart from it
        // below.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        enter("");
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(text("rootview_enteraname"), shadowOf(error).getMessage().toString());
        // OK on the error reopens the name prompt through a delayed post, which idle() then runs.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(again != ask && again != error && again.isShowing());
        assertTrue(shadowOf(again).getView() instanceof EditText);
    }

    @Test
    public void renameFileAndFolder() throws Exception {
        start();
        seed("Documents", "draft.txt", "draft");
        login(AppSession.ADMIN, AppSession.ADMIN_PASS);
        tap("Projects");
        tap("Documents");
        longPress("draft.txt");
        pick("fileserveraltertsheet_rename");
        enter("final.txt");
        until(() -> names().contains("final.txt") ? true : null);
        root.onBackPressed();
        idle();
        // Renaming the folder is checked by opening it afterwards: the file renamed earlier must
        // still be inside.
        longPress("Documents");
        pick("fileserveraltertsheet_rename");
        enter("Papers");
        until(() -> names().contains("Papers") ? true : null);
        tap("Papers");
        assertEquals(List.of("final.txt"), names());
    }

    @Test
    public void cutAndPasteIntoTheCurrentFolder() throws Exception {
        start();
        // An empty folder path puts the file at the room's top level.
        seed("", "memo.txt", "memo");
        login(AppSession.ADMIN, AppSession.ADMIN_PASS);
        tap("Projects");
        longPress("memo.txt");
        pick("fileserveraltertsheet_move");
        tap("Documents");
        // The paste button only shows while something is held from a cut and a folder is open.
        assertEquals(View.VISIBLE, rooms().getTitleBar().findViewById(R.id.title_bar_layout_paste).getVisibility());
        click(R.id.title_bar_layout_paste);
        until(() -> names().contains("memo.txt") ? true : null);
        root.onBackPressed();
        idle();
        // The room's own list now lacks memo.txt, which proves the file moved rather than being
        // copied.
        assertEquals(List.of("Projects Archive", "Documents"), names());
    }

    @Test
    public void copyAndPasteIntoAChosenFolder() throws Exception {
        start();
        seed("", "memo.txt", "memo");
        login(AppSession.ADMIN, AppSession.ADMIN_PASS);
        tap("Projects");
        longPress("memo.txt");
        pick("fileserveralertsheet_copy");
        longPress("Documents");
        pick("folderserveraltertsheet_paste");
        // Pasting from a folder's quick actions both writes into that folder and opens it, so
        // title and content are awaited together.
        until(() -> "Documents".equals(title()) && names().contains("memo.txt") ? true : null);
        root.onBackPressed();
        idle();
        assertTrue(names().contains("memo.txt"));
    }

    @Test
    public void movingAFolderIntoItsOwnParentIsRefused() throws Exception {
        start();
        login(AppSession.ADMIN, AppSession.ADMIN_PASS);
        tap("Projects");
        longPress("Documents");
        pick("fileserveraltertsheet_move");
        click(R.id.title_bar_layout_paste);
        // A folder pasted into the folder it already sits in is refused with an alert, which is
        // polled for.
        AlertDialog alert = until(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() ? d : null;
        });
        assertEquals(text("rootview_cannotmovefolder"), shadowOf(alert).getMessage().toString());
    }

    @Test
    public void deleteADownloadedFileOnServerOnlyAndANonEmptyFolder() throws Exception {
        start();
        // Group 10 is the room these tests open as "Projects"; the three-argument seed also uses
        // it.
        int id = seed(10, "Documents", "old.txt", "old text");
        seed(10, "Documents", "keep.txt", "keep");
        login(AppSession.ADMIN, AppSession.ADMIN_PASS);
        tap("Projects");
        tap("Documents");
        tap("old.txt");
        // Tapping downloads the file, so a local copy exists and the delete below offers three
        // choices.
        viewIntent();
        longPress("old.txt");
        pick("fileserveraltertsheet_delete");
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(List.of(text("deletefile_onlyremote"), text("deletefile_deletelocal"), text("deletefile_remoteandlocal")),
                items(choices));
        // Item 0 is the first choice listed above, deletefile_onlyremote: delete on the server
        // only.
        shadowOf(choices).clickOnItem(0);
        until(() -> names().equals(List.of("keep.txt")) ? true : null);
        // After a server-only delete, the content survives as a file named after the original in
        // the documents folder, while the id-named download is gone.
        assertEquals("old text", new String(Files.readAllBytes(new File(SdCard.getDirDocuments(), "old.txt").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(SdCard.getDirDownloadsForUserId(1001), String.valueOf(id)).exists());

        root.onBackPressed();
        idle();
        longPress("Documents");
        pick("fileserveraltertsheet_delete");
        confirm(text("general_deletefoldermessage"));
        // A folder that the list already shows as non-empty needs a second confirmation.
        confirm(text("general_delete_folder_with_content_message"));
        until(() -> names().equals(List.of("Projects Archive")) ? true : null);
    }

    @Test
    public void aFolderTheServerFindsNonEmptyIsDeletedAfterAnotherConfirmation() throws Exception {
        start();
        login(AppSession.ADMIN, AppSession.ADMIN_PASS);
        // Seeding after login means the app's listing does not yet know the folder has content.
        // Only one confirmation is asked for, and the server's refusal comes back as an error
        // dialog.
        seed(10, "Documents", "late.txt", "added after the login");
        tap("Projects");
        longPress("Documents");
        pick("fileserveraltertsheet_delete");
        confirm(text("general_deletefoldermessage"));
        AlertDialog again = until(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog extends AlertDialog, so the busy dialog shown during the call is
            // skipped so that only the error dialog matches.
            return d != null && d.isShowing() && !(d instanceof ProgressDialog) ? d : null;
        });
        assertEquals(text("error_14"), shadowOf(again).getTitle().toString());
        // Confirming the server's error dialog sends the delete again, and this time the folder
        // goes.
        confirm(text("general_deletefoldermessage"));
        until(() -> names().equals(List.of("Projects Archive")) ? true : null);
    }

    @Test
    public void withoutTheDeleteRightOnlyTheLocalCopyGoes() throws Exception {
        start();
        // Group 11 is the room listed as the subroom "Projects Archive".
        int id = seed(11, "", "shared.txt", "shared");
        login(AppSession.USER, AppSession.USER_PASS);
        tap("Projects");
        tap("Projects Archive");
        longPress("shared.txt");
        // This user lacks the delete right, so before a download the action is not offered at all.
        assertFalse(items().contains(text("fileserveraltertsheet_delete")));
        pick("fileserveraltertsheet_download");
        viewIntent();
        File kept = new File(SdCard.getDirDownloadsForUserId(1002), String.valueOf(id));
        assertTrue(kept.exists());
        longPress("shared.txt");
        pick("fileserveraltertsheet_delete");
        confirm(text("deletefile_areyousure"));
        // With a local copy, delete becomes available but removes only that copy; the server list
        // keeps the file.
        assertFalse(kept.exists());
        assertEquals(List.of("shared.txt"), names());
    }

    @Test
    public void fileInfoSavesCommentAndExpiry() throws Exception {
        start();
        seed(10, "", "budget.xls", "numbers");
        login(AppSession.ADMIN, AppSession.ADMIN_PASS);
        tap("Projects");
        longPress("budget.xls");
        pick("fileserveraltertsheet_info");
        View info = current();
        assertEquals("budget.xls", ((TextView) info.findViewById(R.id.info_file_tv_name_value)).getText().toString());
        ((CompoundButton) info.findViewById(R.id.info_file_cb_comment)).setChecked(true);
        ((EditText) info.findViewById(R.id.info_file_ed_comment)).setText("Q3 figures");
        ((CompoundButton) info.findViewById(R.id.info_file_cb_expireDate)).setChecked(true);
        // The expiry button opens a date picker. Its OK accepts the preset date, and the check
        // below expects the day after today.
        info.findViewById(R.id.info_file_btn_expireDate).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        info.findViewById(R.id.info_file_btn_save).performClick();
        // Saving runs in the background and ends with a success toast and a reload of the list.
        until(() -> text("success").equals(ShadowToast.getTextOfLatestToast()) && names().contains("budget.xls") ? true : null);

        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        // node() reads the reloaded list's data, so the comment is polled until the new values
        // arrive.
        until(() -> "Q3 figures".equals(node("budget.xls").getComment()) ? true : null);
        // The expiry comes back as yyyy-MM-dd, for example one day after the 31st rolls over into
        // the next month.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()), node("budget.xls").getExpiration_date());

        // saving again with nothing changed says so and sends nothing
        longPress("budget.xls");
        pick("fileserveraltertsheet_info");
        current().findViewById(R.id.info_file_btn_save).performClick();
        idle();
        assertEquals(text("no_changes"), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void shareLinkIsMailedOrSavedToTheClipboard() throws Exception {
        start();
        seed(10, "", "flyer.pdf", "%PDF flyer");
        login(AppSession.ADMIN, AppSession.ADMIN_PASS);
        tap("Projects");
        longPress("flyer.pdf");
        pick("fileserveraltertsheet_sharelink");
        current().findViewById(R.id.share_file_btn_send).performClick();
        // Sending starts a chooser, and the ACTION_SEND intent is carried inside it as
        // EXTRA_INTENT.
        Intent chooser = until(() -> shadowOf(root).getNextStartedActivity());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT), mail.getStringExtra(Intent.EXTRA_TEXT).contains(url + "/share/"));

        longPress("flyer.pdf");
        pick("fileserveraltertsheet_sharelink");
        current().findViewById(R.id.share_file_btn_save).performClick();
        String toast = until(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(text("share_link_message")) ? ShadowToast.getTextOfLatestToast() : null);
        ClipboardManager clipboard = (ClipboardManager) root.getSystemService(Context.CLIPBOARD_SERVICE);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // The link must carry something after "/share/", not just the prefix.
        assertTrue(link, link.startsWith(url + "/share/") && link.length() > (url + "/share/").length());
        assertEquals(text("share_link_message") + link, toast);
        // an error that is a word, not a code, gives the parser's own code
        assertEquals(52, CreateLinkParser.parseCreateLink("{\"error\":\"expired\"}", new StringBuilder()));
    }

    @Test
    public void errorAnswersFreeTheirConnections() throws Exception {
        start();
        login(AppSession.ADMIN, AppSession.ADMIN_PASS);
        String token = SspApp.i().getSessionUser().getToken();
        // three calls each, one more than the two connections that one server gets
        ExecutorService calls = Executors.newSingleThreadExecutor();
        try {
            // Running the calls on another thread lets get() cap the wait at 30 seconds. A
            // connection held after an error answer would make the third call wait, and the test
            // would time out.
            assertEquals(List.of(12, 12, 12), calls.submit(() -> {
                List<Integer> codes = new ArrayList<>();
                // File id 999 was never seeded, and every call must answer with code 12.
                for (int i = 0; i < 3; i++) codes.add(WebService.downloadFile(token, 999, null));
                return codes;
            }).get(30, TimeUnit.SECONDS));
            // a service without the GET calls answers 404
            WebService.WS_URL = url + "/old";
            assertEquals(3, (int) calls.submit(() -> {
                int notFound = 0;
                for (int i = 0; i < 3; i++) {
                    try {
                        // A 404 surfaces as Http404Exception, so three counted catches mean every
                        // call got through.
                        WebService.is21WebServices();
                    } catch (Http404Exception e) {
                        notFound++;
                    }
                }
                return notFound;
            }).get(30, TimeUnit.SECONDS));
        } finally {
            // shutdownNow interrupts a call that is still blocked, so the test thread is not held.
            calls.shutdownNow();
            // WS_URL is static and shared, so it is restored even when an assertion fails.
            WebService.WS_URL = url;
        }
    }

    @Test
    public void selectModeMarksFilesAndFolders() throws Exception {
        start();
        int id = seed(10, "", "a.txt", "a");
        login(AppSession.ADMIN, AppSession.ADMIN_PASS);
        tap("Projects");
        click(R.id.title_bar_layout_select);
        assertTrue(rooms().isSelectModeOn());
        // In select mode, tapping a subroom does not open it, so the title stays "Projects".
        tap("Projects Archive");
        assertEquals("Projects", title());
        tap("a.txt");
        assertTrue(rooms().isFileSelected(id));
        // With only a file selected, copy is offered.
        assertEquals(View.VISIBLE, button(R.id.title_bar_layout_copy));
        tap("Documents");
        assertTrue(rooms().isFolderSelected("Documents"));
        // Once a folder is in the selection, copy is hidden while cut stays.
        assertEquals(View.GONE, button(R.id.title_bar_layout_copy));
        assertEquals(View.VISIBLE, button(R.id.title_bar_layout_cut));
        tap("Documents");
        assertFalse(rooms().isFolderSelected("Documents"));
        root.onBackPressed();
        idle();
        // Back leaves select mode and clears the selection without leaving the room.
        assertFalse(rooms().isSelectModeOn());
        assertFalse(rooms().isFileSelected(id));
        assertEquals("Projects", title());
    }

    @Test
    public void multiCopyAndMove() throws Exception {
        start();
        seed(10, "", "a.txt", "a");
        seed(10, "", "b.txt", "b");
        login(AppSession.ADMIN, AppSession.ADMIN_PASS);
        tap("Projects");
        click(R.id.title_bar_layout_select);
        tap("a.txt");
        tap("b.txt");
        click(R.id.title_bar_layout_copy);
        tap("Documents");
        click(R.id.title_bar_layout_paste);
        until(() -> names().equals(List.of("a.txt", "b.txt")) ? true : null);

        click(R.id.title_bar_layout_select);
        tap("a.txt");
        tap("b.txt");
        click(R.id.title_bar_layout_cut);
        root.onBackPressed();
        idle();
        tap("Projects Archive");
        click(R.id.title_bar_layout_paste);
        // The cut pair lands in the subroom, and Documents is checked empty afterwards because cut
        // removed them there.
        until(() -> names().equals(List.of("a.txt", "b.txt")) ? true : null);
        root.onBackPressed();
        idle();
        tap("Documents");
        assertEquals(List.of(), names());
    }

    @Test
    public void multiDeleteAsksWhichNonEmptyFoldersToEmptyThenRetries() throws Exception {
        start();
        seed(10, "", "memo.txt", "memo");
        String token = token();
        // Folder "Old" is made through the API with a fresh admin token. late.txt is added after
        // login, so the app only learns that Old is non-empty from the server's answer.
        post("/files/createfolder", new JSONObject().put("token", token).put("group_pk", 10).put("path", "Old").toString(), "application/json");
        login(AppSession.ADMIN, AppSession.ADMIN_PASS);
        seed(10, "Old", "late.txt", "added after the login");
        tap("Projects");
        click(R.id.title_bar_layout_select);
        tap("memo.txt");
        tap("Old");
        click(R.id.title_bar_layout_delete);
        AlertDialog checklist = until(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && d.getButton(AlertDialog.BUTTON_NEGATIVE) != null
                    && text("general_none").contentEquals(d.getButton(AlertDialog.BUTTON_NEGATIVE).getText()) ? d : null;
        });
        // The dialog's view holds the message at child 0 and the list of non-empty folders at
        // child 1.
        LinearLayout layout = (LinearLayout) shadowOf(checklist).getView();
        assertEquals(text("delete_non_empty_folders_confirmation"), ((TextView) layout.getChildAt(0)).getText().toString());
        ListView folders = (ListView) layout.getChildAt(1);
        assertEquals(1, folders.getAdapter().getCount());
        assertEquals("Old", ((Node) folders.getAdapter().getItem(0)).getName());
        // Confirming empties the listed folder and retries the delete, so memo.txt and Old both
        // go.
        checklist.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        until(() -> names().equals(List.of("Projects Archive", "Documents")) ? true : null);
        assertEquals(text("success"), ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ helpers

    /** Polls, with the main looper and its clock running, until the background work delivers a result. */
    private <T> T until(Supplier<T> result) throws InterruptedException {
        // Each round runs idle() (300 ms of looper clock) and then sleeps 50 ms of real time.
        // After 200 rounds, about 10 s real and 60 s of looper time, it gives up.
        for (int i = 0; i < 200; i++) {
            idle();
            T value = result.get();
            // Only null means "not yet", which is why the suppliers answer true or null rather
            // than false.
            if (value != null) return value;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private View current() {
        // The animator's current view is the page on screen: a folder list, the info page or the
        // share page.
        return ((SspViewAnimator) rooms().getViewDataRoom().findViewById(R.id.viewAnimator1)).getCurrentView();
    }

    private int button(int id) {
        // Returns a visibility constant such as View.VISIBLE or View.GONE, not the view itself.
        return rooms().getTitleBar().findViewById(id).getVisibility();
    }

    private Node node(String name) {
        // Reads the data behind the current list page, so a page that is not a DataRoomListView
        // fails the cast.
        for (Node n : ((DataRoomListView) current()).arrayElements) if (name.equals(n.getName())) return n;
        throw new AssertionError("no node " + name);
    }

    private List<String> items(AlertDialog d) {
        List<String> items = new ArrayList<>();
        for (CharSequence c : shadowOf(d).getItems()) items.add(c.toString());
        return items;
    }

    /** Checks the latest dialog's message and presses its OK button. */
    private void confirm(String message) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(d).getMessage().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private String text(String key) {
        // Assertions compare against these looked-up strings rather than literal wording.
        return DatabaseHelper.getText(key);
    }

    private Object icon(String name) {
        return ((BitmapDrawable) ((ImageView) row(name).findViewById(R.id.data_room_list_item_iconType)).getDrawable()).getBitmap();
    }

    /** The viewer a download opens; the tree reload that the download also starts lands before the checks. */
    private Intent viewIntent() throws Exception {
        Intent view = until(() -> {
            Intent i = shadowOf(root).getNextStartedActivity();
            return i != null && Intent.ACTION_VIEW.equals(i.getAction()) ? i : null;
        });
        AppSession.settle();
        return view;
    }

    private void click(int id) {
        rooms().getTitleBar().findViewById(id).performClick();
        idle();
    }

    /** Types into the latest dialog's text field and presses its OK button. */
    private void enter(String value) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText(value);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Set by longPress() and read by items() and pick(); it stays pointing at the last popup until
     * the next long press.
     */
    private PopupWindow popup;

    private void longPress(String name) {
        ListView lv = list();
        int pos = names().indexOf(name);
        assertTrue(name + " in " + names(), pos >= 0);
        // Adapter position minus the first visible position gives the child index. The row is null
        // when it is off screen, and then a fresh row from the adapter is used.
        View row = lv.getChildAt(pos - lv.getFirstVisiblePosition());
        lv.getOnItemLongClickListener().onItemLongClick(lv, row != null ? row : row(name), pos, pos);
        idle();
        // The popup is taken from the application's shadow, as the latest popup window shown.
        popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup != null && popup.isShowing());
    }

    private List<String> items() {
        GridView grid = (GridView) popup.getContentView().findViewById(R.id.gdi_grid);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            titles.add(((QuickActionGridItem) grid.getAdapter().getItem(i)).mTitle.toString());
        return titles;
    }

    private void pick(String key) {
        GridView grid = (GridView) popup.getContentView().findViewById(R.id.gdi_grid);
        int pos = items().indexOf(text(key));
        assertTrue(key + " in " + items(), pos >= 0);
        // No view is passed, and the id comes from the grid's adapter for that position.
        grid.performItemClick(null, pos, grid.getAdapter().getItemId(pos));
        idle();
    }

    // ------------------------------------------------------------------ helpers

    /** Starts the server; the device's storage reports 1 GiB free (Robolectric's StatFs knows none). */
    private void start() throws Exception {
        url = AppSession.startServer(data.getRoot());
        File card = Environment.getExternalStorageDirectory();
        for (File f : new File[] {new File(card, "temp.file"), new File(SdCard.getDirSSP(), "temp.file")})
            ShadowStatFs.registerStats(f, 262144, 262144, 262144);
    }

    private void login(String email, String pass) throws Exception {
        // Returns the RootActivity whose data-room tab the helpers read, and then shows its
        // current tab.
        root = AppSession.login(url, email, pass);
        AppSession.showCurrentTab(root);
    }

    private int seed(String folder, String name, String content) throws Exception {
        return seed(10, folder, name, content);
    }

    private String token() throws Exception {
        // Authenticates as the admin over HTTP and takes body.token from the answer, without going
        // through the app.
        return new JSONObject(post("/users/auth", new JSONObject().put("username", AppSession.ADMIN)
                .put("password", AppSession.ADMIN_PASS).toString(), "application/json"))
                .getJSONObject("body").getString("token");
    }

    /** Uploads a file into room groupPk through the server's own upload endpoint, as the admin. */
    private int seed(int groupPk, String folder, String name, String content) throws Exception {
        String token = token();
        // A fixed boundary: content containing "--b1b1b1" would break the multipart body.
        String b = "b1b1b1";
        StringBuilder s = new StringBuilder();
        // An empty parent_path puts the file at the room's top level, and overwrite "0" is sent
        // with every upload.
        String[][] fields = {{"token", token}, {"group_pk", String.valueOf(groupPk)}, {"parent_path", folder}, {"overwrite", "0"}};
        for (String[] f : fields)
            s.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"").append(f[0])
                    .append("\"\r\n\r\n").append(f[1]).append("\r\n");
        s.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"file_attachment\"; filename=\"")
                .append(name).append("\"\r\n\r\n").append(content).append("\r\n--").append(b).append("--\r\n");
        // The new file's id is read from body.fileID.
        return new JSONObject(post("/files/upload", s.toString(), "multipart/form-data; boundary=" + b))
                .getJSONObject("body").getInt("fileID");
    }

    private String post(String path, String body, String type) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream os = c.getOutputStream()) {
            os.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // HttpURLConnection.getInputStream throws an IOException on an error status, so a refused
        // upload or login fails the test here.
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private DataRoomView rooms() {
        return root.getDataRoomView();
    }

    private ListView list() {
        SspViewAnimator animator = (SspViewAnimator) rooms().getViewDataRoom().findViewById(R.id.viewAnimator1);
        // The list sits inside the animator's current page, so this fails while an info or share
        // page is showing.
        return (ListView) animator.getCurrentView().findViewById(R.id.data_room_listView);
    }

    private String title() {
        return ((TextView) rooms().getTitleBar().findViewById(R.id.title_bar_title_text)).getText().toString();
    }

    private List<String> names() {
        ListView lv = list();
        ListAdapter adapter = lv.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++)
            names.add(((TextView) adapter.getView(i, null, lv).findViewById(R.id.data_room_list_item_name)).getText().toString());
        return names;
    }

    private View row(String name) {
        ListView lv = list();
        int pos = names().indexOf(name);
        assertTrue(name + " in " + names(), pos >= 0);
        // Returns a newly built row for that position, not the view on screen.
        return lv.getAdapter().getView(pos, null, lv);
    }

    private void tap(String name) {
        ListView lv = list();
        int pos = names().indexOf(name);
        assertTrue(name + " in " + names(), pos >= 0);
        // The position doubles as the id, as in longPress().
        lv.performItemClick(row(name), pos, pos);
        idle();
    }

    /** Runs the main looper, with the delayed posts (list click guard, reopened dialogs) due. */
    private void idle() {
        // Three steps of 100 ms advance the looper clock 300 ms in all, so posts delayed up to
        // about that long come due.
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}

