/*
 * Opens the live map from the drawer and from a planned journey, then reads the map's markers, red
 * lines and camera through MapWorld. These are checked against the trains the server reports as
 * running. The first test fixes the server clock at 10:39:30 so IC 704 stands at Cegléd, taps its
 * marker and follows the train info and chat icons. The second uses the real clock so that a
 * journey planned for today gets the map icon. The @After hook puts the server back on the system
 * clock after every test.
 */
package hu.alvivia.vonatinfo2.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import hu.alvivia.vonatinfo2.AppHost;
import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.StandInApp;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.gui.activity.ChatActivity;
import hu.alvivia.vonatinfo2.gui.activity.MapActivity;
import hu.alvivia.vonatinfo2.gui.activity.TrainInfoActivity;

/** The live map opened from the drawer: the running trains, a chosen train's line and next stations. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class LiveMapTest {

    /**
     * Runs after each test, so a fixed time set by clockAt does not carry into the next test
     * through the server's shared data.
     */
    @After
    public void realClock() {
        MapWorld.realClock();
    }

    @Test
    public void mapShowsTheRunningTrainsAndTheChosenTrainsLine() {
        // IC 704 "Tisza" (Budapest-Nyugati 09:53 - Szeged) stands at Cegléd now.
        MapWorld.clockAt(10, 39, 30);
        AppHost host = new AppHost();
        MapWorld.openTravelMenu(host);
        host.tap("Map");
        host.current(MapActivity.class);
        GoogleMap map = MapWorld.map(host);

        assertTrue(MapWorld.markers(map).size() > 1);
        // Both sides are sorted sets of "lat,lon" strings at six decimals, so a missing, extra or
        // moved marker fails the check.
        assertEquals(MapWorld.runningTrainPositions(), MapWorld.markerPositions(map));

        // 47.1713, 19.7903 is where IC 704 stands at this time; markerAt fails the test if no
        // marker lies within 1e-6 of it.
        MapWorld.tap(host, map, MapWorld.markerAt(map, 47.1713, 19.7903));
        String screen = host.screen();
        assertTrue(screen, screen.contains("704 Tisza InterCity\nBudapest-Nyugati - Szeged\n"));
        assertTrue(screen, screen.contains("Next stations\n11:04\nKecskemét\n11:21\nKiskunfélegyháza\n"));
        // Only polylines in #C62828 are read, so other lines on the map don't count; exactly one
        // such line is expected for the chosen train.
        List<List<LatLng>> line = MapWorld.lines(map, Color.parseColor("#C62828"));
        assertEquals(1, line.size());
        // The list includes the marker's own point and the point before it, so the stretch already
        // travelled is drawn as well as the one ahead.
        assertEquals(Arrays.asList(new LatLng(47.5106, 19.0564), new LatLng(47.1713, 19.7903), new LatLng(46.9096, 19.7036),
                new LatLng(46.7160, 19.8570), new LatLng(46.2470, 20.1472)), line.get(0));

        host.tapIcon("Train info");
        host.current(TrainInfoActivity.class);
        assertTrue(host.screen(), host.screen().contains("704"));
        // Back returns to the map with IC 704 still chosen, which is why the chat icon opens for
        // the same train.
        host.back();
        host.tapIcon("Chat");
        // The chat screen is expected to get the train number as the EXTRA_TRAIN_NUMBER string
        // extra.
        assertEquals("704", host.current(ChatActivity.class).getIntent().getStringExtra(VonatInfo.EXTRA_TRAIN_NUMBER));
    }

    @Test
    public void aJourneysTrainsFromRoutePlanningAreDrawnOnTheMap() {
        // The device's clock shows the real time (Robolectric's framework clock starts in 1970),
        // so today's journeys are today's for the app too.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        AppHost host = new AppHost();
        MapWorld.openMainScreen(host);
        host.tap("From where?");
        host.type("Search", "Bud");
        host.tap("Budapest-Nyugati");
        host.tap("Where to?");
        host.type("Search", "Sze");
        host.tap("Szeged");
        // today from midnight: the map icon is offered for today's journeys
        host.tap("Date");
        ((ViewGroup) host.current().findViewById(R.id.time_picker_from)).getChildAt(0).performClick();
        // Clicking the first child of time_picker_from opens the time dialog; settle lets it
        // appear before host.dialog() reads it.
        host.settle();
        ((TimePickerDialog) host.dialog()).updateTime(0, 0);
        host.tap("OK");
        host.tap("Search");
        // IC 700 Budapest-Nyugati 5:53 - Szeged 8:10
        host.tap("8:10");
        host.tap("@map_icon");

        GoogleMap map = MapWorld.map(host);
        List<List<LatLng>> line = MapWorld.lines(map, Color.parseColor("#C62828"));
        assertEquals(1, line.size());
        assertEquals(Arrays.asList(new LatLng(47.5106, 19.0564), new LatLng(47.1713, 19.7903), new LatLng(46.9096, 19.7036),
                new LatLng(46.7160, 19.8570), new LatLng(46.2470, 20.1472)), line.get(0));
        // the camera shows the whole journey
        assertEquals(new LatLng((47.5106 + 46.2470) / 2, (19.0564 + 20.1472) / 2), map.getCameraPosition().target);
    }
}
