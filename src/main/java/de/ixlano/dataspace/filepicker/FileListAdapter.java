/*
 * Feeds a ListView with the entries of one directory; each row shows an icon, name and
 * modification date, and for plain files a formatted size. setFileList(File) lists the directory
 * and drops hidden entries. It sorts them with the adapter's own compare, which puts directories
 * first and then orders by name ignoring case. It adds a ".." entry except at the storage root or
 * a filesystem root, then passes the list to setFileList(List), which swaps it in and notifies the
 * view.
 */
package de.ixlano.dataspace.filepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.util.Util;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class FileListAdapter extends BaseAdapter implements Comparator<File> {

	protected final Context mContext;
	protected final LayoutInflater mInflater;
	
    /**
     * Formats modification times in the default locale's date and time style.
     */
    public DateFormat mDateFormat = DateFormat.getDateTimeInstance();
    /**
     * Reused for every row and emptied at the start of each getView call, to avoid new builders
     * per row.
     */
    StringBuilder strBuild = new StringBuilder();
    StringBuilder strBuildSize = new StringBuilder();

	protected List<File> mFiles;

	public FileListAdapter(Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so the adapter can be attached before any directory is
		// loaded.
		return (getFileList() != null) ? getFileList().size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return getFileList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		File file = getFileList().get(position);
		LinearLayout cell;
		// Reuses the recycled row when the ListView hands one back; otherwise inflates a new one
		// with no parent.
		if (convertView == null) {
			cell = (LinearLayout) mInflater.inflate(R.layout.file_picker_item, null);
		} else {
			cell = (LinearLayout) convertView;
		}
		ImageView icon = (ImageView) cell.findViewById(R.id.file_picker_item_icon);
		// Emptying both builders keeps text from the previously drawn row out of this one.
		strBuild.delete(0, strBuild.length());
		strBuildSize.delete(0, strBuildSize.length());
		// The ".." placeholder gets the revert icon and, since nothing is appended, empty date and
		// size lines.
		if (file.toString().equals("..")) {
			icon.setImageResource(android.R.drawable.ic_menu_revert);
		} else if (file.isDirectory()) {
			icon.setImageResource(R.drawable.ext_folder);
			strBuild.append(mDateFormat.format(new Date(file.lastModified())));
		} else {
			strBuildSize.append(Util.formatFileSize(file.length()));
			strBuild.append(mDateFormat.format(new Date(file.lastModified())));
			Bitmap bmpIcon = SspApp.i().getBitmapsExt().getBitmapForFile(file.getName());
        	icon.setImageBitmap(bmpIcon);
		}
		
		TextView name = (TextView) cell.findViewById(R.id.file_picker_item_name);
		TextView info = (TextView) cell.findViewById(R.id.file_picker_item_info);
		TextView size = (TextView) cell.findViewById(R.id.file_picker_item_size);
		name.setText(file.getName());
		info.setText(strBuild.toString().trim());
		size.setText(strBuildSize.toString().trim());

		return cell;
	}

	public List<File> getFileList() {
		return mFiles;
	}

	public void setFileList(List<File> list) {
		mFiles = list;
		notifyDataSetChanged();
	}

	/**
	 * listFiles returns null when the path is not a readable directory, which is reported as an
	 * exception for the caller to handle.
	 */
	public void setFileList(File file) throws Exception {
		File[] list = (file).listFiles();
		if (list == null) {
			throw new Exception("Folder access denied.");
		}
		ArrayList<File> files = new ArrayList<File>(list.length);
		for (File f : list) {
			if (!f.isHidden()) {
				files.add(f);
			}
		}
		// Sorting happens before ".." is inserted at index 0, so that entry always stays on top.
		Collections.sort(files, this);
		if (file.getParentFile() != null && !FilePickerActivity.isSdcardRoot(file)) {
			files.add(0, new File(".."));
		}
		setFileList(files);
	}

	@Override
	public int compare(File file1, File file2) {
		int result = 0;
		try {
			// Example: folder "b" against file "a" gives -1, so the folder comes first; files
			// "Readme" and "apple" compare positive ignoring case, so "apple" comes first. Any
			// Throwable leaves 0, treating the pair as equal.
			if (file1.isDirectory() && !file2.isDirectory()) {
				result = -1;
			} else if (!file1.isDirectory() && file2.isDirectory()) {
				result = 1;
			} else {
				String name1 = file1.getName();
				String name2 = file2.getName();
				result = name1.compareToIgnoreCase(name2);
			}
		} catch (Throwable e) {
		}
		return result;
	}

}
