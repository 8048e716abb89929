package hu.alvivia.vonatinfo2.timetable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

import hu.alvivia.vonatinfo2.AppHost;
import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.StandInApp;
import hu.alvivia.vonatinfo2.b.dao.TrainDao;
import hu.alvivia.vonatinfo2.gui.activity.SearchTrainActivity;
import hu.alvivia.vonatinfo2.gui.activity.TrainInfoActivity;
import hu.alvivia.vonatinfo2.gui.detail.TrainSearchView;

/**
 * Train info from the drawer: the train search over the list the stand-in gives, then the chosen
 * train's stops and vehicle. Train 701 is the Tisza InterCity leaving Szeged at 5:53 for
 * Budapest-Nyugati.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class, qualifiers = "w400dp-h1600dp")
public class TrainInfoTest {

    /**
     * The stand-in's clock goes back to real time; the app's database outlives a test, so the
     * favourite marked here is taken back.
     */
    @After
    public void restore() {
        TimetableSteps.realClock();
        TrainDao.setFavorite("701", false);
    }

    private static AppHost trainSearch(String typed) {
        AppHost host = TimetableSteps.start();
        TimetableSteps.travelMenu(host, "Train info");
        host.type("Search", typed);
        return host;
    }

    @Test
    public void trainSearchOpensTheTrainsStopsAndVehicle() {
        TimetableSteps.clockAt(3, 0);
        AppHost host = trainSearch("701");
        assertEquals(Arrays.asList("701 Tisza InterCity Szeged - Budapest-Nyugati"),
                TimetableSteps.rows(
                TimetableSteps.find(host.current(SearchTrainActivity.class), TrainSearchView.class), R.id.trains_list, R.id.name, R.id.route));
        host.tap("Szeged - Budapest-Nyugati");

        host.current(TrainInfoActivity.class);
        assertEquals(Arrays.asList("Szeged 5:53", "Kiskunfélegyháza 6:42 6:43", "Kecskemét 6:59 7:00",
                "Cegléd 7:24 7:25", "Budapest-Nyugati 8:10"),
                TimetableSteps.rows(host.current().getWindow().getDecorView(), R.id.stations_list,
                        R.id.station, R.id.arrival_schedule_time, R.id.departure_schedule_time));
        assertTrue(host.screen(), host.screen().contains("701 Tisza InterCity\nInterCity\nSzeged - Budapest-Nyugati\n"));

        host.tap("Specifications");
        String vehicle = host.screen();
        assertTrue(vehicle, vehicle.contains("Manufacturer: Siemens\n"));
        assertTrue(vehicle, vehicle.contains("Maximum speed: 230.0 km/h\n"));

        host.menu("Favourite");
        assertTrue(TrainDao.isFavorite3("701"));
    }

    @Test
    public void trainTheServerNoLongerKnowsIsRefusedWithAnErrorDialog() {
        AppHost host = trainSearch("701");
        // The stand-in's timetable drops the train after the app has listed it.
        Map<String, Object> timetable = ReflectionHelpers.getField(StandInApp.server.data, "trains");
        Object train = timetable.remove("701");
        try {
            host.tap("Szeged - Budapest-Nyugati");
        } finally {
            timetable.put("701", train);
        }
        assertTrue(host.screen(), host.screen().contains("-- dialog AlertDialog --\nError\nUnknown train: 701\n"));
    }
}
