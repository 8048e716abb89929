package hu.alvivia.vonatinfo2.timetable;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import hu.alvivia.vonatinfo2.AppHost;
import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.StandInApp;
import hu.alvivia.vonatinfo2.gui.activity.StationInfoActivity;

/**
 * Station info from the drawer: a station's departures and arrivals on a day, as the stand-in's
 * timetable gives them. Szeged is the end of the Tisza InterCity line: the odd-numbered trains
 * leave it at 5:53, 7:53, ... 19:53, the even-numbered ones arrive at 8:10, 10:10, ... 22:10.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class, qualifiers = "w400dp-h1600dp")
public class StationInfoTest {

    @After
    public void realClock() {
        TimetableSteps.realClock();
    }

    /**
     * Each test reaches the screen the way a user would: drawer, Travel, Station info, then part
     * of the name and a tap on the match.
     */
    private static AppHost szegedInfo() {
        AppHost host = TimetableSteps.start();
        TimetableSteps.travelMenu(host, "Station info");
        host.type("Search", "Szeg");
        host.tap("Szeged");
        host.current(StationInfoActivity.class);
        return host;
    }

    /**
     * Each row reads as departure time and train name joined by a space, such as "5:53 701 Tisza
     * InterCity"; rows with neither view filled, such as headers, are dropped by
     * TimetableSteps.rows.
     */
    private static List<String> departures(AppHost host) {
        return TimetableSteps.rows(host.current().getWindow().getDecorView(), R.id.trains_list, R.id.departure_schedule_time, R.id.train_name);
    }

    private static List<String> arrivals(AppHost host) {
        return TimetableSteps.rows(host.current().getWindow().getDecorView(), R.id.trains_list, R.id.arrival_schedule_time, R.id.train_name);
    }

    @Test
    public void stationInfoFromTheDrawerListsTheDeparturesOfTheChosenDay() {
        // At 12:00 train 707 has already left at 11:53, so today's list starts with 709 at 13:53
        // and holds four trains.
        TimetableSteps.clockAt(12, 0);
        AppHost host = szegedInfo();
        // Today the trains that have left by noon are not listed.
        assertEquals(Arrays.asList("13:53 709 Tisza InterCity", "15:53 711 Tisza InterCity",
                "17:53 713 Tisza InterCity", "19:53 715 Tisza InterCity"), departures(host));

        LocalDate tomorrow = LocalDate.now(TimetableSteps.BUDAPEST).plusDays(1);
        host.tap("@button_date");
        host.pickDate(tomorrow.getYear(), tomorrow.getMonthValue(), tomorrow.getDayOfMonth());
        assertEquals(Arrays.asList("5:53 701 Tisza InterCity", "7:53 703 Tisza InterCity",
                "9:53 705 Tisza InterCity", "11:53 707 Tisza InterCity", "13:53 709 Tisza InterCity",
                "15:53 711 Tisza InterCity", "17:53 713 Tisza InterCity", "19:53 715 Tisza InterCity"),
                departures(host));
    }

    @Test
    public void departuresArrivalsAndAllTabsListTheirOwnTrains() {
        TimetableSteps.clockAt(3, 0);
        AppHost host = szegedInfo();
        // At 3:00 no train has left, so all eight departures are listed.
        assertEquals(8, departures(host).size());
        assertEquals("5:53 701 Tisza InterCity", departures(host).get(0));

        host.tap("Arrivals");
        assertEquals(Arrays.asList("8:10 700 Tisza InterCity", "10:10 702 Tisza InterCity",
                "12:10 704 Tisza InterCity", "14:10 706 Tisza InterCity", "16:10 708 Tisza InterCity",
                "18:10 710 Tisza InterCity", "20:10 712 Tisza InterCity", "22:10 714 Tisza InterCity"),
                arrivals(host));

        host.tap("All");
        // Both, in time order: 5:53, 7:53, 8:10, 9:53, 10:10, ...
        List<String> all = TimetableSteps.rows(host.current().getWindow().getDecorView(), R.id.trains_list, R.id.train_name);
        // Only names are compared because this list mixes departures and arrivals; 700, arriving
        // at 8:10, falls between 703 at 7:53 and 705 at 9:53.
        assertEquals(Arrays.asList("701 Tisza InterCity", "703 Tisza InterCity", "700 Tisza InterCity",
                "705 Tisza InterCity", "702 Tisza InterCity"), all.subList(0, 5));
    }
}
