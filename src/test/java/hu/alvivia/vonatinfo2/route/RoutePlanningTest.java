package hu.alvivia.vonatinfo2.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import hu.alvivia.vonatinfo2.AppHost;
import hu.alvivia.vonatinfo2.StandInApp;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.gui.activity.RouteResultActivity;
import hu.alvivia.vonatinfo2.gui.activity.StationInfoActivity;
import hu.alvivia.vonatinfo2.gui.activity.TrainInfoActivity;

/**
 * Route planning from the main screen's journey planner: the form, the offers the stand-in
 * computes from its timetable, their details and their order.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class RoutePlanningTest {

    private static final ZoneId BUDAPEST = ZoneId.of("Europe/Budapest");
    private static final LocalDate TOMORROW = LocalDate.now(BUDAPEST).plusDays(1);

    /** The main screen with the journey planner filled in for tomorrow from the given hour. */
    static AppHost planner(String from, String to, int hour) {
        AppHost host = new AppHost();
        host.start();
        while (host.dialog() != null) {
            host.back();
        }
        pickStation(host, "From where?", from);
        pickStation(host, "Where to?", to);
        host.tap("Date");
        host.tap("@button_date");
        ((DatePickerDialog) host.dialog()).updateDate(TOMORROW.getYear(), TOMORROW.getMonthValue() - 1, TOMORROW.getDayOfMonth());
        host.tap("OK");
        // Another day starts at midnight.
        host.tap(" 0:00");
        ((TimePickerDialog) host.dialog()).updateTime(hour, 0);
        host.tap("OK");
        return host;
    }

    /** Chooses a station for a picker on the station search screen, by the start of its name. */
    static void pickStation(AppHost host, String picker, String name) {
        host.tap(picker);
        host.type("Search", name.substring(0, 3));
        host.tap(name);
    }

    private static long millis(int hour, int minute) {
        return TOMORROW.atTime(hour, minute).atZone(BUDAPEST).toInstant().toEpochMilli();
    }

    @Test
    public void plannedRouteShowsTheOffersAndOpensTheirTrainsAndStations() {
        AppHost host = planner("Budapest-Nyugati", "Szeged", 6);
        host.tap("Search");

        String offers = host.screen();
        assertTrue(offers, offers.startsWith("== RouteResultActivity: Journey offers"));
        assertTrue(offers, offers.contains("Budapest-Nyugati - Szeged"));
        // The first InterCity after 6:00, 191 km: 100 Ft + 20 Ft/km and a 590 Ft seat ticket.
        assertTrue(offers, offers.contains("7:53\n–\n10:10\n2 h 17 min\n4\u00a0510 Ft"));
        assertFalse(offers, offers.contains("5:53"));

        host.tap("10:10");
        String details = host.screen();
        assertTrue(details, details.contains("7:53\nBudapest-Nyugati\nPlatform 10\n702\nTisza InterCity"));
        assertTrue(details, details.contains("10:10\nSzeged"));

        host.tap("702");
        Intent train = host.current(TrainInfoActivity.class).getIntent();
        assertEquals("702", train.getStringExtra(VonatInfo.EXTRA_TRAIN_ID));
        assertEquals("702", train.getStringExtra(VonatInfo.EXTRA_TRAIN_NUMBER));
        host.back();

        // Coming back, the screen asks for the offers again.
        host.tap("10:10");
        host.tap("Budapest-Nyugati");
        Intent station = host.current(StationInfoActivity.class).getIntent();
        assertEquals("005510017", station.getStringExtra(StationInfoActivity.EXTRA_ID));
        assertEquals(millis(7, 53), station.getLongExtra(StationInfoActivity.EXTRA_DATE, -1));
        host.back();

        host.tap("10:10");
        host.tap("Szeged");
        station = host.current(StationInfoActivity.class).getIntent();
        assertEquals("005510090", station.getStringExtra(StationInfoActivity.EXTRA_ID));
        assertEquals(millis(10, 10), station.getLongExtra(StationInfoActivity.EXTRA_DATE, -1));
    }

    @Test
    public void theCartOfAnInterCityOfferListsItsTicketPackages() {
        AppHost host = planner("Budapest-Nyugati", "Szeged", 6);
        host.tap("Search");
        host.tapIcon("Ticket purchase");
        String packages = host.screen();
        // Both classes run on the InterCity, so the purchase starts with the choice of package.
        assertTrue(packages, packages.contains("2nd class\n4\u00a0510 Ft\n1st class\n6\u00a0470 Ft"));

        host.tapIcon("Details");
        String tickets = host.screen();
        assertTrue(tickets, tickets.contains("2nd class ticket (Budapest-Nyugati - Szeged)\n1 pcs Full fare"));
        assertTrue(tickets, tickets.contains("2. class\nSeat reservation (Budapest-Nyugati - Szeged)\n1 pcs Full fare"));
    }

    @Test
    public void aJourneyWithAChangeListsBothTrains() {
        AppHost host = planner("Szeged", "Szolnok", 6);
        host.tap("Search");
        assertTrue(host.screen(), host.screen().contains("7:53\n–\n10:25\n2 h 32 min\n1 change(s)"));

        host.tap("10:25");
        String details = host.screen();
        // The InterCity to Cegléd, then the stopping train on from there.
        assertTrue(details, details.contains("7:53\nSzeged\nPlatform 1\n703\nTisza InterCity"));
        assertTrue(details, details.contains("9:51\nCegléd\nPlatform 3\n2404"));
        assertTrue(details, details.contains("10:25\nSzolnok"));
    }

    @Test
    public void offersAreSortedByTheChosenOrder() {
        AppHost host = planner("Budapest-Nyugati", "Szolnok", 6);
        host.tap("Search");
        // The InterCitys (2 690 Ft, 1 h 15 min) and the stopping trains (2 100 Ft, 1 h 45 min)
        // leave every two hours; the list shows the first four offers.
        assertEquals("[6:23, 6:40, 8:23, 8:40]", departures(host).toString());

        host.menu("Sort");
        host.tap("By price");
        assertEquals("[6:40, 8:40, 10:40, 6:23]", departures(host).toString());

        host.menu("Sort");
        host.tap("By travel time");
        assertEquals("[6:23, 8:23, 10:23, 6:40]", departures(host).toString());

        host.menu("Sort");
        host.tap("By arrival");
        assertEquals("[6:23, 6:40, 8:23, 8:40]", departures(host).toString());
    }

    /** The departure times of the offers shown, in their order. */
    private static List<String> departures(AppHost host) {
        List<String> lines = Arrays.asList(host.screen().split("\n"));
        List<String> times = new ArrayList<>();
        for (int i = 1; i < lines.size(); i++) {
            if (lines.get(i).equals("–")) {
                times.add(lines.get(i - 1));
            }
        }
        return times;
    }

    @Test
    public void firstClassIsOfferedOnlyOnTrainsThatHaveIt() {
        AppHost host = planner("Budapest-Nyugati", "Szolnok", 6);
        host.tap("Services");
        host.tap("1st class");
        host.tap("Services");
        host.tap("Search");
        // The stopping trains have 2nd class only: the InterCitys remain, at the 1st class fare
        // (1.5 times 2 100 Ft) and the seat ticket.
        assertEquals("[6:23, 8:23, 10:23, 12:23]", departures(host).toString());
        assertTrue(host.screen(), host.screen().contains("6:23\n–\n7:38\n1 h 15 min\n3\u00a0740 Ft"));
    }

    @Test
    public void arrivingByATimeShowsTheLastJourneysBeforeIt() {
        AppHost host = planner("Budapest-Nyugati", "Szeged", 15);
        host.tap("Arrival");
        host.tap("Search");
        String offers = host.screen();
        assertTrue(offers, offers.contains("11:53\n–\n14:10"));
        assertFalse(offers, offers.contains("13:53"));
    }

    @Test
    public void aSearchWithNoJourneyShowsTheServersError() {
        AppHost host = planner("Szeged", "Szolnok", 6);
        host.tap("Search conditions");
        // The switch of the first condition, "Direct trains only".
        host.tap("@switch_kereses_feltetel");
        host.tap("Search");
        String screen = host.screen();
        assertTrue(screen, screen.startsWith("== RouteResultActivity"));
        assertTrue(screen, screen.contains("-- dialog AlertDialog --\nError\nNo journey matches the search on this day."));
        host.back();
        assertFalse(host.screen(), host.screen().contains("change(s)"));
        assertTrue(host.current() instanceof RouteResultActivity);
    }
}
