package de.ixlano.dataspace.activities;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.util.DialogBuilder;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.util.Util.Errors;
import de.ixlano.dataspace.wswrapper.WebService;
import de.ixlano.dataspace.wswrapper.beans.Node;
import de.ixlano.dataspace.wswrapper.beans.User;

import java.util.Calendar;

/**
 * Shows the information about the file
 * 
 */
public class DataFileInfo extends LinearLayout implements IChildContent {

	/**
	 * Date picked in the date picker while this view is open. Null means nothing was picked or the
	 * expiry box was unchecked, and then save leaves the node's date unchanged.
	 */
	private Calendar lastExpirationDate = null;

	private CheckBox chExpirDate;
	private CheckBox chComment;
	private EditText edComment;
	private Button btExpirationDate;
	private Button btSave;
	private TextView tvDateCreatedValue;

	private IDataRoomView listenerDataRoomView;
	
	/** The node to point to folder or file */
	private Node node;
	
	private TextView tvName;
	private TextView tvNameValue;
	private TextView tvSize;
	private TextView tvSizeValue;
	private TextView tvCreatedBy;
	private TextView tvCreatedByValue;
	private TextView tvClass;
	private TextView tvClassValue;
	private TextView tvDateCreated;
	private Dialog dialogProgress;

	public DataFileInfo(Context pContext, AttributeSet attrs) {
		super(pContext, attrs);

	}

	public DataFileInfo(Context context) {
		super(context);
	}

	/**
	 * Must run after the layout is inflated, because every view comes from findViewById. The
	 * listener and node are stored first because loadTexts reads both.
	 */
	public void init(IDataRoomView listener, Node infoNode) {
		listenerDataRoomView = listener;
		node = infoNode;

		// obtain views here
		tvName = (TextView) findViewById(R.id.info_file_tv_name);
		tvNameValue = (TextView) findViewById(R.id.info_file_tv_name_value);
		tvSize = (TextView) findViewById(R.id.info_file_tv_size);
		tvSizeValue = (TextView) findViewById(R.id.info_file_tv_size_value);
		tvCreatedBy = (TextView) findViewById(R.id.info_file_tv_createdBy);
		tvCreatedByValue = (TextView) findViewById(R.id.info_file_tv_createdBy_value);
		tvClass = (TextView) findViewById(R.id.info_file_tv_classification);
		tvClassValue = (TextView) findViewById(R.id.info_file_tv_classification_value);
		tvDateCreated = (TextView) findViewById(R.id.info_file_tv_date_created);
		tvDateCreatedValue = (TextView) findViewById(R.id.info_file_tv_date_created_value);

		chExpirDate = (CheckBox) findViewById(R.id.info_file_cb_expireDate);
		chComment = (CheckBox) findViewById(R.id.info_file_cb_comment);
		edComment = (EditText) findViewById(R.id.info_file_ed_comment);
		btExpirationDate = (Button) findViewById(R.id.info_file_btn_expireDate);
		btSave = (Button) findViewById(R.id.info_file_btn_save);

		// Set file info data to the components
		loadTexts();
		tvNameValue.setText(node.getName());
		tvSizeValue.setText(Util.formatFileSize(node.getFile_size(),
				DatabaseHelper.getText("empty")));
		tvCreatedByValue.setText(node.getLog_me());
		tvDateCreatedValue.setText(node.getLog_de());

		// set button text empty if no expiration date
		if(node.getExpiration_date() == null){			
			// A node without an expiration date shows an empty button, not a placeholder.
			btExpirationDate.setText("");			
		}else{
			btExpirationDate.setText(Util.getDateForDisplay(node.getExpiration_date()));
		}		
		
		edComment.setText(node.getComment());

		// set listener on the checkboxes
		chExpirDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Unchecking drops the picked date, so ticking the box again and saving sends
				// nothing until a new date is picked.
				btExpirationDate.setEnabled(isChecked);
				if (isChecked == false) {
					lastExpirationDate = null;
				}
			}
		});

		chComment.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// The focus flags follow the enabled state, so an unchecked comment field cannot
				// take keyboard focus.
				edComment.setFocusable(isChecked);
				edComment.setFocusableInTouchMode(isChecked);
				edComment.setEnabled(isChecked);
			}
		});

		// set listener on button date
		btExpirationDate.setOnClickListener(new DialogBuilder
				.OnDateClickListener(listenerDataRoomView.getActivity(),
						new DateHandler()));

		// update display
		chExpirDate.requestFocus();
		// The comment field starts without focus until its checkbox is ticked.
		edComment.setFocusable(false);

		// set onclick to button save
		btSave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// check differences in user settings and that of the file
				boolean hasUpdates = false;

				try {
					// Only ticked fields are compared. An empty comment never counts as a change,
					// so this screen cannot clear an existing comment.
					if (chComment.isChecked()) {
						String comment = edComment.getText().toString();
						if (TextUtils.isEmpty(comment) == false) {
							if (comment.equals(node.getComment()) == false) {
								hasUpdates = true;
								node.setComment(comment);
							}
						}
					}
				} catch (Exception e) {
					// A failure while reading the comment is only logged, and the date check below
					// still runs.
					e.printStackTrace();
				}

				if (chExpirDate.isChecked()) {
					// A ticked box with no picked date sends nothing. The comparison uses the
					// web-service date string, so re-picking the same day counts as unchanged.
					if (lastExpirationDate != null) {
						String newDate = Util
								.getDateForWS(lastExpirationDate);
						if (newDate.equals(node.getExpiration_date()) == false) {
							hasUpdates = true;
							node.setExpiration_date(newDate);
						}
					}
				}

				// The node was already changed above, so it keeps the new values even if the
				// request later fails.
				if (hasUpdates) {
					// inform the user that something is updating
					showProgressDialog();

					// update the data
					Util.logD(this, "Comment: " + node.getComment());
					Util.logD(this, "Date: " + node.getExpiration_date());

					// The progress dialog opened just above is closed only in onPostExecute.
					new UpdateTask().execute(node);
				} else {
					// inform the user that there is nothing to update
					DialogBuilder
							.showAlertBuilder(
									listenerDataRoomView.getActivity(), null,
									DatabaseHelper.getText("no_changes"));
				}
			}
		});
		
		//--------------------------------------------------------------
		// Set visibility for checboxes and save button according to user rights
		//--------------------------------------------------------------
		
		//get session user		
		User user = SspApp.i().getSessionUser();
		
		// Rights are checked against the node's group. "u" unlocks the comment and "d" unlocks the
		// expiration date.
		boolean isAdmin = user.isAdmin();
		boolean canEdit = user.hasRightFor("u", node.getGroupPk());
		boolean canDelete = user.hasRightFor("d", node.getGroupPk());
		
		//disable checkboxes and hide save button based on right for this node
		
		//initially disable
		chExpirDate.setEnabled(false);
		// Both start disabled. Admins get both, and other users get each one only with its right.
		chComment.setEnabled(false);
		
		if(isAdmin){
			//enable both if is admin
			
			chExpirDate.setEnabled(true);
			chComment.setEnabled(true);
			
		}else{			
			//enable each based on rights
									
			if(canEdit){
				chComment.setEnabled(true);				
			}
			
			if(canDelete){
				chExpirDate.setEnabled(true);				
			}
			
			//if both are disabled, hide the save button
			if(!chExpirDate.isEnabled() && !chComment.isEnabled()){				
				// Only non-admins with neither right lose the save button. Admins always keep it.
				btSave.setVisibility(View.GONE);
			}
								
		}
									
	}

	private void updateTitleBarTitle() {
	}

	/**
	 * Loads the texts from database and assigns it to the appropriate controls
	 */
	private void loadTexts() {
		// The database stays open for every getText lookup below, including the classification
		// text.
		DatabaseHelper.openDatabase();
		
		//update parent title 
		listenerDataRoomView.updateTitleForChildView(DatabaseHelper.getText("fileserveraltertsheet_info"));
		
		tvName.setText(DatabaseHelper.getText("infoview_name"));
		tvSize.setText(DatabaseHelper.getText("file_size"));
		tvCreatedBy.setText(DatabaseHelper.getText("infoview_createdbyuser"));
		
		tvClass.setText(DatabaseHelper.getText("file_classification"));
		tvDateCreated.setText(DatabaseHelper.getText("infoview_datecreated"));
				
		chExpirDate.setText(DatabaseHelper.getText("infoview_expirationdate"));
		chComment.setText(DatabaseHelper.getText("infoview_comment"));
		//the action button below		
		btSave.setText(DatabaseHelper.getText("info_save"));
		
		//set classtextvalue
		tvClassValue.setText(getFileClassification(node.getClassification()));
		
		DatabaseHelper.closeDb();
	}
	
	//get classification texts
	private String getFileClassification(int number) {
		
		// Classification 0 has its own text key. Every other value is mapped to a key by
		// getClassificationKey.
		if (number == 0) {
			return DatabaseHelper.getText("ak_file_classification_none");
		}

		return DatabaseHelper.getText(DatabaseHelper.getClassificationKey(number));
	}
	/**
	 * The handler that receives the selected date from the date picker
	 * 
	 * 
	 */
	private class DateHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			try {
				Bundle b = msg.getData();
				// The picker returns the date in a Bundle under "#year#", "#month#" and "#day#".
				// The button is passed along with them, and the returned Calendar is what save
				// compares.
				lastExpirationDate = Util.displayDate(b.getInt("#year#"),
						b.getInt("#month#"), b.getInt("#day#"),
						btExpirationDate);
			} catch (Throwable th) {
				// Errors are only logged. Because the assignment did not happen,
				// lastExpirationDate keeps its previous value.
				th.printStackTrace();
			}
		}
	}

	/**
	 * Goes back to data room list view
	 */
	public void backToDataRoomList() {
		listenerDataRoomView.backToDataRoom();
	}

	/**
	 * Shows the progress dialog
	 */
	private void showProgressDialog() {
		dialogProgress = DialogBuilder.createProgressDialog(null,
				listenerDataRoomView.getActivity());
		// The dialog cannot be cancelled, so the user stays on it until the update finishes.
		dialogProgress.setCancelable(false);
		dialogProgress.show();
	}

	/**
	 * Closes the progress dialog
	 */
	private void closeProgressDialog() {
		try {
			// A failed dismiss is logged rather than thrown. This includes the case where no
			// dialog was ever created.
			dialogProgress.dismiss();
		} catch (Throwable e) {
			Util.logE(this, Util.getStackTrace(e));
		}
	}

	/**
	 * 
	 * The updating task that updates the file information via web service
	 * 
	 */
	private class UpdateTask extends AsyncTask<Node, Void, Integer> {

		@Override
		protected Integer doInBackground(Node... params) {
			Integer errorCode;

			try {
				User sessionUser = SspApp.i().getSessionUser();
				String token = sessionUser.getToken();
				Node item = params[0];
				// Any throwable is turned into an error code, so onPostExecute always receives a
				// non-null value.
				errorCode = WebService.updateFile(token, item);
			} catch (Throwable th) {
				errorCode = Util.getErrorCodeFromException(th);
			}
			return errorCode;
		}

		@Override
		protected void onPostExecute(Integer errorCode) {

			closeProgressDialog();
			// 0 means success: the tree is reloaded before returning to the list. Error codes show
			// an alert and also return to the list.
			switch (errorCode.intValue()) {
			case 0:
				// inform user
				Util.showLongToast(listenerDataRoomView.getActivity(),
						DatabaseHelper.getText("success"));

				// reload the tree
				listenerDataRoomView.getActivity().reloadTreeAndUpdate();

				// back to data room list
				backToDataRoomList();

				break;
			case Errors.ERROR_TOKEN_EXPIRED:
				listenerDataRoomView.getActivity().logout();
			default:
				listenerDataRoomView.getActivity().isOfflineMode();
				DialogBuilder.showErrorAlert(listenerDataRoomView.getActivity(), "error",
						errorCode.intValue(), null);
				backToDataRoomList();
				break;
			}
		}

	}

	@Override
	public void languageChanged() {
		// A language change reloads every label and the parent title.
		loadTexts();
	}

	/**
	 * Intentionally unutilized
	 */
	@Override
	public void refreshContent() {
	}

	@Override
	public void onOfflineMode() {

	}

	@Override
	public void reload() {

	}

}
