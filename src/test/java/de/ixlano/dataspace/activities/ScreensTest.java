/*
 * Builds every screen of the app under Robolectric and checks that a key view from its layout can
 * be found, so a layout that fails to inflate fails the test. openAll opens the login, sign-up,
 * FAQ, file picker and file receiver screens, giving the file receiver a PDF share intent. It then
 * sets a session user, opens RootActivity and lays out each of its three tabs, requiring a
 * non-zero height. The two tests run openAll under the default and the xlarge-land configurations
 * and tell them apart by a view that only the tablet login layout has.
 */
package de.ixlano.dataspace.activities;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TabHost;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.filepicker.FilePickerActivity;
import de.ixlano.dataspace.wswrapper.beans.Node;
import de.ixlano.dataspace.wswrapper.beans.User;

/**
 * Every screen inflates its layouts, phone and tablet alike: a missing resource or a view of the
 * wrong class fails here.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * setup() drives create, start and resume before the lookup, so the key view must exist once
     * the screen is fully up; the class's simple name is the assertion message, so a failure names
     * the screen.
     */
    static Activity open(Class<? extends Activity> type, Intent intent, int keyView) {
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        assertNotNull(type.getSimpleName(), activity.findViewById(keyView));
        return activity;
    }

    /** Opens every activity, RootActivity as a logged-in user with its three tabs; returns the login. */
    static Activity openAll() throws Exception {
        // Marked mounted before any screen opens and before report.pdf is written into the
        // external storage directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity login = open(LoginActivity.class, null, R.id.loginActivity_btn_login);
        open(SignUpActivity.class, null, R.id.signup_btn_sign_up);
        open(FaqActivity.class, null, R.id.info_web_view_webView);
        open(FilePickerActivity.class, null, R.id.file_picker_listView1);

        // The file holds the four bytes "%PDF", so the share intent's stream points at an existing
        // file whose type matches application/pdf.
        File shared = new File(Environment.getExternalStorageDirectory(), "report.pdf");
        try (FileWriter w = new FileWriter(shared)) {
            w.write("%PDF");
        }
        Intent send = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared));
        open(FileReceiver.class, send, R.id.file_receiver_tvPath);

        // as LoginActivity does after a successful login
        SspApp.i().setSessionUser(sessionUser());
        // Built only after setSessionUser, so its whole lifecycle runs with that user present.
        Activity root = open(RootActivity.class, null, android.R.id.tabhost);
        // Robolectric's TabHost keeps the tabs to itself: show each tab's content where the real
        // one puts it, and lay it out. There must be three tabs.
        TabHost tabHost = (TabHost) root.findViewById(android.R.id.tabhost);
        ViewGroup content = tabHost.getTabContentView();
        // Each pass selects tab i, replaces the content frame's child with that tab's view and
        // idles the main looper so layout runs; a height of 0 means the tab never got laid out.
        for (int i = 0; i < 3; i++) {
            tabHost.setCurrentTab(i);
            content.removeAllViews();
            content.addView(tabHost.getCurrentView());
            shadowOf(Looper.getMainLooper()).idle();
            assertNotEquals(0, content.getChildAt(0).getHeight());
        }
        // The login screen is returned rather than the root, so each test can check which login
        // layout variant was inflated.
        return login;
    }

    /**
     * An admin with an empty group map and two top-level nodes, the group "Projects" and the plain
     * file "offer.pdf", both set with setEncrypted(0), so the data room has one entry of each kind
     * to draw.
     */
    static User sessionUser() {
        User user = new User();
        user.setUserNr(1);
        user.setUsername("anna@example.org");
        user.setAccountType(User.AccountType.ADMIN);
        user.setGroups(new HashMap<>());
        ArrayList<Node> files = new ArrayList<>();
        Node room = new Node();
        room.setIsGroup(true);
        room.setName("Projects");
        room.setEncrypted(0);
        files.add(room);
        Node file = new Node();
        file.setName("offer.pdf");
        file.setEncrypted(0);
        files.add(file);
        user.setFiles(files);
        return user;
    }

    @Test
    public void phoneScreensOpen() throws Exception {
        // Default qualifiers pick the phone resources, whose login layout lacks
        // login_activity_tv_xlarge.
        assertNull(openAll().findViewById(R.id.login_activity_tv_xlarge));
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tabletScreensOpen() throws Exception {
        // xlarge-land picks the tablet resources, whose login layout carries that view.
        assertNotNull(openAll().findViewById(R.id.login_activity_tv_xlarge));
    }
}
