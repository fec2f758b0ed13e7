/*
 * Each addActionItem appends one row to the tracks container in call order, copying the item's
 * title and listener at that moment. show() then drops the popup from the anchor that was given at
 * construction.
 */
package de.ixlano.dataspace.quickaction;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.ixlano.dataspace.R;

/**
 * Popup list of action items, shown at its anchor view. Each item is an action_item row in the
 * popup's tracks.
 */
public class QuickAction extends PopupWindow {

	/** The anchor view. */
	private final View anchor;

	/** The inflater. */
	private final LayoutInflater inflater;

	/** The container of the rows. */
	private final ViewGroup tracks;

	public QuickAction(View anchor) {
		super(anchor.getContext());
		this.anchor = anchor;
		inflater = LayoutInflater.from(anchor.getContext());

		// The popup layout must contain a view with id tracks; otherwise tracks is null and the
		// first addActionItem fails.
		View root = inflater.inflate(R.layout.popup, null);
		tracks = (ViewGroup) root.findViewById(R.id.tracks);
		setContentView(root);

		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background lets a touch outside the popup or the back key dismiss it.
		setBackgroundDrawable(new ColorDrawable(0));
		// Being focusable lets the popup receive the back key.
		setFocusable(true);
		setOutsideTouchable(true);
	}

	/**
	 * Adds a row with the item's title. A click on the row calls the item's listener.
	 */
	public void addActionItem(ActionItem item) {
		// Inflated against tracks without attaching, so the row gets layout params of the
		// container's type and is added explicitly below.
		View row = inflater.inflate(R.layout.action_item, tracks, false);
		((TextView) row.findViewById(R.id.title)).setText(item.getTitle());
		row.setOnClickListener(item.getOnClickListener());
		tracks.addView(row);
	}

	/**
	 * Shows the popup below the anchor, or above it when there is no room below.
	 */
	public void show() {
		// Nothing in this class dismisses the popup when a row is clicked; the item's listener has
		// to call dismiss itself.
		showAsDropDown(anchor);
	}
}
