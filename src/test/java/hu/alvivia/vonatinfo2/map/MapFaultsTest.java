/*
 * Checks the map screen after it has opened: the timed refresh, the follow toggle, leaving the
 * chosen train by tapping bare map, and a location permission granted after the request.
 * mapWith704Chosen fixes the server clock at 10:39:30, makes the map the start page, starts the
 * app and taps IC 704's marker at Cegléd. Time moves by setting the server clock first and then
 * idling the main looper for 20 s, so the refresh that runs reads the new positions. The @After
 * hook restores the system clock.
 */
package hu.alvivia.vonatinfo2.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

import hu.alvivia.vonatinfo2.AppHost;
import hu.alvivia.vonatinfo2.StandInApp;
import hu.alvivia.vonatinfo2.gui.activity.MapActivity;
import hu.alvivia.vonatinfo2.util.AppPrefs;

/**
 * The map after it opened: the 20 s refresh with and without following the chosen train, leaving
 * the chosen train, a location permission given late.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class MapFaultsTest {

    /**
     * The one permission compared with the screen's last request and passed back in
     * onRequestPermissionsResult.
     */
    private static final String[] FINE_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};

    @After
    public void realClock() {
        MapWorld.realClock();
    }

    /** The map as start screen, with IC 704 (standing at Cegléd at 10:39:30) chosen. */
    private static GoogleMap mapWith704Chosen(AppHost host) {
        MapWorld.clockAt(10, 39, 30);
        // Start page 2 makes host.start() open the map directly instead of the main screen.
        AppPrefs.setStartPageId(2);
        host.start();
        GoogleMap map = MapWorld.map(host);
        MapWorld.tap(host, map, MapWorld.markerAt(map, 47.1713, 19.7903));
        return map;
    }

    @Test
    public void refreshMovesTheTrainsAndTheMapFollowsTheChosenOne() {
        AppHost host = new AppHost();
        GoogleMap map = mapWith704Chosen(host);

        // 65 minutes later: IC 602 and 603 have arrived, others set off, IC 704 runs to Szeged.
        MapWorld.clockAt(11, 45, 0);
        // Idling the main looper for 20 s lets the pending refresh run against the 11:45 clock;
        // settle then lets its results reach the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        host.settle();

        assertEquals(MapWorld.runningTrainPositions(), MapWorld.markerPositions(map));
        String screen = host.screen();
        assertTrue(screen, screen.contains("704 Tisza InterCity\nBudapest-Nyugati - Szeged\nSpeed\n75 km/h\n"));
        assertTrue(screen, screen.contains("Next stations\n12:10\nSzeged\n"));
        LatLng camera = map.getCameraPosition().target;
        // The camera latitude lies between the last two route points, 46.7160 and 46.2470, so it
        // has moved with the train onto the leg toward Szeged.
        assertTrue(camera.latitude < 46.7160 && camera.latitude > 46.2470);
        // The camera target is formatted like markerPositions and must equal one of them, so the
        // camera is centred on a train marker itself.
        assertTrue(MapWorld.markerPositions(map).contains(String.format(java.util.Locale.ROOT, "%.6f,%.6f", camera.latitude, camera.longitude)));
    }

    @Test
    public void withFollowingSwitchedOffTheRefreshLeavesTheMapWhereItWas() {
        AppHost host = new AppHost();
        GoogleMap map = mapWith704Chosen(host);
        // Tapping the icon switches following off; the camera position read straight after is the
        // one the refresh must leave unchanged.
        host.tapIcon("Follow the train");
        LatLng camera = map.getCameraPosition().target;

        MapWorld.clockAt(11, 45, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        host.settle();

        assertEquals(MapWorld.runningTrainPositions(), MapWorld.markerPositions(map));
        // The markers moved while the camera stayed put, so the refresh still updates trains
        // without following.
        assertEquals(camera, map.getCameraPosition().target);
    }

    @Test
    public void tappingTheMapAwayFromTheTrainsLeavesTheChosenTrain() {
        AppHost host = new AppHost();
        GoogleMap map = mapWith704Chosen(host);
        assertEquals(1, MapWorld.lines(map, Color.parseColor("#C62828")).size());

        // No marker lies at 47.0, 19.0, so the map-click listener receives this tap rather than
        // the marker-click listener.
        MapWorld.tap(host, map, new LatLng(47.0, 19.0));

        assertFalse(host.screen(), host.screen().contains("704 Tisza InterCity"));
        assertFalse(host.screen(), host.screen().contains("Next stations"));
        assertTrue(MapWorld.lines(map, Color.parseColor("#C62828")).isEmpty());
    }

    @Test
    public void mapOpensOnBudapestUntilTheLocationIsAllowedThenMovesToTheDevice() {
        MapWorld.deviceAt(46.2530, 20.1414);
        AppPrefs.setStartPageId(2);
        AppHost host = new AppHost();
        host.start();
        MapActivity screen = host.current(MapActivity.class);
        GoogleMap map = MapWorld.map(host);
        // With no permitted location the camera starts at 47.4719, 19.0503, the Budapest position,
        // and the screen asks for fine location.
        assertEquals(new LatLng(47.4719, 19.0503), map.getCameraPosition().target);
        assertArrayEquals(FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions);

        // The permission is granted before the result is delivered, so any permission check the
        // screen makes on receiving it passes too.
        MapWorld.allowLocation();
        screen.onRequestPermissionsResult(100, FINE_LOCATION, new int[] {PackageManager.PERMISSION_GRANTED});
        host.settle();
        assertEquals(new LatLng(46.2530, 20.1414), map.getCameraPosition().target);
    }
}
