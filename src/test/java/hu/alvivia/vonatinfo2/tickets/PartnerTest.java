/*
 * Robolectric tests of the mobile-payment partner screens reached from the drawer, run against the
 * DVNMFR server path on StandInApp.server. Each test switches to that server with
 * TicketSteps.useDvnmfrServer before steps.start, logs in a registered user, then drives
 * NmfrRegistrationActivity or NmfrDisconnectActivity. Connection state is checked directly in the
 * server's stored connections map, keyed by connection id. The linking test reads that id from the
 * WebView's last loaded URL; the unlinking test creates it with TicketSteps.post calls. tearDown's
 * TicketSteps.reset clears the process-wide app state between tests.
 */
package hu.alvivia.vonatinfo2.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import hu.alvivia.vonatinfo2.AppHost;
import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.StandInApp;
import hu.alvivia.vonatinfo2.gui.activity.nmfr.NmfrDisconnectActivity;
import hu.alvivia.vonatinfo2.gui.activity.nmfr.NmfrRegistrationActivity;
import hu.alvivia.vonatinfo2.gui.activity.nmfr.NmfrRegistrationWebViewActivity;

/**
 * The mobile-payment partner screens of the drawer, shown with the mobile-payment data server:
 * linking a partner on its registration page and unlinking it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class PartnerTest {

    private final TicketSteps steps = new TicketSteps();
    /**
     * The same AppHost that steps drives, so step helpers and direct host calls act on one running
     * app.
     */
    private final AppHost host = steps.host;

    @After
    public void tearDown() {
        TicketSteps.reset();
    }

    @Test
    public void linkingAPartnerOnItsRegistrationPage() {
        // Must come before steps.start, because the server address is read when the app starts.
        TicketSteps.useDvnmfrServer();
        steps.start();
        steps.logIn("link@example.com");

        steps.drawer("My account", "Mobile payment account\nLink");
        host.current(NmfrRegistrationActivity.class);
        String partners = host.screen();
        // The full partner list, in this order, before any partner is linked.
        assertTrue(partners, partners.contains("MobilPay Wallet\nCityCard Pay\nTeleFizet\n"));

        host.tap("CityCard Pay");
        // the partner's registration page, for the connection the stand-in started
        WebView page = host.current(NmfrRegistrationWebViewActivity.class).findViewById(R.id.wvNMFR);
        String url = shadowOf(page).getLastLoadedUrl();
        // The connection id is everything after the RegId query key, and 7 is the length of
        // "?RegId="; a URL ending in ?RegId=abc yields abc.
        String connection = url.substring(url.indexOf("?RegId=") + 7);
        // Right after the tap the server holds the connection as Kezdemenyezett; the page taps
        // below must move it to Aktiv.
        assertEquals("Kezdemenyezett", TicketSteps.stored("connections").get(connection).get("Allapot").getAsString());
        // webTap presses buttons inside the loaded page rather than native views.
        host.webTap("Accept");
        host.webTap("Back to the app");

        // back on the list, which offers only the partners not linked yet
        host.current(NmfrRegistrationActivity.class);
        assertEquals("Aktiv", TicketSteps.stored("connections").get(connection).get("Allapot").getAsString());
        String left = host.screen();
        // Only the partners not yet linked remain, in their original order.
        assertTrue(left, left.contains("MobilPay Wallet\nTeleFizet\n"));
        assertFalse(left, left.contains("CityCard Pay"));
    }

    @Test
    public void unlinkingALinkedPartner() {
        TicketSteps.useDvnmfrServer();
        steps.start();
        steps.logIn("unlink@example.com");
        // the user linked TeleFizet earlier, on the partner's page
        JsonObject session = TicketSteps.post("Bejelentkezes",
                "{\"FelhasznaloAzonosito\":\"unlink@example.com\",\"Jelszo\":\"" + TicketSteps.PASSWORD + "\"}");
        // Starts a connection to partner P03 and keeps the OsszekapcsolasAzon id the server
        // returns.
        String connection = TicketSteps.post("OsszekapcsolasKezdemenyezes", "{\"FelhasznaloAzonosito\":\"unlink@example.com\",\"Token\":\""
                + session.get("Token").getAsString() + "\",\"ViszontEladoAzon\":\"P03\",\"CallBackUrl\":\"nmfr_regend\"}")
                .get("OsszekapcsolasAzon").getAsString();
        // The accept page is opened over plain HTTP outside the app, as the partner's site would
        // open it, so the Unlink screen then lists TeleFizet.
        open(StandInApp.server.baseUrl() + "NMFR/nmfrAccept?RegId=" + connection);

        steps.drawer("My account", "Mobile payment account\nUnlink");
        host.current(NmfrDisconnectActivity.class);
        assertTrue(host.screen(), host.screen().contains("Choose the payment provider to unlink\nPayment providers\nTeleFizet\n"));
        host.tap("TeleFizet");
        assertTrue(host.screen(), host.screen().contains("Do you want to unlink your account from TeleFizet for mobile payment?"));
        host.tap("Yes");

        // Unlinking removes the connection from the server's map entirely rather than changing its
        // state.
        assertFalse(TicketSteps.stored("connections").containsKey(connection));
        assertTrue(host.screen(), host.screen().contains("You have no linked payment providers."));
        assertFalse(host.screen(), host.screen().contains("TeleFizet"));
    }

    /** A page of the stand-in opened by another browser (the partner's site, earlier). */
    private static void open(String url) {
        // Reads the whole response so the request completes and ignores the body; an IOException
        // is rethrown unchecked so the test stops here.
        try (InputStream in = new URL(url).openStream()) {
            in.readAllBytes();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
