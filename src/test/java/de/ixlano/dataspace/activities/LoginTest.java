/*
 * Walks a first login end to end: choose the server, log in as the seeded user, pass the help page
 * with Back, then build the RootActivity it starts and read the room names from the data-room tab.
 * Each step builds the next activity from the Intent the previous one recorded, since Robolectric
 * records started activities without launching them.
 */
package de.ixlano.dataspace.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.ixlano.dataspace.AppSession;
import de.ixlano.dataspace.R;

/** J01: log in against the local stand-in server (stubs/server) with its seeded user. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @After
    public void stopServer() {
        AppSession.stopServer();
    }

    @Test
    public void loginOpensTheSeededRooms() throws Exception {
        String url = AppSession.startServer(data.getRoot());
        LoginActivity login = AppSession.chooseServer(url);

        // the first login shows the help page; its Back leads on to the data rooms
        Intent faqIntent = AppSession.typeAndLogin(login, AppSession.USER, AppSession.USER_PASS);
        assertEquals(FaqActivity.class.getName(), faqIntent.getComponent().getClassName());
        Activity faq = Robolectric.buildActivity(FaqActivity.class, faqIntent).setup().get();
        faq.onBackPressed();
        Intent rootIntent = shadowOf(faq).getNextStartedActivity();
        assertEquals(RootActivity.class.getName(), rootIntent.getComponent().getClassName());
        Activity root = Robolectric.buildActivity(RootActivity.class, rootIntent).setup().get();
        // Runs the posted main-thread work so the room list is filled before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        TabHost tabs = (TabHost) root.findViewById(android.R.id.tabhost);
        ListView rooms = (ListView) tabs.getCurrentView().findViewById(R.id.data_room_listView);
        ListAdapter adapter = rooms.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are built straight from the adapter, not taken from laid-out children, so every
            // entry counts whether or not it is on screen.
            names.add(((TextView) adapter.getView(i, null, rooms).findViewById(R.id.data_room_list_item_name))
                    .getText().toString());
        }
        // The seeded rooms, in the order the list shows them.
        assertEquals(Arrays.asList("Projects", "Vault"), names);
    }
}
