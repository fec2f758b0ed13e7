/*
 * Shows the users of the session's current customer in a list with an admins section and a users
 * section, plus an add-user button. init finds the list and the button and must run first, because
 * buildContent and updateAddButton write to both views. buildContent rebuilds the whole adapter
 * from session data, and languageChanged, refreshContent and reload all call it, while
 * onOfflineMode only recomputes the button state. Tapping a row passes the chosen User to the
 * IUserView listener.
 */
package de.ixlano.dataspace.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.util.UserComparator;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.wswrapper.beans.Customer;
import de.ixlano.dataspace.wswrapper.beans.Group;
import de.ixlano.dataspace.wswrapper.beans.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class UsersListView extends LinearLayout implements IChildContent {

	protected ListView listView;
	private Button btnAddUser;
	/**
	 * Receives row taps, and supplies the activity whose offline state updateAddButton checks.
	 */
	private IUserView listenerUsersView;
	private UsersListAdapter adapter;

	public UsersListView(Context context) {
		super(context);
	}

	public UsersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(IUserView listener, OnClickListener btnAddUserListener) {
		Util.logD(UsersListView.class, "init()");

		listenerUsersView = listener;

		listView = (ListView) findViewById(R.id.users_list_listView);
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
		btnAddUser = (Button) findViewById(R.id.users_list_btnAddUser);
		btnAddUser.setOnClickListener(btnAddUserListener);
		// Runs only after both views are found, since it sets the button text and the list
		// adapter.
		buildContent();
	}

	private void buildContent() {
		Util.logD(UsersListView.class, "------------------buildContent()-------------------");
		boolean customerIsBASIC = false;
		User user = SspApp.i().getSessionUser();

		//customer
		int customerNr = user.getLastCustomerNr();
		Customer customer = DatabaseHelper.getCustomerWithNr(customerNr);

		try {
			// A missing customer record leaves customer null, and the swallowed
			// NullPointerException means the customer then counts as not BASIC.
			customerIsBASIC = "BASIC".equalsIgnoreCase(customer.getType());
		} catch (NullPointerException e) {
		}
		
		//update Add User button
		btnAddUser.setText(DatabaseHelper.getText("newuser_adduser"));
		// Passing the already known user and flag spares updateAddButton from repeating the
		// customer lookup.
		updateAddButton(user, customerIsBASIC);
		
		
		//data section list
		adapter = new UsersListAdapter(getContext(), R.layout.section_list_header);

		//Data sources
		ArrayList<User> usersList = new ArrayList<User>();
		ArrayList<User> adminsList = new ArrayList<User>();

		//a BASIC customer lists only the session user, as admin
		if (customerIsBASIC) {
			adminsList.add(user);
		} else {
			// When the session user has no users list, both lists stay empty and each receives the
			// placeholder entry below.
			if (user.getUsers() != null) {
				ArrayList<User>[] usersByType = SspApp.i().getSessionUser().getUsersListsByType();
				// Index 0 of the returned array is used as the admins and index 1 as the plain
				// users; the null checks below cover either slot being null.
				adminsList = usersByType[0];
				usersList = usersByType[1];
			}
		}
		
		//if no admin or no user exists, add "No users"
		User noUsersEntry = new User();
		// Only the first name of the placeholder is set, to localized text, and the same object
		// goes into both sections when both are empty.
		noUsersEntry.setFirstName(DatabaseHelper.getText("users_no_users"));
		
		if (usersList != null) {
			if (usersList.isEmpty()) {
				usersList.add(noUsersEntry);
			} else{
				// Non-empty lists are sorted with UserComparator; a list holding only the
				// placeholder is left as is.
				Collections.sort(usersList, new UserComparator());
			}
		} else {
			usersList = new ArrayList<User>(1);
			usersList.add(noUsersEntry);
		}
		
		if (adminsList != null) {
			if (adminsList.isEmpty()) {
				adminsList.add(noUsersEntry);
			} else {
				Collections.sort(adminsList, new UserComparator());
			}
		} else {
			adminsList = new ArrayList<User>(1);
			adminsList.add(noUsersEntry);
		}

		//Admin section
		UsersListAdapter.UserListContentAdapter adapterAdmins = new UsersListAdapter.UserListContentAdapter(getContext(), R.layout.section_list_item, 0, adminsList);
		adapter.addSection(DatabaseHelper.getText("users_admins"), adapterAdmins);

		//User section
		UsersListAdapter.UserListContentAdapter adapterUsers = new UsersListAdapter.UserListContentAdapter(getContext(), R.layout.section_list_item, 0, usersList);
		adapter.addSection(DatabaseHelper.getText("users_users"), adapterUsers);

		//set adapter to list
		listView.setAdapter(adapter);
	}

	/**
	 * The parameters are nullable so onOfflineMode can pass null for both, and the method then
	 * reads the session user and its customer itself.
	 */
	private void updateAddButton(User user, Boolean customerIsBasic) {
		if (user == null) {
			user = SspApp.i().getSessionUser();
		}

		if (customerIsBasic == null) {
			//customer
			int customerNr = SspApp.i().getSessionUser().getLastCustomerNr();
			Customer customer = DatabaseHelper.getCustomerWithNr(customerNr);

			customerIsBasic = false;
			try {
				customerIsBasic = "BASIC".equalsIgnoreCase(customer.getType());
			} catch (NullPointerException e) {
			}
		}

		//get user group list
		final HashMap<Integer, Group> groups = SspApp.i().getSessionUser().getGroups();

		// The right check sets visibility first; the group rule below only runs on a visible
		// button, so it can hide it but never show a button hidden here.
		if (user.hasRightToCreateUsers(customerIsBasic)) {
			btnAddUser.setVisibility(VISIBLE);
			btnAddUser.setEnabled(true);
		} else {
			btnAddUser.setVisibility(GONE);
		}

		//based on groups: show the button only if some group is not encrypted
		if (groups != null && groups.size() > 0 && btnAddUser.getVisibility() != View.GONE) {
			btnAddUser.setVisibility(View.GONE);
			// Example: groups with encrypted flags 1 and 0 leave the button visible, while groups
			// that all have flag 1 leave it hidden.
			for (Integer key : groups.keySet()) {
				Group group = groups.get(key);
				if (group.getEncrypted() == 0) {
					btnAddUser.setVisibility(View.VISIBLE);
					break;
				}
			}
		}

		// Enabling is separate from visibility, so with no groups or while offline the button can
		// still show but cannot be pressed.
		if (groups == null || groups.size() == 0 || listenerUsersView.getActivity().isOfflineMode()) {
			btnAddUser.setEnabled(false);
		}
	}

	@Override
	public void languageChanged() {
		buildContent();
	}

	@Override
	public void refreshContent() {
		buildContent();
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> pParent, View pView, int pPosition, long pRow) {
			int userNr = ((User) adapter.getItem(pPosition)).getUserNr();
			Util.logD(UsersListView.class, "onItemClick " + pPosition + " " + pRow + " user nr " + userNr);
			
			// The listener is removed and put back 500 ms later, so a second tap in that window
			// cannot open a second details screen.
			listView.setOnItemClickListener(null);
			listenerUsersView.showDetailsForUser((User) adapter.getItem(pPosition));
			listView.postDelayed(new Runnable() {

				@Override
				public void run() {
					listView.setOnItemClickListener(itemClickListener);
				}
			}, 500);

		}
	};
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// Returning false leaves long presses unconsumed, with no handling of their own here.
			return false;
		}
	};

	@Override
	public void onOfflineMode() {
		updateAddButton(null, null);
	}

	@Override
	public void reload() {
		Util.logD(UsersListView.class, "reload()");
		buildContent();
	}
}
