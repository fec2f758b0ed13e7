package de.ixlano.dataspace.quickaction;

import android.view.View;

/**
 * Represent the quickaction top.
 */
public class QuickActionTop {	
	/** The quickaction. */
	protected QuickAction qa;
	
	/** The acion item info. */
	protected ActionItem acInfo;
	
	/** The acion item delete. */
	protected ActionItem acDelete;
	
	/** The acion item copy. */
	protected ActionItem acCopy;
	
	/** The acion item move. */
	protected ActionItem acMove;
	
	/** The acion item rename. */
	protected ActionItem acRename;
	
	/** The acion item download. */
	protected ActionItem acDownload;
	
	/** The acion item share link. */
	protected ActionItem acShareLink;
	
	/** The acion item paste. */
	protected ActionItem acPaste;
	
	/**
	 * Add items to the quickaction.
	 *
	 * @param anchor the anchor
	 */
	protected void addActions(View anchor) {
		// Items are added in this fixed order whatever order subclasses assign them, and unset
		// (null) slots are skipped. The popup is shown at once.
		qa = new QuickAction(anchor);
		
		if(acInfo != null)
			qa.addActionItem(acInfo);
		if(acDelete != null)
			qa.addActionItem(acDelete);
		if(acCopy != null)
			qa.addActionItem(acCopy);
		if(acRename != null)
			qa.addActionItem(acRename);
		if(acMove != null)
			qa.addActionItem(acMove);
		if(acDownload != null)
			qa.addActionItem(acDownload);
		if(acShareLink != null)
			qa.addActionItem(acShareLink);
		if(acPaste != null)
			qa.addActionItem(acPaste);
		
		qa.show();
	}
	
	public void dismiss(){
		// Does nothing until addActions has run.
		if(qa != null) qa.dismiss();
	}
}
