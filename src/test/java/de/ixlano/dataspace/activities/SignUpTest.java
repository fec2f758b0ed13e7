/*
 * Checks self sign-up against a per-test server. The login screen's sign-up button must be
 * invisible, so the test calls onSignupClick directly and builds SignUpActivity from the intent it
 * started. The form is then filled step by step: a missing first name and a malformed address each
 * raise their alert. A complete form finishes the screen with a success toast, and a second
 * sign-up with the same address gets the service's error alert.
 */
package de.ixlano.dataspace.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import de.ixlano.dataspace.AppSession;
import de.ixlano.dataspace.R;
import de.ixlano.dataspace.database.DatabaseHelper;

/** J05: self sign-up. The login screen hides its button; the screen itself works when started. */
@RunWith(RobolectricTestRunner.class)
public class SignUpTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @After
    public void stopServer() {
        AppSession.stopServer();
    }

    /**
     * Any view that is not an EditText throws, which fails the test.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String alert() {
        // String.valueOf turns a null message into "null", so a missing message fails the
        // comparison instead of throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void signUpChecksTheFormAndRegisters() throws Exception {
        LoginActivity login = AppSession.chooseServer(AppSession.startServer(data.getRoot()));
        // The button is present but INVISIBLE, so the click handler is called directly and the
        // intent it started is replayed into a new SignUpActivity.
        assertEquals(View.INVISIBLE, login.findViewById(R.id.loginActivity_btn_sighup).getVisibility());
        login.onSignupClick(null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        Activity signUp = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();

        // The first name is left empty while the other fields are set, so no_firstname is the
        // expected alert.
        type(signUp, R.id.signup_ed_lastName, "New");
        type(signUp, R.id.signup_ed_email, "new.user@example.com");
        signUp.findViewById(R.id.signup_btn_sign_up).performClick();
        assertEquals(DatabaseHelper.getText("no_firstname"), alert());

        type(signUp, R.id.signup_ed_firstName, "Nina");
        // "new.user@example" has no dot after the "@" and must be reported as invalid_email; the
        // first name is filled in now, so only the address is at fault.
        type(signUp, R.id.signup_ed_email, "new.user@example");
        signUp.findViewById(R.id.signup_btn_sign_up).performClick();
        assertEquals(DatabaseHelper.getText("invalid_email"), alert());

        type(signUp, R.id.signup_ed_email, "new.user@example.com");
        signUp.findViewById(R.id.signup_btn_sign_up).performClick();
        // A valid form is sent to the server, so the test waits until the screen finishes before
        // checking the success toast.
        AppSession.await(() -> signUp.isFinishing() ? true : null);
        assertEquals(DatabaseHelper.getText("signup_success_message"), ShadowToast.getTextOfLatestToast());

        // the address is taken now: a second sign-up is refused by the service
        Activity again = Robolectric.buildActivity(SignUpActivity.class, intent).setup().get();
        // A second screen built from the same intent repeats the address that was just registered.
        type(again, R.id.signup_ed_firstName, "Nina");
        type(again, R.id.signup_ed_lastName, "New");
        type(again, R.id.signup_ed_email, "new.user@example.com");
        // Clears the latest alert, so the wait below can only end on an alert raised by this
        // attempt and not on an earlier validation alert.
        ShadowAlertDialog.reset();
        again.findViewById(R.id.signup_btn_sign_up).performClick();
        // await returns the lambda's first non-null value, here the alert's message, which must
        // equal the text for error code 8.
        assertTrue(AppSession.await(() -> ShadowAlertDialog.getLatestAlertDialog() == null ? null : alert())
                .equals(de.ixlano.dataspace.util.Util.getErrorMessageFromCode(8)));
    }
}
