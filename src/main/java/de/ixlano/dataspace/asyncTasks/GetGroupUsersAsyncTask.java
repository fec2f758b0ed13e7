/*
 * Gathers the recipients for a group's keys and hands them to SendGroupKeysAsyncTask.
 * doInBackground fetches the members and then the crypto admins of the file's group, drops the
 * session user from the members, and fails when nobody else is left. onPostExecute merges both
 * lists without duplicates, marks each user as not chosen by the user, and starts the send task. A
 * cancellable spinner covers the web calls. The recipient chooser dialog builds on the same two
 * lists: checked members are marked as chosen and admins are added as not chosen.
 */
package de.ixlano.dataspace.asyncTasks;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.activities.RecipientChooserAdapter;
import de.ixlano.dataspace.activities.RootActivity;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.util.DialogBuilder;
import de.ixlano.dataspace.util.LocalFile;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.util.Util.Errors;
import de.ixlano.dataspace.wswrapper.WebService;
import de.ixlano.dataspace.wswrapper.beans.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GetGroupUsersAsyncTask extends AsyncTask<Void, Integer, Integer> implements AsyncConst {
	private ProgressDialog pd;
	private LocalFile localFile;
	/**
	 * Group members without the session user. It is set only on the success path of
	 * doInBackground, so it stays null for any error code.
	 */
	List<User> usersResult;
	/**
	 * Crypto admins of the file's group, filled by getAllCryptoAdmins and appended to every
	 * recipient list alongside the members.
	 */
	private List<User> cryptoAdmins;
	private RootActivity activity;

	public GetGroupUsersAsyncTask(LocalFile localFile, RootActivity activity) {
		this.localFile = localFile;
		this.activity = activity;
	}

	/*
	 * Called once before calling doInBackground()
	 *
	 */
	@Override
	protected void onPreExecute() {
		Util.logD(this, "onPreExecute() ");
		pd = new ProgressDialog(activity);
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setMessage(DatabaseHelper.getText("sending_group_keys"));
		pd.setCancelable(true);
		// Cancelling interrupts the task and closes the web service connection, so a blocked call
		// throws and doInBackground returns CANCELED. onCancelled then runs instead of
		// onPostExecute.
		pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				GetGroupUsersAsyncTask.this.cancel(true);
				WebService.closeConnection();
			}
		});
		pd.show();
	}

	/*
	 * Called once after onPreExecute()
	 *
	 */
	@Override
	protected Integer doInBackground(Void... params) {
		Util.logD(this, "doInBackground() BEGIN");
		// -1 remains the result only when an unexpected exception occurs; each web call replaces
		// it with its own status code.
		int error = -1;

		try {
			List<User> usersResponseList = new ArrayList<User>();
			cryptoAdmins = new ArrayList<User>();
			// Fills usersResponseList and returns a status. Admins are fetched only when this call
			// returns 0, so the first nonzero code becomes the result.
			error = WebService.getAllUsersForGroup(localFile.getGroup_pk(), usersResponseList);

			// the crypto admins get the keys as well
			if (error == 0) {
				error = WebService.getAllCryptoAdmins(cryptoAdmins, localFile.getGroup_pk());
			}

			if (error == 0) {
				// An empty member list gives ERROR_NO_USER_IN_GROUP. A list holding only the
				// session user becomes empty after removal and gives ERROR_ONE_USER_IN_GROUP,
				// unless crypto admins exist; in that case the task goes on with an empty member
				// list.
				if (usersResponseList.size() > 0) {

					// remove the session user from the list
					for (Iterator<User> iter = usersResponseList.iterator(); iter.hasNext(); ) {
						// Removing through the iterator allows deleting during the traversal,
						// where a List.remove call would throw ConcurrentModificationException.
						User user = iter.next();
						if (user.getUserNr() == SspApp.i().getSessionUser().getUserNr()) {
							iter.remove();
						}
					}
					// check if even cryptoAdmin and user array size == 0
					if (usersResponseList.size() == 0 && cryptoAdmins.size() == 0) {
						return Errors.ERROR_ONE_USER_IN_GROUP;
					}
					usersResult = usersResponseList;
				} else {
					return Errors.ERROR_NO_USER_IN_GROUP;
				}
			}
		} catch (IOException e) {
			Util.logE(this, Util.getStackTrace(e));
			// Exceptions raised after a cancel, such as those from the closed connection, map to
			// CANCELED. Others are converted to a code, and -1 falls back to Util.findCommonError.
			if (this.isCancelled()) {
				return Errors.CANCELED;
			}
			error = Util.getErrorCodeFromException(e);
			if (error == -1) {
				error = Util.findCommonError();
			}
			Util.logD(this, "doInBackground() END");
		} catch (Exception e) {
			Util.logE(this, Util.getStackTrace(e));
			// Any non-I/O exception gives -1, which handleCommonErrors shows as the generic error
			// alert.
			error = -1;
		}
		return error;
	}

	/*
	 * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Integer errorCode) {
		Util.logD(this, "onPostExecute() " + errorCode);
		pd.dismiss();

		switch (errorCode) {
		case 0:
			// all users and crypto admins get the keys, with selectedByUser=false
			List<User> selectedUsers = new ArrayList<User>();
			
			// Members come first, then admins. contains relies on User equality to skip an admin
			// who is also a member. The session-user test also covers the admins, which
			// doInBackground did not filter.
			for (User commonUser : usersResult) {
				if (!selectedUsers.contains(commonUser) && commonUser.getUserNr() != SspApp.i().getSessionUser().getUserNr()) {
					commonUser.setSelectedByUser(false);
					selectedUsers.add(commonUser);
				}
			}
			
			// added cryptoadmins list
			for (User cryptoAdmin : cryptoAdmins) {
				if (!selectedUsers.contains(cryptoAdmin) && cryptoAdmin.getUserNr() != SspApp.i().getSessionUser().getUserNr()) {
					cryptoAdmin.setSelectedByUser(false);
					selectedUsers.add(cryptoAdmin);
				}
			}

			// The send task receives the merged list, in which no entry is marked as chosen by the
			// user, unlike the lists built by the chooser dialog.
			SendGroupKeysAsyncTask sgk = new SendGroupKeysAsyncTask(localFile, activity, selectedUsers);
			sgk.execute();
			break;

		case Errors.ERROR_ONE_USER_IN_GROUP:
			activity.reloadTreeAndUpdate();
			DialogBuilder.showErrorAlert(activity, "error", errorCode, null);
			break;
		case Errors.ERROR_NO_USER_IN_GROUP:
			activity.reloadTreeAndUpdate();
			DialogBuilder.showErrorAlert(activity, "error", errorCode, null);
			break;
		default:
			handleCommonErrors(errorCode);
			break;
		}
	}

	/**
	 * Every code reloads the tree first. An expired token then logs out without an alert, an
	 * unreachable network calls isOfflineMode before alerting, and every other code, listed or
	 * not, shows the same error alert.
	 */
	private void handleCommonErrors(int errorCode) {
		activity.reloadTreeAndUpdate();
		switch (errorCode) {
		case -1:
			DialogBuilder.showErrorAlert(activity, "error", errorCode, null);
			break;

		case Errors.ERROR_TOKEN_EXPIRED:
			activity.logout();
			break;

		case Errors.ERROR_CUSTOMER_NOT_FOUND:
			DialogBuilder.showErrorAlert(activity, "error", errorCode, null);
			break;

		case Errors.ERROR_WRITE_FILE:
			DialogBuilder.showErrorAlert(activity, "error", errorCode, null);
			break;

		case Errors.ERROR_GROUP_NOT_EXIST:
			DialogBuilder.showErrorAlert(activity, "error", errorCode, null);
			break;

		case Errors.ERROR_NETWORK_UNREACHABLE:
			activity.isOfflineMode();
			DialogBuilder.showErrorAlert(activity, "error", errorCode, null);
			break;

		case Errors.ERROR_TIME_OUT_WAITING_RESPOSE:
			DialogBuilder.showErrorAlert(activity, "error", errorCode, null);
			break;

		case Errors.ERROR_WS_RESPONSE_NULL:
			DialogBuilder.showErrorAlert(activity, "error", errorCode, null);
			break;

		case Errors.ERROR_MISSING_WS_VALUES:
			DialogBuilder.showErrorAlert(activity, "error", errorCode, null);
			break;

		case Errors.ERROR_MISSING_FILE_ON_SDCARD:
			DialogBuilder.showErrorAlert(activity, "error", errorCode, null);
			break;
		case Errors.ERROR_NO_SPACE_ON_SDCARD:
			DialogBuilder.showErrorAlert(activity, "error", errorCode, null);
			break;
		default:
			DialogBuilder.showErrorAlert(activity, "error", errorCode, null);
			break;
		}
	}

	/*
	 * Called after calling this.cancel() you check for the cancellation in the
	 * doInBackground() method via public final boolean isCancelled()
	 */
	@Override
	protected void onCancelled() {
		Util.logD(this, "onCancelled() ");
		// Shows the CANCELED text as a toast; unlike the error paths, it does not reload the tree.
		Util.showShortToast(activity, DatabaseHelper.getTextFromErrorCode(Errors.CANCELED));
	}

	/**
	 * Builds one row per member, all unchecked. The checkbox sets every row to its own state. OK
	 * sends the checked members as chosen plus the admins as not chosen, and Cancel reloads the
	 * tree and shows an alert.
	 */
	private void showRecipientChooserDialog() {

		final Dialog dialog = new Dialog(activity);
		dialog.setContentView(R.layout.popup_recipient_chooser);
		dialog.setTitle("Choose recipients for keys");

		final Button dialogButtonOk = (Button) dialog.findViewById(R.id.dialogButtonOk);
		final Button dialogButtonCancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);

		final CheckBox cb = (CheckBox) dialog.findViewById(R.id.popup_recipient_chooser_checkbox);
		final ListView listView = (ListView) dialog.findViewById(R.id.popup_recipient_chooser_listview);

		// one entry per user, none selected at first
		final List<Map<String, Object>> listVMap = new ArrayList<Map<String, Object>>();

		// Reads usersResult, so a successful doInBackground must have run first.
		for (User user : usersResult) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put(RecipientChooserAdapter.USER, user);
			map.put(RecipientChooserAdapter.IS_SELECTED, false);
			listVMap.add(map);
		}

		final RecipientChooserAdapter objAdapter = new RecipientChooserAdapter(activity, listVMap);
		listView.setAdapter(objAdapter);

		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Changes the adapter's row maps in place, then notifyDataSetChanged redraws every
				// row with the new state.
				List<Map<String, Object>> keyValuesAdapter = objAdapter.getData();
				for (Map<String, Object> map : keyValuesAdapter) {
					map.put(RecipientChooserAdapter.IS_SELECTED, isChecked);
				}
				objAdapter.notifyDataSetChanged();
			}
		});

		dialogButtonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

				// list of selected users
				List<User> selectedUsers = new ArrayList<User>();
				List<Map<String, Object>> keyValues = objAdapter.getData();
				for (Map<String, Object> map : keyValues) {
					if ((Boolean) map.get(RecipientChooserAdapter.IS_SELECTED)) {
						// user selected from checkbox
						User user = (User) map.get(RecipientChooserAdapter.USER);
						user.setSelectedByUser(true);
						selectedUsers.add(user);

					}
				}

				// we send selectedByUser=false to all admins
				for (User cryptoAdmin : cryptoAdmins) {
					// An admin already checked as a member stays marked as chosen. Other admins,
					// except the session user, are appended as not chosen.
					if (!selectedUsers.contains(cryptoAdmin) && cryptoAdmin.getUserNr() != SspApp.i().getSessionUser().getUserNr()) {
						cryptoAdmin.setSelectedByUser(false);
						selectedUsers.add(cryptoAdmin);
					}
				}

				SendGroupKeysAsyncTask sendGroupKeyAsyncTask = new SendGroupKeysAsyncTask(localFile, activity, selectedUsers);
				sendGroupKeyAsyncTask.execute();
			}
		});

		dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				activity.reloadTreeAndUpdate();
				// Reports -1 with the cancel_on_recipient_choose text key rather than a server
				// code.
				DialogBuilder.showErrorAlert(activity, "error", -1, "cancel_on_recipient_choose");
			}
		});


		if (listVMap.size() == 0)// no users to choose from, send the keys without showing the dialog
		{

			// With no rows, the selection loop adds nobody, so only the crypto admins other than
			// the session user receive keys.
			List<User> selectedUsers = new ArrayList<User>();
			List<Map<String, Object>> keyValues = objAdapter.getData();
			for (Map<String, Object> map : keyValues) {
				if ((Boolean) map.get(RecipientChooserAdapter.IS_SELECTED)) {
					// user selected from checkbox
					User user = (User) map.get(RecipientChooserAdapter.USER);
					user.setSelectedByUser(true);
					selectedUsers.add(user);

				}
			}

			// we send selectedByUser=false to all admins
			for (User cryptoAdmin : cryptoAdmins) {
				if (!selectedUsers.contains(cryptoAdmin) && cryptoAdmin.getUserNr() != SspApp.i().getSessionUser().getUserNr()) {
					cryptoAdmin.setSelectedByUser(false);
					selectedUsers.add(cryptoAdmin);
				}
			}

			SendGroupKeysAsyncTask sgk = new SendGroupKeysAsyncTask(localFile, activity, selectedUsers);
			sgk.execute();
		} else {
			dialog.show();
		}

	}
}
