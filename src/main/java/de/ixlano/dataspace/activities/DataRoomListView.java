/*
 * Shows the nodes of the current location (groups, subrooms, folders and files) as rows of a
 * ListView and passes clicks and long clicks to an IDataRoomView listener. init must run before
 * update or refreshContent, since it finds the ListView and installs the adapter that
 * refreshContent casts back. Both init and refreshContent sort the shared list in place with
 * NodeComparator, so the caller's list is reordered too. The adapter reads the list directly and
 * asks the listener about select mode, selection and download state when it draws each row.
 */
package de.ixlano.dataspace.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.util.NodeComparator;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.wswrapper.beans.Group;
import de.ixlano.dataspace.wswrapper.beans.Node;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Contains the elements of the current folder/shared groups/shared folders
 * 
 * 
 * 
 */
public class DataRoomListView extends LinearLayout implements IChildContent {

	protected ListView listView;
	/**
	 * Kept by reference and read by the adapter on every draw; may be null, which shows an empty
	 * list.
	 */
	protected ArrayList<Node> arrayElements;
	protected DataRoomAdapter dataRoomAdapter;
	protected IDataRoomView listener;

	public DataRoomListView(Context context) {
		super(context);
	}

	public DataRoomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Initializes the listener and populates the list view
	 * 
	 * @param elements
	 * @param listener
	 */
	public void init(ArrayList<Node> elements, IDataRoomView listener) {
		// A null list is accepted; getCount then reports zero rows.
		if (elements != null) {
			Collections.sort(elements, new NodeComparator());
		}
		this.arrayElements = elements;
		this.listener = listener;

		// The ListView must already be a child of this layout, or this lookup fails and the next
		// line throws.
		listView = (ListView) findViewById(R.id.data_room_listView);
		listView.setAdapter(new DataRoomAdapter(getContext()));

		// listener for short click
		listView.setOnItemClickListener(itemClickListener);
		listView.setOnItemLongClickListener(itemLongClickListener);
	}

	/**
	 * Updates the data of the listview
	 * 
	 * @param elements
	 */
	public void update(ArrayList<Node> elements) {
		Util.logD(this, "update listview " + elements);
		// No null check here, but refreshContent skips sorting on null and getCount returns zero,
		// so null empties the list.
		this.arrayElements = elements;
		refreshContent();
	}

	/**
	 * Listener for item short click, event mechanism.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {

			// Positions index the same list the adapter draws from, so row order and list order
			// match after sorting.
			Node selectedItem = arrayElements.get(position);

			// Prevent multiple clicks on items
			// ---------------------------------------
			listView.setOnItemClickListener(null);

			// Call listener for starting the next activity/fragment
			listener.itemClicked(selectedItem);

			// Re-enable listener after 100 ms
			listView.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Reattaches the same listener instance, so further clicks in the 100 ms after
					// a click are dropped instead of opening a second item.
					listView.setOnItemClickListener(itemClickListener);
				}
			}, 100);
		}
	};

	/**
	 * Listener for item long click, event mechanism
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View view,
				int position, long arg3) {

			// call long click listener
			listener.itemLongClick(view, arrayElements.get(position));
			// Returning true consumes the long press, so no short click fires for the same touch.
			return true;
		}
	};

	/**
	 * Custom list Adapter
	 */
	private class DataRoomAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		/**
		 * Three row text colors: one for marked rows in select mode, the default, and one for rows
		 * still marked while select mode is off.
		 */
		private int txtDefaultColor;
		private int txtSelectedColor;
		private int txtMoveColor;
		private Drawable bmpArrow;
		private Drawable bmpDownload;

		public DataRoomAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			// Built once per adapter and shared by every row, not per getView call.
			bmpArrow = SspApp.buildDrawable(R.drawable.ic_arrow, R.color.solid_gray);
			bmpDownload = SspApp.res().getDrawable(R.drawable.ic_downloaded);
			txtSelectedColor = SspApp.res().getColor(R.color.selected_row_text_color);
			txtDefaultColor = SspApp.res().getColor(R.color.label_text_color);
			txtMoveColor = SspApp.res().getColor(R.color.selected_row_text_grey_color);
		}

		@Override
		public int getCount() {
			return arrayElements != null ? arrayElements.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position as an Integer rather than the Node; callers must read
			// arrayElements for the item.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Recycled rows keep their ViewHolder in the tag, so lookups run only for newly
			// inflated rows.
			if (convertView == null) {
				// Create view
				convertView = mInflater.inflate(R.layout.data_room_list_item,
						null);

				// Holder for view items
				holder = new ViewHolder();
				holder.name = (TextView) convertView
						.findViewById(R.id.data_room_list_item_name);
				holder.iconType = (ImageView) convertView
						.findViewById(R.id.data_room_list_item_iconType);
				holder.iconArrow = (ImageView) convertView
						.findViewById(R.id.data_room_list_item_iconArrow);

				// Add holder to view
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Set name and text color according to the selection
			Node node = arrayElements.get(position);
			holder.name.setText(node.getName());
			
			// Files match by ID but folders by name, so folders sharing a name are colored alike.
			// Example: a marked file gets txtSelectedColor while select mode is on and
			// txtMoveColor when it is off.
			if (listener.isSelectModeOn()
					&& (listener.isFileSelected(node.getFileID()) 
						|| listener.isFolderSelected(node.getName()))) {
				holder.name.setTextColor(txtSelectedColor);
			} else if (listener.isFileSelected(node.getFileID())
					|| listener.isFolderSelected(node.getName())) {
				holder.name.setTextColor(txtMoveColor);
			} else {
				holder.name.setTextColor(txtDefaultColor);
			}

			// Set icons in view
			Drawable img;
			Bitmap icon;
			// If object is group
			if (node.isGroup()) {
				// get group
				Group group = SspApp.i().getSessionUser()
						.getGroupWithPk(node.getGroupPk());
				// Encrypted icons are used when either the session user's group with this key or
				// the node itself has the flag 1; a null group falls back to the node's own flag.
				if (node.getParent() != 0) {
					// if subroom
					// get group and check if encrypted
					if ((group != null && group.getEncrypted().intValue() == 1)
							|| node.getEncrypted() == 1) {
						// if encrypted
						icon = SspApp.i().getBitmapsExt().getBitmapForSubroomCrypto();
					} else {
						icon = SspApp.i().getBitmapsExt().getBitmapForSubroom();
					}
				} else {
					if ((group != null && group.getEncrypted().intValue() == 1)
							|| node.getEncrypted() == 1) {
						icon = SspApp.i().getBitmapsExt().getBitmapForGroupCrypto();
					} else {
						icon = SspApp.i().getBitmapsExt().getBitmapForGroup();
					}
				}
				img = bmpArrow;
				holder.iconArrow.setVisibility(View.VISIBLE);
			}
			// If object is folder
			else if (node.isFolder()) {
				icon = SspApp.i().getBitmapsExt().getBitmapForFolder();
				img = bmpArrow;
				holder.iconArrow.setVisibility(View.VISIBLE);
			}
			// If object is file
			else {
				String fileName = node.getName();
				icon = SspApp.i().getBitmapsExt().getBitmapForFile(fileName);
				// Files show the arrow slot only once downloaded, with the download icon;
				// INVISIBLE keeps the slot's space so names stay aligned.
				if (listener.fileIsDownloaded(node)) {
					holder.iconArrow.setVisibility(View.VISIBLE);
					img = bmpDownload;
				} else {
					holder.iconArrow.setVisibility(View.INVISIBLE);
					img = bmpArrow;
				}
			}

			// if in selection mode
			if (listener.isSelectModeOn() && node.isFolder()) {
				// Each branch above resets visibility on recycled rows first, so this override is
				// never left on a row by mistake.
				holder.iconArrow.setVisibility(View.INVISIBLE);
			}

			// Set image in view
			holder.iconType.setImageBitmap(icon);
			holder.iconArrow.setImageDrawable(img);

			return convertView;
		}

		/**
		 * Description of a file in a list
		 */
		class ViewHolder {
			TextView name;
			ImageView iconType;
			ImageView iconArrow;
		}
	};
	
	@Override
	public void languageChanged() {

	}

	@Override
	public void refreshContent() {
		Util.logD(this, "refreshing list view");
		if (arrayElements != null) {
			// Sorts again so items added through update appear in comparator order before the
			// adapter redraws.
			Collections.sort(arrayElements, new NodeComparator());
		}
		((DataRoomAdapter) listView.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onOfflineMode() {

	}

	@Override
	public void reload() {

	}

}
