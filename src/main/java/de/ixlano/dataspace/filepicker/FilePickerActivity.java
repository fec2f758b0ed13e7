/*
 * Lets the user browse external storage and pick one file, which is copied into the documents
 * directory before the activity returns it. Each directory change goes through setCurrentDir,
 * which reloads the adapter and falls back to the last readable directory on failure. Back moves
 * up until the storage root. A file tap starts a CopyFilesTask, and its callback either returns
 * the file's Uri with RESULT_OK or shows the error. The shown directory is saved under "startDir",
 * so it is restored when the activity is recreated.
 */
package de.ixlano.dataspace.filepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.Toast;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.activities.TitleBar;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.util.CopyFilesTask;
import de.ixlano.dataspace.util.DialogBuilder;
import de.ixlano.dataspace.util.IAsyncTaskCallBack;
import de.ixlano.dataspace.util.SdCard;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.util.Util.Errors;

import java.io.File;
import java.util.ArrayList;

public class FilePickerActivity extends Activity implements OnItemClickListener {

	/**
	 * Intent extra holding the path of a directory to open first.
	 */
	public static final String EXTRA_LAST_DIR = "extra_last_dir_opened";

	private ListView listView;
    private TitleBar titleBar;

	private File mStartDir;
	/**
	 * Last directory that loaded without error; setCurrentDir returns to it when a new directory
	 * cannot be listed.
	 */
	private File mLastGoodDir;
	File mCurrentDir;
	/**
	 * The file tapped by the user, later returned as the result Uri.
	 */
	private File mCurrentFile;
	/**
	 * Destination of the copy inside the documents directory.
	 */
	private File mCopyedFile;

	FileListAdapter mAdapter;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature has to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.file_picker);
		listView = (ListView)findViewById(R.id.file_picker_listView1);
		listView.setOnItemClickListener(this);
		
		titleBar = (TitleBar) this.findViewById(R.id.include1);
        titleBar.init(false);
        titleBar.setTitleName("File picker");

        // connect to Adapter
		mAdapter = new FileListAdapter(this);
		

		mStartDir = Environment.getExternalStorageDirectory();
		// Saved state (the directory shown before a rotation) wins. Otherwise a start directory
		// passed as an existing extra is used, and an extra that does not exist falls back to the
		// storage root.
		if (savedInstanceState == null && !TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_LAST_DIR))) {
			File extraDir = new File(getIntent().getStringExtra(EXTRA_LAST_DIR));
			if (extraDir.exists())
				mStartDir = extraDir;
		}
		else if (savedInstanceState != null && savedInstanceState.containsKey("startDir")){
			mStartDir = new File(savedInstanceState.getString("startDir"));
		}
		// Loading the start directory before setAdapter means the list already has data when the
		// ListView first asks for rows.
		setCurrentDir(mStartDir);
		listView.setAdapter(mAdapter);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Goes up one level while a parent exists and the storage root has not been reached; at
		// the root, back leaves the activity.
		if (mCurrentDir != null && mCurrentDir.getParent() != null && !isSdcardRoot(mCurrentDir)) {
			setCurrentDir(mCurrentDir.getParentFile());
		} else {
			super.onBackPressed();
		}
	}
	
	public static boolean isSdcardRoot(File file) {
		boolean result = false;
		try {
			// Paths are compared case-insensitively as strings; any exception, such as one from a
			// null file, is logged and treated as not the root.
			result = Environment.getExternalStorageDirectory().getPath().equalsIgnoreCase(file.getPath());
		} catch (Exception e) {
			Util.logE(FilePickerActivity.class, Util.getStackTrace(e));
		}
		return result;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the directory currently shown, which onCreate reads back as the start directory.
		outState.putString("startDir", mCurrentDir.toString());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		File f = mAdapter.getFileList().get(position);
		// Cleared on each tap so a selection from an earlier tap is not reported.
		mCurrentFile = null;
		mCopyedFile = null;
		// Leaves the picker if storage is no longer mounted.
		if(!SdCard.isSDCardMounted()){
    		Util.showLongToast(getApplicationContext(), Util.getErrorMessageFromCode(Errors.ERROR_SDCARD_NOT_MOUNTED));
    		finish();
    	}else {
    		if (f.toString().equals("..")) {
    			setCurrentDir(mCurrentDir.getParentFile());
    		} else if (f.isDirectory()) {
    			setCurrentDir(f);
    		} else {
    			// if file -> copy to docs
    			mCurrentFile = f;
    			mCopyedFile = SdCard.getDocumentsFileForFile(f);
    			ArrayList<String> filesArr = new ArrayList<String>(1);
    			filesArr.add(f.getPath());
    			// Copies the single picked path into the documents directory; copyCallBackListener
    			// handles success, error and cancel.
    			CopyFilesTask copyTask = new CopyFilesTask(filesArr, SdCard.getDirDocuments().getAbsolutePath(), this, copyCallBackListener);
    			copyTask.execute();
    		}
    	}
	}

	private IAsyncTaskCallBack copyCallBackListener = new IAsyncTaskCallBack() {
		
		@Override
		public void onFinish(final String response) {
			// Posting through the decor view runs the toast or dialog on the UI thread after a 10
			// ms delay. An empty response means the copy succeeded.
			getWindow().getDecorView().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					final Runnable okListener = new Runnable() {
						
						@Override
						public void run() {
							finish();						
						}
					};
					if(TextUtils.isEmpty(response)){
			    		Util.showLongToast(FilePickerActivity.this, DatabaseHelper.getText("added_files_to_local"));
			    		setResultAndFinish();
			    	}else{
			    		// On error the OK button only closes the activity, so the caller receives
			    		// no result.
			    		DialogBuilder.showAlertBuilder(FilePickerActivity.this, DatabaseHelper.getText("error"), response, okListener);
			    	}
				}
			}, 10);
			
		}
		@Override
		public void onCancel(Object obj) {
			// Cancelling only shows a message; the picker stays open.
			Util.showLongToast(FilePickerActivity.this, DatabaseHelper.getText("copy_canceled"));
			
		}
	};

	/**
	 * On failure mCurrentDir goes back to mLastGoodDir. If that is still null because the very
	 * first load failed, the retry throws and the activity finishes.
	 */
	private void setCurrentDir(File file) {
		try {
			mCurrentDir = file;
			mAdapter.setFileList(file);
			mLastGoodDir = file;
		} catch (Exception e) {
			if (SdCard.isSDCardMounted()) {
				Toast.makeText(this, DatabaseHelper.getText("folder_access_denied"), Toast.LENGTH_SHORT).show();
				mCurrentDir = mLastGoodDir;
				try {
					mAdapter.setFileList(mLastGoodDir);
				} catch (Exception e1) {
					finish();
				}
			} else {
				Toast.makeText(this, Util.getErrorMessageFromCode(Errors.ERROR_SDCARD_NOT_MOUNTED), Toast.LENGTH_SHORT).show();
				finish();
			} 
		}
	}

	private void setResultAndFinish() {
		Intent resIntent = new Intent();
		// The result points to the original picked file, not to the copy.
		resIntent.setData(Uri.fromFile(mCurrentFile));
		setResult(RESULT_OK, resIntent);
		finish();
	}

	/**
	 * Reloads the directory being shown.
	 */
	protected void doRefresh() {
		setCurrentDir(mCurrentDir);
	}
	
	public File getSelectedFile(){
		return mCurrentFile;
	}
	

}
