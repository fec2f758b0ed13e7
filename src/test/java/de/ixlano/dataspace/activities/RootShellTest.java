/*
 * Covers the RootActivity shell around the tabs, with a logged-in session per test. The tests
 * cover three ways to log out, the offline indicator and what happens when the network returns,
 * and the rights check on the users tab. They also cover refreshing from the menu and the grid,
 * the crypto check's stored answer, and Back through nested folders. The static helpers read and
 * click the list on the current ViewAnimator page of the data-room tab and pick items from the
 * title-bar popup grid. again() rebuilds a RootActivity from an earlier Intent once the previous
 * one has finished. Timing rests on idling the main looper and on AppSession's polling waits.
 */
package de.ixlano.dataspace.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import de.ixlano.dataspace.AppSession;
import de.ixlano.dataspace.R;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.asyncTasks.CheckCryptoEnableAsyncTask;
import de.ixlano.dataspace.cryptoManagement.KeyPairManagement;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.wswrapper.WebService;

/** J08-J12: the shell around the tabs: logout, offline mode, tabs, refresh and Back. */
@RunWith(RobolectricTestRunner.class)
public class RootShellTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @After
    public void stopServer() {
        AppSession.stopServer();
    }

    /** The names in the list the data room tab shows now. */
    static List<String> rows(RootActivity root) {
        // Reads the list on whichever page of viewAnimator1 is current, so the result follows
        // folder navigation.
        ViewAnimator pages = (ViewAnimator) root.getDataRoomView().getViewDataRoom().findViewById(R.id.viewAnimator1);
        ListView list = (ListView) pages.getCurrentView().findViewById(R.id.data_room_listView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row from the adapter, so rows that are off screen count too.
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.data_room_list_item_name))
                    .getText().toString());
        }
        return names;
    }

    static void open(RootActivity root, String name) {
        ViewAnimator pages = (ViewAnimator) root.getDataRoomView().getViewDataRoom().findViewById(R.id.viewAnimator1);
        ListView list = (ListView) pages.getCurrentView().findViewById(R.id.data_room_listView);
        // Clicks by position, found through rows(), so the name has to be listed on the current
        // page.
        list.performItemClick(null, rows(root).indexOf(name), 0);
        // Advances the main looper by 500 ms so that delayed and posted work, such as the page
        // change, has run before the next read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Opens the title-bar grid of the data room tab and picks the item with the given text. */
    static void pickFromGrid(RootActivity root, String text) {
        // The more button opens a popup window, which Robolectric records as the app's latest
        // popup.
        root.getDataRoomView().getTitleBar().findViewById(R.id.title_bar_layout_menu_more).performClick();
        GridView grid = (GridView) shadowOf(SspApp.i()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.gdi_grid);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View item = grid.getAdapter().getView(i, null, grid);
            // Grid items are TextViews, matched by the text they show.
            if (text.equals(((TextView) item).getText().toString())) {
                grid.performItemClick(item, i, grid.getAdapter().getItemId(i));
                return;
            }
        }
        // Fails the test when no item carries the text.
        throw new AssertionError(text + " not in the grid");
    }

    static RootActivity again(RootActivity root) {
        // Reuses the first RootActivity's Intent, since each logout finishes the activity it ran
        // in.
        return org.robolectric.Robolectric.buildActivity(RootActivity.class, root.getIntent()).setup().get();
    }

    @Test
    public void logoutFromMenuGridAndDoubleBack() throws Exception {
        RootActivity root = AppSession.login(AppSession.startServer(data.getRoot()), AppSession.USER, AppSession.USER_PASS);
        shadowOf(root).clickMenuItem(R.id.menu_logout);
        RootActivity menu = root;
        // Logging out from the options menu finishes the activity.
        AppSession.awaitPosted(() -> menu.isFinishing() ? true : null);

        RootActivity grid = again(root);
        pickFromGrid(grid, DatabaseHelper.getText("menu_logout"));
        AppSession.awaitPosted(() -> grid.isFinishing() ? true : null);

        RootActivity back = again(root);
        back.onBackPressed();
        // The first Back only asks for a second press.
        assertEquals(DatabaseHelper.getText("logout_press_once_more"), ShadowToast.getTextOfLatestToast());
        // the second press counts only from 300 ms up to 1.5 s after the first (wall-clock time)
        long first = System.currentTimeMillis();
        AppSession.await(() -> System.currentTimeMillis() - first > 400 ? true : null);
        // Runs the main-thread work due within 100 ms. The activity must still be open before the
        // second press.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(back.isFinishing());
        back.onBackPressed();
        // The second press falls inside the window and finishes the activity.
        AppSession.awaitPosted(() -> back.isFinishing() ? true : null);
    }

    @Test
    public void lostNetworkShowsOfflineModeAndItsReturnLogsOut() throws Exception {
        RootActivity root = AppSession.login(AppSession.startServer(data.getRoot()), AppSession.USER, AppSession.USER_PASS);
        View offline = root.getDataRoomView().getTitleBar().findViewById(R.id.title_bar_layout_offline);
        assertEquals(View.GONE, offline.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) SspApp.i().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so it can be restored later in the test.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // Offline mode follows the missing network at once, while the title-bar indicator appears
        // only after posted work has run.
        assertTrue(root.isOfflineMode());
        AppSession.awaitPosted(() -> offline.getVisibility() == View.VISIBLE ? true : null);
        offline.performClick();
        // Tapping the indicator explains the offline mode in a toast.
        assertEquals(DatabaseHelper.getText("no_internet_conn_offline_mode"), ShadowToast.getTextOfLatestToast());

        // the checker sees the network and the server again: back to the login
        shadowOf(cm).setActiveNetworkInfo(network);
        AppSession.awaitPosted(() -> root.isFinishing() ? true : null);
        assertEquals(DatabaseHelper.getText("custom_alert_view_service_ok"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void usersTabNeedsTheRightToManageUsers() throws Exception {
        String url = AppSession.startServer(data.getRoot());
        RootActivity root = AppSession.login(url, AppSession.USER, AppSession.USER_PASS);
        TabHost tabs = (TabHost) root.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        // The seeded user lacks the right, so the switch is refused and tab 0 stays current.
        assertEquals(0, tabs.getCurrentTab());
        assertEquals(DatabaseHelper.getText("general_norighttoviewusers"),
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        tabs.setCurrentTab(2);
        // Tab 2 has no such check.
        assertEquals(2, tabs.getCurrentTab());
    }

    @Test
    public void refreshFromMenuAndGridShowsTheServersChanges() throws Throwable {
        RootActivity root = AppSession.login(AppSession.startServer(data.getRoot()), AppSession.USER, AppSession.USER_PASS);
        open(root, "Projects");
        // The session token lets the test create folders through WebService directly, without the
        // app knowing.
        String token = SspApp.i().getSessionUser().getToken();

        // createFolder is expected to return 0. The list shows Plans only after the refresh.
        assertEquals(0, WebService.createFolder(token, 10, "Plans"));
        shadowOf(root).clickMenuItem(R.id.menu_refresh);
        AppSession.awaitPosted(() -> rows(root).contains("Plans") ? true : null);

        assertEquals(0, WebService.createFolder(token, 10, "Reports"));
        // The grid's refresh item does the same as the menu's.
        pickFromGrid(root, DatabaseHelper.getText("menu_refresh"));
        AppSession.awaitPosted(() -> rows(root).contains("Reports") ? true : null);
        // Refreshing keeps the activity open.
        assertFalse(root.isFinishing());
    }

    @Test
    public void cryptoCheckWithoutANextTaskStoresTheAnswer() throws Exception {
        AppSession.login(AppSession.startServer(data.getRoot()), AppSession.USER, AppSession.USER_PASS);
        // Clears the flag first, so the assertion below can only pass through the task.
        KeyPairManagement.setCryptoEnabled(false);
        // The task is run directly, and get() returns its result of 0 on this thread.
        assertEquals(0, (int) new CheckCryptoEnableAsyncTask().execute().get());
        shadowOf(Looper.getMainLooper()).idle(); // its onPostExecute
        assertTrue(KeyPairManagement.getCryptoEnabled());
    }

    @Test
    public void backGoesUpOneFolderAtATime() throws Exception {
        RootActivity root = AppSession.login(AppSession.startServer(data.getRoot()), AppSession.USER, AppSession.USER_PASS);
        ShadowToast.reset();
        open(root, "Projects");
        open(root, "Documents");
        // Inside Documents the list does not hold a Documents row of its own.
        assertTrue(rows(root).isEmpty() || !rows(root).contains("Documents"));
        root.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // One Back returns to Projects, whose list holds Documents.
        assertTrue(rows(root).contains("Documents"));
        root.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A second Back reaches the top level with the rooms.
        assertTrue(rows(root).contains("Vault"));
        // Backing out of folders shows no toast. The ShadowToast.reset above is what makes this
        // null check meaningful.
        assertNull(ShadowToast.getTextOfLatestToast());
        root.onBackPressed();
        // At the top level, Back turns into the first step of logging out.
        assertEquals(DatabaseHelper.getText("logout_press_once_more"), ShadowToast.getTextOfLatestToast());
    }
}
