/*
 * Collects the options for uploading one local file, an optional expiration date and comment, and
 * then starts `EncryptFileAsyncTask` unless the app is offline. `init` must be called after
 * inflation. It stores the listener and file and looks up the widgets. It may pre-fill the expiry
 * from the `default_expirationDate_fileUpload` setting, then attaches the listeners and disables
 * the expiry box when the user lacks the "d" right for the file's group. The upload click writes
 * the chosen comment and date into the `LocalFile` before handing it to the task.
 */
package de.ixlano.dataspace.activities;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.asyncTasks.EncryptFileAsyncTask;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.util.DialogBuilder;
import de.ixlano.dataspace.util.LocalFile;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.wswrapper.beans.User;

import java.util.Calendar;

public class DataUploadFile extends LinearLayout implements IChildContent{

	private IDataRoomView listenerDataRoomView;
	
	/**
	 * Mutated by the upload click and then passed to `EncryptFileAsyncTask`.
	 */
	LocalFile localFile;

	private TextView textViewFileName;
	private CheckBox cbExpireDate;
	private CheckBox cbComment;
	private EditText editTextComment;
	private Button btnExpireDate;
	private Button btnUpload;
	
	/**
	 * Null means no expiry. It is set by the default in `init` or by `DateHandler`, and cleared
	 * when the box is unchecked.
	 */
	private Calendar lastSelectedDate;
	
	public DataUploadFile(Context context) {
		super(context);
	}

	public DataUploadFile(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * These listeners are created with the object but use widget fields assigned only in `init`.
	 * They take effect only once `init` attaches them.
	 */
	CompoundButton.OnCheckedChangeListener onCbExpireDateListener = new CompoundButton.OnCheckedChangeListener() {
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    	btnExpireDate.setEnabled(isChecked);
	    	// Toggling always blanks the button text. Only unchecking drops the stored date.
	    	btnExpireDate.setText(null);
	    	if (!isChecked) lastSelectedDate = null;
	    }
	};	
	CompoundButton.OnCheckedChangeListener onCbCommentListener = new CompoundButton.OnCheckedChangeListener() {
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	    	editTextComment.setEnabled(isChecked);
	    }
	};	
	
	View.OnClickListener onBtnUploadListener = new View.OnClickListener() {
	    public void onClick(View v) {
	    	// An unchecked comment box leaves whatever comment `localFile` already had.
	    	if (cbComment.isChecked()) localFile.setComment(editTextComment.getText().toString()); 
	    	// The date is applied only if the box is checked and a date exists, from the default
	    	// or a pick.
	    	if (cbExpireDate.isChecked() && lastSelectedDate != null){
	    		String dateStr = Util.getDateForWS(lastSelectedDate);
	    		localFile.setExpirationDate(dateStr);
	    	}	    	
	    	// Offline, only a toast is shown and no task starts. The comment and date set above
	    	// stay on `localFile`.
	    	if (listenerDataRoomView.getActivity().isOfflineMode())
	    		Util.showLongToast(listenerDataRoomView.getActivity(), DatabaseHelper.getText("no_internet_conn_offline_mode"));
	    	else 
	    		new EncryptFileAsyncTask(localFile, listenerDataRoomView).execute();
	    }
	};
		
	public void init(IDataRoomView listener, LocalFile localFile) {
		
		this.listenerDataRoomView = listener;
		this.localFile = localFile;
		
		textViewFileName = (TextView) findViewById(R.id.upload_file_tv_filename);
		textViewFileName.setText("\"" + localFile.getName() + "\"");
			
		cbExpireDate = (CheckBox) findViewById(R.id.upload_file_cb_expireDate);
		cbComment = (CheckBox) findViewById(R.id.upload_file_cb_comment);
		
		btnExpireDate = (Button) findViewById(R.id.upload_file_btn_expireDate);

		btnUpload = (Button) findViewById(R.id.upload_file_btn_upload);
		
		String defaultExpStartDate = DatabaseHelper.getSetting("default_expirationDate_fileUpload");
		// A null or empty setting leaves the expiry box unchecked and no date selected.
		if (defaultExpStartDate != null && !defaultExpStartDate.equals("")) {
			// null if the setting is not a valid date
			Calendar expDate = Util.getDateFromString(defaultExpStartDate);
			if (expDate != null){
				// Feeds the parsed `Calendar` fields into the same `displayDate` call that
				// `DateHandler` uses, so the default looks like a picked date.
				lastSelectedDate = Util.displayDate(
							expDate.get(Calendar.YEAR), 
							expDate.get(Calendar.MONTH), 
							expDate.get(Calendar.DAY_OF_MONTH), 
							btnExpireDate);
				// This runs before the listener is attached below. Otherwise the listener would
				// clear the date text just shown. It is also why the button is enabled by hand.
				cbExpireDate.setChecked(true);
				btnExpireDate.setEnabled(true);
			}
		}
		
		// Looked up here, but first used by the comment listener attached below.
		editTextComment = (EditText) findViewById(R.id.upload_file_editText_comment);		
		
		cbExpireDate.setOnCheckedChangeListener(onCbExpireDateListener);
		cbComment.setOnCheckedChangeListener(onCbCommentListener);
		btnExpireDate.setOnClickListener(new DialogBuilder.OnDateClickListener(listenerDataRoomView.getActivity(), new DateHandler()));
		btnUpload.setOnClickListener(onBtnUploadListener);	
		
		User user = SspApp.i().getSessionUser();
		Util.logE(DataUploadFile.class, "Group PK: "+localFile.getGroup_pk());
		// The box is disabled but keeps any checked state set by the default above.
		if (!user.hasRightFor("d", localFile.getGroup_pk())) cbExpireDate.setEnabled(false);
		
		// Runs last, because it labels `cbExpireDate`, `cbComment` and `btnUpload`, which must
		// already be resolved.
		loadTexts();
	}
	
	private void loadTexts() {
		DatabaseHelper.openDatabase();
		String title = DatabaseHelper.getText("uploadfile_upload");
		listenerDataRoomView.updateTitleForChildView(title);
		cbExpireDate.setText(DatabaseHelper.getText("uploadfile_expirationdate"));
		cbComment.setText(DatabaseHelper.getText("uploadfile_comment"));
		btnUpload.setText(DatabaseHelper.getText("uploadfile_upload"));

		DatabaseHelper.closeDb();

	}
	
	public void backToDataRoomList(){		
		listenerDataRoomView.backToDataRoom();
	}

	@Override
	public void languageChanged() {
		loadTexts();
	}
	
	/**
	 * Stores the picked year, month and day via `Util.displayDate`, which also shows them on
	 * `btnExpireDate`. Errors are printed and the previous date stays.
	 */
	private class DateHandler extends Handler {
		@Override
		public void handleMessage(final Message msg) {
			try {
				Bundle b = msg.getData();
				lastSelectedDate = Util.displayDate(b.getInt("#year#"), b.getInt("#month#"), b.getInt("#day#"), btnExpireDate); 
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void refreshContent() {
		//Not used for this View		
	}

	@Override
	public void reload() {
		//Not used for this View
	}

	@Override
	public void onOfflineMode() {
		//Not used for this View
	}
}
