/*
 * Common contract for top screens: back handling, configuration, language and offline changes,
 * title bar state, and owning activity.
 */
package de.ixlano.dataspace.activities;

import android.content.res.Configuration;

public interface ITopView {
	boolean onBackPressed();

	void onConfigurationChanged(Configuration newConfig);

	void onLanguageChanged();

	void updateTitleBarState(boolean isVisible, boolean isPressedLeft, boolean isPressedRight);

	void setOfflineMode();

	TitleBar getTitleBar();

	RootActivity getActivity();
}
