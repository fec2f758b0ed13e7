/*
 * Exercises the login screen's rules against a server started per test. It covers field checks
 * shown as toasts, server errors shown as alerts, the remember-email and remember-credentials
 * boxes, and offline login from cached data when the server or the network is gone. It also covers
 * the wipe of saved state after too many failed attempts or a lost-mobile error. The static
 * helpers drive a LoginActivity by typing into its fields and clicking its button, then wait for
 * the alert or the started Intent that the asynchronous login produces. They are not private, so
 * other classes in the package can call them. After each test the server is stopped and the seed
 * property that one test sets is cleared.
 */
package de.ixlano.dataspace.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.ixlano.dataspace.AppSession;
import de.ixlano.dataspace.R;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.util.SdCard;
import de.ixlano.dataspace.util.Util;
import de.ixlano.dataspace.wswrapper.beans.User;
import de.ixlano.dataspace.wswrapper.parsers.SettingsParser;
import de.ixlano.dataspace.wswrapper.parsers.TexteParser;
import stubserver.Server;

/** J01 (beyond LoginTest), J02, J04, J07: the rules of the login screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginRulesTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @After
    public void stopServer() {
        AppSession.stopServer();
        // The lost-mobile test points the server at its own seed through this property. Clearing
        // it keeps that seed from reaching later tests.
        System.clearProperty("stubserver.seed");
    }

    /**
     * Returns null while no alert has been shown, which keeps AppSession.await polling.
     * String.valueOf turns the CharSequence message into a String.
     */
    static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        return alert == null ? null : String.valueOf(shadowOf(alert).getMessage());
    }

    /** Types and presses login; waits for the alert the login task shows. */
    static String failedLogin(Activity login, String email, String password) throws InterruptedException {
        // Clears the recorded alerts first, so an alert from an earlier attempt cannot be returned
        // before this login's answer arrives.
        ShadowAlertDialog.reset();
        ((EditText) login.findViewById(R.id.loginActivity_edit_email)).setText(email);
        ((EditText) login.findViewById(R.id.loginActivity_edit_password)).setText(password);
        login.findViewById(R.id.loginActivity_btn_login).performClick();
        return AppSession.await(LoginRulesTest::alertMessage);
    }

    /** A first login with one of the remember boxes ticked, passing the help page. */
    static Intent firstLogin(String url, int rememberBox) throws InterruptedException {
        LoginActivity login = AppSession.chooseServer(url);
        // Ticks the chosen box before logging in, so the choice belongs to this first successful
        // login.
        login.findViewById(rememberBox).performClick();
        Intent faq = AppSession.typeAndLogin(login, AppSession.USER, AppSession.USER_PASS);
        // Asserts the help page that a first login shows, then hands back its Intent.
        assertEquals(FaqActivity.class.getName(), faq.getComponent().getClassName());
        return faq;
    }

    @Test
    public void missingOrWrongCredentialsGiveTheirMessages() throws Exception {
        LoginActivity login = AppSession.chooseServer(AppSession.startServer(data.getRoot()));
        ((EditText) login.findViewById(R.id.loginActivity_edit_password)).setText(AppSession.USER_PASS);
        login.findViewById(R.id.loginActivity_btn_login).performClick();
        // With an empty email and a password filled in, the email check answers with a toast.
        assertEquals(DatabaseHelper.getText("no_email"), ShadowToast.getTextOfLatestToast());

        ((EditText) login.findViewById(R.id.loginActivity_edit_email)).setText(AppSession.USER);
        ((EditText) login.findViewById(R.id.loginActivity_edit_password)).setText("");
        login.findViewById(R.id.loginActivity_btn_login).performClick();
        // With an email but an empty password, the required-fields toast shows instead.
        assertEquals(DatabaseHelper.getText("login_msg_required_fields"), ShadowToast.getTextOfLatestToast());
        // Neither field check starts another activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        // A known email with a wrong password comes back as the alert for error code 2, and it
        // starts nothing either.
        assertEquals(Util.getErrorMessageFromCode(2), failedLogin(login, AppSession.USER, "wrong-pass"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void laterLoginGoesStraightToTheRoomsAndOffersKeyCreation() throws Exception {
        String url = AppSession.startServer(data.getRoot());
        // Only the email is remembered here, so the second login below still types the password.
        firstLogin(url, R.id.loginActivity_checkBox_remembUser);

        // the texts of the service are stored, in the current language (German)
        assertEquals("Datenr\u00e4ume", DatabaseHelper.getText("group_view_title"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A later login skips the help page and goes straight to RootActivity.
        Intent next = AppSession.typeAndLogin(login, AppSession.USER, AppSession.USER_PASS);
        assertEquals(RootActivity.class.getName(), next.getComponent().getClassName());
        // the user has no key pair yet (error 29): the rooms open with the key-creation dialog
        assertEquals(29, next.getIntExtra(RootActivity.EXTRA_CRYPTO_ERROR, -1));
        // Clears the recorded dialogs so the check below sees the dialog this RootActivity opens.
        ShadowDialog.reset();
        Robolectric.buildActivity(RootActivity.class, next).setup();
        // The key-creation dialog is recognised by its private_key_title view.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.private_key_title) != null);
    }

    @Test
    public void rememberedEmailOrCredentialsFillTheNextStart() throws Exception {
        String url = AppSession.startServer(data.getRoot());
        firstLogin(url, R.id.loginActivity_checkBox_remembUser);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        CheckBox email = (CheckBox) login.findViewById(R.id.loginActivity_checkBox_remembUser);
        CheckBox both = (CheckBox) login.findViewById(R.id.loginActivity_checkBox_remembUserPass);
        // After a first login with the email box ticked, a new login screen has the email filled
        // in, the password empty and that box ticked.
        assertEquals(AppSession.USER, ((EditText) login.findViewById(R.id.loginActivity_edit_email)).getText().toString());
        assertEquals("", ((EditText) login.findViewById(R.id.loginActivity_edit_password)).getText().toString());
        assertTrue(email.isChecked());

        // the two boxes exclude each other
        both.performClick();
        assertTrue(both.isChecked());
        // Ticking the credentials box unticks the email box.
        assertFalse(email.isChecked());
        ((EditText) login.findViewById(R.id.loginActivity_edit_password)).setText(AppSession.USER_PASS);
        login.findViewById(R.id.loginActivity_btn_login).performClick();
        // Waits until the login has started the next activity, so the choice is saved before a new
        // login screen reads it.
        AppSession.await(() -> shadowOf(login).getNextStartedActivity());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(AppSession.USER, ((EditText) again.findViewById(R.id.loginActivity_edit_email)).getText().toString());
        // With both remembered, the next start fills in the password too and keeps the credentials
        // box ticked.
        assertEquals(AppSession.USER_PASS, ((EditText) again.findViewById(R.id.loginActivity_edit_password)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.loginActivity_checkBox_remembUserPass)).isChecked());
    }

    @Test
    public void savedCredentialsOpenTheCachedRoomsWhenTheServerIsGone() throws Exception {
        String url = AppSession.startServer(data.getRoot());
        firstLogin(url, R.id.loginActivity_checkBox_remembUserPass);
        // The server is stopped only after the first login saved the credentials, so later logins
        // get no answer.
        Server.stop();

        // other credentials than the saved ones: only the network error
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String message = failedLogin(login, AppSession.USER, "other-pass");
        // The message for code 50, 51 or 54 is accepted. The message itself is the assertion text,
        // so a failure shows what actually appeared.
        assertTrue(message, message.equals(Util.getErrorMessageFromCode(50))
                || message.equals(Util.getErrorMessageFromCode(51)) || message.equals(Util.getErrorMessageFromCode(54)));

        // the saved ones, with a network but no answering server: offline rooms and the alert 79
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = AppSession.typeAndLogin(login, AppSession.USER, AppSession.USER_PASS);
        // Credentials that match the saved ones still let the login through, marked offline.
        assertTrue(next.getBooleanExtra(RootActivity.EXTRA_OFFLINE_FLAG, false));
        ShadowAlertDialog.reset();
        RootActivity root = Robolectric.buildActivity(RootActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        boolean shown79 = false;
        // Searches every shown dialog, since the alert for 79 need not be the latest one.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            shown79 |= d instanceof AlertDialog
                    && Util.getErrorMessageFromCode(79).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()));
        }
        assertTrue(shown79);
        TabHost tabs = (TabHost) root.findViewById(android.R.id.tabhost);
        ListView rooms = (ListView) tabs.getCurrentView().findViewById(R.id.data_room_listView);
        // The rooms come from what the first login cached: the two rooms of the seed.
        assertEquals(2, rooms.getAdapter().getCount());

        // no network at all: offline rooms without the alert 79
        ConnectivityManager cm = (ConnectivityManager) SspApp.i().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network makes the device look fully offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        next = AppSession.typeAndLogin(login, AppSession.USER, AppSession.USER_PASS);
        // Unlike the case above, the not-responding flag stays false while the offline flag is
        // still set.
        assertFalse(next.getBooleanExtra(RootActivity.EXTRA_SERVER_NOT_RESPONSE, false));
        assertTrue(next.getBooleanExtra(RootActivity.EXTRA_OFFLINE_FLAG, false));
    }

    @Test
    public void repeatedBadPasswordsAndALostMobileWipeTheDevice() throws Exception {
        // the seed with the mobile of user@example.com reported lost
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(
                new File("stubs/server/seed.json").toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        // Sets mobile_lost on the second entry of the seed's users array.
        seed.getAsJsonArray("users").get(1).getAsJsonObject().addProperty("mobile_lost", true);
        File lost = data.newFile("lost.json");
        Files.write(lost.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        // Set before startServer below, so the server started there reads the modified seed.
        // stopServer clears it again.
        System.setProperty("stubserver.seed", lost.getPath());
        // The server's data goes into a new folder, apart from lost.json in the root.
        LoginActivity login = AppSession.chooseServer(AppSession.startServer(data.newFolder()));

        // seven failures are counted, the eighth wipes the saved credentials, local files and last user
        saveAdminAndAFile(login);
        // The counter starts after the admin's successful login. Seven wrong passwords leave it at
        // 7 and leave the saved password in place.
        for (int i = 0; i < 7; i++) failedLogin(login, AppSession.ADMIN, "wrong-pass");
        assertEquals(7, Util.getLoginAtemptsNr());
        assertEquals(AppSession.ADMIN_PASS, Util.getPassword(SspApp.i(), 1001));
        // The eighth failure still shows the plain code 2 message, yet it clears everything
        // assertWiped checks.
        assertEquals(Util.getErrorMessageFromCode(2), failedLogin(login, AppSession.ADMIN, "wrong-pass"));
        assertWiped();

        // error 4 (mobile reported lost) wipes at the first attempt
        saveAdminAndAFile(login);
        // The save above restores a password and notes.txt, so the wipe that follows comes from
        // this one login. The user's correct password gets the code 4 alert.
        assertEquals(Util.getErrorMessageFromCode(4), failedLogin(login, AppSession.USER, AppSession.USER_PASS));
        assertWiped();
    }

    @Test
    public void loginRepliesWithoutBodyOrErrorCodeGiveNoErrorCode() {
        // Given an empty JSON object, both parsers report failure but leave the User's error at 0,
        // so callers see no error code.
        User user = new User();
        assertFalse(SettingsParser.parseSettings("{}", user));
        assertEquals(0, user.getError());
        assertFalse(TexteParser.parseTexte("{}", user));
        assertEquals(0, user.getError());
    }

    private static void saveAdminAndAFile(LoginActivity login) throws Exception {
        CheckBox both = (CheckBox) login.findViewById(R.id.loginActivity_checkBox_remembUserPass);
        // performClick toggles the box, so it is clicked only when unticked, which leaves it
        // ticked either way.
        if (!both.isChecked()) both.performClick();
        // A successful admin login, so the credentials are saved.
        AppSession.typeAndLogin(login, AppSession.ADMIN, AppSession.ADMIN_PASS);
        // createNewFile returns true only for a new file, so on the second call this also shows
        // the wipe removed the earlier notes.txt.
        assertTrue(new File(SdCard.getDirDocuments(), "notes.txt").createNewFile());
    }

    private static void assertWiped() {
        // The same 1001 the test read before the wipe; null means the saved password is gone.
        assertNull(Util.getPassword(SspApp.i(), 1001));
        assertEquals(0, Util.getLoginAtemptsNr());
        assertEquals(0, DatabaseHelper.getLastUserNumber());
        assertFalse(new File(SdCard.getDirDocuments(), "notes.txt").exists());
    }
}
