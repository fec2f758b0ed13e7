/*
 * Form for creating a new user. `init` binds the views, fills the labels and spinners from the
 * local text table and wires the listeners. The create button then validates the input, assembles
 * a `User` and hands it to `CreateUserTask`. The task sends it through `WebService.insertUser` off
 * the main thread, then returns to the user list, logs out on an expired token or shows an error.
 * The expiry date reaches the form through `DateHandler`, which writes `lastSelectedDate`, and the
 * expiry checkbox clears it. The data room spinner is built from the session user's groups both in
 * `init` and again in `refreshContent`.
 */
package de.ixlano.dataspace.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.util.DialogBuilder;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.util.Util.Errors;
import de.ixlano.dataspace.wswrapper.WebService;
import de.ixlano.dataspace.wswrapper.beans.Group;
import de.ixlano.dataspace.wswrapper.beans.User;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class UsersCreateView extends LinearLayout implements IChildContent {

    private TextView tvEmail;
    private TextView tvTitle;
    private TextView tvSalutation;
    private TextView tvFirstName;
    private TextView tvLastName;
    private TextView tvAccountType;
    private TextView tvRights;
    private TextView tvDataRoom;
    private TextView tvExpiration;
    private EditText edEmail;
    private EditText edTitle;
    private EditText edFirstName;
    private EditText edLastName;
    private Spinner spSalutation;
    private Spinner spAccountType;
    private Spinner spDataRoom;
    private CheckBox chExpires;
    private Button btExpires;
    private Button btCreate;
    private CheckBox chManagement;
    private CheckBox chUpload;
    private CheckBox chDelete;
    /**
     * Date picked in the calendar dialog. `DateHandler` writes it and unchecking the expiry box
     * sets it back to null. It is read only when the box is checked at create time.
     */
    private Calendar lastSelectedDate;

    /**
     * Assigned by `showProgressDialog` and dismissed by `closeProgressDialog`, so each close has
     * to follow a show.
     */
    private Dialog progressDialog;
    private IUserView listenerUsersView;
    /**
     * Shown or hidden by the account type spinner: hidden for the admin entry and visible again
     * for the user entry.
     */
    private LinearLayout layRightsForHidding;
    /**
     * Account type labels, with index 0 for a plain user and 1 for admin. The selection listener
     * compares the selected item against these entries rather than using positions.
     */
    private List<CharSequence> arrayAccoutType;


    public UsersCreateView(final Context context) {
        super(context);
    }


    public UsersCreateView(final Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Initializes UI elements.
     *
     * @param listener
     */
    public void init(IUserView listener) {
        // The listener has to be stored first, because its activity is the context for every
        // adapter and dialog created below.
        listenerUsersView = listener;

        tvEmail = (TextView) findViewById(R.id.users_create_tv_email);
        tvTitle = (TextView) findViewById(R.id.users_create_tv_title);
        tvSalutation = (TextView) findViewById(R.id.users_create_tv_salutation);
        tvFirstName = (TextView) findViewById(R.id.users_create_tv_fistname);
        tvLastName = (TextView) findViewById(R.id.users_create_tv_lastName);
        tvAccountType = (TextView) findViewById(R.id.users_create_tv_accountType);
        tvRights = (TextView) findViewById(R.id.users_create_tv_rights);
        tvDataRoom = (TextView) findViewById(R.id.users_create_tv_dataRoom);
        tvExpiration = (TextView) findViewById(R.id.users_create_tv_expirationDate);
        edEmail = (EditText) findViewById(R.id.users_create_ed_email);
        edTitle = (EditText) findViewById(R.id.users_create_ed_title);
        edFirstName = (EditText) findViewById(R.id.users_create_ed_firstName);
        edLastName = (EditText) findViewById(R.id.users_create_ed_lastName);
        spSalutation = (Spinner) findViewById(R.id.users_create_sp_salutation);
        spAccountType = (Spinner) findViewById(R.id.users_create_sp_accountType);
        spDataRoom = (Spinner) findViewById(R.id.users_create_sp_dataRoom);
        chManagement = (CheckBox) findViewById(R.id.users_create_ch_management);
        chUpload = (CheckBox) findViewById(R.id.users_create_ch_rightsUpload);
        chDelete = (CheckBox) findViewById(R.id.users_create_ch_rightsDelete);
        chExpires = (CheckBox) findViewById(R.id.users_create_ch_expires);
        btExpires = (Button) findViewById(R.id.users_create_btn_expires);
        // The date button stays hidden until the expiry checkbox is checked.
        btExpires.setVisibility(View.INVISIBLE);
        btCreate = (Button) findViewById(R.id.users_create_btn_addUser);

        layRightsForHidding = (LinearLayout) findViewById(R.id.linearLayout_rights_for_hidding);


        // The text table stays open from here until `closeDb` further down. Every `getText` call
        // in between depends on it, so new label lookups must stay inside that span.
        DatabaseHelper.openDatabase();

        tvEmail.setText(DatabaseHelper.getText("newuser_email"));
        tvTitle.setText(DatabaseHelper.getText("newuser_title"));
        String tempTitle = DatabaseHelper.getText("newuser_salutation");
        tvSalutation.setText(tempTitle);
        spSalutation.setPrompt(tempTitle);

        tvFirstName.setText(DatabaseHelper.getText("newuser_firstname"));
        tvLastName.setText(DatabaseHelper.getText("newuser_lastname"));
        tempTitle = DatabaseHelper.getText("newuser_accounttype");
        tvAccountType.setText(tempTitle);
        spAccountType.setPrompt(tempTitle);

        tvRights.setText(DatabaseHelper.getText("newuser_rights"));
        tempTitle = DatabaseHelper.getText("newuser_group");
        tvDataRoom.setText(tempTitle);
        spDataRoom.setPrompt(tempTitle);

        tvExpiration.setText(DatabaseHelper.getText("newuser_expirationdate"));
        chManagement.setText(DatabaseHelper.getText("newuser_usermanagement"));
        chUpload.setText(DatabaseHelper.getText("newuser_uploadcreatemovefilesandfolders"));
        chDelete.setText(DatabaseHelper.getText("newuser_deletefilesandfolders"));
        btCreate.setText(DatabaseHelper.getText("newuser_adduser"));

        // SALUTATION
        List<CharSequence> salutations = new ArrayList<CharSequence>();
        // Index 0 is the Mr label and 1 the Mrs label. The chosen label text itself later becomes
        // the new user's salutation.
        salutations.add(DatabaseHelper.getText("newuser_mrname"));
        salutations.add(DatabaseHelper.getText("newuser_mrsname"));
        ArrayAdapter<CharSequence> salutationAdapter = new ArrayAdapter<CharSequence>(listenerUsersView.getActivity(), android.R.layout.simple_spinner_item, salutations);
        salutationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spSalutation.setAdapter(salutationAdapter);

        // TYPE OF ACCOUNT

        arrayAccoutType = new ArrayList<CharSequence>();
        arrayAccoutType.add(DatabaseHelper.getText("common_user"));
        arrayAccoutType.add(DatabaseHelper.getText("newuser_adminname"));

        ArrayAdapter<CharSequence> accountTypeAdapter = new ArrayAdapter<CharSequence>(listenerUsersView.getActivity(), android.R.layout.simple_spinner_item, arrayAccoutType) {
            // Counts every `isEnabled` call for any position, so the alternation below depends on
            // all calls, not only those for position 2.
            private int times = 0;

            @Override
            public boolean isEnabled(int position) {
                ++times;
                boolean isEnabledCustom = false;
                // Position 2 is always reported disabled. On even-numbered calls it also shows an
                // alert whose title has "SSP" replaced by the systemname setting, or by an empty
                // string when the setting is missing. For example, the fourth call shows the alert
                // and the third does not. Other positions use the default answer.
                if (position == 2) {
                    if (times % 2 == 0) {
                        String currentCompanyName = DatabaseHelper.getSetting("systemname");
                        if (currentCompanyName == null) {
                            currentCompanyName = "";
                        }
                        String message = DatabaseHelper.getText("newuser_cannotselectthisaccount");
                        String title = DatabaseHelper.getText("newuser_contactssp");
                        DialogBuilder.showAlertBuilder(listenerUsersView.getActivity(), title.replace("SSP", currentCompanyName), message, null);
                        isEnabledCustom = false;
                    }
                    isEnabledCustom = false;
                } else {
                    return super.isEnabled(position);
                }
                return isEnabledCustom;
            }
        };
        accountTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spAccountType.setAdapter(accountTypeAdapter);
        // Selecting the admin entry hides the rights layout and selecting the user entry shows it
        // again. Any exception here is only printed.
        spAccountType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (arrayAccoutType.get(1) != null && arrayAccoutType.get(1).equals(parent.getAdapter().getItem(position))) {
                        layRightsForHidding.setVisibility(View.GONE);
                    } else if (arrayAccoutType.get(0) != null && arrayAccoutType.get(0).equals(parent.getAdapter().getItem(position))) {
                        layRightsForHidding.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });


        // Closes the text table opened above; the group filtering below makes no `DatabaseHelper`
        // calls.
        DatabaseHelper.closeDb();

        //Display only groups of the last selected customer which the user administers and which are not encrypted;
        List<Group> groupArray = new ArrayList<Group>();
        // A group is kept only if it belongs to the user's last selected customer, the user has
        // admin rights for it, and its encrypted flag is not 1. The flag is read from the session
        // user's group map by the group's pk, not from the iterated entry.
        User user = ((SspApp) listenerUsersView.getActivity().getApplication()).getSessionUser();

        HashMap<Integer, Group> groups = user.getGroups();

        Group group;
        if (groups != null) {
            for (Integer key : groups.keySet()) {
                group = groups.get(key);
                if (group.getCustomer_nr() == user.getLastCustomerNr()) { //show only groups belonging to last selected customer

                    if (user.hasAdminRightForGroup(group.getGroupPk())) {
                        if (((SspApp.i().getSessionUser().getGroups().get(group.getGroupPk()).getEncrypted()) != 1)) {
                            groupArray.add(group);
                        }
                    }
                }
            }
        }
        Util.logD(UsersCreateView.class, "Goups for DATA ROOM " + groupArray.size());
        // `ArrayAdapter` shows each `Group` through its `toString`. With no matching group the
        // spinner stays empty and no data room is assigned on create.
        ArrayAdapter<Group> groupAdapter = new ArrayAdapter<Group>(listenerUsersView.getActivity(), android.R.layout.simple_spinner_item, groupArray);

        groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spDataRoom.setAdapter(groupAdapter);

        // Checking shows the date button with its text cleared. Unchecking hides it and drops the
        // chosen date, so checking again starts with no date.
        chExpires.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean checked) {
                if (checked) {
                    btExpires.setText(null);

                    btExpires.setVisibility(View.VISIBLE);
                } else {
                    btExpires.setVisibility(View.INVISIBLE);
                    lastSelectedDate = null;
                    btExpires.setText(null);
                }

            }
        });

        //calendar
        btExpires.setOnClickListener(new DialogBuilder.OnDateClickListener(listenerUsersView.getActivity(), new DateHandler()));

        btCreate.setOnClickListener(btCreateListener);
    }

    @Override
    public void languageChanged() {

    }

    @Override
    public void refreshContent() {
        // Repeats the group filter from `init` and installs a fresh adapter, so the data room list
        // follows changes to the session user's groups or last selected customer.
        List<Group> groupArray = new ArrayList<Group>();
        User user = ((SspApp) listenerUsersView.getActivity().getApplication()).getSessionUser();

        HashMap<Integer, Group> groups = user.getGroups();

        Group group;
        if (groups != null) {
            for (Integer key : groups.keySet()) {
                group = groups.get(key);
                if (group.getCustomer_nr() == user.getLastCustomerNr()) { //show only groups belonging to last selected customer

                    if (user.hasAdminRightForGroup(group.getGroupPk())) {
                        if (((SspApp.i().getSessionUser().getGroups().get(group.getGroupPk()).getEncrypted()) != 1)) {
                            groupArray.add(group);
                        }
                    }
                }
            }
        }

        ArrayAdapter<Group> groupAdapter = new ArrayAdapter<Group>(listenerUsersView.getActivity(), android.R.layout.simple_spinner_item, groupArray);

        groupAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spDataRoom.setAdapter(groupAdapter);

    }

    @Override
    public void onOfflineMode() {


    }

    /**
     * Shows progress dialog depending on cancel listener - dialog should be not cancelable if cancel is null.
     *
     * @param cancelListener
     */
    private void showProgressDialog(final DialogInterface.OnCancelListener cancelListener) {
        // A null cancel listener makes the dialog non-cancelable. `CreateUserTask` passes null, so
        // the user cannot dismiss its dialog while the request runs.
        progressDialog = DialogBuilder.createProgressDialog(cancelListener, listenerUsersView.getActivity());
        progressDialog.setCancelable(cancelListener != null);
        progressDialog.show();
    }

    private void closeProgressDialog() {
        // Relies on `showProgressDialog` having run first; before that `progressDialog` is null.
        progressDialog.dismiss();
    }

    public void backToUsersList() {
        // Lets the parent view leave this form and reload the user list after a successful insert.
        listenerUsersView.backToUsersListAndRefresh();
    }

    @Override
    public void reload() {
        Util.logD(UsersDetailsListView.class, "reload()");


    }

    /**
     * Starts asynchronous task() for creation of new user. After it is completed the listener for UsersView is notified
     * in order to return to users list.
     */
    private View.OnClickListener btCreateListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            // Checks run in this order: email present, email valid, first name, last name. Only
            // the first failure is shown, and nothing is sent when any check fails.
            boolean correctFormat = true;
            if (TextUtils.isEmpty(edEmail.getText())) {
                correctFormat = false;
                DialogBuilder.showErrorAlert(listenerUsersView.getActivity(), "no_email");
            } else if (!Util.isValidEmail(edEmail.getText().toString())) {
                correctFormat = false;
                DialogBuilder.showErrorAlert(listenerUsersView.getActivity(), "invalid_email");
            } else if (TextUtils.isEmpty(edFirstName.getText())) {
                correctFormat = false;
                DialogBuilder.showErrorAlert(listenerUsersView.getActivity(), "no_firstname");
            } else if (TextUtils.isEmpty(edLastName.getText())) {
                correctFormat = false;
                DialogBuilder.showErrorAlert(listenerUsersView.getActivity(), "no_lastname");
            }
            if (correctFormat) {
                User newUser = new User();
                // Account type starts at 0 and changes only for spinner entry 2 below.
                newUser.setAccountType(0);

                newUser.setUsername(edEmail.getText().toString());

                newUser.setTitle(edTitle.getText().toString());
                newUser.setFirstName(edFirstName.getText().toString());
                newUser.setSurname(edLastName.getText().toString());
                newUser.setSalutation(spSalutation.getSelectedItem().toString());
                // When the box is checked but no date was picked, `lastSelectedDate` is still null
                // when it is passed to `getDateForWS`.
                if (chExpires.isChecked()) newUser.setExpirationDate(  Util.getDateForWS(lastSelectedDate));
                // `ArrayAdapter` item ids equal positions, so 0 is the user entry and 1 the admin
                // entry.
                newUser.setSpinnerAccountType((int) spAccountType.getSelectedItemId());

                // Rights are built from letters. Admin gets "uda". A plain user gets u and d from
                // the checkboxes: both checked gives "ud", only delete gives "d", none gives an
                // empty string. Entry 2 also sets account type 2.
                switch (newUser.getSpinnerAccountType()) {
                    case 1:
                        newUser.setRights("uda");
                        break;
                    case 0:
                        if (chUpload.isChecked() && chDelete.isChecked())
                            newUser.setRights("ud");
                        else if (chUpload.isChecked()) newUser.setRights("u");
                        else if (chDelete.isChecked()) newUser.setRights("d");
                        else newUser.setRights("");
                        break;
                    case 2:
                        newUser.setRights("uda");
                        newUser.setAccountType(2);
                        break;
                }

                // User management maps to global right "z", whatever the account type.
                if (chManagement.isChecked()) newUser.setGlobalRights("z");
                else newUser.setGlobalRights("");

                // The data room is optional; with an empty spinner no group pk is set on the new
                // user.
                if (spDataRoom.getSelectedItem() != null) {
                    newUser.setGroupPkAsigned(((Group) spDataRoom.getSelectedItem()).getGroupPk());
                }

                // Each valid click starts a new task. The non-cancelable progress dialog from
                // `onPreExecute` covers the form until `onPostExecute` closes it.
                new CreateUserTask(newUser).execute();

            }
        }
    };

    /**
     * Sends the new user on a background thread and maps the returned code to navigation or an
     * error alert. The progress dialog opens before the call and closes after it.
     */
    private class CreateUserTask extends AsyncTask<Void, Void, Integer> {
        private User newUser;

        CreateUserTask(User newUser) {
            this.newUser = newUser;

        }

        protected void onPreExecute() {
            showProgressDialog(null);
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            Integer errorCode;
            try {
                User user = SspApp.i().getSessionUser();
                int languageID = SspApp.i().getLanguageNr();
                System.out.println("userName: " + newUser.getUsername());
                System.out.println("Salutaion: " + newUser.getSalutation());
                System.out.println("FirstName " + newUser.getFirstname());
                System.out.println("LastName " + newUser.getSurname());
                System.out.println("title: " + newUser.getTitle());
                System.out.println("DATE: " + newUser.getExpirationDate());
                System.out.println("Account type: " + newUser.getAccountType());
                System.out.println("Rigths: " + newUser.getRights());
                System.out.println("Global Rigths: " + newUser.getGlobalRights());
                System.out.println("Groups: " + newUser.getGroupPkAsigned());

                errorCode = WebService.insertUser(user.getToken(), user.getUsername(), languageID, newUser);
            } catch (Throwable e) {
                Util.logE(this, Util.getStackTrace(e));
                errorCode = Util.getErrorCodeFromException(e);
            }
            return errorCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            closeProgressDialog();
            // Code 0 is success and returns to the refreshed list. An expired token logs the user
            // out. Any other code is shown in an error alert.
            switch (result) {
                case 0:
                    backToUsersList();
                    break;
                case Errors.ERROR_TOKEN_EXPIRED:
                    listenerUsersView.getActivity().logout();
                    break;
                default:
                    DialogBuilder.showErrorAlert(listenerUsersView.getActivity(), "error", result.intValue(), null);
            }
        }
    }

    /**
     * Receives the picked date as the `#year#`, `#month#` and `#day#` bundle ints. It stores the
     * `Calendar` returned by `Util.displayDate`, which is also given the date button. A failure is
     * only printed and leaves the previous date in place.
     */
    private class DateHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                Bundle bundle = msg.getData();
                lastSelectedDate = Util.displayDate(bundle.getInt("#year#"), bundle.getInt("#month#"), bundle.getInt("#day#"), btExpires);

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
