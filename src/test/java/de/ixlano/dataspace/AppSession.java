/*
 * Drives the app under Robolectric against a local stub server. startServer resets state that is
 * kept between tests and starts the server. The login helpers walk the screens a user would: the
 * server dialog, login, the help page and the rooms. stopServer drains whatever the test left
 * running. Two static collections, filled by lifecycle callbacks registered in startServer, record
 * the activities in front and every RootActivity created. settle, await and awaitPosted pump the
 * main looper themselves, so posted work and task results run while the test waits. Each test
 * calls startServer first and stopServer last.
 */
package de.ixlano.dataspace;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.FileObserver;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;
import android.widget.TabHost;
import android.widget.ListView;
import android.widget.GridView;
import android.view.View;
import android.content.Context;
import android.app.ProgressDialog;
import android.app.AlertDialog;
import android.widget.EditText;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.WatchService;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.time.Duration;
import java.util.function.Supplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowFileObserver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;

import de.ixlano.dataspace.activities.FaqActivity;
import de.ixlano.dataspace.activities.LoginActivity;
import de.ixlano.dataspace.activities.RootActivity;
import de.ixlano.dataspace.gridquickaction.QuickActionGridItem;
import de.ixlano.dataspace.util.ConnectionChecker;
import de.ixlano.dataspace.util.SdCard;
import de.ixlano.dataspace.wswrapper.WebService;
import stubserver.Server;

/** Test support: the stand-in server of stubs/server, and the app started and logged in as a user would. */
public class AppSession {
    public static final String USER = "user@example.com", USER_PASS = "user-pass-1";
    public static final String ADMIN = "admin@example.com", ADMIN_PASS = "admin-pass-1";

    /** The app's screens in front, for stopServer. */
    private static final Set<Activity> resumed = new HashSet<>();
    /** The rooms screens a test opened, whose offline connection checkers stopServer stops. */
    private static final List<RootActivity> roots = new ArrayList<>();

    /** Starts the server on a free port with its data in dir and returns the service URL. */
    public static String startServer(File dir) throws Exception {
        // The card is reported as mounted before SdCard.init runs, so the app sees external
        // storage as present.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both collections are static and outlive a test; clearing them keeps stopServer from
        // pausing or stopping an earlier test's screens.
        resumed.clear();
        roots.clear();
        // Registered on the current test's application, so each test's callbacks only see that
        // test's activities.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity activity) { resumed.add(activity); }
            public void onActivityPaused(Activity activity) { resumed.remove(activity); }
            // RootActivities are only added, never removed on destroy, so stopCheckers reaches
            // every one the test created.
            public void onActivityCreated(Activity activity, Bundle state) { if (activity instanceof RootActivity) roots.add((RootActivity) activity); }
            public void onActivityStarted(Activity activity) {}
            public void onActivityStopped(Activity activity) {}
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
            public void onActivityDestroyed(Activity activity) {}
        });
        SdCard.init(); // each test has its own card; SdCard's static folders still name an earlier test's
        // Closes the previous tests' observers before this test creates new ones.
        ClosingFileObserver.closeAll();
        // The port from Server.start goes into the URL that chooseServer later saves in the app.
        return "http://127.0.0.1:" + Server.start(0, dir) + "/mobile";
    }

    /**
     * Ends a test: pauses the screens still in front, as leaving the app does, lets the app's background tasks and delayed posts finish and
     * deliver their results, so that none of them runs on into the next test, then stops the server.
     * A screen left in offline mode keeps its checker polling on a thread of its own; it is stopped
     * here, and its check in flight is awaited, or its answer would reach the next test's looper.
     */
    public static void stopServer() {
        // Loops over a copy, because callActivityOnPause fires onActivityPaused, which removes the
        // screen from resumed during the loop.
        for (Activity shown : new ArrayList<>(resumed)) new Instrumentation().callActivityOnPause(shown);
        // Stopped first, so their threads stop posting answers while the looper is drained.
        stopCheckers();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Each round settles the background tasks, stops if nothing is scheduled for later, and
        // otherwise moves the clock 5 s so that delayed posts run and their tasks are settled in
        // the next round. A post delayed by 12 s needs three rounds; after ten rounds, 50 s of
        // looper time, it stops trying.
        for (int i = 0; i < 10; i++) {
            settle();
            if (main.getNextScheduledTaskTime().isZero()) break;
            main.idleFor(Duration.ofSeconds(5)); // what the app posted for later runs now, not in the next test
        }
        // The delayed posts may have started a new checker.
        stopCheckers(); // one that the last posts started
        settle();
        // The server goes last, so tasks still draining get answers rather than connection errors.
        Server.stop();
    }

    /** Stops the test's connection checkers and waits for a check still running on its thread. */
    private static void stopCheckers() {
        try {
            // Reads the private fields connectionCheck and isRunning by reflection; renaming
            // either field makes this throw and the test fails with an AssertionError.
            Field checker = RootActivity.class.getDeclaredField("connectionCheck"), running = ConnectionChecker.class.getDeclaredField("isRunning");
            checker.setAccessible(true);
            running.setAccessible(true);
            // Set when any checker was polling. The wait below then lasts at least 4 rounds of 50
            // ms; it always ends after 200 rounds, which is 10 s, or as soon as no thread shows a
            // ConnectionChecker frame.
            boolean polled = false;
            for (RootActivity root : roots) {
                ConnectionChecker check = (ConnectionChecker) checker.get(root);
                if (check == null) continue;
                polled |= running.getBoolean(check);
                check.stop();
            }
            // a thread just started may not show the checker's frames yet: a polling checker gets 200 ms for that
            for (int i = 0; i < 200 && ((polled && i < 4) || checking()); i++) Thread.sleep(50);
        } catch (Exception e) {
            // A reflection failure, or an interrupt during the sleep, fails the test here.
            throw new AssertionError(e);
        }
    }

    /** Whether a connection check runs on some thread. */
    private static boolean checking() {
        // Matches by class name prefix, which also covers ConnectionChecker's nested and anonymous
        // classes, such as ConnectionChecker$1.
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
            for (StackTraceElement frame : stack) if (frame.getClassName().startsWith(ConnectionChecker.class.getName())) return true;
        return false;
    }

    /** Runs the main looper until the app's background tasks have finished and delivered their results. */
    public static void settle() {
        // The pool's active count and queue show work that is still running or waiting.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        try {
            // the pool is checked before the looper, since a task posts its result before it ends; a result
            // that starts the next task (a chain like the refresh's) goes round again, not on into the next test
            for (int i = 0; i < 200; i++) {
                // Idles the looper first, so results already posted are handled before the pool is
                // checked again.
                shadowOf(Looper.getMainLooper()).idle();
                // Stops only when the pool and the looper are both quiet in the same round. After
                // 200 rounds of 50 ms, 10 s, it returns without failing.
                if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) break;
                Thread.sleep(50);
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag; settle then returns early.
            Thread.currentThread().interrupt();
        }
    }

    /** Robolectric's FileObserver shadow opens an inotify instance per observer and never closes it: after some dozen
     * RootActivities the user's limit (128 on Linux) is spent and new observers stay deaf. Named in robolectric.properties;
     * startServer closes the observers of the tests before. */
    @Implements(FileObserver.class)
    public static class ClosingFileObserver extends ShadowFileObserver {
        /**
         * Every shadow created since the last closeAll, across tests.
         */
        private static final List<ClosingFileObserver> made = new ArrayList<>();

        /**
         * Robolectric creates one shadow for each FileObserver and needs this public no-argument
         * constructor to do so.
         */
        public ClosingFileObserver() {
            made.add(this);
        }

        static void closeAll() throws Exception {
            // The watch threads are found by name and interrupted before their WatchServices are
            // closed; join waits up to 5 s for each thread.
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (t.getName().equals("ShadowFileObserver")) {
                    t.interrupt(); // its watch loop ends quietly on an interrupt
                    t.join(5000);
                }
            // Reads Robolectric's private watchService field by reflection; if the field is
            // missing this throws, and startServer passes the exception on.
            Field service = ShadowFileObserver.class.getDeclaredField("watchService");
            service.setAccessible(true);
            for (ClosingFileObserver o : made) ((WatchService) service.get(o)).close();
            made.clear();
        }
    }

    /** Runs the main looper until the background tasks have delivered a non-null result. */
    public static <T> T await(Supplier<T> result) throws InterruptedException {
        // Polls up to 400 times, 50 ms apart, so about 20 s plus idle time; null means not ready
        // yet.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = result.get();
            if (value != null) return value;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** Saves url through the server dialog that a first start opens, on the login screen. */
    public static LoginActivity chooseServer(String url) throws InterruptedException {
        // setup runs create, start and resume; on a first start the login screen then opens the
        // server dialog.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // found by its view: a late result of the test before may have shown a dialog of its own meanwhile
        Dialog dialog = await(() -> {
            for (Dialog shown : ShadowDialog.getShownDialogs())
                if (shown.isShowing() && shown.findViewById(R.id.properties_lin_lay_custom_server) != null) return shown;
            return null;
        });
        // Same clicks as a user, in order: pick the custom server, type the link, then save.
        dialog.findViewById(R.id.properties_lin_lay_custom_server).performClick();
        ((EditText) dialog.findViewById(R.id.properties_edittext_custom_server_link)).setText(url);
        dialog.findViewById(R.id.properies_save_button).performClick();
        // Waits until the static WebService.WS_URL holds url, the sign that the save took effect.
        await(() -> url.equals(WebService.WS_URL) ? url : null);
        return login;
    }

    /** Types the credentials, presses login and returns the next activity the login screen starts. */
    public static Intent typeAndLogin(Activity login, String email, String password) throws InterruptedException {
        ((EditText) login.findViewById(R.id.loginActivity_edit_email)).setText(email);
        ((EditText) login.findViewById(R.id.loginActivity_edit_password)).setText(password);
        login.findViewById(R.id.loginActivity_btn_login).performClick();
        // Returns the Intent, not an activity. getNextStartedActivity removes it from the queue,
        // so a second call would see the next one.
        return await(() -> shadowOf(login).getNextStartedActivity());
    }

    /** From a first start: chooses the server, logs in, passes the help page of a first login, opens the rooms. */
    public static RootActivity login(String url, String email, String password) throws InterruptedException {
        // Order matters: the server is saved before the login screen sends the credentials.
        return openRooms(typeAndLogin(chooseServer(url), email, password));
    }

    /** A later start, the server already chosen: logs in from the login screen and opens the rooms. */
    public static RootActivity loginAgain(String email, String password) throws InterruptedException {
        // Relies on the URL that an earlier chooseServer saved in the app.
        return openRooms(typeAndLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), email, password));
    }

    /** Opens what the login started: passes the help page of a first login, then the rooms. */
    private static RootActivity openRooms(Intent next) {
        if (next.getComponent().getClassName().equals(FaqActivity.class.getName())) {
            Activity faq = Robolectric.buildActivity(FaqActivity.class, next).setup().get();
            // Leaving the help page with back is what starts the rooms screen; that intent
            // replaces next.
            faq.onBackPressed();
            next = shadowOf(faq).getNextStartedActivity();
        }
        RootActivity root = Robolectric.buildActivity(RootActivity.class, next).setup().get();
        // Lets the rooms screen's first posts run before the caller inspects it.
        shadowOf(Looper.getMainLooper()).idle();
        return root;
    }

    /** Waits for the message the app shows next: a showing AlertDialog that is no progress dialog. */
    public static AlertDialog awaitAlert() throws InterruptedException {
        // Uses awaitPosted because the alert may only appear after a delayed post.
        return awaitPosted(() -> {
            AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
            // ProgressDialog is an AlertDialog, so it is excluded explicitly. Only the latest
            // dialog is checked, so while a progress dialog is the latest, polling goes on.
            return a != null && a.isShowing() && !(a instanceof ProgressDialog) ? a : null;
        });
    }

    /** Like await, but each poll also lets 100 ms of the looper's clock pass, for results the app posts with a delay. */
    public static <T> T awaitPosted(Supplier<T> result) throws InterruptedException {
        return await(() -> {
            // Each poll moves the looper clock 100 ms, so a result posted 1.5 s later shows up by
            // about the 15th poll, and 400 polls cover 40 s of looper time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return result.get();
        });
    }

    /** Robolectric's TabHost keeps the tab content to itself: puts the current tab's view where the real one does. */
    public static View showCurrentTab(Activity root) {
        TabHost tabs = (TabHost) root.findViewById(android.R.id.tabhost);
        View tab = tabs.getCurrentView();
        // Moves the view only when it is elsewhere, so repeated calls keep a single child;
        // removeAllViews drops the previous tab's view.
        if (tab.getParent() != tabs.getTabContentView()) {
            tabs.getTabContentView().removeAllViews();
            tabs.getTabContentView().addView(tab);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return tab;
    }

    /** Taps (or long-presses) the row named name in a list of the data-room tab, as a user does. */
    public static void tapRow(ListView list, String name, boolean longPress) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A fresh row is built for each position only to read its name; the click itself goes
            // to the on-screen child.
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.data_room_list_item_name)).getText().toString())) {
                // Children are counted from the first visible row: with row 3 first and i = 5, the
                // child is 2.
                View child = list.getChildAt(i - list.getFirstVisiblePosition());
                // A long press calls the listener directly, passing the position as the id.
                if (longPress) list.getOnItemLongClickListener().onItemLongClick(list, child, i, i);
                else list.performItemClick(child, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** Picks the item titled title in the QuickActionGrid popup that is showing, as a user's tap does. */
    public static void pickQuickAction(Activity activity, String title) {
        // Every window added through the activity's WindowManager, popups included; walking from
        // the end checks the newest first.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            GridView grid = (GridView) windows.get(i).findViewById(R.id.gdi_grid);
            for (int p = 0; grid != null && p < grid.getCount(); p++) {
                // String.valueOf turns mTitle into text whatever its type, so a CharSequence title
                // compares as text.
                if (title.equals(String.valueOf(((QuickActionGridItem) grid.getItemAtPosition(p)).mTitle))) {
                    // getChildAt(p) takes the grid's child index to equal the item position.
                    grid.performItemClick(grid.getChildAt(p), p, grid.getItemIdAtPosition(p));
                    shadowOf(Looper.getMainLooper()).idle();
                    return;
                }
            }
        }
        throw new AssertionError("no popup item " + title);
    }
}
