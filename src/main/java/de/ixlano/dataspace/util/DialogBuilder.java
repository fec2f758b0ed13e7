/*
 * Static factories for the app's dialogs: a borderless progress dialog, alert dialogs with up to
 * three buttons, single-choice lists, a service-URL entry dialog and a date picker. The short
 * alert variants (createOk, createClose, createYesNo, showAlertBuilder, showErrorAlert) all funnel
 * into the nine-argument create, which wraps each non-null Runnable as the click handler of its
 * button. Label texts come from DatabaseHelper.getText by key, and the URL and date dialogs wrap
 * those lookups in openDatabase and closeDb. Results leave through callbacks: Runnables, the
 * IWebDialog interface, or a Message sent to a Handler.
 */
package de.ixlano.dataspace.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.database.DatabaseHelper;

import java.util.Calendar;

public class DialogBuilder {

	public static final int PROGRESS_DIALOG_TEXT_INFO = 12314525;
	
	/**
	 * Delegates with a null text, so the info text view is hidden.
	 */
	public static Dialog createProgressDialog(DialogInterface.OnCancelListener cancelListener, final Context activity) {
		return createProgressDialog(cancelListener, activity, null);
	}

	/** Progress dialog with an optional info text; the text view is hidden when no text is given. */
	public static Dialog createProgressDialog(DialogInterface.OnCancelListener cancelListener, final Context activity, String progress){
		LayoutInflater factory = LayoutInflater.from(activity);
		LinearLayout topLayout = (LinearLayout) factory.inflate(R.layout.progress_dialog, null);
		TextView textView = (TextView) topLayout.findViewById(R.id.progress_dialog_info_textView);
		// A null or empty text becomes "", so setText is never given null.
		textView.setText(!TextUtils.isEmpty(progress)? progress: "");
		
		if(TextUtils.isEmpty(progress))
			textView.setVisibility(View.GONE);
		
		// The borderless theme and the dropped title bar leave only the inflated layout visible.
		Dialog dialogProgress = new Dialog(activity, R.style.ThemeDialogNoBorder);
		dialogProgress.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogProgress.setContentView(topLayout);
		// Cancelable, so a back press closes the dialog and fires cancelListener.
		dialogProgress.setCancelable(true);
		dialogProgress.setOnCancelListener(cancelListener);

		return dialogProgress;
	}
	
	/**
	 * Same result as createOk: one positive button, labelled close, that runs pOkAction.
	 */
	public static AlertDialog createClose(Context pContext, String pTitle, String pMessage, String close, Runnable pOkAction){
		return create(pContext, pTitle, pMessage, close, pOkAction);
	}
	
	public static AlertDialog createOk(Context pContext, String pTitle, String pMessage, String pStringOk, Runnable pOkAction){
		return create(pContext, pTitle, pMessage, pStringOk, pOkAction);
	}
	
	public static AlertDialog createOkCancel(Context pContext, String pTitle, String pMessage, String pStringOk, Runnable pOkAction, String pStringCancel, Runnable pCancelAction){
		return create(pContext, pTitle, pMessage, pStringOk, pOkAction, pStringCancel, pCancelAction);
	}
	
	public static AlertDialog createYesNo(Context pContext, String pTitle, String pMessage, String pStringYes, String pStringNo, Runnable pYesAction, Runnable pNoAction){
		return create(pContext, pTitle, pMessage, pStringYes, pYesAction, pStringNo, pNoAction);
	}
	
	/**
	 * Passes nulls for the negative button, so create adds only the positive one.
	 */
	public static AlertDialog create(Context pContext, String pTitle, String pMessage, String pPositiveButton, Runnable pPositiveAction){
		return create(pContext, pTitle, pMessage, pPositiveButton, pPositiveAction, null, null);
	}

	/**
	 * The neutral label is null, so the neutral button is left out.
	 */
	public static AlertDialog create(Context pContext, String pTitle, String pMessage, String pPositiveButton, Runnable pPositiveAction, String pNegativeButton, Runnable pNegativeAction){
		return create(pContext, pTitle, pMessage, pPositiveButton, pPositiveAction, pNegativeButton, pNegativeAction, null, null);
	}
	
	/**
	 * A negative or neutral button is added only when its label is non-empty, while the positive
	 * button is always set. A null action still adds the button, which then only dismisses the
	 * dialog.
	 */
	public static AlertDialog create(Context pContext, String pTitle, String pMessage, String pPositiveButton, Runnable pPositiveAction, String pNegativeButton, Runnable pNegativeAction, String pNeutralButton, Runnable pNeutralAction){
		AlertDialog.Builder builder = new AlertDialog.Builder(pContext);
		
		// Not cancelable: a back press does nothing, so the user has to press a button.
		builder.setCancelable(false);
		
		if(!TextUtils.isEmpty(pTitle)){
			builder.setTitle(pTitle);
		}
		if(!TextUtils.isEmpty(pMessage)){
			builder.setMessage(pMessage);
		}
		
		// The Runnable is wrapped in its own listener, so the 'which' argument is never needed.
		DialogInterface.OnClickListener listener = null;
		if(pPositiveAction != null){
			listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						pPositiveAction.run();
					}
			};
		}
		
		builder.setPositiveButton(pPositiveButton, listener);
		
		if(!TextUtils.isEmpty(pNegativeButton)){
			// The one listener variable is shared by all three buttons; resetting it keeps a
			// button without an action from inheriting the previous button's Runnable.
			listener = null;
			if(pNegativeAction != null){
				listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						pNegativeAction.run();
					}
				};
			}
			builder.setNegativeButton(pNegativeButton, listener);
		}
		
		if(!TextUtils.isEmpty(pNeutralButton)){
			listener = null;
			if(pNeutralAction != null){
				listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						pNeutralAction.run();
					}
				};
			}
			builder.setNeutralButton(pNeutralButton, listener);
		}
		
		return builder.create();
	}
	
	/**
	 * Builds and shows the alert in one step with a localized OK label; with a null okAction, OK
	 * only dismisses.
	 */
	public static void showAlertBuilder(Context pContext, String pTitle, String pMessage, Runnable okAction){
		AlertDialog dialog = createOk(pContext, pTitle, pMessage, DatabaseHelper.getText("general_ok"), okAction);
		dialog.show();
	}
	
	public static void showAlertBuilder(Context pContext, String pTitle, String pMessage){
		showAlertBuilder(pContext, pTitle, pMessage, null);
	}
	
	public static void showErrorAlert(Activity pActivity, String pTitleCode, int pErrorCode, String pMessageCode, Runnable okAction){
		// Does nothing for a null or finishing activity, so no dialog is attached to an activity
		// that is closing.
		if(pActivity!=null && !pActivity.isFinishing()){
			String pTitle = null;
			String pMessage;
			
			// A null title code leaves pTitle null, and create then sets no title.
			if(pTitleCode!=null)
				pTitle = DatabaseHelper.getText(pTitleCode);
			
			// The message code takes precedence: with (act, null, 7, "") the text comes from
			// Util.getErrorMessageFromCode(7), while with a non-empty code the error number is
			// ignored.
			if(TextUtils.isEmpty(pMessageCode))
				pMessage = Util.getErrorMessageFromCode(pErrorCode);
			else
				pMessage = DatabaseHelper.getText(pMessageCode);
			showAlertBuilder(pActivity, pTitle, pMessage, okAction);	
		}
	}
	
	public static void showErrorAlert(Activity pActivity, String pTitleCode, int pErrorCode, String pMessageCode){
		showErrorAlert(pActivity, pTitleCode, pErrorCode, pMessageCode, null);
	}
	
	public static void showErrorAlert(Activity pActivity, String pMessageCode){
		// Passes -1 as the error code, which is used only when pMessageCode is empty.
		showErrorAlert(pActivity, null, -1, pMessageCode);	
	}
	
	public static void showErrorAlert(Activity pContext, String pTitleCode, String pMessageCode){
		showErrorAlert(pContext, pTitleCode, -1, pMessageCode);
	}
	
	/**
	 * Returns the builder rather than a dialog, so callers can add more before create(). Unlike
	 * create, it is cancelable, and the optional No button only dismisses.
	 */
	public static AlertDialog.Builder getAlertBuilder(Context pContext, String pMessage, final Runnable pPositiveAction, boolean displayNoButton ){
		AlertDialog.Builder builder = new AlertDialog.Builder(pContext);
		
		builder.setCancelable(true);
		
		if(!TextUtils.isEmpty(pMessage)){
			builder.setMessage(pMessage);
		}
		
		DialogInterface.OnClickListener listener = null;
		if(pPositiveAction != null){
			listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						pPositiveAction.run();
					}
			};
		}
		
		builder.setPositiveButton(DatabaseHelper.getText("general_ok"), listener);
		
		if(displayNoButton){
			builder.setNegativeButton(DatabaseHelper.getText("general_no"), null);

		}
		
		return builder;
	}
	
	public static AlertDialog.Builder getAlertBuilder(Context pContext, String pMessage, final Runnable pPositiveAction){
		
		return getAlertBuilder(pContext,pMessage,pPositiveAction,false);
	}
	
	/**
	 * selectedNr is the index checked at start; itemClickListener gets the tapped index as
	 * 'which', and cancelClickListener fires on a back press.
	 */
	public static Dialog createSingleChoiceDialog(Context context, String title, String[] items, DialogInterface.OnClickListener itemClickListener, DialogInterface.OnCancelListener cancelClickListener, int selectedNr) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setSingleChoiceItems(items, selectedNr, itemClickListener)
                .setOnCancelListener(cancelClickListener).create();
    }

    /**
     * The checkbox chooses between the stored default service URL and a typed one. OK reports a
     * changed URL through btnClick.selectedUrl, and both the Cancel button and a back press call
     * btnClick.canceled.
     */
    public static Dialog createWebUrlDialog(final Activity activity, final IWebDialog btnClick, final String oldUrl, final boolean isLogin){

        // All label texts are read between openDatabase and closeDb.
        DatabaseHelper.openDatabase();
        String dialogTitle = DatabaseHelper.getText("custom_alert_view_title_label");
        String checkBoxInfo = DatabaseHelper.getText("custom_alert_view_default_label");
        String okBtn = DatabaseHelper.getText("general_ok");
        String cancelBtn = DatabaseHelper.getText("general_cancel");

        DatabaseHelper.closeDb();

        // Inflates with the application context from SspApp.i(), while the dialog itself is built
        // on activity.
        LayoutInflater factory = LayoutInflater.from(SspApp.i());
        final View textEntryView = factory.inflate(de.ixlano.dataspace.R.layout.web_url_dialog, null);

        final CheckBox cb = (CheckBox)textEntryView.findViewById(R.id.web_url_checkBox);
        cb.setText(checkBoxInfo);
        final EditText editText = (EditText) textEntryView.findViewById(R.id.web_url_editText);
        final String defaultUrl = DatabaseHelper.getSetting("default_service");
        final String curentUrl = DatabaseHelper.getSetting("current_service");


        // A stored current URL means a custom URL is in use: the box is unchecked and the field is
        // editable with that URL. Otherwise the default is shown and the field is locked.
        if(!TextUtils.isEmpty(curentUrl)){
            cb.setChecked(false);
            editText.setText(curentUrl);
        }else{
            cb.setChecked(true);
            editText.setText(defaultUrl);
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.setEnabled(false);
        }


        DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Only a changed URL is reported. With current "a", a field holding "a" only hides
                // the keyboard, while "b" calls selectedUrl("b"). When no current URL is stored,
                // any non-empty field differs and is reported.
                if(!editText.getText().toString().equals(curentUrl)) {
                    btnClick.selectedUrl(editText.getText().toString());
                }else{
                    activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                }
            }
        };

        DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Hides the keyboard before reporting the cancel, since the dialog's field may
                // still hold focus.
                InputMethodManager imm = (InputMethodManager)SspApp.i().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                btnClick.canceled();
            }
        };

        // A back press lands here, so btnClick sees the same canceled() call as for the Cancel
        // button.
        DialogInterface.OnCancelListener dialogCancelListener = new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                btnClick.canceled();
            }
        };

        // Checking restores the default and locks the field. Unchecking clears it and makes it
        // editable, so the user types from an empty field.
        CompoundButton.OnCheckedChangeListener checkBoxListener = new CheckBox.OnCheckedChangeListener(){
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
                if(isChecked) {
                    editText.setText(defaultUrl);
                    editText.setFocusable(false);
                    editText.setFocusableInTouchMode(false);
                    editText.setEnabled(false);
                }else{
                    editText.setText("");
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.setEnabled(true);
                }
            }
        };



        // Attached after the initial setChecked calls, so the initial state does not fire it and
        // wipe the current URL from the field.
        cb.setOnCheckedChangeListener(checkBoxListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(dialogTitle)
                .setView(textEntryView)
                .setPositiveButton(okBtn, okListener);
        // In login mode there is no Cancel button, but a back press still cancels through
        // dialogCancelListener.
        if(!isLogin)
            builder.setNegativeButton(cancelBtn, cancelListener);

        builder.setOnCancelListener(dialogCancelListener);

        return builder.create();
    }

    /**
     * A single-line field prefilled with message, for use as a dialog view.
     */
    public static EditText getEditText(Activity activity, String message){
        EditText edBox = new EditText(activity);
        edBox.setSingleLine(true);
        edBox.setText(message);

        return edBox;

    }

    public static interface IWebDialog{
        public void selectedUrl(String pUrl);
        public void canceled();
    }
    
    /**
     * Click listener that opens a date picker limited to tomorrow onward and sends the chosen date
     * to handler.
     */
    static public class OnDateClickListener implements View.OnClickListener {
		Activity activity;
		Handler handler;
			public OnDateClickListener(Activity activity, Handler handler){
				this.activity = activity;
				this.handler = handler;
			}	
		public void onClick(View v) {
		   // Tomorrow is today plus one day, and Calendar rolls the month and year over, so the
		   // last day of a year gives the first day of the next.
		   Calendar calenderExpDate = Calendar.getInstance();
		   calenderExpDate.add(Calendar.DATE, 1);
		   int year = calenderExpDate.get(Calendar.YEAR);
		   int month = calenderExpDate.get(Calendar.MONTH);
		   int day = calenderExpDate.get(Calendar.DAY_OF_MONTH);
		   int currentapiVersion = Build.VERSION.SDK_INT;
		   Util.logD(activity, "currentapiVersion "+currentapiVersion);
		
		   AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		   final DatePicker dp = new DatePicker(activity);
		   builder.setView(dp);
		   // The picker cannot go below tomorrow; the OK handler repeats the check against the
		   // time of the click.
		   dp.setMinDate(calenderExpDate.getTimeInMillis());
		   // Title and button texts are read while the database is open, and closeDb follows once
		   // the buttons are set.
		   DatabaseHelper.openDatabase();
		   builder.setTitle(DatabaseHelper.getText("newuser_expirationdate"));
		   builder.setPositiveButton(DatabaseHelper.getText("general_done"), new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
					// Tomorrow is recomputed at click time, so a dialog left open past midnight is
					// checked against the new day.
					Calendar calenderExpDate = Calendar.getInstance();
					   calenderExpDate.add(Calendar.DATE, 1);
					   int currYear = calenderExpDate.get(Calendar.YEAR);
					   int currMonth = calenderExpDate.get(Calendar.MONTH);
					   int currDay = calenderExpDate.get(Calendar.DAY_OF_MONTH);
					   
					   int yearBoxValue=dp.getYear();
					   int monthBoxValue = dp.getMonth();
					   int dayBoxValue = dp.getDayOfMonth();
					   // the picked date must not be before tomorrow
					   if(currYear<=yearBoxValue && (currYear!=yearBoxValue || currMonth<=monthBoxValue) && (currYear!=yearBoxValue || currMonth!=monthBoxValue || currDay<=dayBoxValue) ){
						   Util.logD(activity, "Year:  "+ yearBoxValue+ " monthOfYear: " + monthBoxValue + " dayOfMonth: "+ dayBoxValue);
					
							   // The date reaches handler as a Bundle with the keys #year#,
							   // #month# (zero-based) and #day#.
							   Message msg = new Message();
							   Bundle b = new Bundle();
							   b.putInt("#year#", yearBoxValue);
							   b.putInt("#month#", monthBoxValue);
							   b.putInt("#day#", dayBoxValue);
							   msg.setData(b);		
							   handler.sendMessage(msg);
					   }else{
						   // An earlier date sends nothing and shows the DATE_NOT_AVAILABLE error
						   // text instead.
						   DialogBuilder.showAlertBuilder(activity, null, DatabaseHelper.getTextFromErrorCode(Util.Errors.DATE_NOT_AVAILABLE));
					   }
			   }
		   });
		   // Cancel has no listener, so it only dismisses the dialog.
		   builder.setNegativeButton(DatabaseHelper.getText("general_cancel"), null);
		   DatabaseHelper.closeDb();
		   AlertDialog dialog = builder.create();
		   dialog.show();
		}
	  }
}
