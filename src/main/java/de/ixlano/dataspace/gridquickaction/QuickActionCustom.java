package de.ixlano.dataspace.gridquickaction;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.util.LocalFile;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.wswrapper.beans.Node;

import java.util.List;

/**
 * Popup with share-link options (expiry date, password and notice checkboxes, date and send
 * buttons) from gd_quick_share_link. Its labels come from DatabaseHelper text lookups, not string
 * resources.
 */
public class QuickActionCustom extends QuickActionWidget {
	/**
	 * Instantiates a new custom dialog action.
	 *
	 * @param ctx the window context
	 */
	public QuickActionCustom(Context ctx) {
		super(ctx);
		
		// The findViewById calls below search this layout, so it must be set before them.
		setContentView(R.layout.gd_quick_share_link);
		
		View v = getContentView();
		mLayout = (LinearLayout) v.findViewById(R.id.share_file_lay);
		tvTitle = (TextView) v.findViewById(R.id.share_file_tv_title);
		chDate = (CheckBox) v.findViewById(R.id.share_file_cb_expireDate);
		chPassword = (CheckBox) v.findViewById(R.id.share_file_ch_password);
		chNotice = (CheckBox) v.findViewById(R.id.share_file_ch_notice);		
		btDate = (Button) v.findViewById(R.id.share_file_btn_expireDate);		
		btSend = (Button) v.findViewById(R.id.share_file_btn_send);		
	}
	
	/** The node to share */
	private Node node;	
	
	/** The file selected in the screen (network).*/
	private LocalFile file;
	
	/** The file selected in the screen (local).*/
	private LocalFile localFile;
	
	/** Main layout. */
	private LinearLayout mLayout;

	/** Title label. */
	private TextView tvTitle;
	
	/** Expire date checkbox*/
	private CheckBox chDate;
	
	/** Password check box. */
	private CheckBox chPassword;
	
	/** Notice checkbox. */
	private CheckBox chNotice;
	
	/** Expire date button. */
	private Button btDate;
	
	/** Send button. */
	private Button btSend;
	
	/**
	 * (non-Javadoc)
	 * {@inheritDoc}
	 * @see QuickActionWidget#populateQuickActions(java.util.List)
	 */
	@Override
	protected void populateQuickActions(List<QuickActionGridItem> quickActions) {
		
		// Every getText call has to stay between openDatabase and closeDb. The quickActions list
		// is not used here.
		DatabaseHelper.openDatabase();
		tvTitle.setText(DatabaseHelper.getText("fileserveraltertsheet_sharelink"));
		chDate.setText(DatabaseHelper.getText("infoview_expirationdate"));
		chPassword.setText(DatabaseHelper.getText("createlink_password"));
		chNotice.setText(DatabaseHelper.getText("createlink_notice"));
		btSend.setText(DatabaseHelper.getText("createlink_sendbutton"));
		DatabaseHelper.closeDb();
	}

	/**
	 * (non-Javadoc)
	 * {@inheritDoc}
	 * @see QuickActionWidget#onMeasureAndLayout(android.graphics.Rect, android.view.View)
	 */
	@Override
	protected void onMeasureAndLayout(Rect anchorRect, View contentView) {
		
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));

		// The width is measured EXACTLY at screen width, so the content fills the screen's width.
		// Compare QuickActionGrid, which uses AT_MOST.
		contentView.measure(View.MeasureSpec.makeMeasureSpec(getScreenWidth(),
				View.MeasureSpec.EXACTLY), ViewGroup.LayoutParams.WRAP_CONTENT);

		int rootHeight = contentView.getMeasuredHeight();

		int dyOffset = getArrowOffsetY();

		int dyTop = anchorRect.top;
		int dyBottom = getScreenHeight() - anchorRect.bottom;

		// we need to show the popup window above the anchor view ?
		boolean onTop = dyTop > dyBottom ? true : false;

		// Above: top 800, content height 300, arrow offset 20 gives y = 520. Below: bottom 850
		// gives y = 830. Either way the popup overlaps the anchor by the arrow offset.
		setWidgetSpecs(onTop ? (anchorRect.top - rootHeight + dyOffset)
				: (anchorRect.bottom - dyOffset), onTop);
	}

	
	@Override
	protected int getContentWidth() {
		// Returns a fixed 100. This class's own onMeasureAndLayout never calls it and measures
		// against screen width.
		Util.logE(this, "-----   CALCULATE CONTENT WIDTH FOR THIS CHILD -----");
		return 100;
	}

	/**
	 * @return the node
	 */
	public Node getNode() {
		return node;
	}

	/**
	 * @param node the node to set
	 */
	public void setNode(Node node) {
		this.node = node;
	}

	/**
	 * @return the file
	 */
	public LocalFile getFile() {
		return file;
	}

	/**
	 * @param file the file to set
	 */
	public void setFile(LocalFile file) {
		this.file = file;
	}

	/**
	 * @return the localFile
	 */
	public LocalFile getLocalFile() {
		return localFile;
	}

	/**
	 * @param localFile the localFile to set
	 */
	public void setLocalFile(LocalFile localFile) {
		this.localFile = localFile;
	}
}
