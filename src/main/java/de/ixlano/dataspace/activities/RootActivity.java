/*
 * Runs the app's main screen: a tab host with data room, users and settings tabs, plus an info
 * panel that exists only when the inflated layout contains it. onCreate reads intent flags, builds
 * the three views, wires the shared offline button listener, adds the tabs, starts folder
 * observers and registers a connectivity receiver. Network loss moves the activity into offline
 * mode through isOfflineMode, setOfflineMode and the ConnectionChecker, and an available service
 * while offline leads to logout. Refreshing the file tree runs a RefreshTask whose completion
 * callback starts a chain of tasks that ends by reloading the users tab. Most UI work is posted
 * through tabHost so it runs later on the UI thread.
 */
package de.ixlano.dataspace.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import de.ixlano.dataspace.R;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.asyncTasks.AsyncTaskCallback;
import de.ixlano.dataspace.asyncTasks.CheckCryptoEnableAsyncTask;
import de.ixlano.dataspace.asyncTasks.GetPrivateKeyAsyncTask;
import de.ixlano.dataspace.asyncTasks.KeyPairGenerateAsyncTask;
import de.ixlano.dataspace.asyncTasks.KeyPairObtainAsyncTask;
import de.ixlano.dataspace.cryptoManagement.KeyPairManagement;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.filepicker.FilePickerActivity;
import de.ixlano.dataspace.gridquickaction.QuickActionGrid;
import de.ixlano.dataspace.gridquickaction.QuickActionWidget;
import de.ixlano.dataspace.gridquickaction.SspAction;
import de.ixlano.dataspace.util.ConnectionChecker;
import de.ixlano.dataspace.util.DialogBuilder;
import de.ixlano.dataspace.util.InfoViewNode;
import de.ixlano.dataspace.util.LocalFile;
import de.ixlano.dataspace.util.LocalFolderObserver;
import de.ixlano.dataspace.util.SdCard;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.util.Util.Errors;
import de.ixlano.dataspace.wswrapper.WebService;
import de.ixlano.dataspace.wswrapper.beans.Group;
import de.ixlano.dataspace.wswrapper.beans.Node;
import de.ixlano.dataspace.wswrapper.beans.User;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * All views performs inside this activity
 */
public class RootActivity extends Activity implements LocalFolderObserver.IFolderListener,
        ConnectionChecker.ConnectionListener {

    /**
     * Created in onCreate and used by almost every method, including as the Handler-like target
     * for postDelayed and removeCallbacks, so nothing that posts runnables may run before onCreate
     * assigns it.
     */
    private TabHost tabHost;

    // Tabs id's
    private static final String TABID_DATA_ROOM = "DataRoom";

    /**
     * Tag of the second tab; onTabChanged compares against it to apply the rights and offline
     * checks.
     */
    private static final String TABID_USERS = "Users";

    /**
     * Tag of the third tab; onPrepareOptionsMenu treats it like the users tab and keeps the
     * default menu result.
     */
    private static final String TABID_SETTINGS = "Settings";

    /**
     * Tag checked in onTabChanged to open the recipient chooser dialog; only tabs with this tag
     * reach that branch.
     */
    private static final String TABID_KEYS = "Keys";

    /**
     * Holds the most recent users load started by reloadUsers, replaced on each call.
     */
    private GetUsersTask taskGetUser = null;

    private DataRoomView dataRoomView;

    private UsersView usersView;

    private SettingsView settingsView;

    private InfoView infoView;

    /**
     * Filled by SdCard.addObservers in onCreate, started by startWatchingFolders and set to null
     * in onPause once the activity is finishing, so later code must check it for null.
     */
    private ArrayList<LocalFolderObserver> foldersObservers = new ArrayList<LocalFolderObserver>();

    /**
     * Null when the layout has no info panel; isTablet() is derived solely from this being
     * non-null.
     */
    private LinearLayout infoViewMainLayout;

    /**
     * Intent extra holding an int error code that onCreate turns into a dialog when not in offline
     * mode.
     */
    public static final String EXTRA_CRYPTO_ERROR = "extra_crypto_error";

    /**
     * Static, so it is shared by all instances; it holds the index of the last tab the user was
     * allowed to open and is reset to 0 in each onCreate.
     */
    private static int currentTabId = 0;

    public static final String EXTRA_OFFLINE_FLAG = "offline_extra_parameter";

    public static final String EXTRA_SERVER_NOT_RESPONSE = "server_not_response_extra_parameter";

    /**
     * Request code for the file picker, matched in onActivityResult.
     */
    private static final int ACTION_SSP_FILE_PICKER = 10;

    public static final int ACTION_GENERAL_REFRESH = 11;

    public static final int ACTION_UPLOAD = 12;

    /**
     * Parent folder of the last picked file that exists; written in onActivityResult.
     */
    private String lastFilePickerFolder;

    /**
     * Time in milliseconds of the back press that started the double-press logout window in
     * onBackPressed.
     */
    private long logoutStartTime = 0;

    /**
     * Written by the password watcher in showKeyPairCreationDialog (0, 1 or 2) and read by that
     * dialog's OK button, which only proceeds at 2.
     */
    private int secureLevel;

    /**
     * Created in onCreate before isOfflineMode() is first called, because setOfflineMode,
     * checkInternet and onConnectionUpdate all call start or stop on it.
     */
    private ConnectionChecker connectionCheck = null;

    /**
     * Backing flag for offline mode; once true it is only cleared by onConnectionUpdate.
     */
    private boolean isOfflineMode = false;

    /**
     * True when the launching intent says the server did not answer; onCreate then shows an error
     * alert.
     */
    private boolean isServerNotResponse = false;

    /**
     * Order matters here: the no-title feature is requested before any content is set, the layout
     * is inflated before the info panel lookup, and connectionCheck, tabHost and the three views
     * must exist before isOfflineMode() may call setOfflineMode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        SspApp.setAppTheme(this);
        setContentView(R.layout.root_activity);
        Util.logD(this, "----------  onCreate()");

        // Its presence decides tablet behaviour for the whole activity, so it is looked up right
        // after setContentView.
        infoViewMainLayout = (LinearLayout) findViewById(R.id.root_activity_info_mainLayout);

        // force portrait orientation for small screens
        if (!isTablet()) {
            // Layouts without the info panel are locked to portrait here and again in
            // updateOnConfigurationChanged.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Util.logD(this, "orientation portrait");
        }

        // Any failure while building the screen is logged locally, sent with Util.logToServer and
        // ends the activity, so a partly built activity is never left running.
        try {
            if (getIntent().hasExtra(EXTRA_OFFLINE_FLAG)) {
                isOfflineMode = getIntent().getBooleanExtra(EXTRA_OFFLINE_FLAG, false);
            }

            if (getIntent().hasExtra(EXTRA_SERVER_NOT_RESPONSE)) {
                isServerNotResponse = getIntent().getBooleanExtra(EXTRA_SERVER_NOT_RESPONSE, false);
            }

            // Crypto errors are only reported online; in offline mode the extra is ignored.
            if (!isOfflineMode) {
                if (getIntent().hasExtra(EXTRA_CRYPTO_ERROR)) {
                    // Differentiate the error based on the flag received
                    switch (getIntent().getIntExtra(EXTRA_CRYPTO_ERROR, -1)) {
                        // A missing key pair is the one case that offers recovery: the creation
                        // dialog lets the user generate a new pair.
                        case Errors.ERROR_KEY_NOT_EXIST:
                            // Keys not found - offer to create a new key pair
                            showKeyPairCreationDialog();
                            break;
                        case Errors.ERROR_INVALID_FILE:
                            DialogBuilder.showErrorAlert(this, "error", Errors.ERROR_ON_SERVER, null);
                            break;
                        // A missing extra value yields -1 through the getIntExtra default and
                        // lands on the generic error alert together with any unknown code; only 0
                        // shows nothing.
                        case -1:
                        default:
                            // something went wrong
                            DialogBuilder.showErrorAlert(this, "error", -1, null);
                            break;
                        case 0:
                            // No error
                            break;
                    }

                }
            }
            // Checked independently of offline mode, so both the server and crypto alerts can
            // appear in one start.
            if (isServerNotResponse) {
                DialogBuilder.showErrorAlert(this, "error", Errors.ERROR_SERVER_NOT_RESPONSE, null);
            }

            // Resets the shared static index so onTabChanged falls back to the first tab for this
            // instance.
            currentTabId = 0;

            // setup() is required before tabs can be added because this TabHost is found in the
            // layout, not created by a TabActivity.
            tabHost = (TabHost) findViewById(android.R.id.tabhost);
            tabHost.setup();

            // Create divider in tab cntent
            int[] colors = {SspApp.res().getColor(R.color.tabs_divider_color), SspApp.res().getColor(R.color.tabs_divider_color)};
            int dividerWidth = SspApp.res().getDimensionPixelSize(R.dimen.tabs_divider_width);
            // Builds a one-pixel-high divider bitmap of dividerWidth pixels from the colors array,
            // both entries being the divider color.
            Bitmap bmp = Bitmap.createBitmap(colors, dividerWidth, 1, Bitmap.Config.ARGB_4444);
            BitmapDrawable bmpD = new BitmapDrawable(bmp);
            tabHost.getTabWidget().setDividerDrawable(bmpD);
            tabHost.getTabWidget().setBackgroundColor(Color.BLACK);

            // register listener for tabs
            tabHost.setOnTabChangedListener(onTabChangedListener);
            LayoutInflater inflator = LayoutInflater.from(getApplicationContext());

            // The Handler is created on the UI thread, so the checker's callbacks to
            // onConnectionUpdate can touch views.
            connectionCheck = new ConnectionChecker(new Handler(), this);

            // The database is opened around view construction and closed right after it.
            DatabaseHelper.openDatabase();
            dataRoomView = new DataRoomView(this);
            usersView = new UsersView(this);
            settingsView = new SettingsView(this);
            DatabaseHelper.closeDb();

            // add callback on offline
            dataRoomView.getTitleBar().setOnBtnOfflineClickListener(onBtnOfflineClickListener);
            // All title bars share one listener, which only shows a toast when isOfflineMode()
            // returns true.
            usersView.getTitleBar().setOnBtnOfflineClickListener(onBtnOfflineClickListener);
            settingsView.getTitleBar().setOnBtnOfflineClickListener(onBtnOfflineClickListener);

            // Must run before isOfflineMode() below, because setOfflineMode's posted runnable
            // calls infoView.setOfflineMode on tablets.
            initInfoView();

            // Called for its side effect: with no network it switches to offline mode before the
            // tabs are built.
            isOfflineMode();
            // Tabs are added in the order data room, users, settings; child indexes 0, 1 and 2 in
            // updateTableTabsLanguage and onBackPressed rely on this order.
            addTabDataRoom(inflator);
            addTabUsers(inflator);
            addTabSettings(inflator);
            // Only the tab widget's highlight is set; the TabHost itself already selects the first
            // added tab.
            tabHost.getTabWidget().setCurrentTab(0);

            // start observe external storage
            SdCard.addObservers(foldersObservers, this);
            // Observers are added first, then started.
            startWatchingFolders();

            // Applies the orientation-dependent visibility of the info panel and tab host for the
            // starting configuration.
            updateOnConfigurationChanged();

            // Called for its toast: without a mounted SD card the user is told at start.
            isSdcardReady();

            // Unregistered in onPause only when the activity is finishing.
            registerNetworkReceiver();

        } catch (Throwable e) {
            // The stack trace is both logged and sent to the server before the activity closes.
            Util.logE(this, Util.getStackTrace(e));
            Util.logToServer(Util.getStackTrace(e));
            finish();
        }

    }

    /**
     * show a dialog asking user to create a new keypair
     */
    public void showKeyPairCreationDialog() {
        // Builds a dialog from the private key password layout with the master key checkbox
        // hidden; the OK button generates a key pair only when both password fields match and the
        // watcher has rated the password at level 2, and Cancel reports that key creation was
        // rejected.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.private_key_pass_dialog);

        TextView title = (TextView) dialog.findViewById(R.id.private_key_title);
        title.setText(DatabaseHelper.getText("private_key_dialog_title"));

        TextView titleMessage = (TextView) dialog.findViewById(R.id.private_key_title_message);
        titleMessage.setText(DatabaseHelper.getText("keys_generation_popup_keys_not_found"));

        Button dialogButtonOk = (Button) dialog.findViewById(R.id.dialogButtonOk);
        Button dialogButtonCancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);

        dialogButtonOk.setText(DatabaseHelper.getText("general_ok"));
        dialogButtonCancel.setText(DatabaseHelper.getText("general_cancel"));

        final CheckBox isMasterKeyCheckBox = (CheckBox) dialog.findViewById(R.id.private_key_master_check_box);
        // The creation flow never offers a master key, so the checkbox is hidden.
        isMasterKeyCheckBox.setVisibility(View.GONE);
        final EditText passwordEditText = (EditText) dialog.findViewById(R.id.private_key_password);
        passwordEditText.setHint(DatabaseHelper.getText("createlink_password"));

        final EditText passwordReenterEditText = (EditText) dialog.findViewById(R.id.private_key_password_reenter);
        passwordReenterEditText.setHint(DatabaseHelper.getText("mobile_password_reenter"));

        // With secureLevel below 2 a click does nothing, and the password field still shows the
        // rules error set by the watcher.
        dialogButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((secureLevel == 2)) {
                    // both entered passwords must match
                    if (passwordEditText.getText().toString().equals(passwordReenterEditText.getText().toString())) {
                        dialog.dismiss();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        // The second argument passed here is an empty string; the task runs with
                        // this activity as its context.
                        new KeyPairGenerateAsyncTask(passwordEditText.getText().toString(), "", RootActivity.this).execute();
                    } else {
                        DialogBuilder.showErrorAlert(RootActivity.this, "error", Errors.ERROR_PASSWORD_ARE_NOT_SAME, null);
                        // On mismatch both fields are cleared so the user must type the pair
                        // again.
                        passwordEditText.setText("");
                        passwordReenterEditText.setText("");
                    }
                }
            }
        });
        // Cancelling still shows an error so the user knows no key pair was created.
        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                // The soft keyboard is hidden first, then the rejection alert is shown.
                DialogBuilder.showErrorAlert(RootActivity.this, "error", Errors.ERROR_CREATING_PRIVATE_KEY_REJECTED, null);
            }
        });

        // One watcher is attached to both fields, but it always reads passwordEditText, so typing
        // in the second field re-rates the first field's text.
        TextWatcher passwordTextWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String currentText = passwordEditText.getText().toString();
                boolean testSpecialChars = false, testNumberOfChars, testUppercaseChars, testLowercaseChars, testDigits,
                        testWhiteSpaces;
                currentText.toLowerCase();
                Pattern patternLowerCase = Pattern.compile("[a-z]");
                Pattern patternUpperCase = Pattern.compile("[A-Z]");
                Pattern patternDigits = Pattern.compile("[0-9]");
                Pattern patternAllSymbols = Pattern.compile("[a-zA-Z0-9]");

                Matcher matcherLowerCase = patternLowerCase.matcher(currentText);
                Matcher matcherUpperCase = patternUpperCase.matcher(currentText);
                Matcher matcherDigits = patternDigits.matcher(currentText);
                Matcher matcherAllSymbols = patternAllSymbols.matcher(currentText);

                // Length rule: 8 or more characters counts as one of the two points of
                // secureLevel.
                if (currentText.length() >= 8) {
                    testNumberOfChars = true;
                } else {
                    testNumberOfChars = false;
                }
                if (matcherUpperCase.find()) {
                    testUppercaseChars = true;
                } else {
                    testUppercaseChars = false;
                }
                if (matcherLowerCase.find()) {
                    testLowercaseChars = true;
                } else {
                    testLowercaseChars = false;
                }
                if (matcherDigits.find()) {
                    testDigits = true;
                } else {
                    testDigits = false;
                }
                // A space blocks the character-class point even when all four classes are present.
                if (currentText.contains(" ")) {
                    testWhiteSpaces = true; // password contain forbidden white spaces
                } else {
                    testWhiteSpaces = false;
                }

                // Counts non-alphanumeric characters and stops at the first one, so
                // testSpecialChars only means at least one such character exists; a space also
                // counts here.
                int specialLettersCounter = 0;
                for (int i = 0; i < currentText.length(); i++) {
                    String currentChar = String.valueOf(currentText.charAt(i));
                    if (currentChar.matches("[a-zA-Z0-9]") == false) {
                        specialLettersCounter++;
                    }
                    if (specialLettersCounter >= 1) {
                        testSpecialChars = true;
                        break;
                    }
                }
                // Counts how many of four classes appear (upper, lower, digit, special), from 0 to
                // 4.
                int secureCounter = 0;
                if (testUppercaseChars) {
                    ++secureCounter;
                }
                if (testLowercaseChars) {
                    ++secureCounter;
                }
                if (testDigits) {
                    ++secureCounter;
                }
                if (testSpecialChars) {
                    ++secureCounter;
                }
                boolean testCounter = false;
                // At least two classes and no space earns the class point; for example "abcdefg1"
                // has lower and digit, so it passes.
                if ((secureCounter >= 2) && !testWhiteSpaces) {
                    testCounter = true;
                }
                // compare passwords
                if (passwordEditText.getText().toString().equals(passwordReenterEditText.getText().toString())) {
                }

                // test passwords
                secureLevel = 0;
                // secureLevel is 0 to 2: one point for classes, one for length. "abcdefg1" scores
                // 2; "Abc 12345" has four classes but a space, so it scores 1 on length alone.
                if (testCounter) {
                    secureLevel++;
                }
                if (testNumberOfChars) {
                    secureLevel++;
                }
                // Only level 2 clears the error; below that the rules text from the database is
                // shown as the field error.
                if (secureLevel == 2) {
                    passwordEditText.setError(null);
                } else {
                    passwordEditText.setError(Html.fromHtml(DatabaseHelper.getText("password_creation_rules")));
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        // Both fields get the same watcher instance, so edits in either one update secureLevel.
        passwordEditText.addTextChangedListener(passwordTextWatcher);
        passwordReenterEditText.addTextChangedListener(passwordTextWatcher);
        dialog.show();
    }

    /**
     * Asks for the encryption password or a rescue key before a GetPrivateKeyAsyncTask runs for
     * the node; the OK button becomes enabled when the field last edited is non-empty, and a
     * non-empty rescue field takes precedence over the password when the task is started.
     */
    public void showKeyPairDecryptionDialog(final DataRoomView dataRoomView, final Node node, final Boolean resendKeys) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.private_key_pass_dialog);

        TextView title = (TextView) dialog.findViewById(R.id.private_key_title);
        title.setText(DatabaseHelper.getText("private_key_dialog_title"));

        // The node's group decides which rescue key hint is shown and whether the second field is
        // visible.
        Group currentGroup = SspApp.i().getSessionUser().getGroupWithPk(node.getGroupPk());

        TextView titleMessage = (TextView) dialog.findViewById(R.id.private_key_title_message);
        titleMessage.setText(DatabaseHelper.getText("keys_generation_popup_keys_found"));
        // The found-keys message is set but hidden, so the dialog shows only the title and fields.
        titleMessage.setVisibility(View.GONE);

        final Button dialogButtonOk = (Button) dialog.findViewById(R.id.dialogButtonOk);
        Button dialogButtonCancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);

        dialogButtonOk.setText(DatabaseHelper.getText("general_ok"));
        dialogButtonCancel.setText(DatabaseHelper.getText("general_cancel"));

        final CheckBox isMasterKeyCheckBox = (CheckBox) dialog.findViewById(R.id.private_key_master_check_box);
        isMasterKeyCheckBox.setText(DatabaseHelper.getText("master_key_check_box"));
        isMasterKeyCheckBox.setVisibility(View.GONE);
        final EditText passwordEditText = (EditText) dialog.findViewById(R.id.private_key_password);
        passwordEditText.setHint(DatabaseHelper.getText("android_encryption_password"));

        final EditText passwordReenterEditText = (EditText) dialog.findViewById(R.id.private_key_password_reenter);

        // A null crypto type or type 3 hides the rescue field, so only the password can be
        // entered.
        if (currentGroup.getCryptoType() == null || currentGroup.getCryptoType() == 3) {
            passwordReenterEditText.setVisibility(View.GONE);
        }
        // These checks run in sequence, so with a null type the hint from the type 1 check below
        // overwrites this one; the field stays hidden anyway.
        if ((currentGroup.getCryptoType() == null || currentGroup.getCryptoType() == 2)) {
            passwordReenterEditText.setHint(DatabaseHelper.getText("android_data_room_rescue_key"));
        }
        // Type 2 gets the data room rescue hint and type 1 the data space rescue hint; other
        // values keep no hint.
        if ((currentGroup.getCryptoType() == null || currentGroup.getCryptoType() == 1)) {
            passwordReenterEditText.setHint(DatabaseHelper.getText("android_data_space_rescue_key"));
        }
        // Starts disabled; the watchers below enable it from whichever field changed last.
        dialogButtonOk.setEnabled(false);
        dialogButtonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rejects only when both fields are empty; one filled field is enough to continue.
                if (passwordEditText.getText().length() == 0 && passwordReenterEditText.getText().length() == 0) {
                    DialogBuilder.showErrorAlert(RootActivity.this, "error", Errors.ERROR_EMPTY_CREDENTIALS, null);
                } else {
                    dialog.dismiss();
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    // Both branches pass the rescue key when it is non-empty and the password
                    // otherwise, plus a flag that is true exactly when the rescue key was used;
                    // only the final argument differs, matching resendKeys.
                    if (resendKeys) {
                        new GetPrivateKeyAsyncTask(
                                !passwordReenterEditText.getText().toString().equals("") ? passwordReenterEditText.getText()
                                        .toString() : passwordEditText.getText().toString(), RootActivity.this, dataRoomView,
                                node, !passwordReenterEditText.getText().toString().equals(""), true).execute();
                    } else {
                        new GetPrivateKeyAsyncTask(
                                !passwordReenterEditText.getText().toString().equals("") ? passwordReenterEditText.getText()
                                        .toString() : passwordEditText.getText().toString(), RootActivity.this, dataRoomView,
                                node, passwordReenterEditText.getText().toString().equals("") ? false : true, false).execute();
                    }
                }
            }
        });

        // Enables OK when this field is non-empty; the other field's watcher can override this on
        // its next change.
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (passwordEditText.getText().toString().equals("")) {
                    dialogButtonOk.setEnabled(false);
                } else {
                    dialogButtonOk.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Mirrors the first watcher for the rescue field, so clearing this field disables OK even
        // if the password field has text.
        passwordReenterEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (passwordReenterEditText.getText().toString().equals("")) {
                    dialogButtonOk.setEnabled(false);
                } else {
                    dialogButtonOk.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        });

        dialog.show();
    }

    /**
     * Returns this activity as a plain Activity.
     */
    public Activity getRootActivity() {
        return this;
    }

    /**
     * start watch folders which belong to user local path in database
     */
    private void startWatchingFolders() {
        // Starts each observer; the count only feeds the debug log.
        int observerCount = 0;
        for (LocalFolderObserver o : foldersObservers) {
            o.startWatching();
            observerCount++;
        }

        Util.logD(this, "startWatchingFolders  found = " + observerCount + " observers");

    }

    /**
     * stop watching folders which was started in method startWatchingFolders
     */
    private void stopWatchingFolders() {
        // Counterpart of startWatchingFolders, called from onPause before the list is nulled.
        int observerCount = 0;
        for (LocalFolderObserver o : foldersObservers) {
            o.stopWatching();
            observerCount++;
        }
        Util.logD(this, "stopWatchingFolders  found = " + observerCount + " observers");
    }

    /**
     * Only layouts with the info panel get an InfoView, so infoView stays null whenever isTablet()
     * is false.
     */
    private void initInfoView() {
        // init info view (available only in tablet mode)
        if (infoViewMainLayout != null) {
            infoView = new InfoView(this);
            infoView.getTitleBar().setOnBtnOfflineClickListener(onBtnOfflineClickListener);
        }
    }

    /**
     * Each tab's indicator is inflated from the same tabs_bg layout with its own icon and label
     * from the database.
     */
    private void addTabDataRoom(LayoutInflater inflator) {
        // setup tab bg
        View viewDataRoom = inflator.inflate(R.layout.tabs_bg, null);
        ImageView imgDataRoom = (ImageView) viewDataRoom.findViewById(R.id.tabImage);
        imgDataRoom.setImageResource(R.drawable.ic_house);
        TextView textView = (TextView) viewDataRoom.findViewById(R.id.tabText);
        textView.setText(DatabaseHelper.getText("tabbar_groups"));

        // The content factory hands out the view already built in onCreate rather than creating a
        // new one.
        TabHost.TabContentFactory tabFactoryRoom = new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return dataRoomView.getViewDataRoom();
            }

        };
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(TABID_DATA_ROOM);
        tabSpec.setIndicator(viewDataRoom);
        tabSpec.setContent(tabFactoryRoom);
        tabHost.addTab(tabSpec);
    }

    /**
     * Same indicator setup as the data room tab, with the users icon and label.
     */
    private void addTabUsers(LayoutInflater inflator) {
        View viewUsers = inflator.inflate(R.layout.tabs_bg, null);
        ImageView imgUsers = (ImageView) viewUsers.findViewById(R.id.tabImage);
        imgUsers.setImageResource(R.drawable.ic_users);
        TextView textView = (TextView) viewUsers.findViewById(R.id.tabText);
        textView.setText(DatabaseHelper.getText("tabbar_users"));

        TabHost.TabContentFactory tabFactoryUsers = new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                LinearLayout viewUsers;
                User sessionUser = SspApp.i().getSessionUser();
                // Account type 2 or a global rights string containing "z" shows the users view;
                // otherwise the same view is returned but made invisible, so the tab exists with
                // blank content.
                if (sessionUser.getAccountType() == 2
                        || (sessionUser.getGlobalRights() != null && sessionUser.getGlobalRights().contains("z"))) {
                    viewUsers = usersView.getViewUsers();
                } else {
                    // Visibility is changed on the shared users view object, so the content
                    // returned below is that hidden view.
                    usersView.getViewUsers().setVisibility(View.INVISIBLE);
                    viewUsers = usersView.getViewUsers();
                }
                return viewUsers;
            }
        };
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(TABID_USERS);
        tabSpec.setIndicator(viewUsers);
        tabSpec.setContent(tabFactoryUsers);
        tabHost.addTab(tabSpec);
    }

    /**
     * Same indicator setup, with the settings icon and label.
     */
    private void addTabSettings(LayoutInflater inflator) {
        View viewTabSettings = inflator.inflate(R.layout.tabs_bg, null);
        ImageView imgSettings = (ImageView) viewTabSettings.findViewById(R.id.tabImage);
        imgSettings.setImageResource(R.drawable.ic_settings);
        TextView textView = (TextView) viewTabSettings.findViewById(R.id.tabText);
        textView.setText(DatabaseHelper.getText("tabbar_settings"));

        TabHost.TabContentFactory tabFactorySettings = new TabHost.TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return settingsView.getViewSettings();
            }
        };
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(TABID_SETTINGS);
        tabSpec.setIndicator(viewTabSettings);
        tabSpec.setContent(tabFactorySettings);
        tabHost.addTab(tabSpec);
    }

    /**
     * reload users if users list is on screen
     */
    protected void reloadUsers() {
        // Loading only happens when the users list is showing and the activity is online; a new
        // task is created each time because an AsyncTask runs once.
        if (usersView.isUsersListDisplayed() && !isOfflineMode) {
            taskGetUser = new GetUsersTask();
            taskGetUser.execute();
        }
    }

    /**
     * Relabels the three tab indicators, then lets each view update its own texts.
     */
    protected void languageChanged() {
        updateTableTabsLanguage();
        dataRoomView.onLanguageChanged();
        usersView.onLanguageChanged();
        settingsView.onLanguageChanged();

    }

    protected void customerChanged() {
        usersView.onCustomerChanged();
    }

    /**
     * Tracks the last allowed tab in currentTabId and blocks the users tab when the session user
     * may not load it.
     */
    private TabHost.OnTabChangeListener onTabChangedListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {
            Util.logD(RootActivity.class, "onTabChanged id " + tabId);

            // The users tab is the only one with access checks.
            if (tabId.equals(TABID_USERS)) {

                User sessionUser = SspApp.i().getSessionUser();
                Util.logE(RootActivity.class, "getAccountType " + sessionUser.getAccountType());
                // Checking offline mode here can itself switch the activity offline; the tab
                // switch is not undone in this branch, only an alert is shown.
                if (isOfflineMode()) {
                    DialogBuilder.showAlertBuilder(RootActivity.this, null, DatabaseHelper.getText("general_norighttoviewusers"));
                } else {
                    // When allowed, users are reloaded and this tab becomes the fallback;
                    // otherwise the previous allowed tab is restored before the no-rights alert.
                    if (sessionUser.shouldLoadUsersTab()) {
                        reloadUsers();
                        currentTabId = tabHost.getCurrentTab();
                    } else {
                        // Setting the current tab fires this listener again with that tab's id,
                        // which only stores the index.
                        tabHost.setCurrentTab(currentTabId);
                        DialogBuilder.showAlertBuilder(RootActivity.this, null,
                                DatabaseHelper.getText("general_norighttoviewusers"));
                    }
                }
            } else if (tabId.equals(TABID_SETTINGS)) {
                currentTabId = tabHost.getCurrentTab();
            } else if (tabId.equals(TABID_DATA_ROOM)) {
                currentTabId = tabHost.getCurrentTab();
            } else if (tabId.equals(TABID_KEYS)) {
                // Opens a recipient chooser dialog over the list built below.
                currentTabId = tabHost.getCurrentTab();
                final Dialog dialog = new Dialog(RootActivity.this);
                dialog.setContentView(R.layout.popup_recipient_chooser);
                dialog.setTitle("Choose recipients for keys");

                Button dialogButtonOk = (Button) dialog.findViewById(R.id.dialogButtonOk);
                Button dialogButtonCancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);

                dialogButtonOk.setText(DatabaseHelper.getText("general_ok"));
                dialogButtonCancel.setText(DatabaseHelper.getText("general_cancel"));

                CheckBox chooseAllCheckBox = (CheckBox) dialog.findViewById(R.id.popup_recipient_chooser_checkbox);
                ListView listView = (ListView) dialog.findViewById(R.id.popup_recipient_chooser_listview);

                final List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();

                // Dummy data
                for (Integer i = 0; i < 100; i++) {
                    // Each entry is a map with a new User whose username is "test" and an
                    // unselected flag; 100 such entries are added.
                    Map<String, Object> map = new HashMap<String, Object>();

                    User user = new User();
                    user.setUsername("test");

                    map.put(RecipientChooserAdapter.USER, user);
                    map.put(RecipientChooserAdapter.IS_SELECTED, false);

                    items.add(map);
                }

                final RecipientChooserAdapter recipientsAdapter = new RecipientChooserAdapter(RootActivity.this, items);
                listView.setAdapter(recipientsAdapter);

                // The select-all checkbox writes its state into every entry's selected flag and
                // redraws the list.
                chooseAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        List<Map<String, Object>> data = recipientsAdapter.getData();
                        for (Map<String, Object> currentUser : data) {
                            currentUser.put(RecipientChooserAdapter.IS_SELECTED, isChecked);
                        }
                        recipientsAdapter.notifyDataSetChanged();
                    }
                });

                dialogButtonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                });
                dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    }
                });
                dialog.show();
            }

        }

    };

    /**
     * Child indexes 0, 1 and 2 correspond to the order the tabs were added in onCreate.
     */
    private void updateTableTabsLanguage() {
        TextView tabDataRoomName = (TextView) tabHost.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tabText);
        tabDataRoomName.setText(DatabaseHelper.getText("tabbar_groups"));
        TextView tabUsersName = (TextView) tabHost.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tabText);
        tabUsersName.setText(DatabaseHelper.getText("tabbar_users"));
        TextView tabSettingsName = (TextView) tabHost.getTabWidget().getChildTabViewAt(2).findViewById(R.id.tabText);
        tabSettingsName.setText(DatabaseHelper.getText("tabbar_settings"));
    }

    public DataRoomView getDataRoomView() {
        return dataRoomView;
    }

    /**
     * updates Users Tab
     */
    private void updateUsersTab() {
        try {
            // Assumes the users view animator's current child implements IChildContent; a failed
            // cast or reload is only logged.
            IChildContent childView = (IChildContent) usersView.getViewAnimator().getCurrentView();
            childView.reload();
        } catch (Throwable e) {
            Util.logE(RootActivity.class, Util.getStackTrace(e));
        }
    }

    /**
     * Used by views for the file pick button.
     */
    protected View.OnClickListener onBtnFilePickClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            openFilePicker();
            // Cache files are deleted 100 ms after the picker is started.
            tabHost.postDelayed(new Runnable() {

                @Override
                public void run() {
                    deleteCachedFiles();
                }
            }, 100);

        }
    };

    protected View.OnClickListener onBtnRefreshClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            refreshTree();
        }
    };

    protected View.OnClickListener onBtnExitClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            logout();
        }
    };

    /**
     * The title acts as a toggle between tab host and info panel only on tablet layouts in
     * portrait.
     */
    protected View.OnClickListener onBtnTitleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isTablet() && isPortraitMode()) {
                swichMainView();
            }
        }
    };

    /**
     * Starts a fresh key pair fetch each time.
     */
    protected View.OnClickListener onBtnRefreshKeysClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Util.logD(this, "refresh keys");
            new KeyPairObtainAsyncTask(RootActivity.this).execute();
        }
    };

    /**
     * Offline mode is re-checked on click, which may switch into offline mode before the toast is
     * shown.
     */
    protected View.OnClickListener onBtnOfflineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isOfflineMode()) {
                Util.showLongToast(getApplicationContext(), DatabaseHelper.getText("no_internet_conn_offline_mode"));
            }
        }

    };

    /**
     * A view's onBackPressed returning true means it handled the press; only when the current
     * tab's view declines does the double-press logout logic run.
     */
    @Override
    public void onBackPressed() {
        if (tabHost.getCurrentTab() == 0 && dataRoomView.onBackPressed()) {

        } else if (tabHost.getCurrentTab() == 1 && usersView.onBackPressed()) {

        } else if (tabHost.getCurrentTab() == 2 && settingsView.onBackPressed()) {

        } else {
            // If the last start is over 1500 ms old, the window restarts now, giving a difference
            // of 0 and a toast. A second press 800 ms later is within 1500 and over 300, so logout
            // runs; a press only 200 ms later shows the toast again and restarts the window.
            long currentTime = System.currentTimeMillis();
            if (currentTime - logoutStartTime > 1500) {
                logoutStartTime = currentTime;
            }

            if (currentTime - logoutStartTime > 300) {
                logout();
            } else {
                logoutStartTime = System.currentTimeMillis();
                Util.showShortToast(getApplicationContext(), DatabaseHelper.getText("logout_press_once_more"));
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        Util.logD(this, "onResume()");
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Cleanup runs only when the activity is finishing, not on ordinary pauses such as
            // switching apps.
            if (isFinishing()) {
                if (foldersObservers != null) {
                    stopWatchingFolders();
                    // Nulling the list makes a second finishing pause skip the observers.
                    foldersObservers = null;
                }
                try {
                    // Cancels a pending connectivity check so it cannot start the checker after
                    // the activity is gone.
                    tabHost.removeCallbacks(checkInternet);
                } catch (Throwable e) {
                    Util.logE(RootActivity.class, Util.getStackTrace(e));
                }

                // Pairs with registerNetworkReceiver in onCreate; a failure to unregister is only
                // logged.
                unregisterNetworkReceiver();

                // Stops connectivity polling before the SD card cache is cleared.
                connectionCheck.stop();
                SdCard.deleteCacheFiles();
            }
        } catch (Throwable e) {
            Util.logE(this, Util.getStackTrace(e));

        }
    }

    /**
     * Each view gets the new configuration first, then the activity updates panel visibility and
     * title bars.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        dataRoomView.onConfigurationChanged(newConfig);
        usersView.onConfigurationChanged(newConfig);
        settingsView.onConfigurationChanged(newConfig);
        // infoView exists only on tablet layouts, so the guard prevents a null call.
        if (isTablet()) {
            infoView.onConfigurationChanged(newConfig);
        }

        updateOnConfigurationChanged();
    }

    /**
     * updates ui components on configuration changed
     */
    private void updateOnConfigurationChanged() {
        // The orientation is only logged; the decisions below use the mode helpers.
        int nCurrentOrientation = getResources().getConfiguration().orientation;
        Util.logD(this, "orientation ---------------- nCurrentOrientation " + nCurrentOrientation);

        // On tablets, landscape shows both panel and tabs; portrait toggles between them through
        // swichMainView, so whichever was visible is swapped.
        if (isTablet()) {
            if (isLandscapeMode()) {
                Util.logD(this, "orientation ---------------- landscape ");
                infoViewMainLayout.setVisibility(View.VISIBLE);
                tabHost.setVisibility(View.VISIBLE);
            } else if (isPortraitMode()) {
                Util.logD(this, "orientation ---------------- portrait ");
                swichMainView();
            }
        } else {
            // Phones are forced back to portrait on every configuration change.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // An open quick action popup is dismissed because it is anchored to a view laid out for
        // the old configuration.
        if (mMenuPopup != null) {
            try {
                mMenuPopup.dismiss();
            } catch (Throwable e) {
                Util.logE(this, Util.getStackTrace(e));
            }
        }
        updateTitleBarState();
    }

    /**
     * Each title bar receives the same three flags; infoView only exists on tablets.
     */
    private void updateTitleBarState() {
        boolean isTablet = isTablet();
        boolean isLandscape = isLandscapeMode();
        boolean isMinSdk40 = SspApp.isMinSdk40();
        dataRoomView.updateTitleBarState(isTablet, isLandscape, isMinSdk40);
        settingsView.updateTitleBarState(isTablet, isLandscape, isMinSdk40);
        usersView.updateTitleBarState(isTablet, isLandscape, isMinSdk40);
        if (isTablet) {
            infoView.updateTitleBarState(isTablet, isLandscape, isMinSdk40);
        }

    }

    /**
     * Passed to GetUsersTask in refreshTree so the users view redraws after the users are
     * reloaded.
     */
    class RefreshCallback implements AsyncTaskCallback {

        @Override
        public void callback() {
            usersView.refreshContent();
        }

    }

    /**
     * Applies the Holo Light theme before applying the given theme resource.
     * <p>
     * {@inheritDoc}
     */
    @Override
    protected void onApplyThemeResource(Resources.Theme theme, int resid, boolean first) {
        // Holo Light is applied with force true before super applies the requested theme on top,
        // so the requested theme wins where both set an attribute.
        theme.applyStyle(android.R.style.Theme_Holo_Light, true);
        Util.logD(this, "Theme chanegd ---------------- ");
        super.onApplyThemeResource(theme, resid, first);
    }

    @Override
    protected void onDestroy() {
        Util.logD(this, "------- onDestroy()");
        try {
            // Stops the heap logging loop, which reposts itself every 4 seconds.
            tabHost.removeCallbacks(logHeapRunnable);
        } catch (Throwable e) {
            Util.logE(RootActivity.class, Util.getStackTrace(e));
        }
        super.onDestroy();
    }

    /**
     * A dialog is cancelable only when a cancel listener is given; both tasks here pass one.
     */
    private Dialog showProgressDialog(DialogInterface.OnCancelListener cancelListener) {
        Dialog dialogProgress = DialogBuilder.createProgressDialog(cancelListener, this);
        dialogProgress.setCancelable(cancelListener == null ? false : true);
        dialogProgress.show();
        return dialogProgress;
    }

    private void closeProgressDialog(Dialog dialogProgress) {
        try {
            // Dismiss and cancel are both called; any exception, for example when the window is
            // already gone, is logged and ignored.
            dialogProgress.dismiss();
            dialogProgress.cancel();
        } catch (Throwable e) {
            Util.logE(this, Util.getStackTrace(e));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Starts from the framework's result and changes it only for unknown tabs.
        boolean result = super.onPrepareOptionsMenu(menu);

        // Refresh is hidden by default and shown only on the data room tab.
        menu.findItem(R.id.menu_refresh).setVisible(false);

        menu.findItem(R.id.menu_logout).setTitle(DatabaseHelper.getText("menu_logout"));

        // Tags are compared ignoring case against the constants used when adding tabs.
        if (tabHost.getCurrentTabTag().equalsIgnoreCase(TABID_DATA_ROOM)) {
            menu.findItem(R.id.menu_refresh).setVisible(true);
            menu.findItem(R.id.menu_refresh).setTitle(DatabaseHelper.getText("menu_refresh"));
        } else if (tabHost.getCurrentTabTag().equalsIgnoreCase(TABID_SETTINGS) ||
                tabHost.getCurrentTabTag().equalsIgnoreCase(TABID_USERS)) {
        } else {
            // Returning false keeps the menu from showing on any tab other than the three named
            // ones.
            result = false;
        }

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_refresh: {

                refreshTree();
                break;
            }
            case R.id.menu_logout: {

                logout();

                break;
            }
            default: {
                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Util.logD(this, "onActivityResult requestCode = " + requestCode + " resultCode = " + resultCode);

        // Local storage size may have changed after any child activity, so it is updated before
        // the request code is examined.
        settingsView.localStorageSizeChanged();

        switch (requestCode) {
            case ACTION_SSP_FILE_PICKER:
                // On success the picker's result URI path is treated as a local file path.
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        String filePath = data.getData().getPath();
                        Util.logD(this, "URL " + filePath);
                        File pickedFile = new File(filePath);
                        if (pickedFile.exists()) {
                            // Only files that still exist become LocalFile entries added to the
                            // data room view.
                            lastFilePickerFolder = pickedFile.getParent();
                            LocalFile file = new LocalFile();
                            file.setLocalPath(pickedFile.getPath());
                            file.setName(pickedFile.getName());

                            dataRoomView.addLocalFile(file);
                        } else {
                            Util.logD(this, "File does not exists " + pickedFile.getAbsolutePath());
                            DialogBuilder.showAlertBuilder(this, null, DatabaseHelper.getText("file_not_found"));

                        }

                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                } else {
                    // A cancelled picker still refreshes the local list.
                    dataRoomView.updateLocalList();
                }
                break;
            case ACTION_GENERAL_REFRESH:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        refreshTree();
                        dataRoomView.updateLocalList();
                        break;
                    // Result code 7 from the refresh request closes this activity.
                    case 7:
                        finish();
                        break;

                    default:
                        break;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Called by the folder observers; the work is posted through tabHost, so it runs on the UI
     * thread after 50 ms.
     */
    @Override
    public void folderChanged(String observedPath) {
        Util.logI(RootActivity.class, "---------folder changed listener " + observedPath);
        // Changes in the documents folder also refresh the local file list; any other folder only
        // updates the storage size.
        if (observedPath.equalsIgnoreCase(SdCard.getDirDocuments().getAbsolutePath())) {
            tabHost.postDelayed(new Runnable() {

                @Override
                public void run() {
                    dataRoomView.updateLocalList();
                    settingsView.localStorageSizeChanged();
                }
            }, 50);

        } else {
            tabHost.postDelayed(new Runnable() {

                @Override
                public void run() {
                    settingsView.localStorageSizeChanged();
                }
            }, 50);
        }

    }

    /**
     * shows the quick action menu (refresh, logout) for the current tab
     * 
     * @param attachView view the menu is attached to
     */
    protected void showMenuPopup(View attachView) {

        // Builds the popup for the current tab and keeps it in mMenuPopup so a configuration
        // change can dismiss it.
        mMenuPopup = new QuickActionGrid(this, attachView);
        int columns = 0;

        DatabaseHelper.openDatabase();

        // action id 10 - refresh, 11 - logout
        if (tabHost.getCurrentTab() == 0) {
            mMenuPopup.addQuickAction(new SspAction(this, R.drawable.ic_refresh, DatabaseHelper.getText("menu_refresh"),
                    Util.Operation.REFRESH));
            columns++;

        } else if (tabHost.getCurrentTab() == 1) {
            mMenuPopup.addQuickAction(new SspAction(this, R.drawable.ic_refresh, DatabaseHelper.getText("menu_refresh"),
                    Util.Operation.REFRESH));
            columns++;
        } else if (tabHost.getCurrentTab() == 2) {
            mMenuPopup.addQuickAction(new SspAction(this, R.drawable.ic_refresh, DatabaseHelper.getText("menu_refresh"),
                    Util.Operation.REFRESH));
            columns++;
        } else if (tabHost.getCurrentTab() == 3) {
            mMenuPopup.addQuickAction(new SspAction(this, R.drawable.ic_refresh, DatabaseHelper.getText("menu_refresh"),
                    Util.Operation.REFRESH));
            columns++;
        } else {
            return;
        }

        // Every shown popup holds two actions, refresh and logout, so columns ends at 2.
        mMenuPopup.addQuickAction(new SspAction(this, R.drawable.ic_logout, true, DatabaseHelper.getText("menu_logout"),
                Util.Operation.LOGOUT));
        columns++;

        DatabaseHelper.closeDb();

        // The column count equals the number of actions added.
        mMenuPopup.setColumnsNumber(columns);

        mMenuPopup.setOnQuickActionClickListener(listenerMenuPopup);

        mMenuPopup.show(attachView.findViewById(R.id.title_bar_img_menu_more));
    }

    /**
     * Maps the action item id to the activity operation and drops the popup reference after any
     * click.
     */
    private QuickActionWidget.OnQuickActionClickListener listenerMenuPopup = new QuickActionWidget.OnQuickActionClickListener() {

        @Override
        public void onQuickActionClicked(QuickActionGrid widget, int position, int itemId) {
            Util.logD(this, "Position " + position);
            switch (itemId) {

                case Util.Operation.REFRESH:
                    Util.logD(this, "refresh ");
                    reloadTreeAndUpdate();
                    break;

                case Util.Operation.LOGOUT:
                    Util.logD(this, "logout");
                    logout();
                    break;
                default:
                    Util.logD(this, "listenerMenuPopup NOTHING");
                    break;
            }

            // Cleared so updateOnConfigurationChanged does not try to dismiss a popup that is
            // already handled.
            mMenuPopup = null;
        }
    };

    /**
     * Null when no popup has been shown or after an action was clicked.
     */
    private QuickActionGrid mMenuPopup;

    /**
     * Logs native and total heap sizes and reschedules itself every 4000 ms until onDestroy
     * removes it.
     */
    Runnable logHeapRunnable = new Runnable() {

        @Override
        public void run() {
            try {

                Util.logV(RootActivity.class, "-------   Native heap  " + Long.toString(Debug.getNativeHeapAllocatedSize()));
                Util.logV(RootActivity.class, "-------   total heap  " + Long.toString(Runtime.getRuntime().totalMemory()));
                // Reposting from inside run keeps the loop going; a failure here ends the loop
                // after logging.
                tabHost.postDelayed(logHeapRunnable, 4000);
            } catch (Throwable e) {
                Util.logE(RootActivity.class, Util.getStackTrace(e));
            }

        }
    };

    /**
     * Toggles which of the info panel and tab host is visible, so one of them is always shown.
     */
    private void swichMainView() {
        if (infoViewMainLayout.getVisibility() == View.GONE) {
            infoViewMainLayout.setVisibility(View.VISIBLE);
            tabHost.setVisibility(View.GONE);
        } else {
            infoViewMainLayout.setVisibility(View.GONE);
            tabHost.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Brings the info panel to front only in tablet portrait, where the two panels share the
     * screen.
     */
    protected void showInfoView() {
        if (isTablet() && isPortraitMode()) {
            infoViewMainLayout.setVisibility(View.VISIBLE);
            tabHost.setVisibility(View.GONE);
        }
    }

    /**
     * The picker is started only when the SD card is mounted; otherwise isSdcardReady shows the
     * toast.
     */
    public void openFilePicker() {
        if (isSdcardReady()) {
            Intent intent = new Intent();
            intent.setClass(this, FilePickerActivity.class);
            startActivityForResult(intent, ACTION_SSP_FILE_PICKER);
        }

    }

    /**
     * refreshes Root Tree and then refreshes Users Tab
     */
    public void reloadTreeAndUpdate() {
        // Runs refreshTree 10 ms later on the UI thread.
        tabHost.postDelayed(new Runnable() {

            @Override
            public void run() {
                refreshTree();

            }
        }, 10);

    }

    /**
     * clears info view
     */
    public void clearInfoView() {
        // Safe to call on any layout because infoView is null when the panel is absent.
        if (infoView != null) {
            infoView.clearView();
        }
    }

    /**
     * performs a logout to login screen
     */
    public void logout() {
        // Posted with a 10 ms delay so the logout runs after the current UI event finishes.
        tabHost.postDelayed(new Runnable() {

            @Override
            public void run() {
                Util.logE(this, "logout()");
                // The connection is closed and keys cleared before the activity finishes.
                WebService.closeConnection();
                KeyPairManagement.clearKeys();
                finish();
                // Sets the data room view's flag to show the no-network dialog.
                dataRoomView.setNeedToShowNoNetworkDialog(true);

            }
        }, 10);

    }

    /**
     * True only when the inflated layout contains the info panel.
     */
    public boolean isTablet() {
        return infoViewMainLayout != null;
    }

    /**
     * An undefined orientation counts as portrait, so tablet portrait logic also applies then.
     */
    public boolean isPortraitMode() {
        int nCurrentOrientation = getResources().getConfiguration().orientation;
        return nCurrentOrientation == Configuration.ORIENTATION_PORTRAIT
                || nCurrentOrientation == Configuration.ORIENTATION_UNDEFINED;
    }

    /**
     * Returns true if sdcard accessable
     * 
     * @return true if the sdcard is mounted, otherwise shows a toast and returns false
     */
    public boolean isSdcardReady() {
        // Shows a long toast with the SD card error when the card is not mounted.
        boolean result = false;
        if (SdCard.isSDCardMounted()) {
            result = true;
        } else {
            Util.showLongToast(getApplicationContext(), Util.getErrorMessageFromCode(Errors.ERROR_SDCARD_NOT_MOUNTED));
        }
        return result;
    }

    /**
     * Strips the characters / \ : * ? " < > | and tells the user which were removed; for "a/b:c"
     * the toast lists "/:" and "abc" is returned. Null or empty input is returned unchanged
     * without a toast.
     */
    public String removeInvalidCharacters(String stringText) {
        Util.logE(DataRoomView.class, "BEFORE " + stringText);
        if (!TextUtils.isEmpty(stringText)) {
            // Removed characters are listed in this fixed check order, not in the order they
            // appear in the text.
            String removedString = "";
            if (stringText.contains("/")) {
                removedString = "/";
            }
            if (stringText.contains("\\")) {
                removedString += "\\";
            }
            if (stringText.contains(":")) {
                removedString += ":";
            }
            if (stringText.contains("*")) {
                removedString += "*";
            }
            if (stringText.contains("?")) {
                removedString += "?";
            }
            if (stringText.contains("\"")) {
                removedString += "\"";
            }
            if (stringText.contains("<")) {
                removedString += "<";
            }
            if (stringText.contains(">")) {
                removedString += ">";
            }
            if (stringText.contains("|")) {
                removedString += "|";
            }
            // The toast is shown only if at least one forbidden character was found.
            if (!TextUtils.isEmpty(removedString)) {
                Util.showLongToast(getApplicationContext(), DatabaseHelper.getText("removed_invalid_characters") + removedString);
            }
            // replace invalid characters
            stringText = stringText.replaceAll("[/\\\\:*?\"<>|]", "");
        }
        // Logs the result, which is the replaceAll output when the input was not empty.
        Util.logE(DataRoomView.class, "AFTER " + stringText);

        return stringText;
    }

    /**
     * Unlike isPortraitMode, an undefined orientation is not treated as landscape.
     */
    public boolean isLandscapeMode() {
        int nCurrentOrientation = getResources().getConfiguration().orientation;
        return nCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * refreshes the user resources
     */
    private void refreshTree() {
        // Offline mode skips refreshing entirely.
        if (!isOfflineMode) {
            RefreshCallback refreshCallback = new RefreshCallback();
            // The RefreshTask gets a callback chain: CheckCryptoEnableAsyncTask wraps, when crypto
            // is enabled, a KeyPairObtainAsyncTask and in both cases a GetUsersTask that ends with
            // RefreshCallback.
            if (KeyPairManagement.getCryptoEnabled()) {
                new RefreshTask(new CheckCryptoEnableAsyncTask(new KeyPairObtainAsyncTask(this, new GetUsersTask(
                        refreshCallback)))).execute();
            } else {
                // Without crypto enabled, the key pair fetch is left out of the chain.
                new RefreshTask(new CheckCryptoEnableAsyncTask(new GetUsersTask(refreshCallback))).execute();
            }
        }
    }

    /**
     * show view in info view
     * 
     * @param view
     */
    public boolean showInInfoView(IChildContent view, InfoViewNode visibleDocument) {
        // infoView is only created on tablet layouts, so callers must be on one.
        return infoView.showView(view, visibleDocument);
    }

    /**
     * opens the file with an external viewer
     * 
     * @param originalFilename
     */
    public void openFileWithExternalViewer(final File fileToOpen, final String originalFilename) {
        // Posted so the viewer starts after the current event; if no app can open the file, a
        // toast is shown.
        tabHost.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!Util.openFile(fileToOpen, originalFilename, RootActivity.this)) {
                    Util.showLongToast(getApplicationContext(), DatabaseHelper.getText("general_noapp"));
                }
            }
        }, 10);

    }

    /**
     * Delegates to Util.sendFileToApp and returns its result.
     */
    public boolean sendFileToExternalApplication(File fileToSend) {
        return Util.sendFileToApp(fileToSend, this);
    }

    /**
     * Checks the network on every call and switches into offline mode when it is gone, then
     * returns the flag.
     */
    public boolean isOfflineMode() {
        // This only moves into offline mode and never leaves it; going back online is handled by
        // onConnectionUpdate.
        boolean noNetwork = !Util.isConnectedToNetwork();

        // When already offline the network is not re-checked, so this method never returns false
        // again until onConnectionUpdate clears the flag.
        if (!this.isOfflineMode) {
            if (noNetwork) {
                setOfflineMode();
            }
        }

        return this.isOfflineMode;
    }

    /**
     * Marks the activity offline and updates all views to their offline state.
     */
    public void setOfflineMode() {
        Util.logD(this, " --- setOfflineMode --- ");
        // The checker is started only on the switch from online, so repeated calls do not restart
        // it.
        if (!isOfflineMode) {
            connectionCheck.start();
        }
        isOfflineMode = true;

        // The view updates run 100 ms later on the UI thread.
        tabHost.postDelayed(new Runnable() {

            @Override
            public void run() {

                // The data room title bar's state acts as the marker, so views are switched only
                // once even if this is called several times.
                if (!dataRoomView.getTitleBar().isOfflineModeOn()) {
                    dataRoomView.setOfflineMode();
                    usersView.setOfflineMode();
                    settingsView.setOfflineMode();
                    if (isTablet()) {
                        infoView.setOfflineMode();
                    }
                }
            }
        }, 100);
    }

    /**
     * Called by the ConnectionChecker with the service state; it either returns to the login
     * screen, stops polling, or enters offline mode.
     */
    @Override
    public void onConnectionUpdate(boolean serviceIsAvaliable) {
        Util.logD(this, "--- onConnectionUpdate connected = " + serviceIsAvaliable);
        // Regaining the service while offline stops polling, shows a toast and logs out.
        if (isOfflineMode && serviceIsAvaliable) {
            connectionCheck.stop();
            Util.showLongToast(SspApp.i(), DatabaseHelper.getText("custom_alert_view_service_ok"));
            logout();
        } else {
            // Online and available needs no polling; unavailable enters offline mode, which starts
            // the checker if it was not running.
            if (serviceIsAvaliable) {
                connectionCheck.stop();
            } else {
                setOfflineMode();
            }
        }
        // The flag always ends up as the inverse of the reported state, even after the branches
        // above.
        isOfflineMode = !serviceIsAvaliable;
    }

    /**
     * Listens for system connectivity change broadcasts for the lifetime of the activity.
     */
    private void registerNetworkReceiver() {
        registerReceiver(connReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

    }

    /**
     * Exceptions, such as a receiver that is not registered, are logged and ignored.
     */
    private void unregisterNetworkReceiver() {
        try {
            unregisterReceiver(connReceiver);
        } catch (Exception e) {
            Util.logD(this, Util.getStackTrace(e));
        }
    }

    /**
     * receives broadcasts about network, internet changes
     */
    private BroadcastReceiver connReceiver = new BroadcastReceiver() {

        // Each broadcast cancels a pending check; when the network is not connected, a new check
        // is scheduled 3 seconds later, so quick drop-and-restore changes do not start polling.
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                String reason = intent.getStringExtra(ConnectivityManager.EXTRA_REASON);
                boolean isFailover = intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false);

                NetworkInfo currentNetworkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);

                Util.logE(this, "--------------------------------------");
                Util.logE(this, "----connReceiver noConnectivity " + noConnectivity);
                Util.logE(this, "----connReceiver reason " + reason);
                Util.logE(this, "----connReceiver isFailover " + isFailover);
                Util.logE(this, "----connReceiver currentNetworkInfo.isConnected() " + currentNetworkInfo.isConnected());
                // Removing first keeps at most one check pending.
                tabHost.removeCallbacks(checkInternet);
                // The network info extra is dereferenced without a null check; any exception is
                // caught below and logged.
                if (!currentNetworkInfo.isConnected()) {
                    tabHost.postDelayed(checkInternet, 3000);
                }

            } catch (Throwable e) {
                Util.logE(this, Util.getStackTrace(e));
            }

        }
    };

    /**
     * Starts the ConnectionChecker, whose result arrives through onConnectionUpdate.
     */
    private Runnable checkInternet = new Runnable() {

        @Override
        public void run() {
            Util.logD(this, "checkInternet  connection");
            // Starting the checker leaves the offline decision to onConnectionUpdate.
            connectionCheck.start();
        }

    };

    /**
     * Loads the users created by the session user, shows a cancelable progress dialog while it
     * runs, and can itself serve as a callback that re-runs it when a users view is showing.
     */
    private class GetUsersTask extends AsyncTask<Void, Void, Integer> implements AsyncTaskCallback {

        Dialog currentProgressDialog = null;
        private AsyncTaskCallback callback;

        /**
         * Used by reloadUsers; with no callback, onPostExecute ends after handling the response.
         */
        public GetUsersTask() {
        }

        /**
         * Used in refreshTree so the users view is refreshed after loading.
         */
        public GetUsersTask(AsyncTaskCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {

            // Cancelling the progress dialog cancels this task with interruption.
            DialogInterface.OnCancelListener onCancelLoadUsers = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    GetUsersTask.this.cancel(true);
                }
            };

            // The dialog is kept so onPostExecute can close it.
            currentProgressDialog = showProgressDialog(onCancelLoadUsers);

            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Void... v) {
            // -1 remains only if getUsersCreatedBy throws before returning; the catch then
            // replaces it with a code derived from the exception.
            int response = -1;
            try {
                // The response is an int code where 0 means success, as handled in onPostExecute.
                response = WebService.getUsersCreatedBy(SspApp.i().getSessionUser());

                if (isCancelled()) {
                    Util.logD(RootActivity.class, " LoginTask progress canceled");
                }

            } catch (Throwable e) {
                Util.logE(RootActivity.class, Util.getStackTrace(e));
                // Exceptions become error codes so onPostExecute handles them through the same
                // switch.
                response = Util.getErrorCodeFromException(e);
            }
            return new Integer(response);

        }

        @Override
        protected void onPostExecute(Integer response) {
            Util.logD(this, "onPostExecute() " + response);
            // The dialog is closed before any dialog or logout the result may lead to.
            closeProgressDialog(currentProgressDialog);

            if (isCancelled()) {
                Util.logD(this, "onPostExecute LoginTask progress canceled");
            }

            // Expired token and any unknown code both log out; a JSON error shows an alert; 0
            // reloads the current users view.
            switch (response) {
                case Errors.ERROR_TOKEN_EXPIRED:
                    logout();
                    break;
                case Errors.ERROR_JSON_EXCEPTION:
                    DialogBuilder.showErrorAlert(RootActivity.this, "error", Errors.ERROR_JSON_EXCEPTION, null);
                    break;
                case 0:

                    updateUsersTab();

                    break;
                default:

                    logout();
                    break;
            }
            // The callback runs whatever the response was, even after a logout was posted.
            if (callback != null) {
                callback.callback();
            }
        }

        /**
         * Runs this task only when the users list or the users-created view is showing.
         */
        @Override
        public void callback() {
            // When neither view is showing, the users are not loaded.
            if (usersView.isUsersListDisplayed() || usersView.isUsersCreatedViewDisplayed()) {
                execute();
            }
        }

    }

    /**
     * deletes all unused downloaded files
     */
    public void deleteCachedFiles() {
        // On tablets with a file shown in the info panel, that node's name is passed to the delete
        // call; otherwise the call without arguments is made.
        if (isTablet() && infoView.getVisibleDocument() != null && infoView.getVisibleDocument().isFile()) {
            SdCard.deleteCacheFiles(infoView.getVisibleDocument().getNode().getName());
        } else {
            SdCard.deleteCacheFiles();
        }

    }

    /**
     * Fetches the file tree for the session user with a progress dialog, updates the data room
     * views on success, logs out on any other result, and then runs its callback.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Integer> {

        Dialog currentProgressDialog = null;
        private AsyncTaskCallback callback;

        public RefreshTask() {
        }

        public RefreshTask(AsyncTaskCallback callback) {
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            DialogInterface.OnCancelListener onCancelRefresh = new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {

                }
            };

            // A cancel listener is passed so the dialog is cancelable, but its handler does
            // nothing, so the task keeps running.
            currentProgressDialog = showProgressDialog(onCancelRefresh);
        }

        @Override
        protected Integer doInBackground(Void... v) {
            Integer result;

            try {
                User user = SspApp.i().getSessionUser();
                String token = user.getToken();
                // On false, the error code is read from the user object, which the web service
                // call is expected to have set.
                if (WebService.getFileTree(token, user)) {
                    result = Errors.OK;
                } else {
                    // The user's error code is returned as the task result and goes through the
                    // same switch as exception codes.
                    result = user.getError();
                }
            } catch (Throwable e) {
                Util.logE(this, Util.getStackTrace(e));
                result = Util.getErrorCodeFromException(e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {

            closeProgressDialog(currentProgressDialog);

            Util.logD(this, "RefreshTask result " + result);
            // Only Errors.OK updates the lists; an expired token and every other code log out.
            switch (result) {
                case Errors.OK:
                    dataRoomView.updateUserDownloadList();
                    dataRoomView.updateLocalList();
                    dataRoomView.updateAllLoadedViews();
                    break;
                case Errors.ERROR_TOKEN_EXPIRED:
                    logout();
                    break;
                default:
                    logout();
                    break;
            }
            // The callback runs even after a logout, so the chained tasks from refreshTree still
            // start.
            if (callback != null) {
                callback.callback();
            }
        }

    }

}
