/*
 * Drives the app's screens through an AppHost to save planner routes, open the list of saved
 * journeys, and load, reorder, rename and delete entries there. mainScreen starts the app with its
 * opening dialogs dismissed, and savedRoute returns the same host, so several routes can be saved
 * one after another before the list is opened. rows reduces the list screen to its entries for
 * exact comparison.
 */
package hu.alvivia.vonatinfo2.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import hu.alvivia.vonatinfo2.AppHost;
import hu.alvivia.vonatinfo2.StandInApp;
import hu.alvivia.vonatinfo2.b.dao.RoutePropertyDao;
import hu.alvivia.vonatinfo2.gui.activity.MainActivity;

/** Saved journeys: saving the planner's route, the list of saved journeys, loading one back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class SavedRouteTest {

    /** The main screen with the planner's route saved under its suggested name. */
    private static AppHost savedRoute(AppHost host, String from, String to) {
        RoutePlanningTest.pickStation(host, "From where?", from);
        RoutePlanningTest.pickStation(host, "Where to?", to);
        // Saving offers a suggested name of the form "from - to"; OK accepts it, and the
        // confirmation text carries that name.
        host.tap("Save journey");
        host.tap("OK");
        assertTrue(host.screen(), host.screen().contains("Journey saved: " + from + " - " + to));
        // Back closes the confirmation so the next picker tap reaches the planner form.
        host.back();
        return host;
    }

    private static AppHost mainScreen() {
        AppHost host = new AppHost();
        host.start();
        while (host.dialog() != null) {
            host.back();
        }
        return host;
    }

    @Test
    public void aSavedRouteLoadsBackIntoThePlanner() {
        AppHost host = savedRoute(mainScreen(), "Budapest-Nyugati", "Szeged");
        // The pickers are now labelled by the stations chosen, so they are tapped by those names;
        // Győr and Pécs replace the route on the form.
        RoutePlanningTest.pickStation(host, "Budapest-Nyugati", "Győr");
        RoutePlanningTest.pickStation(host, "Szeged", "Pécs");

        host.tapIcon("Favourite journeys");
        assertTrue(host.screen(), host.screen().startsWith("== SearchRouteActivity: Favourite journeys\nBudapest-Nyugati - Szeged\n"));
        host.tap("Budapest-Nyugati - Szeged");

        String form = host.screen();
        // Loading a saved route returns to the main screen and overwrites the stations typed
        // since, so Győr must be gone.
        assertTrue(form, host.current() instanceof MainActivity);
        assertTrue(form, form.contains("Budapest-Nyugati\nSzeged\nDate"));
        assertFalse(form, form.contains("Győr"));
    }

    @Test
    public void savedRoutesAreRenamedMovedAndDeleted() {
        AppHost host = savedRoute(mainScreen(), "Budapest-Nyugati", "Szeged");
        savedRoute(host, "Győr", "Pécs");
        host.tapIcon("Favourite journeys");
        assertEquals("Budapest-Nyugati - Szeged\nGyőr - Pécs\n", rows(host));

        host.longTap("Győr - Pécs");
        host.tap("Move up");
        assertEquals("Győr - Pécs\nBudapest-Nyugati - Szeged\n", rows(host));

        host.longTap("Budapest-Nyugati - Szeged");
        // The rename field is found by the old name it holds.
        host.type("Budapest-Nyugati - Szeged", "To Szeged");
        host.tap("OK");
        assertEquals("Győr - Pécs\nTo Szeged\n", rows(host));
        assertTrue(RoutePropertyDao.routeNameExists("To Szeged"));

        host.longTap("To Szeged");
        host.tap("Delete journey");
        host.longTap("Győr - Pécs");
        host.tap("Delete journey");
        assertEquals("No saved journeys yet. Save one with Save journey in the journey planner.\n", rows(host));
        assertTrue(RoutePropertyDao.fetchByCode2("ROUTE_NAME").isEmpty());
    }

    /** What the saved journeys screen lists below its title. */
    private static String rows(AppHost host) {
        String screen = host.screen();
        // Drops the title line, e.g. "== SearchRouteActivity: Favourite journeys\nA - B\n…" keeps
        // "A - B\n…".
        String body = screen.substring(screen.indexOf('\n') + 1);
        // Cuts at the last "Favourite journeys", so each kept row still ends in a newline.
        return body.substring(0, body.lastIndexOf("Favourite journeys"));
    }
}
