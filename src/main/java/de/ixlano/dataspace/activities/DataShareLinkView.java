/*
 * Lets the user create a share link for one file, with an optional expiry date, password and
 * notice flag, and then either email the link or copy it to the clipboard. `init` must be called
 * once the layout is inflated. It stores the listener, file id, file name and activity, looks up
 * the child widgets and wires their listeners. Both buttons start a `ShareLinkTask`, which reads
 * the current checkbox and field state in the background and calls `WebService.createLink`. On
 * success it builds the email title and body from stored patterns. `onPostExecute` closes the
 * progress dialog, leaves this view and then either emails or copies the link, or reacts to the
 * error code.
 */
package de.ixlano.dataspace.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.util.DialogBuilder;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.util.Util.Errors;
import de.ixlano.dataspace.wswrapper.WebService;
import de.ixlano.dataspace.wswrapper.beans.User;

import java.util.Calendar;

public class DataShareLinkView extends LinearLayout implements IChildContent {

	private Activity activity;
	private IDataRoomView listenerDataRoomView;
	private TextView tvTitle;
	private CheckBox chDate, chPassword, chNotice;
	/**
	 * Null means no expiry. `DateHandler` sets it after a pick, and unchecking the date box clears
	 * it.
	 */
	private Calendar lastSelectedDate;
	private String fileName;
	private Button btExpires, btSend, btSave;
	private Dialog progressDialog;
	private EditText edPassword;
	/**
	 * Passed by value into each `ShareLinkTask` when a button is clicked.
	 */
	private int fileID;

	public DataShareLinkView(Context context) {
		super(context);
	}

	public DataShareLinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Must run after inflation, because it resolves child views by id from this layout.
	 */
	public void init(IDataRoomView listener, int fileId, String fileName, Activity activity) {
		listenerDataRoomView = listener;
		fileID = fileId;
		this.fileName = fileName;
		this.activity = activity;
		chDate = (CheckBox) findViewById(R.id.share_file_cb_expireDate);
		chPassword = (CheckBox) findViewById(R.id.share_file_ch_password);
		chNotice = (CheckBox) findViewById(R.id.share_file_ch_notice);

		btExpires = (Button) findViewById(R.id.share_file_btn_expireDate);
		btSend = (Button) findViewById(R.id.share_file_btn_send);
		btSave = (Button) findViewById(R.id.share_file_btn_save);
		edPassword = (EditText) findViewById(R.id.share_file_ed_password);
		// `loadTexts` reads `listenerDataRoomView` and the widgets, so it has to come after the
		// assignments and lookups above.
		loadTexts();

		chDate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				btExpires.setEnabled(isChecked);
				// Each toggle blanks the shown date. Only unchecking also forgets the stored date,
				// so the task then sends no expiry.
				btExpires.setText(null);
				if (!isChecked) {
					lastSelectedDate = null;
				}
			}

		});

		chPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Focus is switched along with enabled state, so an unchecked password field
				// cannot take input.
				edPassword.setEnabled(isChecked);
				edPassword.setFocusable(isChecked);
				edPassword.setFocusableInTouchMode(isChecked);
			}
		});

		// The date picker reports the chosen day to `DateHandler`, which stores it and shows it on
		// this button.
		btExpires.setOnClickListener(new DialogBuilder.OnDateClickListener(listenerDataRoomView.getActivity(), new DateHandler()));

		btSend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// `true` makes the finished task send an email; `false` (save) copies the link to
				// the clipboard instead.
				new ShareLinkTask(fileID, true).execute();
			}
		});

		btSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				new ShareLinkTask(fileID, false).execute();
			}
		});

	}

	/**
	 * Opens the database, sets the title and the widget labels from localized text keys, and
	 * closes it again. It is rerun by `languageChanged`.
	 */
	private void loadTexts() {
		DatabaseHelper.openDatabase();
		listenerDataRoomView.updateTitleForChildView(DatabaseHelper.getText("fileserveraltertsheet_sharelink"));
		chDate.setText(DatabaseHelper.getText("infoview_expirationdate"));
		chPassword.setText(DatabaseHelper.getText("createlink_password"));
		chNotice.setText(DatabaseHelper.getText("createlink_notice"));
		btSend.setText(DatabaseHelper.getText("createlink_sendbutton"));
		btSave.setText(DatabaseHelper.getText("create_link_save_button"));
		DatabaseHelper.closeDb();
	}

	private void showProgressDialog(DialogInterface.OnCancelListener cancel) {
		progressDialog = DialogBuilder.createProgressDialog(cancel, listenerDataRoomView.getActivity());
		// A null cancel listener makes the dialog non-cancelable. `ShareLinkTask` passes null, so
		// the user cannot dismiss it while the request runs.
		progressDialog.setCancelable(cancel != null);
		progressDialog.show();
	}

	private void closeProgressDialog() {
		// Relies on `showProgressDialog` having run first, as `onPreExecute` guarantees for
		// `ShareLinkTask`.
		progressDialog.dismiss();
	}

	public void backToDataRoomList() {
		listenerDataRoomView.backToDataRoom();
	}

	@Override
	public void languageChanged() {
		loadTexts();
	}

	@Override
	public void refreshContent() {
	}

	@Override
	public void onOfflineMode() {
	}

	@Override
	public void reload() {
	}

	/**
	 * Reads year, month and day from the message bundle. `Util.displayDate` shows them on
	 * `btExpires` and returns the `Calendar` kept for the request. On any throwable the stack
	 * trace is printed and the previous date stays.
	 */
	private class DateHandler extends Handler {
		@Override
		public void handleMessage(final Message msg) {
			try {
				Bundle b = msg.getData();
				lastSelectedDate = Util.displayDate(b.getInt("#year#"), b.getInt("#month#"), b.getInt("#day#"), btExpires);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	private class ShareLinkTask extends AsyncTask<Void, Void, Integer> {

		/**
		 * Handed to `WebService.createLink`. Its text is later used for the email body, the
		 * clipboard and the toast.
		 */
		private StringBuilder link = new StringBuilder();
		private boolean send = false;
		private String emailTitle, emailBody;
		/**
		 * Shadows the outer field with the id captured when the button was clicked.
		 */
		private int fileID;

		ShareLinkTask(int fileID, boolean send) {
			this.fileID = fileID;
			this.send = send;
		}
		
		@Override
		protected void onPreExecute() {
			showProgressDialog(null);
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... values) {
			int result;
			try {
				User user = SspApp.i().getSessionUser();
				int languageID = SspApp.i().getLanguageNr();
				String token = user.getToken();
				String password =  null;
				String date = null;
				
				// The password is sent only while its box is checked, otherwise null. A checked
				// date box with no picked date also sends a null date.
				if (chPassword.isChecked()) {
					password = edPassword.getText().toString();
				}
				if (chDate.isChecked() && lastSelectedDate != null) {
					date = Util.getDateForWS(lastSelectedDate);
				}
				result = WebService.createLink(token, fileID, date, password, languageID, chNotice.isChecked(), link);
				// Zero is the success code that `onPostExecute` handles in case 0. Only then are
				// the email texts built.
				if (result == 0) {
					DatabaseHelper.openDatabase();
					String userName = user.getFirstname() + " " + user.getSurname();
					Util.logD(DataShareLinkView.class, "USER: "+userName);
					String emailTitlePattern = DatabaseHelper.getEmailTitlePattern(languageID);
					// Placeholders are replaced by plain text. With first name "X", surname "Y"
					// and file "a.pdf", the title "-vornamename-: -filename-" becomes "X Y:
					// a.pdf".
					emailTitle = emailTitlePattern.replace("-vornamename-", userName);
					emailTitle = emailTitle.replace("-filename-",fileName);
					emailTitle = emailTitle.replace("-systemname-",DatabaseHelper.getSetting("systemname"));
					String emailBodyPattern = DatabaseHelper.getEmailBodyPattern(languageID);
					emailBody = emailBodyPattern.replace("-filename-",fileName);
					emailBody = emailBody.replace("-systemname-",DatabaseHelper.getSetting("systemname"));
					// `String.replace` takes a `CharSequence`, so the `StringBuilder` link is
					// inserted directly.
					emailBody = emailBody.replace("-link-",link).replace("-vornamename-", userName); 
					DatabaseHelper.closeDb();
				}
			} catch (Throwable e) {
				Util.logE(this, Util.getStackTrace(e));
				// Any failure, including missing user or database errors, is turned into one error
				// code, so `onPostExecute` handles all outcomes through the same switch.
				result = Util.getErrorCodeFromException(e);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(Integer errorCode) {
			// The dialog is dismissed before any navigation or error alert is shown.
			closeProgressDialog();
			Util.logD(listenerDataRoomView.getActivity(), "LINK " + link);
			switch (errorCode) {
			case 0:
				// The view returns to the data room list before the email is started or the link
				// is copied.
				DataShareLinkView.this.backToDataRoomList();
				if (send) Util.sendEmail(emailBody, emailTitle,listenerDataRoomView.getActivity());
				else {
					// Below Honeycomb only the older `android.text.ClipboardManager` is available.
					// `ClipData` and `setPrimaryClip` need API 11 or later.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
						clipboard.setText(link.toString());
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText("link",link.toString());
						clipboard.setPrimaryClip(clip);
					} Toast.makeText(activity, DatabaseHelper.getText("share_link_message")+link.toString(), Toast.LENGTH_SHORT).show();
				} break;
			case Errors.ERROR_TOKEN_EXPIRED:
					// An expired session token logs the user out instead of showing an error.
					listenerDataRoomView.getActivity().logout();
					break;
			default:
				// 50: network problem
				if (errorCode == Errors.ERROR_NETWORK_UNREACHABLE) {
					listenerDataRoomView.getActivity().isOfflineMode();
				} 
				// Every other code, including the network case above, ends in an error alert that
				// shows the code.
				DialogBuilder.showErrorAlert(listenerDataRoomView.getActivity(), "error", errorCode, null);
			}
		}

	}

}
