/*
 * Settings view told when the file tree or local storage size changes.
 */
package de.ixlano.dataspace.activities;

public interface ISettingsView extends ITopView {
	void fileTreeChanged();

	void localStorageSizeChanged();
}
