/*
 * Builds the database schema through DatabaseHelper, then feeds a basic-data JSON reply straight
 * into BasicDataRequest's response handling and checks what StationQueries then finds. Each test
 * loads through loadStations, which creates the tables before parsing so the parsed stations have
 * tables to land in. It also asserts that the request succeeded before any query runs.
 */
package hu.alvivia.vonatinfo2.callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import hu.alvivia.vonatinfo2.StandInApp;
import hu.alvivia.vonatinfo2.b.dao.StationQueries;
import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.model.Station;
import hu.alvivia.vonatinfo2.request.BasicDataRequest;

/** The schema is built by DatabaseHelper and the basic-data stations round-trip through it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class StationDataTest {

    /**
     * Three stations: two with "Belfoldi" true, and the Vienna entry with false, which the name
     * search must leave out.
     */
    private static final String STATIONS = "{\"Allomasok\":{\"Idobelyeg\":\"5\",\"AllomasLista\":["
            + "{\"ID\":\"005510009\",\"Nev\":\"Budapest-Keleti\",\"GpsLat\":\"47.5\",\"GpsLon\":\"19.08\",\"OldID\":\"1\",\"Alias\":\"Keleti\",\"Belfoldi\":\"true\"},"
            + "{\"ID\":\"005517228\",\"Nev\":\"Szeged\",\"GpsLat\":\"46.24\",\"GpsLon\":\"20.14\",\"OldID\":\"2\",\"Alias\":\"\",\"Belfoldi\":\"true\"},"
            + "{\"ID\":\"008101236\",\"Nev\":\"Wien Hbf\",\"GpsLat\":\"48.18\",\"GpsLon\":\"16.37\",\"OldID\":\"3\",\"Alias\":\"\",\"Belfoldi\":\"false\"}"
            + "]},\"Uzenetek\":[]}";

    private static void loadStations() {
        loadStations(STATIONS);
    }

    private static void loadStations(String basicData) {
        // The tables are created and the connection is closed under the DatabaseHelper class lock
        // before the response is handled, since handling it writes the stations into those tables.
        synchronized (DatabaseHelper.class) {
            SQLiteDatabase db = DatabaseHelper.getInstance().getDatabase2(false);
            DatabaseHelper.createAllTables(db);
            DatabaseHelper.getInstance().closeDatabase2(db);
        }
        BasicDataRequest request = new BasicDataRequest("1000", "1000", "1000", "1000", "1000", "1000",
                "1000", "1000", "1000", "1000", "1000", "1000");
        ((ApiRequest) request).handleResponse(basicData);
        // A reply that fails to parse stops the test here rather than at a later, less telling
        // query.
        assertTrue(request.isSuccess());
    }

    @Test
    public void stationsAreFoundByNameAndAsFavourites() {
        loadStations();
        // All three are stored, the non-domestic one included; only the name search filters it
        // out.
        assertEquals(Integer.valueOf(3), StationQueries.countStations());

        // Lower-case "budapest" still matches "Budapest-Keleti", and only that one station.
        List<Station> found = StationQueries.fetchStationsByLikeName2("budapest", false);
        assertEquals(1, found.size());
        assertEquals("005510009", found.get(0).getStationId());
        assertEquals("Keleti", found.get(0).getAlias());
        // only domestic stations are offered by name
        assertTrue(StationQueries.fetchStationsByLikeName2("wien", false).isEmpty());

        assertFalse(StationQueries.isFavorite2("005517228"));
        StationQueries.updateStationIsFavorite2("005517228", true);
        assertTrue(StationQueries.isFavorite2("005517228"));
        // Szeged is the one favourite that was set, so it is the only entry returned.
        List<Station> favourites = StationQueries.fetchFavoritesAndHistory(false);
        assertEquals(1, favourites.size());
        assertEquals("Szeged", favourites.get(0).getName());
    }

    @Test
    public void anEmptyListInTheBasicDataLeavesTheDatabaseUsable() {
        // Inserts a "Parameterek" block with an empty list before "Uzenetek"; the request must
        // still succeed and all three stations must still be counted.
        loadStations(STATIONS.replace("\"Uzenetek\"", "\"Parameterek\":{\"Idobelyeg\":\"6\",\"Parameterek\":[]},\"Uzenetek\""));
        assertEquals(Integer.valueOf(3), StationQueries.countStations());
    }
}
