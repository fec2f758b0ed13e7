/*
 * A custom LinearLayout title bar that finds its own child buttons, shows or hides them, and
 * places a title text with an optional back or next arrow. The host inflates the layout and must
 * call init() before using the setters, since every setter uses views that init() finds. Clicks on
 * the copy, cut, delete, select, add, paste and refresh buttons, and on share-link when set
 * through setOnBtnShareLinkClickListener(), go through wrappers. These wrappers drop the click
 * while offline mode is on and otherwise forward it to the host's listener. Each button visibility
 * setter recounts the visible buttons to decide whether the title is centered or left aligned.
 * Select mode swaps the regular buttons for the copy, cut and delete group.
 */
package de.ixlano.dataspace.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.util.Util;

/**
 * Must be the parent of views with the title_bar_* ids, since every lookup is a findViewById on
 * this view.
 */
public class TitleBar extends LinearLayout {
	private LinearLayout btnAdd;
	private LinearLayout btnPaste;
	private LinearLayout btnShareLink;
	private LinearLayout btnTitle;
	private LinearLayout btnRefresh;
	private LinearLayout btnOpenIn;
	private LinearLayout btnExit;
	private LinearLayout btnMenu;
	private LinearLayout btnSelect;
	private LinearLayout btnCopy;
	private LinearLayout btnCut;
	private LinearLayout btnDelete;
	/**
	 * Shown or hidden only by offline mode and its own setter, and never counted when positioning
	 * the title.
	 */
	private LinearLayout btnOffline;
	
	private ImageView imgViewSelect;
	
	/**
	 * Toggled by the select button or setSelectModeOn(); while true, the copy, cut and delete
	 * buttons are shown and the select icon is tinted yellow.
	 */
	private boolean selectModeOn = false;
	/**
	 * When true, every wrapped listener below ignores clicks, and disableAllButtons() leaves the
	 * offline button visible.
	 */
	private boolean offlineModeOn = false;
	private boolean isTablet = false;
	/**
	 * Set by init(); when true, the title stays centered however many buttons are visible.
	 */
	private boolean titleAlwaysCentered = false;
	//Title button state as last set by setBtnTitleEnabled()
	private boolean sesionBtnTitleEnabled = false;
	//Indicates which icon will be displayed next to the TitleBar. Back arrow or Next arrow
	private boolean sesionBtnTitleIsNext = false;
	
	/**
	 * Host callbacks used by the wrapper listeners below; each may be null, and then the wrapper
	 * still updates this bar's own state but forwards nothing.
	 */
	View.OnClickListener btnSelectListener;
	View.OnClickListener btnCopyListener;
	View.OnClickListener btnCutListener;
	View.OnClickListener btnDeleteListener;
	View.OnClickListener btnAddListener;
	View.OnClickListener btnPasteListener;
	View.OnClickListener btnRefreshListener;
	View.OnClickListener btnRefreshKeysListener;
	View.OnClickListener btnShareLinkListener;

	/**
	 * Toggles select mode, repaints the icon and swaps the visible buttons before the host hears
	 * of the click, so the host already sees the new isSelectModeOn() value.
	 */
	private OnClickListener onBtnSelectClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!isOfflineModeOn()) {
				Util.logE(TitleBar.class, "onBtnSelectClickListener ANNA");
				TitleBar.this.selectModeOn = !TitleBar.this.selectModeOn;
				updateBtnSelectState();
				handleOperationButtons();
				
				if(btnSelectListener != null)
					btnSelectListener.onClick(v);
			}
		}
	};
	/**
	 * Leaving select mode here only repaints the select icon; the copy, cut and delete buttons
	 * keep their visibility until setSelectModeOn() or another select click changes it.
	 */
	private OnClickListener onBtnCopyClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!isOfflineModeOn()) {
				TitleBar.this.selectModeOn = false;
				updateBtnSelectState();
				
				if(btnCopyListener != null)
					btnCopyListener.onClick(v);
			}
		}
	};
	private OnClickListener onBtnCutClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!isOfflineModeOn()) {
				TitleBar.this.selectModeOn = false;
				updateBtnSelectState();
				
				if(btnCutListener != null)
					btnCutListener.onClick(v);
			}
		}
	};
	private OnClickListener onBtnDeleteClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!isOfflineModeOn()) {
				TitleBar.this.selectModeOn = false;
				updateBtnSelectState();
				
				if(btnDeleteListener != null)
					btnDeleteListener.onClick(v);
			}
		}
	};
	private OnClickListener onBtnPasteClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Paste, add, share-link and refresh wrappers only add the offline check and leave
			// select mode alone.
			if(!isOfflineModeOn())
				if(btnPasteListener != null)
					btnPasteListener.onClick(v);
		}
	};
	private OnClickListener onBtnAddClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!isOfflineModeOn())
				if(btnAddListener != null)
					btnAddListener.onClick(v);
		}
	};
	private OnClickListener onBtnShareLinkClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!isOfflineModeOn())
				if(btnShareLinkListener != null)
					btnShareLinkListener.onClick(v);
		}
	};
	private View.OnClickListener onBtnRefreshClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!isOfflineModeOn())
				if(btnRefreshListener != null)
					btnRefreshListener.onClick(v);
		}
	};
	private View.OnClickListener onBtnRefreshKeysClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!isOfflineModeOn())
				if(btnRefreshKeysListener != null)
					btnRefreshKeysListener.onClick(v);
		}
	};

	/**
	 * Does not call init(), so the children must be added and init() called before any setter is
	 * used.
	 */
	public TitleBar(Context context) {
		super(context);
	}

	/**
	 * Used when the bar is inflated from XML; the child views exist only after inflation, which is
	 * why the lookups wait for init().
	 */
	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must run once after inflation. The flag is stored first because the recounts done inside
	 * disableAllButtonsAndTitle() read it.
	 */
	public void init(boolean titleAlwaysCentered) {
		
		this.titleAlwaysCentered = titleAlwaysCentered;
		
		btnAdd = (LinearLayout) findViewById(R.id.title_bar_layout_add);
		btnPaste= (LinearLayout) findViewById(R.id.title_bar_layout_paste);
		btnShareLink = (LinearLayout) findViewById(R.id.title_bar_layout_sharelink);
		btnTitle= (LinearLayout) findViewById(R.id.title_bar_layout_title);
		btnRefresh= (LinearLayout) findViewById(R.id.title_bar_layout_refresh);
		btnOpenIn= (LinearLayout) findViewById(R.id.title_bar_layout_openin);
		btnExit= (LinearLayout) findViewById(R.id.title_bar_layout_exit);
		btnMenu= (LinearLayout) findViewById(R.id.title_bar_layout_menu_more);
		btnSelect= (LinearLayout) findViewById(R.id.title_bar_layout_select);
		btnCopy= (LinearLayout) findViewById(R.id.title_bar_layout_copy);
		btnCut= (LinearLayout) findViewById(R.id.title_bar_layout_cut);
		btnDelete= (LinearLayout) findViewById(R.id.title_bar_layout_delete);
		btnOffline= (LinearLayout) findViewById(R.id.title_bar_layout_offline);
		
		imgViewSelect = (ImageView) findViewById(R.id.title_bar_img_select);
		
		// imgViewSelect must already be assigned here because initIcons() sets its drawable.
		initIcons();
		disableAllButtonsAndTitle();
		setTitleName("");
		
		// The select wrapper is attached here, so toggling works even if the host never calls
		// setOnBtnSelectClickListener().
		btnSelect.setOnClickListener(onBtnSelectClickListener);
	}

	/**
	 * Each image id must exist in the inflated layout, or its setImageDrawable call throws a
	 * NullPointerException.
	 */
	private void initIcons() {
		ImageView imgViewAdd = (ImageView)findViewById(R.id.title_bar_img_add);
		imgViewAdd.setImageDrawable(SspApp.buildDefaultDrawable(R.drawable.ic_add));
		
		ImageView imgViewCopy = (ImageView)findViewById(R.id.title_bar_img_copy);
		imgViewCopy.setImageDrawable(SspApp.buildDefaultDrawable(R.drawable.ic_copy));
		
		ImageView imgViewCut = (ImageView)findViewById(R.id.title_bar_img_cut);
		imgViewCut.setImageDrawable(SspApp.buildDefaultDrawable(R.drawable.ic_cut));
		
		ImageView imgViewDelete = (ImageView)findViewById(R.id.title_bar_img_delete);
		imgViewDelete.setImageDrawable(SspApp.buildDefaultDrawable(R.drawable.ic_delete));
		
		ImageView imgViewPaste = (ImageView)findViewById(R.id.title_bar_img_paste);
		imgViewPaste.setImageDrawable(SspApp.buildDefaultDrawable(R.drawable.ic_paste));
		
		ImageView imgViewShareLink = (ImageView)findViewById(R.id.title_bar_img_sharelink);
		imgViewShareLink.setImageDrawable(SspApp.buildDefaultDrawable(R.drawable.ic_share));
		
		ImageView imgViewRefresh = (ImageView)findViewById(R.id.title_bar_img_refresh);
		imgViewRefresh.setImageDrawable(SspApp.buildDefaultDrawable(R.drawable.ic_refresh));
		
		ImageView imgViewOpenIn = (ImageView)findViewById(R.id.title_bar_img_openin);
		imgViewOpenIn.setImageDrawable(SspApp.buildDefaultDrawable(R.drawable.ic_openin));
		
		ImageView imgViewMenu = (ImageView)findViewById(R.id.title_bar_img_menu_more);
		imgViewMenu.setImageDrawable(SspApp.buildDefaultDrawable(R.drawable.ic_menu));
		
		ImageView imgViewNext = (ImageView)findViewById(R.id.title_bar_image_next);
		imgViewNext.setImageDrawable(SspApp.buildDefaultDrawable(R.drawable.ic_next));
		
		ImageView imgViewBack = (ImageView)findViewById(R.id.title_bar_image_back);
		imgViewBack.setImageDrawable(SspApp.buildDefaultDrawable(R.drawable.ic_back));
		
		imgViewSelect.setImageDrawable(SspApp.buildDefaultDrawable(R.drawable.ic_select));
	}

	
	/**
	 * Every visibility setter except the title's recomputes the title position. That keeps the
	 * back or next arrow as setBtnTitleEnabled() last set it.
	 */
	public void setBtnAddVisibility(int visivility) {
		btnAdd.setVisibility(visivility);
		updateTitlePosition();
	}
	
	public void setBtnPasteVisibility(int visibility) {
		btnPaste.setVisibility(visibility);
		updateTitlePosition();
	}
	
	public void setBtnShareLinkVisibility(int visibility) {
		btnShareLink.setVisibility(visibility);
		updateTitlePosition();
	}
	
	public void setBtnRefreshVisibility(int visibility) {
		btnRefresh.setVisibility(visibility);
		updateTitlePosition();
	}
	
	public void setBtnOpenInVisibility(int visibility) {
		btnOpenIn.setVisibility(visibility);
		updateTitlePosition();
	}
	
	public void setBtnExitVisibility(int visibility) {
		btnExit.setVisibility(visibility);
		updateTitlePosition();
	}
	
	public void setBtnMenuVisibility(int visibility) {
		btnMenu.setVisibility(visibility);
		updateTitlePosition();
	}
	
	public void setBtnSelectVisibility(int visibility) {
		btnSelect.setVisibility(visibility);
		updateTitlePosition();
	}
	
	public void setBtnCopyVisibility(int visibility) {
		btnCopy.setVisibility(visibility);
		updateTitlePosition();
	}
	
	public void setBtnCutVisibility(int visibility) {
		btnCut.setVisibility(visibility);
		updateTitlePosition();
	}
	
	public void setBtnDeleteVisibility(int visibility) {
		btnDelete.setVisibility(visibility);
		updateTitlePosition();
	}
	
	/**
	 * Unlike the button setters, this does not recompute the title position, so centerTitle() can
	 * call it without recursing.
	 */
	public void setBtnTitleVisibility(int visibility) {
		btnTitle.setVisibility(visibility);
	}
	
	public void setBtnOfflineVisibility(int visibility) {
		btnOffline.setVisibility(visibility);
		updateTitlePosition();
	}
	
	
	
	/**
	 * Forces the title visible, so a title hidden with setBtnTitleVisibility() reappears on every
	 * rename.
	 */
	public void setTitleName(String name){
		setBtnTitleVisibility(View.VISIBLE);
		TextView title= (TextView) findViewById(R.id.title_bar_title_text);
		title.setText(name);
	}
	
	/**
	 * Counts the visible buttons plus the back arrow, then picks a gravity. Example: with only the
	 * menu button visible and titleAlwaysCentered false, the count is 1 and the title is left
	 * aligned. With everything gone and no arrow, the count is 0 and the title is centered. The
	 * next arrow and the offline button are not counted.
	 */
	private void updateTitlePosition() {
		//If there is no button, the total count will remain zero, and title wiil be centered
		int buttons = 0;

		//Count the number of visible buttons to position the title accordly
		if(btnAdd.getVisibility() == View.VISIBLE)
			buttons++;

		if(btnPaste.getVisibility() == View.VISIBLE)
			buttons++;

		if(btnShareLink.getVisibility() == View.VISIBLE)
			buttons++;

		// Reads the arrow as the previous pass left it. A title enabled with a back arrow
		// therefore counts 1 and stays left aligned even when no button is visible.
		if(TitleBar.this.getBackIconVisibility() == View.VISIBLE)
			buttons++;

		if(btnRefresh.getVisibility() == View.VISIBLE)
			buttons++;

		if(btnOpenIn.getVisibility() == View.VISIBLE)
			buttons++;

		if(btnExit.getVisibility() == View.VISIBLE)
			buttons++;

		if(btnMenu.getVisibility() == View.VISIBLE)
			buttons++;

		if(btnSelect.getVisibility() == View.VISIBLE)
			buttons++;

		if(btnCopy.getVisibility() == View.VISIBLE)
			buttons++;

		if(btnCut.getVisibility() == View.VISIBLE)
			buttons++;

		if(btnDelete.getVisibility() == View.VISIBLE)
			buttons++;

		if(buttons > 0 && !titleAlwaysCentered)
			centerTitle(false);
		else
			centerTitle(true);
	}
	
	/**
	 * Both branches hide the back and next arrows; only the gravity differs. A title that
	 * setBtnTitleEnabled() last enabled gets its arrow back afterwards.
	 */
	private void centerTitle(boolean isCentered){
		
		final TextView textView = (TextView) findViewById(R.id.title_bar_title_text);
		setBtnTitleVisibility(View.VISIBLE);
		
		if(isCentered){
			setBackIconVisibility(View.GONE);
			setNextIconVisibility(View.GONE);
			
			btnTitle.setGravity(Gravity.CENTER);
			textView.setGravity(Gravity.CENTER);
		} else{
			setBackIconVisibility(View.GONE);
			setNextIconVisibility(View.GONE);
			
			btnTitle.setGravity(Gravity.CENTER_VERTICAL);
			textView.setGravity(Gravity.CENTER_VERTICAL);
		}
		if (sesionBtnTitleEnabled) {
			setBtnTitleEnabled(true, sesionBtnTitleIsNext);
		}
	}

	/**
	 * Resets the bar: every button is gone except offline while offline mode is on, the title is
	 * unclickable with no arrow, and the saved title flags are cleared. The final recount
	 * therefore gives 0 and centers the title.
	 */
	public void disableAllButtonsAndTitle() {
		disableAllButtons();
		setBtnTitleEnabled(false, false);
		
		updateTitlePosition();
	}
	
	/**
	 * Each setter call recomputes the title position, so this triggers twelve recounts. The
	 * offline button follows offlineModeOn instead of being hidden.
	 */
	private void disableAllButtons(){
		setBtnAddVisibility(View.GONE);
		setBtnPasteVisibility(View.GONE);
		setBtnShareLinkVisibility(View.GONE);
		setBtnRefreshVisibility(View.GONE);
		setBtnOpenInVisibility(View.GONE);
		setBtnExitVisibility(View.GONE);
		setBtnMenuVisibility(View.GONE);
		setBtnSelectVisibility(View.GONE);
		setBtnCopyVisibility(View.GONE);
		setBtnCutVisibility(View.GONE);
		setBtnDeleteVisibility(View.GONE);
		setBtnOfflineVisibility(offlineModeOn ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Saves both flags so centerTitle() can restore the arrow later. Enabling shows only the
	 * chosen arrow and does not hide the other one; disabling hides both and makes the title
	 * unclickable.
	 */
	public void setBtnTitleEnabled(boolean enabled, boolean isNext) {
		
		sesionBtnTitleEnabled = enabled;
		sesionBtnTitleIsNext = isNext;
		
		setBtnTitleVisibility(View.VISIBLE);
		if (enabled){
			btnTitle.setClickable(true);
			
			if(isNext)
				setNextIconVisibility(View.VISIBLE);
			else
				setBackIconVisibility(View.VISIBLE);
		}
		else{
			btnTitle.setClickable(false);
			setBackIconVisibility(View.GONE);
			setNextIconVisibility(View.GONE);
		}
	}
	
	private void setBackIconVisibility(int visible){
		ImageView imageBack = (ImageView) findViewById(R.id.title_bar_image_back);
		imageBack.setVisibility(visible);
	}
	
	private void setNextIconVisibility(int visible){
		ImageView imageNext = (ImageView) findViewById(R.id.title_bar_image_next);
		imageNext.setVisibility(visible);
	}
	
	/**
	 * Looked up on every call; updateTitlePosition() uses it to count the back arrow like a
	 * button.
	 */
	private int getBackIconVisibility(){
		ImageView imageBack = (ImageView) findViewById(R.id.title_bar_image_back);
		return imageBack.getVisibility();
	}

	public boolean isSelectModeOn() {
		return selectModeOn;
	}

	/**
	 * Makes the same state change as a select click, but with no offline check and without calling
	 * the host's select listener.
	 */
	public void setSelectModeOn(boolean selectModeOn) {
		this.selectModeOn = selectModeOn;
		updateBtnSelectState();
		handleOperationButtons();
	}
	
	public boolean isOfflineModeOn() {
		return offlineModeOn;
	}

	public void setOfflineMode(boolean offlineModeOn) {
		// Stored before disableAllButtonsAndTitle() so that disableAllButtons() already shows or
		// hides the offline button by the new value. Switching the mode either way therefore also
		// clears every other button and the title arrow.
		this.offlineModeOn = offlineModeOn;
		
		final int state = offlineModeOn ? View.VISIBLE : View.GONE;
		
		disableAllButtonsAndTitle();
		setBtnOfflineVisibility(state);
	}
	
	
	/**
	 * Title clicks are not wrapped, so they still reach the host while offline.
	 */
	public void setOnBtnTitleClickListener(OnClickListener l) {
		btnTitle.setOnClickListener(l);
	}
	
	/**
	 * Wrapped setters attach the wrapper and keep the host listener in a field, so offline clicks
	 * are dropped before they reach it.
	 */
	public void setOnBtnAddClickListener(OnClickListener l) {
		btnAdd.setOnClickListener(onBtnAddClickListener);
		btnAddListener = l;
	}
	
	/**
	 * Shares btnShareLink with setOnBtnShareLinkClickListener(), and whichever is called last
	 * wins. This one attaches the host listener directly, with no offline check.
	 */
	public void setOnBtnShareClickListener(OnClickListener l) {
		btnShareLink.setOnClickListener(l);
	}
	
	public void setOnBtnPasteClickListener(OnClickListener l) {
		btnPaste.setOnClickListener(onBtnPasteClickListener);
		btnPasteListener = l;
	}
	
	public void setOnBtnShareLinkClickListener(OnClickListener l) {
		btnShareLink.setOnClickListener(onBtnShareLinkClickListener);
		btnShareLinkListener = l;
	}
	
	public void setOnBtnRefreshClickListener(OnClickListener l) {
		btnRefresh.setOnClickListener(onBtnRefreshClickListener);
		btnRefreshListener = l;
	}
	
	/**
	 * The open-in, exit, menu and offline listeners are attached directly and receive clicks in
	 * offline mode too.
	 */
	public void setOnBtnOpenInClickListener(OnClickListener l) {
		btnOpenIn.setOnClickListener(l);
	}
	
	public void setOnBtnExitClickListener(OnClickListener l) {
		btnExit.setOnClickListener(l);
	}
	
	public void setOnBtnMenuClickListener(OnClickListener l) {
		btnMenu.setOnClickListener(l);
	}
	
	/**
	 * Re-attaches the same wrapper that init() set; only the host callback changes.
	 */
	public void setOnBtnSelectClickListener(OnClickListener l) {
		btnSelect.setOnClickListener(onBtnSelectClickListener);
		btnSelectListener = l;
	}
	
	public void setOnBtnCopyClickListener(OnClickListener l) {
		btnCopy.setOnClickListener(onBtnCopyClickListener);
		btnCopyListener = l;
	}
	
	public void setOnBtnCutClickListener(OnClickListener l) {
		btnCut.setOnClickListener(onBtnCutClickListener);
		btnCutListener = l;
	}
	
	public void setOnBtnDeleteClickListener(OnClickListener l) {
		btnDelete.setOnClickListener(onBtnDeleteClickListener);
		btnDeleteListener = l;
	}
	
	public void setOnBtnOfflineClickListener(OnClickListener l) {
		btnOffline.setOnClickListener(l);
	}
	
	/**
	 * The yellow tint marks select mode as on; the plain icon matches the one built in
	 * initIcons().
	 */
	private void updateBtnSelectState() {
		if(selectModeOn)
			imgViewSelect.setImageDrawable(SspApp.buildDrawable(R.drawable.ic_select, R.color.solid_yellow));
		else
			imgViewSelect.setImageDrawable(SspApp.buildDefaultDrawable(R.drawable.ic_select));
	}
	
	/**
	 * Entering select mode hides every other button, then shows copy, cut, delete and select.
	 * Leaving only hides copy, cut and delete, so buttons hidden on entry stay hidden until the
	 * host shows them again.
	 */
	private void handleOperationButtons() {
		int newVisibleStatus = selectModeOn ? View.VISIBLE : View.GONE;
		
		if(selectModeOn)
			disableAllButtons();
		
		setOperationButtonsVisibility(newVisibleStatus);
	}
	
	private void setOperationButtonsVisibility(int visibility) {
		setBtnCopyVisibility(visibility);
		setBtnCutVisibility(visibility);
		setBtnDeleteVisibility(visibility);
		// Select stays visible in both directions, so the user can always toggle back out of
		// select mode.
		setBtnSelectVisibility(View.VISIBLE);
	}	
}
