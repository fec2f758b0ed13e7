/*
 * show() is the only place where queued actions become content, and it rebuilds that content at
 * most once per batch of additions. The horizontal position, the arrow and the animation are
 * worked out here from the anchor's screen rectangle, using the y position and the above/below
 * choice that the subclass stored. Screen size and arrow offset are read once, at construction,
 * and shared through the protected getters, so a later rotation does not change them.
 */
package de.ixlano.dataspace.gridquickaction;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import de.ixlano.dataspace.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup anchored to a view, above or below it with an arrow pointing at it. Subclasses fill the
 * content from the added quick actions (populateQuickActions) and work out its size and y
 * position (onMeasureAndLayout, which ends with setWidgetSpecs).
 */
public abstract class QuickActionWidget extends PopupWindow {

	/**
	 * Called when a quick action is clicked.
	 */
	public static interface OnQuickActionClickListener {
		void onQuickActionClicked(QuickActionGrid widget, int position, int itemId);
	}

	private final Context mContext;

	/**
	 * The screen size is read once from the display metrics. Every later show clamps against these
	 * values, for example 720 pixels wide.
	 */
	private final int mScreenWidth;
	private final int mScreenHeight;
	private final int mArrowOffsetY;

	/**
	 * getQuickActions returns this list itself. Changing it directly does not set mIsDirty, so
	 * such a change only appears after the next addQuickAction.
	 */
	private final List<QuickActionGridItem> mQuickActions = new ArrayList<QuickActionGridItem>();

	/** True when quick actions were added since the content was last populated. */
	private boolean mIsDirty;

	/** Whether a click on an action dismisses the popup; always true here. */
	private final boolean mDismissOnClick = true;

	private OnQuickActionClickListener mOnQuickActionClickListener;

	/** Set by setWidgetSpecs. */
	private int mPopupY;
	/**
	 * Read by showArrow and pickAnimationStyle. It stays false until the first setWidgetSpecs
	 * call.
	 */
	private boolean mIsOnTop;

	public QuickActionWidget(Context context) {
		super(context);
		mContext = context;

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		mScreenWidth = metrics.widthPixels;
		mScreenHeight = metrics.heightPixels;
		// Not used in this class; subclasses read it through getArrowOffsetY when they place the
		// popup.
		mArrowOffsetY = context.getResources().getDimensionPixelSize(R.dimen.gd_arrow_offset);

		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background lets a touch outside the popup or the back key dismiss it.
		setBackgroundDrawable(new ColorDrawable(0));
		// Being focusable lets the popup receive key events, the back key included.
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
	}

	public void setContentView(int layoutResId) {
		// Inflated without a parent, so the layout_ attributes of the layout's root element are
		// dropped.
		setContentView(LayoutInflater.from(mContext).inflate(layoutResId, null));
	}

	protected Context getContext() {
		return mContext;
	}

	protected int getScreenWidth() {
		return mScreenWidth;
	}

	protected int getScreenHeight() {
		return mScreenHeight;
	}

	protected int getArrowOffsetY() {
		return mArrowOffsetY;
	}

	/**
	 * Stores the popup's y position on screen and whether it sits above the anchor.
	 */
	protected void setWidgetSpecs(int popupY, boolean isOnTop) {
		// show reads these values right after onMeasureAndLayout returns, so a subclass must call
		// this on every show. Otherwise the previous show's values are used, or 0 and false.
		mPopupY = popupY;
		mIsOnTop = isOnTop;
	}

	protected abstract void populateQuickActions(List<QuickActionGridItem> quickActions);

	protected abstract void onMeasureAndLayout(Rect anchorRect, View contentView);

	protected abstract int getContentWidth();

	public void addQuickAction(QuickActionGridItem item) {
		mQuickActions.add(item);
		// Only marks the list as changed; the content is rebuilt at the next show.
		mIsDirty = true;
	}

	public List<QuickActionGridItem> getQuickActions() {
		return mQuickActions;
	}

	public void setOnQuickActionClickListener(OnQuickActionClickListener listener) {
		mOnQuickActionClickListener = listener;
	}

	protected OnQuickActionClickListener getOnQuickActionClickListener() {
		return mOnQuickActionClickListener;
	}

	public boolean getDismissOnClick() {
		return mDismissOnClick;
	}

	/**
	 * Shows the popup at the anchor: above it when there is more room above, else below, centred
	 * on the anchor as far as the screen allows, with the arrow under the anchor's centre.
	 */
	public void show(View anchor) {
		// A content view must already be set, through setContentView, before show; the steps below
		// read and measure it.
		final View contentView = getContentView();

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Rect anchorRect = new Rect(location[0], location[1],
				location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

		// populateQuickActions runs only if actions were added since the last build, so repeated
		// shows reuse the same content.
		if (mIsDirty) {
			populateQuickActions(mQuickActions);
			mIsDirty = false;
		}

		onMeasureAndLayout(anchorRect, contentView);

		// getWidth stays at WRAP_CONTENT, a negative value, unless a fixed width was set; in that
		// case the width measured in onMeasureAndLayout is used instead.
		int width = getWidth() > 0 ? getWidth() : contentView.getMeasuredWidth();
		// The popup is centred on the anchor, then clamped to the screen. With a 720 pixel screen
		// and a 400 pixel popup, an anchor centred at 100 gives max(0, min(-100, 320)) = 0, and
		// one at 700 gives 320. A popup wider than the screen ends up at 0.
		int popupX = Math.max(0, Math.min(anchorRect.centerX() - width / 2, mScreenWidth - width));

		// The arrow's x is relative to the popup's left edge: an anchor centre of 700 with the
		// popup at 320 puts the arrow at 380.
		showArrow(contentView, anchorRect.centerX() - popupX);
		setAnimationStyle(pickAnimationStyle(anchorRect.centerX()));

		// NO_GRAVITY places the popup at popupX and the subclass's mPopupY as given.
		showAtLocation(anchor, Gravity.NO_GRAVITY, popupX, mPopupY);
	}

	/**
	 * Shows the arrow that points at the anchor (down when the popup is on top) at x inside the
	 * popup, and hides the other one.
	 */
	private void showArrow(View contentView, int x) {
		View shown = contentView.findViewById(mIsOnTop ? R.id.gdi_arrow_down : R.id.gdi_arrow_up);
		View hidden = contentView.findViewById(mIsOnTop ? R.id.gdi_arrow_up : R.id.gdi_arrow_down);

		if (shown != null) {
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) shown.getLayoutParams();
			// Shifts the arrow left by half its measured width so that its middle sits on x. With
			// x = 100 and a 30 pixel arrow the margin is 85; the margin never goes below 0. The
			// cast requires the arrow's parent to provide margin layout params.
			params.leftMargin = Math.max(0, x - shown.getMeasuredWidth() / 2);
			shown.setLayoutParams(params);
			shown.setVisibility(View.VISIBLE);
		}
		if (hidden != null) {
			// INVISIBLE rather than GONE keeps the unused arrow's space, so the content keeps the
			// same height whichever arrow is shown.
			hidden.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * The popup grows from the arrow: the left, centre or right style by where the arrow is on
	 * screen, PopUp above the anchor and PopDown below it.
	 */
	private int pickAnimationStyle(int arrowX) {
		// The screen is split in quarters. On a 720 pixel screen, an anchor centre up to 180 picks
		// the left style, one from 540 up picks the right style, and anything between picks the
		// centre style.
		if (arrowX <= mScreenWidth / 4) {
			return mIsOnTop ? R.style.GreenDroid_Animation_PopUp_Left : R.style.GreenDroid_Animation_PopDown_Left;
		}
		if (arrowX >= mScreenWidth * 3 / 4) {
			return mIsOnTop ? R.style.GreenDroid_Animation_PopUp_Right : R.style.GreenDroid_Animation_PopDown_Right;
		}
		return mIsOnTop ? R.style.GreenDroid_Animation_PopUp_Center : R.style.GreenDroid_Animation_PopDown_Center;
	}
}
