/*
 * Hooks a host calls to reload, refresh, or update embedded content.
 */
package de.ixlano.dataspace.activities;

public interface IChildContent {
	void reload();
	void refreshContent();
	void languageChanged();
	void onOfflineMode();
}
