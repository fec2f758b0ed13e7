/*
 * Logs a user in against a per-test server and shows the settings tab, index 2 of RootActivity's
 * TabHost, through AppSession.showCurrentTab. The tests check the account and app labels, check
 * that a language choice relabels the settings view, a tab indicator and the data room title bar,
 * and check that the feedback button starts a chooser around a mail intent. The last test tries
 * two new service URLs: the refused one keeps the old URL and the session, and the accepted one is
 * saved, becomes WS_URL, sets settings_need_to_update and finishes RootActivity.
 */
package de.ixlano.dataspace.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import de.ixlano.dataspace.AppSession;
import de.ixlano.dataspace.R;
import de.ixlano.dataspace.application.SspApp;
import de.ixlano.dataspace.database.DatabaseHelper;
import de.ixlano.dataspace.wswrapper.WebService;

/** J44, J46-J48: the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTabTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    /**
     * Set by login() and read by the URL-change test, which derives a second address for the same
     * server from it and compares the saved setting against it.
     */
    private String url;

    @After
    public void stopServer() {
        AppSession.stopServer();
    }

    /** Shows the settings tab; returns its view. */
    View settings(RootActivity root) {
        // Needs a RootActivity from login(); index 2 is the settings tab, whose content
        // showCurrentTab puts in place and returns.
        TabHost tabs = (TabHost) root.findViewById(android.R.id.tabhost);
        tabs.setCurrentTab(2);
        return AppSession.showCurrentTab(root);
    }

    RootActivity login() throws Exception {
        // The URL is kept in the field before login uses it.
        url = AppSession.startServer(data.getRoot());
        return AppSession.login(url, AppSession.USER, AppSession.USER_PASS);
    }

    static String text(View view, int id) {
        // A missing id or a view that is not a TextView throws, which fails the test rather than
        // comparing against nothing.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void showsAccountAndAppInfo() throws Exception {
        View view = settings(login());
        assertEquals(AppSession.USER, text(view, R.id.settings_content_textView_email_info));
        assertEquals("Example Customer", text(view, R.id.settings_content_textView_customer_info));
        assertEquals(DatabaseHelper.getCurrentLanguage().getName(), text(view, R.id.settings_content_textView_lang_info));
        assertEquals(SspApp.getAppVersionName(), text(view, R.id.settings_content_textView_ver_info));
    }

    @Test
    public void languageChoiceRelabelsTabsAndViews() throws Exception {
        RootActivity root = login();
        View view = settings(root);
        // Robolectric's TabHost keeps the indicators too: put them into the tab widget as the real one does
        TabHost tabs = (TabHost) root.findViewById(android.R.id.tabhost);
        // Each indicator is taken from its spec, removed from the TabHost and appended to the tab
        // widget in this order, so getChildTabViewAt(0) is the DataRoom indicator.
        for (String tag : new String[] {"DataRoom", "Users", "Settings"}) {
            View ind = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorAsView();
            tabs.removeView(ind);
            tabs.getTabWidget().addView(ind);
        }
        // Read before the choice, so the relabel must show up as a change and not only as equality
        // with a lookup that might already match.
        String before = text(view, R.id.settings_content_textView_email_name);
        view.findViewById(R.id.settings_content_lay_language).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the language list is chosen; the next assertion shows it is English.
        shadowOf(choice).clickOnItem(1);
        assertEquals("English", DatabaseHelper.getCurrentLanguage().getName());
        assertEquals(DatabaseHelper.getText("settings_email"), text(view, R.id.settings_content_textView_email_name));
        assertNotEquals(before, text(view, R.id.settings_content_textView_email_name));
        assertEquals("English", text(view, R.id.settings_content_textView_lang_info));
        // The groups text must appear both in the first tab's indicator and in the data room title
        // bar, so the relabel reaches views outside the settings page.
        assertEquals(DatabaseHelper.getText("tabbar_groups"),
                ((TextView) tabs.getTabWidget().getChildTabViewAt(0).findViewById(R.id.tabText)).getText().toString());
        assertEquals(DatabaseHelper.getText("tabbar_groups"),
                ((TextView) root.getDataRoomView().getTitleBar().findViewById(R.id.title_bar_title_text)).getText().toString());
    }

    @Test
    public void feedbackOpensAMailToTheServicesAddress() throws Exception {
        RootActivity root = login();
        settings(root).findViewById(R.id.settings_content_btn_feedback).performClick();
        // The chooser's EXTRA_INTENT holds the actual SEND intent; its first recipient and its
        // subject text are checked.
        Intent chooser = shadowOf(root).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals(DatabaseHelper.getText("feedback_mail_subject"), mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void newServiceUrlIsCheckedSavedAndLogsOut() throws Exception {
        RootActivity root = login();
        View view = settings(root);
        String other = url.replace("127.0.0.1", "localhost");

        view.findViewById(R.id.settings_content_lay_change_link).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.web_url_editText)).setText(other + "/none");
        // The positive button starts the URL check; the "/none" path is meant to be refused.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String notOk = DatabaseHelper.getText("custom_alert_view_service_not_ok");
        AppSession.await(() -> notOk.equals(ShadowToast.getTextOfLatestToast()) ? notOk : null);
        // After the refusal the URL used at login is still stored and RootActivity keeps running.
        assertEquals(url, DatabaseHelper.getSetting("current_service"));
        assertFalse(root.isFinishing());

        // The second attempt is made only once the link reports clickable again, after the first
        // check's posted work.
        AppSession.awaitPosted(() -> view.findViewById(R.id.settings_content_lay_change_link).isClickable() ? true : null);
        view.findViewById(R.id.settings_content_lay_change_link).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.web_url_editText)).setText(other);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An accepted URL ends with RootActivity finishing, after which the toast, both URL copies
        // and the string "true" under settings_need_to_update are checked.
        AppSession.awaitPosted(() -> root.isFinishing() ? true : null);
        assertEquals(DatabaseHelper.getText("custom_alert_view_service_ok"), ShadowToast.getTextOfLatestToast());
        assertEquals(other, DatabaseHelper.getSetting("current_service"));
        assertEquals(other, WebService.WS_URL);
        assertEquals("true", DatabaseHelper.getSetting("settings_need_to_update"));
    }
}
