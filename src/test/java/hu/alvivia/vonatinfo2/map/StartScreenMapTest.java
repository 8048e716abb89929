/*
 * With start page 2 stored, the permission granted and a fix at 46.2530, 20.1414, starting the app
 * opens MapActivity directly. The map is centred on the device and shows one marker for each train
 * the server reports at 10:39:30. The @After hook restores the server's system clock.
 */
package hu.alvivia.vonatinfo2.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import hu.alvivia.vonatinfo2.AppHost;
import hu.alvivia.vonatinfo2.StandInApp;
import hu.alvivia.vonatinfo2.gui.activity.MapActivity;
import hu.alvivia.vonatinfo2.util.AppPrefs;

/** Settings → start screen "Map": the app opens on the live map, around the device's location. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class StartScreenMapTest {

    @After
    public void realClock() {
        MapWorld.realClock();
    }

    @Test
    public void startScreenMapOpensTheMapAroundTheDevice() {
        MapWorld.clockAt(10, 39, 30);
        MapWorld.allowLocation();
        MapWorld.deviceAt(46.2530, 20.1414);
        // what the settings' start-screen choice "Map" stores
        AppPrefs.setStartPageId(2);

        AppHost host = new AppHost();
        host.start();

        host.current(MapActivity.class);
        GoogleMap map = MapWorld.map(host);
        // Because the permission was granted before start, the camera target is exactly the fix
        // rather than the Budapest position.
        assertEquals(new LatLng(46.2530, 20.1414), map.getCameraPosition().target);
        assertFalse(MapWorld.markers(map).isEmpty());
        // The positions are compared as six-decimal "lat,lon" sets, so an extra or missing marker
        // fails the check.
        assertEquals(MapWorld.runningTrainPositions(), MapWorld.markerPositions(map));
    }
}
