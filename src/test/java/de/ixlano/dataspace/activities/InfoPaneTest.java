/*
 * Runs the tablet layout, in which an info pane sits beside the tab host, to check what the pane
 * shows for downloaded files and what its title-bar buttons do. login fills the root and pane
 * fields, which the other helpers read, and attaches the data-room tab so that its posted work
 * runs; it must come first in every test that uses them. putDownloaded puts a file on the server
 * into the room with group 10 and also places its copy where downloads go, so that tapping the row
 * after a refresh opens it in the pane without a download. Taps and popup picks go through the
 * real list and grid adapters, and the main looper is idled after each so that their results
 * appear.
 */
package de.ixlano.dataspace.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.ixlano.dataspace.AppSession;
import de.ixlano.dataspace.R;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.util.LocalFile;
import de.ixlano.dataspace.util.SdCard;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.wswrapper.WebService;
import de.ixlano.dataspace.wswrapper.beans.User;

/** J13, J45 (tablet), J50-J53: the info pane of a tablet, beside the tabs, logged in as the plain user. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class InfoPaneTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * Set by login and used by the view helpers.
     */
    private RootActivity root;
    /**
     * The info pane inside root.
     */
    private View pane;

    @After
    public void stopServer() {
        AppSession.stopServer();
    }

    private String login() throws Exception {
        String url = AppSession.startServer(data.getRoot());
        root = AppSession.login(url, AppSession.USER, AppSession.USER_PASS);
        // The pane is part of the tablet layout, so it exists only under the xlarge qualifiers.
        pane = root.findViewById(R.id.includeInfoView);
        attachDataRoom();
        return url;
    }

    /** Robolectric's TabHost keeps the tab's content out of the window; attached, its delayed posts run. */
    private void attachDataRoom() {
        // The tab's current content is found from the tab host and added to the tab-content
        // container.
        View content = ((TabHost) root.findViewById(android.R.id.tabhost)).getCurrentView();
        ((ViewGroup) root.findViewById(android.R.id.tabcontent)).addView(content);
        // Runs posts that are due now.
        idle(0);
    }

    /** Puts a file into the room Projects on the server and its copy where the app keeps downloads. */
    private File putDownloaded(String name, String content) throws Exception {
        User user = SspApp.i().getSessionUser();
        File src = data.newFile(name);
        // The file is written into the temporary folder first and uploaded from there.
        Files.write(src.toPath(), content.getBytes(StandardCharsets.UTF_8));
        LocalFile file = new LocalFile();
        file.setLocalPath(src.getPath());
        file.setName(name);
        file.setGroup_pk(10);
        file.setNavigationPath("/");
        // The upload must return status 200.
        assertEquals(200, WebService.uploadFile(user.getToken(), user.getUsername(), file, 0, null));
        // The copy is named by the file's WS id after the upload, in the folder for the session
        // user's number.
        File downloaded = new File(SdCard.getDirDownloadsForUserId(user.getUserNr()), String.valueOf(file.getWsID()));
        downloaded.getParentFile().mkdirs();
        // The copy matches the uploaded file byte for byte.
        Files.copy(src.toPath(), downloaded.toPath());
        return downloaded;
    }

    /** The pane's refresh loads the new tree; then the room Projects is opened. */
    private void refreshAndOpenProjects() throws Exception {
        // The file was put on the server after login, so the tree must be refreshed before it can
        // be listed.
        pane.findViewById(R.id.title_bar_layout_refresh).performClick();
        tap("Projects");
    }

    private ListView shownList() {
        TabHost tabs = (TabHost) root.findViewById(android.R.id.tabhost);
        SspViewAnimator pages = (SspViewAnimator) tabs.getCurrentView().findViewById(R.id.viewAnimator1);
        return (ListView) pages.getCurrentView().findViewById(R.id.data_room_listView);
    }

    private static Integer row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built fresh with no view to reuse, and is matched by its name label.
            TextView label = (TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.data_room_list_item_name);
            if (name.equals(label.getText().toString())) return i;
        }
        // null keeps await polling until the row appears.
        return null;
    }

    private void tap(String name) throws Exception {
        ListView list = shownList();
        // The list loads asynchronously, so the row index is awaited.
        int i = AppSession.await(() -> row(list, name));
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
        // 200 ms lets the click's posted work, such as loading the pane, finish.
        idle(200);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private WebView paneWeb() {
        SspViewAnimator pages = (SspViewAnimator) pane.findViewById(R.id.viewAnimator1);
        return (WebView) pages.getCurrentView().findViewById(R.id.info_web_view_webView);
    }

    private String paneTitle() {
        return ((TextView) pane.findViewById(R.id.title_bar_title_text)).getText().toString();
    }

    private GridView popupGrid() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The grid is read only from a popup that is actually showing.
        assertTrue(popup.isShowing());
        return (GridView) popup.getContentView().findViewById(R.id.gdi_grid);
    }

    private static void pick(GridView grid, String text) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            // The grid's items are plain TextViews, matched by their text.
            if (text.equals(((TextView) item).getText().toString())) {
                grid.performItemClick(item, i, grid.getAdapter().getItemId(i));
                // Lets the picked action run before the caller checks it.
                idle(50);
                return;
            }
        }
        // Fails loudly when the item is absent rather than passing with nothing clicked.
        throw new AssertionError("no item " + text);
    }

    @Test
    public void paneBesideTabsAndTitleSwitchesInPortrait() throws Exception {
        String url = AppSession.startServer(data.getRoot());
        Intent faq = AppSession.typeAndLogin(AppSession.chooseServer(url), AppSession.USER, AppSession.USER_PASS);
        Activity help = Robolectric.buildActivity(FaqActivity.class, faq).setup().get();
        // Leaving the help page starts the root activity, whose intent is taken next.
        help.onBackPressed();
        ActivityController<RootActivity> controller =
                Robolectric.buildActivity(RootActivity.class, shadowOf(help).getNextStartedActivity()).setup();
        root = controller.get();
        View tabs = root.findViewById(android.R.id.tabhost);
        View info = root.findViewById(R.id.root_activity_info_mainLayout);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(View.VISIBLE, info.getVisibility());

        Configuration portrait = new Configuration(root.getResources().getConfiguration());
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        // Width and height are swapped so that the new configuration is a real portrait layout.
        int w = portrait.screenWidthDp;
        portrait.screenWidthDp = portrait.screenHeightDp;
        portrait.screenHeightDp = w;
        controller.configurationChange(portrait);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // In portrait only the tabs show and the pane is hidden.
        assertEquals(View.GONE, info.getVisibility());

        // the data room's title shows the pane, the pane's title the tabs again
        ((TabHost) tabs).getCurrentView().findViewById(R.id.title_bar_layout_title).performClick();
        assertEquals(View.GONE, tabs.getVisibility());
        assertEquals(View.VISIBLE, info.getVisibility());
        info.findViewById(R.id.title_bar_layout_title).performClick();
        assertEquals(View.VISIBLE, tabs.getVisibility());
        assertEquals(View.GONE, info.getVisibility());
    }

    @Test
    public void downloadedTextFileIsShownInThePane() throws Exception {
        login();
        putDownloaded("notes.txt", "a < b");
        refreshAndOpenProjects();
        tap("notes.txt");

        assertEquals("notes.txt", paneTitle());
        // The text is shown in a pre block with < escaped, so "a < b" becomes "a &lt; b".
        assertTrue(shadowOf(paneWeb()).getLastLoadDataWithBaseURL().data.contains("<pre>a &lt; b</pre>"));
        assertEquals(View.VISIBLE, pane.findViewById(R.id.title_bar_layout_openin).getVisibility());
        assertEquals(View.VISIBLE, pane.findViewById(R.id.title_bar_layout_sharelink).getVisibility());
    }

    @Test
    public void imagesAndHtmlInThePaneOtherTypesInAViewer() throws Exception {
        login();
        File image = putDownloaded("photo.png", "png");
        File page = putDownloaded("page.html", "<p>hi</p>");
        File pdf = putDownloaded("report.pdf", "%PDF");
        refreshAndOpenProjects();

        tap("photo.png");
        // An image is embedded by an img tag pointing at the downloaded file.
        assertTrue(shadowOf(paneWeb()).getLastLoadDataWithBaseURL().data.contains("<img src = \"file://" + image.getPath() + "\""));
        tap("page.html");
        // HTML is loaded directly from its file URL rather than as data.
        assertEquals("file://" + page.getPath(), shadowOf(paneWeb()).getLastLoadedUrl());
        assertEquals("page.html", paneTitle());

        tap("report.pdf");
        // A PDF goes to an external viewer by a view intent.
        Intent viewer = shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals(Uri.fromFile(pdf), viewer.getData());
        // The pane still shows the previous file, since the PDF was not opened in it.
        assertEquals("page.html", paneTitle());
    }

    @Test
    public void openInAndSendToFromThePane() throws Exception {
        login();
        File file = putDownloaded("notes.txt", "hello");
        refreshAndOpenProjects();
        tap("notes.txt");
        View openIn = pane.findViewById(R.id.title_bar_layout_openin);

        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "org.example.viewer";
        app.activityInfo.name = "org.example.viewer.Main";
        // Registers a viewer for the file's view intent, so that intent resolves to an activity.
        shadowOf(root.getPackageManager()).addResolveInfoForIntent(Util.getViewIntentForFile(file, "notes.txt"), app);

        openIn.performClick();
        pick(popupGrid(), DatabaseHelper.getText("quick_look"));
        Intent view = shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(file), view.getData());

        openIn.performClick();
        pick(popupGrid(), DatabaseHelper.getText("send_to"));
        Intent send = shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // the downloaded copy is gone
        assertTrue(file.delete());
        // The current popup is remembered to check below that no new one opens.
        PopupWindow last = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        openIn.performClick();
        assertEquals(DatabaseHelper.getText("file_not_found"), ShadowToast.getTextOfLatestToast());
        // Same instance, so the button only toasted and opened no popup.
        assertTrue(last == shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
    }

    @Test
    public void shareLinkFromThePane() throws Exception {
        login();
        putDownloaded("notes.txt", "hello");
        refreshAndOpenProjects();
        tap("notes.txt");

        pane.findViewById(R.id.title_bar_layout_sharelink).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.share_file_btn_save).performClick();
        String prefix = DatabaseHelper.getText("share_link_message");
        // Other toasts may come first, so the wait ends at the first one that starts with the
        // share-link text.
        String toast = AppSession.await(() -> {
            String t = ShadowToast.getTextOfLatestToast();
            return t != null && t.startsWith(prefix) ? t : null;
        });
        String link = ((ClipboardManager) root.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip()
                .getItemAt(0).getText().toString();
        // The toast shows the same link that was put on the clipboard.
        assertEquals(prefix + link, toast);
        assertTrue(link.startsWith("http"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void logoutFromThePane() throws Exception {
        login();
        View exit = pane.findViewById(R.id.title_bar_layout_exit);
        assertEquals(View.VISIBLE, exit.getVisibility());

        exit.performClick();
        // Cancel keeps the activity running.
        pick(popupGrid(), DatabaseHelper.getText("general_cancel"));
        assertFalse(root.isFinishing());

        exit.performClick();
        pick(popupGrid(), DatabaseHelper.getText("menu_logout"));
        // Logout finishes the root activity.
        assertTrue(root.isFinishing());
    }

    @Test
    @Config(qualifiers = "xlarge-port")
    public void helpFromTheSettingsTabOpensInThePane() throws Exception {
        String url = login();
        TabHost tabs = (TabHost) root.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(2);
        tabs.getCurrentView().findViewById(R.id.settings_content_lay_help).performClick();

        assertEquals(View.VISIBLE, root.findViewById(R.id.root_activity_info_mainLayout).getVisibility());
        // Help opens in the pane and hides the tabs, unlike the phone, where it opens inside the
        // settings tab.
        assertEquals(View.GONE, tabs.getVisibility());
        assertEquals(DatabaseHelper.getText("settings_sspeuropehelp"), paneTitle());
        assertEquals(url.replace("/mobile", "/help/hilfeseite_" + SspApp.i().getLanguageNr() + ".html"),
                shadowOf(paneWeb()).getLastLoadedUrl());
    }
}
