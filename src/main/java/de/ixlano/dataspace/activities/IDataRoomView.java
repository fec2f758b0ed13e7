/*
 * Top view for data-room nodes; its child views query it for select, move and download state and
 * report item clicks and title changes to it.
 */
package de.ixlano.dataspace.activities;

import android.view.View;

import de.ixlano.dataspace.wswrapper.beans.Node;

public interface IDataRoomView extends ITopView {

	void backToDataRoom();

	boolean isMoveOperation();

	void updateTitleForChildView(String title);

	boolean isSelectModeOn();

	boolean fileIsDownloaded(Node n);

	boolean isFileSelected(int fileId);

	boolean isFolderSelected(String folderName);

	void itemClicked(Node n);

	void itemLongClick(View view, Node n);
}
