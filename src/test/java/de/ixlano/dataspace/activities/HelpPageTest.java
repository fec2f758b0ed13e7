/*
 * Checks that the help page opens at the address built from the server URL and the app's language
 * number, both on the first login and from the settings tab of a phone. The first test follows the
 * intent that the login returns into the help activity and then fetches the loaded page from the
 * test server. The second test clicks the help row on the settings tab and reads the URL from the
 * WebView in the current animator page.
 */
package de.ixlano.dataspace.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TabHost;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.ixlano.dataspace.AppSession;
import de.ixlano.dataspace.R;
import de.ixlano.dataspace.application.SspApp;

/** J06 and J45 on a phone: the help page behind the server's faq_help_url setting, in the app's language. */
@RunWith(RobolectricTestRunner.class)
public class HelpPageTest {

    @Rule
    public TemporaryFolder data = new TemporaryFolder();

    @After
    public void stopServer() {
        AppSession.stopServer();
    }

    /** The address the server's setting gives, with the language number of the app filled in. */
    private static String helpUrl(String serviceUrl) {
        // Swaps the trailing /mobile of the service URL for the help path, so a URL ending in
        // /mobile with language number 1 turns into one ending in /help/hilfeseite_1.html.
        return serviceUrl.replace("/mobile", "/help/hilfeseite_" + SspApp.i().getLanguageNr() + ".html");
    }

    @Test
    public void firstLoginShowsTheHelpPage() throws Exception {
        String url = AppSession.startServer(data.getRoot());
        // On a first login the returned intent leads to the help activity, which is then built
        // from it.
        Intent next = AppSession.typeAndLogin(AppSession.chooseServer(url), AppSession.USER, AppSession.USER_PASS);
        FaqActivity faq = Robolectric.buildActivity(FaqActivity.class, next).setup().get();

        String loaded = shadowOf((WebView) faq.findViewById(R.id.info_web_view_webView)).getLastLoadedUrl();
        assertEquals(helpUrl(url), loaded);
        // A real request to the test server checks that the page exists and is HTML with a
        // heading, not just that the URL was set.
        HttpURLConnection page = (HttpURLConnection) new URL(loaded).openConnection();
        assertEquals(200, page.getResponseCode());
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>"));
        }
    }

    @Test
    public void helpFromTheSettingsTab() throws Exception {
        String url = AppSession.startServer(data.getRoot());
        RootActivity root = AppSession.login(url, AppSession.USER, AppSession.USER_PASS);
        TabHost tabs = (TabHost) root.findViewById(android.R.id.tabhost);
        // Tab 2 holds the help row.
        tabs.setCurrentTab(2);
        tabs.getCurrentView().findViewById(R.id.settings_content_lay_help).performClick();

        // The help opens as a page inside the settings tab's animator, not as a new activity.
        SspViewAnimator pages = (SspViewAnimator) tabs.getCurrentView().findViewById(R.id.viewAnimator1);
        WebView web = (WebView) pages.getCurrentView().findViewById(R.id.info_web_view_webView);
        assertEquals(helpUrl(url), shadowOf(web).getLastLoadedUrl());
    }
}
