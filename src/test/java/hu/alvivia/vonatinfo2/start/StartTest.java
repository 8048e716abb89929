/*
 * Robolectric tests of app start-up: the splash, the basic station data it loads, and the main
 * screen with its drawer and departures board, plus two failure paths. startApp, which
 * SettingsTest also uses, starts an AppHost and taps OK until no dialog is left. The
 * refused-request test swaps the GetJeUzenet endpoint on StandInApp.server and restores the
 * previous one in a finally block, so later tests in the same process get the usual handler. The
 * offline test clears the active network through Robolectric's ConnectivityManager shadow before
 * starting.
 */
package hu.alvivia.vonatinfo2.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import hu.alvivia.vonatinfo2.AppHost;
import hu.alvivia.vonatinfo2.StandInApp;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.StationQueries;
import hu.alvivia.vonatinfo2.gui.activity.JegyekActivity;
import hu.alvivia.vonatinfo2.gui.activity.MainActivity;
import standin.StandInServer;

/** The start: splash, basic data, main screen with its departures board and drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class StartTest {

    /** Starts the app and closes the first-start dialogs (the HÉV note, the service message). */
    static AppHost startApp() {
        AppHost host = new AppHost();
        host.start();
        // Taps OK while any dialog is showing, however many the start opens.
        while (host.dialog() != null) {
            host.tap("OK");
        }
        return host;
    }

    @Test
    public void splashLoadsBasicDataAndOpensMainScreenWithDrawer() {
        AppHost host = startApp();

        assertTrue(host.current() instanceof MainActivity);
        // Shows the basic data reached the database: the lookup of a station by name works right
        // after start.
        assertEquals("005510090", StationQueries.findStationIdByName("Szeged"));
        host.home();
        String screen = host.screen();
        // The text must contain all three drawer group titles.
        assertTrue(screen, screen.contains("Travel") && screen.contains("My account") && screen.contains("Information"));
    }

    @Test
    public void chosenStationShowsItsDeparturesFromTheStandIn() {
        AppHost host = startApp();

        host.tap("@value_button");
        host.type("Search", "Szeg");
        host.tap("Szeged");

        String screen = host.screen();
        assertTrue(screen, host.current() instanceof MainActivity);
        // Szeged is the end of the Tisza line: its trains start there back to Budapest-Nyugati.
        assertTrue(screen, screen.contains("Tisza") && screen.contains("Budapest-Nyugati"));
    }

    @Test
    public void refusedRequestShowsTheServersMessage() {
        // register returns the endpoint it replaced, kept as original so the finally block can put
        // it back; the new handler throws a Refusal with a code and a text, and that text is what
        // the screen must show.
        StandInServer.Endpoint original = StandInApp.server.register("GetJeUzenet", request -> {
            throw new StandInServer.Refusal("H555", "The message service is down.");
        });
        try {
            // A plain start instead of startApp, so only the first dialog is closed and the
            // message shown after it can still be read.
            AppHost host = new AppHost();
            host.start();
            // The service messages are asked for once the HÉV note is closed.
            host.tap("OK");

            assertTrue(host.screen(), host.screen().contains("The message service is down."));
        } finally {
            StandInApp.server.register("GetJeUzenet", original);
        }
    }

    @Test
    public void withoutNetworkTheSplashOffersTheStoredTickets() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app see no connection at start.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AppHost host = new AppHost();
        host.start();

        assertTrue(host.screen(), host.screen().contains("No internet connection"));
        // Showing the notice does not switch to offline mode; confirming it with OK does, as the
        // next assertions show.
        assertFalse(VonatInfo.isOffline());
        host.tap("OK");
        assertTrue(VonatInfo.isOffline());
        // After confirming, the app opens the ticket list instead of the main screen.
        assertTrue(host.current() instanceof JegyekActivity);
    }
}
