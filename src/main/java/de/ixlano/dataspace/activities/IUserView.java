/*
 * User screen that shows user details, returns to the list, and follows customer changes.
 */
package de.ixlano.dataspace.activities;

import de.ixlano.dataspace.wswrapper.beans.User;

public interface IUserView extends ITopView {

	void showDetailsForUser(User user);

	void backToUsersListAndRefresh();

	void onCustomerChanged();
}
