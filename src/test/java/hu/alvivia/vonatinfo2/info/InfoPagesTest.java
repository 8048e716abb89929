/*
 * Opens the drawer's information pages and the consent pages of the registration form through
 * AppHost, and identifies each page by the asset its web view last loaded. page finds the first
 * WebView under the window's decor view, takes its last loaded URL from Robolectric's shadow and
 * reads that asset's HTML, so its heading can be checked. The consent tests then check
 * InfoTermsChecker. The HÉV test checks the checksum kept in the app's shared preferences.
 */
package hu.alvivia.vonatinfo2.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import hu.alvivia.vonatinfo2.AppHost;
import hu.alvivia.vonatinfo2.StandInApp;
import hu.alvivia.vonatinfo2.gui.activity.MainActivity;
import hu.alvivia.vonatinfo2.gui.activity.RegisterActivity;
import hu.alvivia.vonatinfo2.gui.activity.info.FelhasznalasiActivity;
import hu.alvivia.vonatinfo2.util.InfoTermsChecker;

/** The information pages of the drawer, and accepting the terms of use and the privacy statement. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class, qualifiers = "w400dp-h1600dp")
public class InfoPagesTest {

    private static AppHost start() {
        AppHost host = new AppHost();
        host.start();
        // The HÉV notice and the service messages of the main screen.
        while (host.dialog() != null) {
            host.tap("OK");
        }
        return host;
    }

    private static void drawer(AppHost host, String group, String item) {
        host.home();
        host.tap(group);
        host.tap(item);
    }

    /** The page the screen's web view shows, read from the app's assets. */
    private static String page(AppHost host) {
        // The whole window is searched, since the web view can sit anywhere in the layout.
        String url = shadowOf(webView(host.current().getWindow().getDecorView())).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/"));
        // The part of the URL after the asset prefix is the asset path, such as hu/info_hev.html,
        // which the asset manager opens.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(url.substring("file:///android_asset/".length()))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError("No page " + url, e);
        }
    }

    /**
     * Depth-first search: the first WebView met is returned, and null when the tree holds none.
     */
    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        // The instanceof test in the loop condition ends the loop at once for a view that is not a
        // group.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void termsPageFromTheDrawerAndAcceptingTheTerms() {
        AppHost host = start();
        drawer(host, "Information", "Terms of use");
        host.current(FelhasznalasiActivity.class);
        assertTrue(page(host).contains("<h1>Terms of use</h1>"));
        // Only read here: there is nothing to accept.
        assertFalse(host.screen(), host.screen().contains("I accept"));
        // Reading the page does not count as acceptance, so the terms are still needed.
        assertTrue(InfoTermsChecker.needsTermsAcceptance());
        host.back();

        drawer(host, "My account", "Registration");
        host.tap("Terms of use");
        host.current(FelhasznalasiActivity.class);
        host.tap("I accept");
        host.current(RegisterActivity.class);
        assertTrue(host.screen(), host.screen().contains("[x] Terms of use"));
        // Accepting from the form clears the need for acceptance.
        assertFalse(InfoTermsChecker.needsTermsAcceptance());
    }

    @Test
    public void declinedTermsStayUnacceptedAndThePrivacyStatementIsAcceptedOnItsOwn() {
        AppHost host = start();
        drawer(host, "My account", "Registration");
        host.tap("Terms of use");
        host.tap("I do not accept");
        host.current(RegisterActivity.class);
        assertTrue(host.screen(), host.screen().contains("[ ] Terms of use"));
        // Declining leaves both the form's box and the acceptance state unset.
        assertTrue(InfoTermsChecker.needsTermsAcceptance());

        host.tap("Privacy statement");
        assertTrue(page(host).contains("<h1>Privacy statement</h1>"));
        host.tap("I accept");
        assertTrue(host.screen(), host.screen().contains("[x] Privacy statement"));
        // The privacy statement is accepted on its own, and the terms are still needed after it.
        assertFalse(InfoTermsChecker.hasPrivacyPolicyChanged());
        assertTrue(InfoTermsChecker.needsTermsAcceptance());
    }

    @Test
    public void everyInformationPageOfTheDrawerShowsItsPage() {
        AppHost host = start();
        // Each row pairs a drawer item with the heading its page must show; here both are the same
        // text.
        String[][] pages = {
            {"On-board Wi-Fi guide", "On-board Wi-Fi guide"},
            {"HÉV information", "HÉV information"},
            {"Legal notice", "Legal notice"},
            {"Privacy statement", "Privacy statement"},
            {"Terms of use", "Terms of use"},
            {"Terms of contract", "Terms of contract"},
            {"Contacts", "Contacts"},
        };
        for (String[] item : pages) {
            drawer(host, "Information", item[0]);
            assertTrue(item[0], page(host).contains("<h1>" + item[1] + "</h1>"));
            // Back returns to the main screen before the next item is opened from the drawer.
            host.back();
            host.current(MainActivity.class);
        }
    }

    @Test
    public void hevNoticeShowsOnlyOnTheFirstStart() {
        // There is no OK loop here, because the notice is what is under test.
        AppHost host = new AppHost();
        host.start();
        assertTrue(host.screen(), host.screen().contains("Suburban railway (HÉV) trains are now in the journey planner and the timetables."));
        host.tap("OK");

        // A second start in the same test sees the preferences the first one wrote, so the notice
        // stays away.
        AppHost again = new AppHost();
        again.start();
        again.current(MainActivity.class);
        assertFalse(again.screen(), again.screen().contains("Suburban railway (HÉV)"));
        // The preference written by the first start holds the checksum of the HÉV page asset.
        assertEquals(InfoTermsChecker.getAssetCrc("hu/info_hev.html"),
                RuntimeEnvironment.getApplication().getSharedPreferences(hu.alvivia.vonatinfo2.util.AppPrefs.prefFileName, 0)
                        .getString(hu.alvivia.vonatinfo2.util.AppPrefs.infoHevCrcHashKey, ""));
    }
}
