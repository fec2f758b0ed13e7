/*
 * Hosts the users tab: a title bar above an animated view stack whose child 0 is the users list,
 * with user details or the add-user form pushed on top of it. Forward steps add a child and slide
 * it in from the right. backToUsersList jumps back to child 0, slides the other way and removes
 * every child above the list. Language, customer and offline events go to whichever child is
 * current, and that child must implement IChildContent for the casts to hold.
 */
package de.ixlano.dataspace.activities;

import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewAnimator;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.wswrapper.beans.User;

public class UsersView implements IUserView, IChildContent {

	private LinearLayout viewUsers;
	private RootActivity activity;
	private SspViewAnimator viewAnimator;
	private TitleBar titleBar;
	private UsersListView usersListView;
	private UsersCreateView usersCreateView;

	public UsersView(RootActivity activity) {
		Util.logD(UsersView.class, "construct UsersView");

		this.activity = activity;

		viewUsers = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.users_view, null);

		//init controls
		viewAnimator = (SspViewAnimator) viewUsers.findViewById(R.id.viewAnimator1);
		titleBar = (TitleBar) viewUsers.findViewById(R.id.include1);
		titleBar.init(true);
		titleBar.setOnBtnTitleClickListener(activity.onBtnTitleClickListener);
		titleBar.setOnBtnMenuClickListener(onMenuListener);
		updateTitleBar(DatabaseHelper.getText("tabbar_users"));

		// Runs last, after the title bar is set up, so the list becomes the shown child of the
		// animator.
		addUsers();
	}

	public LinearLayout getViewUsers() {
		return viewUsers;
	}

	public void addUsers() {
		usersListView = (UsersListView) LayoutInflater.from(SspApp.i().getApplicationContext()).inflate(R.layout.users_list, null);
		// This object is passed as the IUserView, so taps on list rows come back to
		// showDetailsForUser.
		usersListView.init(this, onAddUserListener);

		viewAnimator.addViewChild(usersListView);
		setNextAnimation();
		viewAnimator.showNext();
	}

	private View.OnClickListener onMenuListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Util.logD(DataRoomView.class, "onMenuListener");
			activity.showMenuPopup(v);
		};
	};

	@Override
	public void showDetailsForUser(User user) {
		// Only entries whose isUser is true open a details screen, and nothing happens at all
		// while the activity is offline.
		if (user.isUser() && !activity.isOfflineMode()) {
			UsersDetailsListView view = (UsersDetailsListView) LayoutInflater.from(SspApp.i().getApplicationContext()).inflate(R.layout.users_details_list, null);
			view.init(this, user);

			updateTitleBar(DatabaseHelper.getText("group_view_title"));

			viewAnimator.addViewChild(view);
			setNextAnimation();
			viewAnimator.showNext();
		}
	}

	private View.OnClickListener onAddUserListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Showing the form is deferred by 10 ms, so it is built after the click handling
			// returns rather than inside it.
			viewUsers.postDelayed(new Runnable() {

				@Override
				public void run() {
					showAddUserView();
				}
			}, 10);
		}
	};

	private void showAddUserView() {
		usersCreateView = (UsersCreateView) LayoutInflater.from(activity).inflate(R.layout.users_create, null);
		usersCreateView.init(this);

		updateTitleBar(DatabaseHelper.getText("newuser_adduser"));

		viewAnimator.addViewChild(usersCreateView);
		setNextAnimation();
		viewAnimator.showNext();
	}

	public void backToUsersList() {
		// When the list is already shown, nothing changes, not even the title.
		if (viewAnimator.getDisplayedChild() != 0) {
			setPreviewsAnimation();
			viewAnimator.setDisplayedChild(0);

			// Removes every child above the list; for example, with list, details and form present
			// (count 3) it removes 2 children starting at index 1.
			viewAnimator.removeViews(1, viewAnimator.getChildCount() - 1);

			updateTitleBar(DatabaseHelper.getText("tabbar_users"));
		}
	}

	private void updateTitleBar(String name) {
		titleBar.setTitleName(name);
	}

	/**
	 * Fresh animations are loaded on each forward step, and only the incoming one gets the logging
	 * listener.
	 */
	private void setNextAnimation() {
		Animation animationInRight = AnimationUtils.loadAnimation(SspApp.i().getApplicationContext(), R.xml.slide_in_right);
		Animation animationOutLeft = AnimationUtils.loadAnimation(SspApp.i().getApplicationContext(), R.xml.slide_out_left);

		animationInRight.setAnimationListener(animationListener);

		viewAnimator.setInAnimation(animationInRight);
		viewAnimator.setOutAnimation(animationOutLeft);
	}

	/**
	 * Mirror of setNextAnimation using the platform slide animations; here the outgoing animation
	 * carries the listener.
	 */
	private void setPreviewsAnimation() {
		Animation animationOutRight = AnimationUtils.loadAnimation(SspApp.i().getApplicationContext(), android.R.anim.slide_out_right);
		Animation animationInLeft = AnimationUtils.loadAnimation(SspApp.i().getApplicationContext(), android.R.anim.slide_in_left);

		animationOutRight.setAnimationListener(animationListener);

		viewAnimator.setInAnimation(animationInLeft);
		viewAnimator.setOutAnimation(animationOutRight);
	}

	private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {

		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			Util.logD(UsersView.class, "onAnimationEnd viewAnimator index " + viewAnimator.getDisplayedChild());
		}

	};

	public boolean isUsersListDisplayed() {
		return viewAnimator.getDisplayedChild() == 0;
	}

	public boolean isUsersCreatedViewDisplayed() {
		// True while the create form is still a child of the animator, which lasts until
		// backToUsersList removes it; it does not check which child is shown.
		return viewAnimator.indexOfChild(usersCreateView) != -1;
	}

	public ViewAnimator getViewAnimator() {
		return viewAnimator;
	}

	@Override
	public boolean onBackPressed() {
		boolean handle = false;

		// Back is consumed only when a screen above the list is showing; on the list itself false
		// is returned and the press stays unhandled here.
		if (viewAnimator.getDisplayedChild() != 0) {
			backToUsersList();
			handle = true;
		}

		return handle;
	}

	@Override
	public void onLanguageChanged() {
		// Returning to the list first makes the current view the UsersListView, so the
		// IChildContent cast below holds.
		if (!isUsersListDisplayed())
			backToUsersList();

		((IChildContent) viewAnimator.getCurrentView()).languageChanged();

		titleBar.setTitleName(DatabaseHelper.getText("tabbar_users"));
	}

	@Override
	public void onCustomerChanged() {
		if (!isUsersListDisplayed())
			backToUsersList();

		((IChildContent) viewAnimator.getCurrentView()).reload();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void languageChanged() {
	}

	@Override
	public void refreshContent() {
		// Only the create form is refreshed, and the field stays null until the add-user button
		// has been used.
		if (usersCreateView != null) {
			usersCreateView.refreshContent();
		}
	}

	@Override
	public void onOfflineMode() {
	}

	@Override
	public RootActivity getActivity() {
		return activity;
	}

	@Override
	public void backToUsersListAndRefresh() {
		// Deferred by 10 ms, then the stack is popped back to the list before the activity reloads
		// the users.
		viewUsers.postDelayed(new Runnable() {

			@Override
			public void run() {
				backToUsersList();
				activity.reloadUsers();
			}
		}, 10);
	}

	@Override
	public void updateTitleBarState(boolean isTablet, boolean isLandscape, boolean isMinSdk40) {
		// Every title bar control is disabled first; the menu button then comes back on tablets in
		// portrait or on phones when the SDK flag is set, and tablets in portrait also get the
		// title button enabled.
		titleBar.setBtnTitleEnabled(false, true);
		titleBar.disableAllButtonsAndTitle();

		if (activity.isOfflineMode()) {
			titleBar.setOfflineMode(true);
		}

		if (isTablet) {

			if (!isLandscape) {
				titleBar.setBtnMenuVisibility(View.VISIBLE);
				titleBar.setBtnTitleEnabled(true, true);
			}
		} else {
			if (isMinSdk40) {
				titleBar.setBtnMenuVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public TitleBar getTitleBar() {
		return titleBar;
	}

	@Override
	public void setOfflineMode() {
		// Recomputes the title bar for the offline state, then lets the current child react; the
		// users list, for example, re-evaluates its add button.
		updateTitleBarState(activity.isTablet(), activity.isLandscapeMode(), SspApp.isMinSdk40());
		
		((IChildContent) viewAnimator.getCurrentView()).onOfflineMode();
	}

	@Override
	public void reload() {
	}
}
