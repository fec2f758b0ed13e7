package de.ixlano.dataspace.quickaction;

import android.view.View;

import de.ixlano.dataspace.database.DatabaseHelper;

/**
 * The Class QuickActionFolder.
 */
public class QuickActionFolder extends QuickActionTop {
		
	/**
	 * Instantiates a new quick action folder.
	 *
	 * @param anchor the anchor
	 * @param onDeleteClickListener the on delete click listener
	 * @param onRenameClickListener the on rename click listener
	 * @param onMoveClickListener the on move click listener
	 * @param onPasteClickListener the on paste click listener
	 */
	public QuickActionFolder(View anchor, 
			View.OnClickListener onDeleteClickListener, 
			View.OnClickListener onRenameClickListener, 
			View.OnClickListener onMoveClickListener, 
			View.OnClickListener onPasteClickListener) {
		
		// The text lookups must stay between openDatabase and closeDb.
		DatabaseHelper.openDatabase();
		
		acDelete = new ActionItem();
		acDelete.setTitle(DatabaseHelper.getText("fileserveraltertsheet_delete"));
		acDelete.setOnClickListener(onDeleteClickListener);
		
		acRename = new ActionItem();
		acRename.setTitle(DatabaseHelper.getText("fileserveraltertsheet_rename"));
		acRename.setOnClickListener(onRenameClickListener);
		
		acMove = new ActionItem();
		acMove.setTitle(DatabaseHelper.getText("fileserveraltertsheet_move"));
		acMove.setOnClickListener(onMoveClickListener);
		
		// Paste is offered only when a listener is given.
		if(onPasteClickListener != null) {
			acPaste = new ActionItem();
			acPaste.setTitle(DatabaseHelper.getText("folderserveraltertsheet_paste"));
			acPaste.setOnClickListener(onPasteClickListener);
		}
		DatabaseHelper.closeDb();

		// Shown as delete, rename, move, then paste if present.
		addActions(anchor);
	}
}
