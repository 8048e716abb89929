/*
 * Checks the station search as reached from the journey planner's picker and from the drawer's
 * station info. shownStations reads the names in the search page's list, and the tests follow a
 * pick or a favourite mark into what the empty search offers next. Favourites stay in the app's
 * database across tests, so forgetFavourite clears the one marked here.
 */
package hu.alvivia.vonatinfo2.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import hu.alvivia.vonatinfo2.AppHost;
import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.StandInApp;
import hu.alvivia.vonatinfo2.b.dao.StationQueries;
import hu.alvivia.vonatinfo2.gui.activity.MainActivity;
import hu.alvivia.vonatinfo2.gui.activity.SearchStationActivity;
import hu.alvivia.vonatinfo2.gui.detail.StationSearchView;
import hu.alvivia.vonatinfo2.gui.view.picker.StationPicker;

/** The station search (all stations): by name, favourites and recent choices. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class, qualifiers = "w400dp-h1600dp")
public class StationSearchTest {

    /** The app's database outlives a test: the favourite marked here is taken back. */
    @After
    public void forgetFavourite() {
        StationQueries.updateStationIsFavorite2("005510116", false);
    }

    /**
     * The search is a view inside SearchStationActivity, found by class; names are joined with
     * "|", so a single match equals the bare name, while contains finds a name in any row.
     */
    private static String shownStations(AppHost host) {
        return String.join("|", TimetableSteps.rows(
                TimetableSteps.find(host.current(SearchStationActivity.class), StationSearchView.class), R.id.stations_list, R.id.name));
    }

    @Test
    public void stationPickedForTheJourneyPlannerFillsItsPickerAndIsOfferedNextTime() {
        AppHost host = TimetableSteps.start();
        host.tap("From where?");
        host.type("Search", "Szeg");
        host.tap("Szeged");

        // The pick returns to the main screen, whose From picker now holds both the shown name and
        // the station's id.
        StationPicker from = (StationPicker) host.current(MainActivity.class).findViewById(R.id.from_picker);
        assertEquals("Szeged", from.getStationName());
        assertEquals("005510090", from.getStationId());

        // The next search starts with the recent choice, before anything is typed.
        host.tap("Where to?");
        host.current(SearchStationActivity.class);
        assertTrue(shownStations(host), shownStations(host).contains("Szeged"));
    }

    @Test
    public void stationMarkedFavouriteIsListedBeforeTypingAndTickedInResults() {
        AppHost host = TimetableSteps.start();
        TimetableSteps.travelMenu(host, "Station info");
        // With nothing typed the list offers only favourites and recent choices, and this station
        // is not one yet.
        assertFalse(shownStations(host).contains("Törökszentmiklós"));

        host.type("Search", "Törö");
        assertEquals("Törökszentmiklós", shownStations(host));
        // The screen text prints the station's box after its name, "[ ]" while unticked and "[x]"
        // once ticked, as checked again after the mark.
        assertTrue(host.screen(), host.screen().contains("Törökszentmiklós\n[ ] \n"));
        // Its box marks it as a favourite.
        host.tapIcon("Favourites");

        // Clearing the search brings back the favourites list, which now holds the marked station
        // under its heading.
        host.type("Search", "");
        assertTrue(shownStations(host).contains("Törökszentmiklós"));
        assertTrue(host.screen(), host.screen().contains("Favourites and recent choices"));

        host.type("Search", "Törö");
        assertTrue(host.screen(), host.screen().contains("Törökszentmiklós\n[x] \n"));
    }
}
