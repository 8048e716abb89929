/*
 * Robolectric tests of the Settings screen's delete, reset and language actions. Each test starts
 * from the same state, built by withHistoryAndFavourite: Szeged is picked on the departures board
 * so it enters the station history, and DEBRECEN is flagged as a favourite straight through
 * StationQueries. Each action is tapped and its dialog confirmed with OK. Results are then read
 * from StationQueries, AppPrefs and VonatInfo; only the language test also reads the screen. Where
 * a test needs to see a reset restore ask-before-exit, it first sets that preference to false.
 */
package hu.alvivia.vonatinfo2.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import hu.alvivia.vonatinfo2.AppHost;
import hu.alvivia.vonatinfo2.StandInApp;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.StationQueries;
import hu.alvivia.vonatinfo2.model.Station;
import hu.alvivia.vonatinfo2.util.AppPrefs;

/** The settings screen's actions, reached from the drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class SettingsTest {

    private static final String SZEGED = "005510090";
    private static final String DEBRECEN = "005510132";

    /** Szeged chosen on the departures board (so it is in the history), Debrecen a favourite. */
    private static AppHost withHistoryAndFavourite() {
        // startApp has already closed the first-start dialogs, so the main screen's value button
        // can be tapped at once.
        AppHost host = StartTest.startApp();
        host.tap("@value_button");
        host.type("Search", "Szeg");
        host.tap("Szeged");
        // The favourite is set in the database directly, not through the UI, so only Szeged goes
        // through the history path.
        StationQueries.updateStationIsFavorite2(DEBRECEN, true);
        // Goes back to the main screen before walking the drawer's Comfort group to Settings.
        host.home();
        host.tap("Comfort");
        host.tap("Settings");
        return host;
    }

    private static boolean inHistory(String stationId) {
        for (Station station : StationQueries.fetchFavoritesAndHistory(false)) {
            // fetchFavoritesAndHistory returns favourites and history together, so a matching row
            // counts as history only when its favourite flag is false.
            if (station.getStationId().equals(stationId) && !station.getFavorite()) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void deletingFavouritesKeepsHistoryAndDeletingHistoryKeepsFavourites() {
        AppHost host = withHistoryAndFavourite();
        assertTrue(inHistory(SZEGED));

        // Each action asks for confirmation, so an OK tap follows each one.
        host.tap("Delete favourites");
        host.tap("OK");
        assertFalse(StationQueries.isFavorite2(DEBRECEN));
        assertTrue(inHistory(SZEGED));

        // Marked as favourite again after the first deletion cleared it, so the next step can show
        // that deleting history leaves favourites alone.
        StationQueries.updateStationIsFavorite2(DEBRECEN, true);
        host.tap("Delete history");
        host.tap("OK");
        assertFalse(inHistory(SZEGED));
        assertTrue(StationQueries.isFavorite2(DEBRECEN));
    }

    @Test
    public void deletingAllDataClearsHistoryFavouritesAndSettingsButKeepsTheLanguage() {
        AppHost host = withHistoryAndFavourite();
        // Moved away from its default first, so the later assertion proves the reset restored it
        // rather than that it was never changed.
        AppPrefs.setAskBeforeExit(false);
        // Read before the deletion so it can be compared afterwards; the language must survive
        // Delete all data.
        String language = VonatInfo.getLanguage2();

        host.tap("Delete all data");
        host.tap("OK");

        // An empty result means both the Szeged history entry and the Debrecen favourite are gone.
        assertTrue(StationQueries.fetchFavoritesAndHistory(false).isEmpty());
        assertTrue(AppPrefs.isAskBeforeExit());
        assertEquals(language, VonatInfo.getLanguage2());
    }

    @Test
    public void resettingSettingsKeepsFavourites() {
        AppHost host = withHistoryAndFavourite();
        AppPrefs.setAskBeforeExit(false);

        host.tap("Reset settings");
        host.tap("OK");

        assertTrue(AppPrefs.isAskBeforeExit());
        assertTrue(StationQueries.isFavorite2(DEBRECEN));
    }

    @Test
    public void choosingALanguageMakesItTheAppsLanguage() {
        AppHost host = withHistoryAndFavourite();

        host.tap("Language");
        host.tap("magyar");

        assertEquals("HU", VonatInfo.getLanguage2());
        // The screen text is the failure message, so a failing run shows what was rendered.
        assertTrue(host.screen(), host.screen().contains("magyar"));
    }
}
