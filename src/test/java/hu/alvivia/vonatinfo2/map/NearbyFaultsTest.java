/*
 * Opens the nearby stations and nearby trains pages from the drawer when no usable location
 * exists, and checks the error dialogs and the empty lists. Location is set up through MapWorld:
 * allowLocation grants fine location, the shadow LocationManager switches providers on or off, and
 * deviceAt sets a last GPS fix. No system dialog is shown, so the permission test answers the
 * screen's request itself by calling onRequestPermissionsResult. It refuses first and grants
 * later.
 */
package hu.alvivia.vonatinfo2.map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import hu.alvivia.vonatinfo2.AppHost;
import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.StandInApp;
import hu.alvivia.vonatinfo2.gui.activity.SearchStationActivity;
import hu.alvivia.vonatinfo2.gui.activity.SearchTrainActivity;

/** The nearby pages without a usable location: location off, no fix in time, permission not yet given. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class NearbyFaultsTest {

    private static final String[] FINE_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};

    @Test
    public void withLocationOffNearbyStationsSaysTheLocationIsUnknown() {
        MapWorld.allowLocation();
        // Both GPS and network are switched off, so no provider can give a fix and the stations
        // page shows its error right after opening.
        shadowOf(MapWorld.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(MapWorld.locationManager()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        AppHost host = new AppHost();
        MapWorld.openTravelMenu(host);
        host.tap("Station info");
        host.tap("Nearby stations");

        assertTrue(host.screen(), host.screen().contains("-- dialog AlertDialog --\nError\nYour location could not be determined.\n"));
        host.tap("OK");
        assertEquals(Collections.emptyList(), MapWorld.rows(host.current(SearchStationActivity.class), R.id.stations_list));
    }

    @Test
    public void withNoFixWithinAMinuteNearbyTrainsSaysItCannotListThem() {
        MapWorld.allowLocation();
        // GPS is on but has no last fix, so the trains page waits for one and no dialog is shown
        // yet.
        shadowOf(MapWorld.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        AppHost host = new AppHost();
        MapWorld.openTravelMenu(host);
        host.tap("Train info");
        host.tap("Nearby trains");
        assertNull(host.dialog());

        // Idling the main looper for the minute in the test's name lets the wait run out and raise
        // the error dialog; settle then shows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        host.settle();
        assertTrue(host.screen(), host.screen().contains(
                "-- dialog AlertDialog --\nError\nYour location could not be determined, so nearby trains cannot be listed.\n"));
        host.tap("OK");
        // After the error the train list has no rows.
        assertEquals(Collections.emptyList(), MapWorld.rows(host.current(SearchTrainActivity.class), R.id.train));
    }

    @Test
    public void nearbyStationsAsksForTheLocationPermissionAndListsOnceAllowed() {
        // A fix exists but the permission has not been granted, so opening the page triggers the
        // request checked below.
        MapWorld.deviceAt(47.1713, 19.7903);
        AppHost host = new AppHost();
        MapWorld.openTravelMenu(host);
        host.tap("Station info");
        host.tap("Nearby stations");
        SearchStationActivity screen = host.current(SearchStationActivity.class);
        assertArrayEquals(FINE_LOCATION, shadowOf(screen).getLastRequestedPermission().requestedPermissions);

        // refused: nothing is looked up
        screen.onRequestPermissionsResult(100, FINE_LOCATION, new int[] {PackageManager.PERMISSION_DENIED});
        host.settle();
        assertNull(host.dialog());
        // A refusal shows no dialog and leaves the station list empty.
        assertEquals(Collections.emptyList(), MapWorld.rows(screen, R.id.stations_list));

        // back to the page, asked again, allowed
        host.tap("All stations");
        host.tap("Nearby stations");
        // Switching to All stations and back makes the page ask again; the same screen object then
        // receives the granted result.
        MapWorld.allowLocation();
        screen.onRequestPermissionsResult(100, FINE_LOCATION, new int[] {PackageManager.PERMISSION_GRANTED});
        host.settle();
        // The fix equals Cegléd's position, so its distance is 0.0 km, and it is the only station
        // listed.
        assertEquals(Arrays.asList("Cegléd | 0.0 km"), MapWorld.rows(screen, R.id.stations_list));
    }
}
