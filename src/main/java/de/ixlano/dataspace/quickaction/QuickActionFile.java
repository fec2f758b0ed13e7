package de.ixlano.dataspace.quickaction;

import android.view.View;

import de.ixlano.dataspace.database.DatabaseHelper;

/**
 * The Class QuickActionFile.
 */
public class QuickActionFile extends QuickActionTop {
	
	/**
	 * Instantiates a new quick action file.
	 *
	 * @param anchor the anchor
	 * @param onDeleteClickListener the on delete click listener
	 * @param onRenameClickListener the on rename click listener
	 * @param onUploadClickListener the on upload click listener
	 */
	public QuickActionFile(View anchor, 
			View.OnClickListener onDeleteClickListener,
			View.OnClickListener onRenameClickListener,
			View.OnClickListener onUploadClickListener) {
		
		// Each constructor builds its items, then shows the popup through addActions. All getText
		// lookups must stay between openDatabase and closeDb.
		DatabaseHelper.openDatabase();
		
		acDelete = new ActionItem();
		acDelete.setTitle(DatabaseHelper.getText("fileserveraltertsheet_delete"));
		acDelete.setOnClickListener(onDeleteClickListener);
		
		acRename = new ActionItem();
		acRename.setTitle(DatabaseHelper.getText("fileserveraltertsheet_rename"));
		acRename.setOnClickListener(onRenameClickListener);
		
		// The upload item takes the acInfo slot, so addActions puts it first, before delete and
		// rename.
		if(onUploadClickListener != null) {
			acInfo = new ActionItem();
			acInfo.setTitle(DatabaseHelper.getText("localalertsheet_upload"));
			acInfo.setOnClickListener(onUploadClickListener);
		}
		
		DatabaseHelper.closeDb();
		
		addActions(anchor);
	}
	
	/**
	 * Instantiates a new quick action file.
	 *
	 * @param anchor the anchor
	 * @param onInfoClickListener the on info click listener
	 * @param onDeleteClickListener the on delete click listener
	 * @param onCopyClickListener the on copy click listener
	 * @param onMoveClickListener the on move click listener
	 * @param onRenameClickListener the on rename click listener
	 * @param onDwnClickListener the on dwn click listener
	 * @param onShareLinkClickListener the on share link click listener
	 * @param onPasteClickListener the on paste click listener
	 */
	public QuickActionFile(View anchor, 
			View.OnClickListener onInfoClickListener, 
			View.OnClickListener onDeleteClickListener,
			View.OnClickListener onCopyClickListener,
			View.OnClickListener onMoveClickListener,
			View.OnClickListener onRenameClickListener,
			View.OnClickListener onDwnClickListener, 
			View.OnClickListener onShareLinkClickListener,
			View.OnClickListener onPasteClickListener) {
		
		// Display order comes from addActions, not from this code. For example, rename is listed
		// before move here but shown after it.
		DatabaseHelper.openDatabase();
		
		acInfo = new ActionItem();
		acInfo.setTitle(DatabaseHelper.getText("fileserveraltertsheet_info"));
		acInfo.setOnClickListener(onInfoClickListener);
		
		acDelete = new ActionItem();
		acDelete.setTitle(DatabaseHelper.getText("fileserveraltertsheet_delete"));
		acDelete.setOnClickListener(onDeleteClickListener);
		
		acCopy = new ActionItem();
		acCopy.setTitle(DatabaseHelper.getText("fileserveralertsheet_copy"));
		acCopy.setOnClickListener(onCopyClickListener);
		
		acMove = new ActionItem();
		acMove.setTitle(DatabaseHelper.getText("fileserveraltertsheet_move"));
		acMove.setOnClickListener(onMoveClickListener);
		
		acRename = new ActionItem();
		acRename.setTitle(DatabaseHelper.getText("fileserveraltertsheet_rename"));
		acRename.setOnClickListener(onRenameClickListener);
		
		acDownload = new ActionItem();
		acDownload.setTitle(DatabaseHelper.getText("fileserveraltertsheet_download"));
		acDownload.setOnClickListener(onDwnClickListener);
		
		acShareLink = new ActionItem();
		acShareLink.setTitle(DatabaseHelper.getText("fileserveraltertsheet_sharelink"));
		acShareLink.setOnClickListener(onShareLinkClickListener);
		
		// Paste is offered only when a listener is given.
		if(onPasteClickListener != null) {
			acPaste = new ActionItem();
			acPaste.setTitle(DatabaseHelper.getText("folderserveraltertsheet_paste"));
			acPaste.setOnClickListener(onPasteClickListener);
		}
		
		DatabaseHelper.closeDb();
		
		// The popup is shown already. Keep this object to call dismiss().
		addActions(anchor);
	}
}
