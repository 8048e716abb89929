/*
 * Fixes the server clock at 10:39:30 and the device at 47.2000, 19.8000, then opens Train info →
 * Nearby trains. It checks which running trains are listed, nearest first, and that tapping one
 * opens its train info. The @After hook restores the server's system clock.
 */
package hu.alvivia.vonatinfo2.map;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import hu.alvivia.vonatinfo2.AppHost;
import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.StandInApp;
import hu.alvivia.vonatinfo2.gui.activity.SearchTrainActivity;
import hu.alvivia.vonatinfo2.gui.activity.TrainInfoActivity;

/** Train info → "Nearby trains": the running trains near the device's fix, nearest first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class NearbyTrainsTest {

    @After
    public void realClock() {
        MapWorld.realClock();
    }

    @Test
    public void nearbyTrainsListsTheTrainsAroundTheDevice() {
        // IC 704 stands at Cegléd, IC 603 nears it from Szolnok, IC 604 is still 40 km away.
        MapWorld.clockAt(10, 39, 30);
        MapWorld.allowLocation();
        MapWorld.deviceAt(47.2000, 19.8000);
        AppHost host = new AppHost();
        MapWorld.openTravelMenu(host);
        host.tap("Train info");
        host.tap("Nearby trains");

        // The two trains are sorted by distance, 3.3 km before 19.0 km. IC 604, 40 km away, is not
        // listed.
        assertEquals(Arrays.asList("704 Tisza InterCity | Budapest-Nyugati - Szeged | 3.3 km",
                        "603 Hortobágy InterCity | Nyíregyháza - Budapest-Nyugati | 19.0 km"),
                MapWorld.rows(host.current(SearchTrainActivity.class), R.id.train));

        host.tap("704 Tisza InterCity");
        host.current(TrainInfoActivity.class);
    }
}
