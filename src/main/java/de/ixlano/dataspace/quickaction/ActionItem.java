/*
 * A plain holder whose title and listener stay null until set. QuickAction.addActionItem reads
 * them once, so changing them after the item was added does not change its row.
 */
package de.ixlano.dataspace.quickaction;

import android.view.View;

/**
 * One entry of a QuickAction: its title and what a click on it does.
 */
public class ActionItem {

	/** The title. */
	private String title;

	/** The click listener. */
	private View.OnClickListener listener;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public View.OnClickListener getOnClickListener() {
		return listener;
	}

	public void setOnClickListener(View.OnClickListener listener) {
		this.listener = listener;
	}
}
