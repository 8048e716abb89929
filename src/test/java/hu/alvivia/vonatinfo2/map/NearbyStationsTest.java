/*
 * Sets a fix in Budapest and opens Station info → Nearby stations. It checks the listed stations
 * nearest first, the coordinates in the navigation intent, and that tapping a station opens its
 * info page. Each row is the row's texts joined by " | ", with the distance to one decimal.
 */
package hu.alvivia.vonatinfo2.map;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import hu.alvivia.vonatinfo2.AppHost;
import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.StandInApp;
import hu.alvivia.vonatinfo2.gui.activity.SearchStationActivity;
import hu.alvivia.vonatinfo2.gui.activity.StationInfoActivity;

/** Station info → "Nearby stations": the stations within 10 km of the device's fix, nearest first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class NearbyStationsTest {

    @Test
    public void nearbyStationsListsTheClosestStationsAndNavigatesToOne() {
        MapWorld.allowLocation();
        MapWorld.deviceAt(47.4980, 19.0700);
        AppHost host = new AppHost();
        MapWorld.openTravelMenu(host);
        host.tap("Station info");
        host.tap("Nearby stations");

        // Ferihegy, 12 km away, is left out.
        assertEquals(Arrays.asList("Budapest-Keleti | 1.1 km", "Budapest-Nyugati | 1.7 km", "Budapest-Déli | 3.5 km",
                        "Kelenföld | 5.3 km", "Kőbánya-Kispest | 7.1 km"),
                MapWorld.rows(host.current(SearchStationActivity.class), R.id.stations_list));

        host.tapIcon("Navigate");
        // The Navigate icon hands out an intent, and its data URI carries the route's start and
        // end as query parameters.
        Uri route = host.handedOut().getData();
        // saddr is the fix written in its shortest form: 47.4980 becomes 47.498 and 19.0700
        // becomes 19.07.
        assertEquals("47.498,19.07", route.getQueryParameter("saddr"));
        String[] to = route.getQueryParameter("daddr").split(",");
        // daddr is parsed and compared with a 1e-6 tolerance, so only its value matters, not how
        // many digits are written.
        assertEquals(47.5003, Double.parseDouble(to[0]), 1e-6);
        assertEquals(19.0838, Double.parseDouble(to[1]), 1e-6);

        host.tap("Budapest-Keleti");
        host.current(StationInfoActivity.class);
    }
}
