/*
 * Logs an administrator in against a per-test server and opens the users tab, index 1, whose
 * current page inside viewAnimator1 holds the list, the details or the create form. Helpers gather
 * every TextView text of a view tree, so rows can be checked by text. The tests check the section
 * order of the list and the rights of one user's rooms. They check that a recycled "no users" row
 * shows the email again, and that the add form validates field by field and then lists the new
 * user.
 */
package de.ixlano.dataspace.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import de.ixlano.dataspace.AppSession;
import de.ixlano.dataspace.R;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.wswrapper.beans.User;

/** J41-J43: the users tab of an administrator. */
@RunWith(RobolectricTestRunner.class)
public class UsersTabTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @After
    public void stopServer() {
        AppSession.stopServer();
    }

    /**
     * A depth-first walk that adds TextView texts in child order, so a row's texts come out in
     * layout order.
     */
    static void texts(View view, List<String> out) {
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The page the users tab shows now. */
    static View page(TabHost tabs) {
        // The users tab's ViewAnimator shows one page at a time; its current child is whatever
        // page is on screen now.
        return ((ViewAnimator) tabs.getCurrentView().findViewById(R.id.viewAnimator1)).getCurrentView();
    }

    /** The texts of every row of the list with the given id on the current page. */
    static List<String> rows(TabHost tabs, int listId) {
        ListView list = (ListView) page(tabs).findViewById(listId);
        List<String> out = new ArrayList<>();
        // Returns an empty list while the page has no such list or no adapter yet, so polling
        // lambdas keep waiting instead of throwing.
        if (list == null || list.getAdapter() == null) return out;
        // Each row is built afresh with no convertView, so the texts come from the adapter's data,
        // not from recycled views.
        for (int i = 0; i < list.getAdapter().getCount(); i++) texts(list.getAdapter().getView(i, null, list), out);
        return out;
    }

    /** Logs the administrator in and opens the users tab; returns the tabs once the list is loaded. */
    TabHost usersTab() throws Exception {
        RootActivity root = AppSession.login(AppSession.startServer(data.getRoot()), AppSession.ADMIN, AppSession.ADMIN_PASS);
        TabHost tabs = (TabHost) root.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(1);
        // Fails here if selecting index 1 did not take, rather than later on a wrong page.
        assertEquals(1, tabs.getCurrentTab());
        AppSession.showCurrentTab(root);
        // Loading is asynchronous; the tab counts as ready once the plain user's address is among
        // the row texts.
        AppSession.await(() -> rows(tabs, R.id.users_list_listView).contains(AppSession.USER) ? true : null);
        return tabs;
    }

    static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert has been shown yet.
        return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
    }

    @Test
    public void listShowsAdminsAndUsersSections() throws Exception {
        List<String> rows = rows(usersTab(), R.id.users_list_listView);
        // Section headers appear as row texts too, so the order is checked by index; for rows
        // [admins header, an admin, users header, the user], admins is 0, users is 2 and the user
        // is 3.
        int admins = rows.indexOf(DatabaseHelper.getText("users_admins"));
        int users = rows.indexOf(DatabaseHelper.getText("users_users"));
        assertTrue(rows.toString(), admins >= 0 && users > admins);
        assertTrue(rows.indexOf(AppSession.USER) > users);
    }

    @Test
    public void aUsersRoomsShowTheirRights() throws Exception {
        TabHost tabs = usersTab();
        ListView list = (ListView) page(tabs).findViewById(R.id.users_list_listView);
        int row = 0;
        while (!rowTexts(list, row).contains(AppSession.USER)) row++;
        // Clicks with that row's view and id, as a tap would, which opens the details page.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getAdapter().getItemId(row));
        AppSession.await(() -> rows(tabs, R.id.users_details_list_listView).isEmpty() ? null : true);
        List<String> rooms = rows(tabs, R.id.users_details_list_listView);
        // Projects: ud; Projects Archive: u; Vault: ud (see the seed)
        int projects = rooms.indexOf("Projects"), archive = rooms.indexOf("Projects Archive");
        assertTrue(rooms.toString(), projects >= 0 && archive > projects && rooms.contains("Vault"));
        // The rows from Projects up to Projects Archive must include the delete-right text; the
        // slice from Projects Archive to Vault, or to the end if Vault comes before it, must not.
        assertTrue(rooms.subList(projects, archive).contains(DatabaseHelper.getText("newuser_deletefilesandfolders")));
        assertFalse(rooms.subList(archive, rooms.indexOf("Vault") > archive ? rooms.indexOf("Vault") : rooms.size())
                .contains(DatabaseHelper.getText("newuser_deletefilesandfolders")));
    }

    @Test
    public void aRowThatShowedNoUsersShowsTheEmailOfTheUserItIsReusedFor() throws Exception {
        ListView list = (ListView) page(usersTab()).findViewById(R.id.users_list_listView);
        User none = new User(); // the "no users" entry of an empty section
        none.setFirstName(DatabaseHelper.getText("users_no_users"));
        // A row built from a one-item adapter showing the no-users text, later passed as
        // convertView for a real user's row.
        View recycled = new UsersListAdapter.UserListContentAdapter(list.getContext(), R.layout.section_list_item, 0,
                Arrays.asList(none)).getView(0, null, list);
        int row = 0;
        while (!rowTexts(list, row).contains(AppSession.USER)) row++;
        // Reusing that row for the plain user must make the email view VISIBLE again, so a hidden
        // email field does not carry over from the no-users row.
        View reused = list.getAdapter().getView(row, recycled, list);
        assertEquals(View.VISIBLE, reused.findViewById(R.id.userlist_textview_email).getVisibility());
    }

    static List<String> rowTexts(ListView list, int row) {
        List<String> out = new ArrayList<>();
        // One row's texts, built with no convertView.
        texts(list.getAdapter().getView(row, null, list), out);
        return out;
    }

    @Test
    public void addUserChecksTheFormAndListsTheNewUser() throws Exception {
        TabHost tabs = usersTab();
        page(tabs).findViewById(R.id.users_list_btnAddUser).performClick();
        // The lambda returns the add button or null, so the wait ends once the create form is the
        // current page.
        AppSession.awaitPosted(() -> page(tabs).findViewById(R.id.users_create_btn_addUser));
        View form = page(tabs);
        // Each pair is an email input and the expected alert key, and the form reports the first
        // field at fault: "" gives no_email, "new.user" gives invalid_email, and a valid address
        // with no first name gives no_firstname.
        String[][] steps = {{"", "no_email"}, {"new.user", "invalid_email"}, {"new.user@example.com", "no_firstname"}};
        for (String[] step : steps) {
            ((EditText) form.findViewById(R.id.users_create_ed_email)).setText(step[0]);
            form.findViewById(R.id.users_create_btn_addUser).performClick();
            assertEquals(DatabaseHelper.getText(step[1]), alertMessage());
        }
        ((EditText) form.findViewById(R.id.users_create_ed_firstName)).setText("Nina");
        form.findViewById(R.id.users_create_btn_addUser).performClick();
        // With the first name set, the missing last name is the next field reported.
        assertEquals(DatabaseHelper.getText("no_lastname"), alertMessage());

        ((EditText) form.findViewById(R.id.users_create_ed_lastName)).setText("New");
        form.findViewById(R.id.users_create_btn_addUser).performClick();
        // With every field set, the add succeeds and the list page must come to show the new
        // address.
        AppSession.awaitPosted(() -> rows(tabs, R.id.users_list_listView).contains("new.user@example.com") ? true : null);
    }
}
