/*
 * Drives the properties dialog that LoginActivity shows right after setup, against a server
 * started per test in a temporary folder and stopped after each test. The first test picks English
 * and checks that the dialog and the login screen are both relabelled. It then saves a custom
 * server URL twice: a wrong path must leave current_service unset and WebService.WS_URL unchanged,
 * and the server's own URL must be stored and become WS_URL. The second test cancels a
 * CheckUrlTask and checks that its progress dialog closes.
 */
package de.ixlano.dataspace.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.ixlano.dataspace.AppSession;
import de.ixlano.dataspace.R;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.util.CheckUrlTask;
import de.ixlano.dataspace.util.IAsyncTaskCallBack;
import de.ixlano.dataspace.wswrapper.WebService;

/** J03: the server and the language are chosen in the properties dialog before the first login. */
@RunWith(RobolectricTestRunner.class)
public class ServerChoiceTest {

    /**
     * A fresh folder for every test, handed to startServer as the server's root.
     */
    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @After
    public void stopServer() {
        // Runs even after a failed test, so the next test can start its own server.
        AppSession.stopServer();
    }

    @Test
    public void firstStartAsksForServerAndSavesOnlyOneThatAnswers() throws Exception {
        String url = AppSession.startServer(data.getRoot());
        // Read before any save, so it can be shown later that the refused URL left WS_URL
        // untouched.
        String defaultUrl = WebService.WS_URL;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        CheckBox remember = (CheckBox) login.findViewById(R.id.loginActivity_checkBox_remembUser);

        // a language row relabels the dialog and the login screen at once
        String german = remember.getText().toString();
        // The label read just before serves as the baseline: afterwards it must equal the English
        // lookup and differ from the baseline, so a label that was never updated cannot pass.
        dialog.findViewById(R.id.properties_lin_lay_english_language).performClick();
        assertEquals(2, DatabaseHelper.getCurrentLanguage().getNumber());
        assertEquals(DatabaseHelper.getText("login_remember_email"), remember.getText().toString());
        assertNotEquals(german, remember.getText().toString());
        // The save button's label is checked as well, so the relabel reaches the dialog and not
        // only the activity behind it.
        assertEquals(DatabaseHelper.getText("info_save"),
                ((Button) dialog.findViewById(R.id.properies_save_button)).getText().toString());

        // a URL where no service answers is refused and not saved
        dialog.findViewById(R.id.properties_lin_lay_custom_server).performClick();
        ((EditText) dialog.findViewById(R.id.properties_edittext_custom_server_link)).setText(url + "/none");
        // The check completes asynchronously, so the test polls until the not-ok toast appears;
        // the lambda returns null to keep waiting.
        dialog.findViewById(R.id.properies_save_button).performClick();
        String notOk = DatabaseHelper.getText("custom_alert_view_service_not_ok");
        AppSession.await(() -> notOk.equals(ShadowToast.getTextOfLatestToast()) ? notOk : null);
        // Null means nothing was stored for the key at all.
        assertNull(DatabaseHelper.getSetting("current_service"));
        assertEquals(defaultUrl, WebService.WS_URL);

        // the stand-in service answers /users/testpost: its URL is saved and used
        login.onPropertiesClicked(null); // the properties button's android:onClick
        // The newest dialog is the one that onPropertiesClicked just opened, so the second save
        // goes through a dialog opened by the login screen's own handler.
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.properties_lin_lay_custom_server).performClick();
        ((EditText) dialog.findViewById(R.id.properties_edittext_custom_server_link)).setText(url);
        dialog.findViewById(R.id.properies_save_button).performClick();
        // The test waits on WS_URL switching, then checks the toast and the stored setting, and
        // checks that language 2, chosen earlier, survived the save.
        AppSession.await(() -> url.equals(WebService.WS_URL) ? url : null);
        assertEquals(DatabaseHelper.getText("custom_alert_view_service_ok"), ShadowToast.getTextOfLatestToast());
        assertEquals(url, DatabaseHelper.getSetting("current_service"));
        assertEquals(2, SspApp.i().getLanguageNr());
    }

    @Test
    public void cancelledCheckClosesItsProgressDialog() throws Exception {
        String url = AppSession.startServer(data.getRoot());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Both callbacks do nothing, so any dismissal seen below comes from the task's own cancel
        // handling.
        CheckUrlTask check = new CheckUrlTask(url, login, new IAsyncTaskCallBack() {
            public void onFinish(String errorCode) {}
            public void onCancel(Object errorCode) {}
        });
        check.execute();
        // The newest dialog right after execute() is taken as the task's progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Cancelled at once, before the check can answer; settle() then runs the pending work so
        // the dismissal can be seen.
        check.cancel(true);
        AppSession.settle();
        assertFalse(progress.isShowing());
    }
}
