/*
 * Read-only list of a selected user's data rooms and rights. `init` makes the list view
 * non-clickable and non-focusable, then builds a sectioned adapter once. `buildContent` adds one
 * section per group, titled with the group name, whose items are the rights strings that
 * `getRightsForGroup` derives from the group's right letters. The other `IChildContent` callbacks
 * do nothing beyond logging in `reload`, so the content changes only through `init`.
 */
package de.ixlano.dataspace.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.wswrapper.beans.Group;
import de.ixlano.dataspace.wswrapper.beans.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class UsersDetailsListView extends LinearLayout implements IChildContent {
    protected ListView listView;

    private UsersDetailsListAdapter adapter;
    private IUserView listenerUsersView;


    public UsersDetailsListView(final Context context) {
        super(context);
    }


    public UsersDetailsListView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Initializes UI elements.
     *
     * @param listener
     */
    public void init(IUserView listener, User selectedUser) {
        Util.logD(UsersDetailsListView.class, "init()");

        listenerUsersView = listener;
        listView = (ListView) findViewById(R.id.users_details_list_listView);
        listView.setClickable(false);
        listView.setFocusable(false);
        buildContent(selectedUser);
    }


    /**
     * Builds a new adapter for the listview according to the selected user.
     *
     * @param selectedUser - the user whose groups and rights are shown
     */
    private void buildContent(User selectedUser) {
        Util.logD(UsersDetailsListView.class, "buildContent()");
        // Sections are added only when the session user has a group map. The selected user's
        // groups are then sorted in `Group`'s natural order before sections are added.
        adapter = new UsersDetailsListAdapter(getContext(), R.layout.section_list_header);
        if (SspApp.i().getSessionUser().getGroups() != null) {
            HashMap<Integer, Group> groupMap=selectedUser.getGroups();
            if (groupMap != null) {
                ArrayList<Group> groupsList = new ArrayList<Group>(groupMap.values());
                Collections.sort(groupsList);

                for (int i = 0; i < groupsList.size(); i++) {
                    // Under version_20 every group gets a section. Under version_21, groups whose
                    // `assignment_pk` is 0 are skipped. Any other version string produces no
                    // sections.
                    Group group = groupsList.get(i);
                    //For 2.0 name should be displayed in all cases
                    //For 2.1 name should be displayed only for groups with assignment_pk is not 0
                    if ((SspApp.i().getCurrentVersion().equals("version_21") && group.getAssignment_pk() != 0)
                            || SspApp.i().getCurrentVersion().equals("version_20")) {
                        ArrayList<String> rights = getRightsForGroup(group, selectedUser);
                        UsersDetailsListAdapter.UserDetailsListContentAdapter adapterRights = new UsersDetailsListAdapter.UserDetailsListContentAdapter(getContext(),
                                R.layout.section_list_item_user_details, 0, rights);
                        adapter.addSection(group.getName(), adapterRights);
                    }
                }
            }
        }
        listView.setAdapter(adapter);

    }

    private ArrayList<String> getRightsForGroup(Group group, User selectedUser) {
        ArrayList<String> rightsArray = new ArrayList<String>();
        try {
            Util.logI(UsersDetailsListView.class, "rights =\"" + group.getRights() + "\" for group =" + group.getName());

            DatabaseHelper.openDatabase();
            // Under version_20, an account type 2 user gets a single all-rights entry for every
            // group, whatever the group's letters.
            if (SspApp.i().getCurrentVersion().equals("version_20") && (selectedUser.getAccountType() == 2)) {
                rightsArray.add(DatabaseHelper.getText("all_rights"));
            } else {

                // Any "a" yields only all rights. Otherwise read rights come first, followed by
                // one entry per u or d in order: "ud" gives read, upload and delete, and other
                // letters are ignored. Null or the literal text "null" gives an empty list, so the
                // section has no items.
                String r = group.getRights();
                if (r != null && (r == null || !r.equalsIgnoreCase("null"))) {
                    if (r.contains("a")) rightsArray.add(DatabaseHelper.getText("all_rights"));
                    else {//u or d or ud
                        char[] rights = r.toCharArray();
                        rightsArray.add(DatabaseHelper.getText("read_rights"));
                        for (int i = 0; i < rights.length; i++) {
                            char right = rights[i];
                            if (right == "u".charAt(0))
                                rightsArray.add(DatabaseHelper.getText("newuser_uploadcreatemovefilesandfolders"));
                            else if (right == "d".charAt(0))
                                rightsArray.add(DatabaseHelper.getText("newuser_deletefilesandfolders"));
                        }
                    }
                }


            }
            DatabaseHelper.closeDb();

        } catch (Throwable e) {
            // Failures are only logged, and the list built so far is returned.
            Util.logE(UsersDetailsListView.class, "" + e.getMessage());
        }
        return rightsArray;
    }

    @Override
    public void languageChanged() {
    }

    @Override
    public void refreshContent() {
    }

    @Override
    public void onOfflineMode() {

    }

    @Override
    public void reload() {
        Util.logD(UsersDetailsListView.class, "reload()");


    }


}
