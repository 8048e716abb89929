/*
 * Drives the app through AppHost from the main screen into the alert form, then fires the alarm it
 * scheduled and checks where it surfaces, using Robolectric's shadow AlarmManager and
 * NotificationManager. An alert fired while the alert list is in front shows as a dialog there.
 * One fired from another screen becomes a notification, and tapping it reopens the train. The
 * train tests fix the clock of StandInApp's server at 3:00 tomorrow in Budapest, so every stop of
 * IC 701 lies ahead. realClock puts the system clock back after each test, because that clock is
 * shared static state.
 */
package hu.alvivia.vonatinfo2.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;

import hu.alvivia.vonatinfo2.AppHost;
import hu.alvivia.vonatinfo2.StandInApp;
import hu.alvivia.vonatinfo2.gui.activity.AlertListActivity;
import hu.alvivia.vonatinfo2.gui.activity.MainActivity;
import hu.alvivia.vonatinfo2.gui.activity.TrainInfoActivity;

/**
 * Alerts from the drawer and from a train's stop: a new alert is listed, and when its time comes it
 * goes off, on the alert list or as a notification.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class, qualifiers = "w400dp-h1600dp")
public class AlertTest {

    /**
     * All expected times are built in this zone, so the epoch millis match the train's local times
     * whatever the JVM's default zone is.
     */
    private static final ZoneId BUDAPEST = ZoneId.of("Europe/Budapest");

    /** Main screen, drawer, Comfort, Alerts; a new alert with this comment. */
    private static AppHost newAlert(String comment) {
        AppHost host = new AppHost();
        host.start();
        // The HÉV notice and the service messages of the main screen.
        while (host.dialog() != null) {
            host.tap("OK");
        }
        host.home();
        host.tap("Comfort");
        host.tap("Alerts");
        host.menu("New alert");
        host.type("Comment", comment);
        host.tap("Set alert");
        return host;
    }

    /**
     * Main screen, drawer, Train info, IC 701 (Szeged 5:53 - Budapest-Nyugati 8:10) on the stand-in's
     * timetable day, which is tomorrow, so every stop is still to come.
     */
    private static AppHost trainInfo701() {
        // 3:00 tomorrow is before the 5:53 departure, so the alert time of every stop is still
        // ahead.
        StandInApp.server.data.clock = Clock.fixed(
                ZonedDateTime.of(tomorrow(), LocalTime.of(3, 0), BUDAPEST).toInstant(), BUDAPEST);
        AppHost host = new AppHost();
        host.start();
        while (host.dialog() != null) {
            host.tap("OK");
        }
        host.home();
        host.tap("Travel");
        host.tap("Train info");
        host.type("Search", "701");
        host.tap("Szeged - Budapest-Nyugati");
        return host;
    }

    private static LocalDate tomorrow() {
        return LocalDate.now(BUDAPEST).plusDays(1);
    }

    private static long tomorrowAt(int hour, int minute) {
        // Epoch millis of a Budapest wall-clock time on tomorrow's date; tomorrowAt(6, 54) is the
        // 6:59 Kecskemét arrival less the 5-minute default lead.
        return ZonedDateTime.of(tomorrow(), LocalTime.of(hour, minute), BUDAPEST).toInstant().toEpochMilli();
    }

    private static AlarmManager alarms() {
        return (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void alertGoesOffOnTheAlertList() {
        AppHost host = newAlert("Wake me before Szolnok");
        host.current(AlertListActivity.class);
        assertTrue(host.screen(), host.screen().contains("Wake me before Szolnok"));

        // The alarm is fired while the list is still in front, so it shows as a dialog there and
        // posts no notification.
        host.fireNextAlarm();
        String alarm = host.screen();
        assertTrue(alarm, alarm.contains("-- dialog AlertDialog --\nAlerts\nWake me before Szolnok\nOK"));
        assertTrue(notifications().isEmpty());

        // Seen, it is gone from the list.
        host.tap("OK");
        assertFalse(host.screen(), host.screen().contains("Wake me before Szolnok"));
    }

    @After
    public void realClock() {
        // The server clock is static and shared by every test, so a fixed clock left over would
        // shift the next test's times.
        StandInApp.server.data.clock = Clock.system(BUDAPEST);
    }

    @Test
    public void alertSetAtATrainsStopGoesOffAsANotificationThatOpensTheTrain() {
        AppHost host = trainInfo701();
        host.tap("Kecskemét");
        host.tapIcon("Alerts");

        // The stop's station and time; the alert 5 minutes before the train arrives.
        String form = host.screen();
        assertTrue(form, form.contains("Station\nKecskemét\nScheduled:\n6:59\n"));
        assertTrue(form, form.contains("\n6:54\n"));
        host.type("Comment", "Get off at Kecskemét");
        host.tap("Set alert");
        // Leaving the form for the train page means the alarm fires away from the alert list and
        // must come as a notification.
        host.back();
        host.current(TrainInfoActivity.class);

        long at = host.fireNextAlarm();
        // fireNextAlarm gives back the trigger time, which must be tomorrow's 6:54.
        assertEquals(tomorrowAt(6, 54), at);
        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Get off at Kecskemét", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Tapping it opens the train.
        host.back();
        host.current(MainActivity.class);
        try {
            notification.contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            // A cancelled intent fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
        // Lets the opened train page finish loading before it is checked.
        host.settle();
        host.current(TrainInfoActivity.class);
        assertTrue(host.screen(), host.screen().contains("701 Tisza InterCity\nInterCity\nSzeged - Budapest-Nyugati\n"));
    }

    @Test
    public void editingAnAlertMovesItsAlarmAndDeletingItCancelsIt() {
        AppHost host = newAlert("Buy a coffee");
        host.tap("Buy a coffee");
        // The comment field is picked by the text it now holds, and that text is replaced.
        host.type("Buy a coffee", "Buy two coffees");
        host.tap("Set alert");
        String list = host.screen();
        assertTrue(list, list.contains("Buy two coffees"));
        assertFalse(list, list.contains("Buy a coffee"));
        // There is still a single alarm: the edit moved the alert's alarm rather than adding a
        // second one.
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());

        host.longTap("Buy two coffees");
        host.tap("Yes");
        assertFalse(host.screen(), host.screen().contains("Buy two coffees"));
        // No alarm is left once the deletion is confirmed with Yes.
        assertNull(shadowOf(alarms()).peekNextScheduledAlarm());
    }

    @Test
    public void theLeadTimeChosenMovesTheAlertAndIsKeptForTheNextOne() {
        AppHost host = trainInfo701();
        host.tap("Kecskemét");
        host.tapIcon("Alerts");
        // Choosing 15 minutes and confirming with Yes saves the alert straight away, without
        // tapping Set alert.
        host.menu("Alert before the train");
        host.choose("15 min");
        host.tap("Yes");
        // Saved at once, 15 minutes before the 6:59 arrival.
        assertTrue(host.screen(), host.screen().contains("\n6:44\n"));
        // 6:59 less 15 minutes is 6:44 tomorrow, and that is when the scheduled alarm goes off.
        assertEquals(tomorrowAt(6, 44), shadowOf(alarms()).peekNextScheduledAlarm().triggerAtTime);
        host.back();

        // Another stop of the train (Kecskemét's row closed first).
        host.tap("Kecskemét");
        host.tap("Cegléd");
        host.tapIcon("Alerts");
        // A fresh alert at Cegléd opens with the 15-minute lead chosen at Kecskemét rather than
        // the 5-minute default, which gives 7:09.
        assertTrue(host.screen(), host.screen().contains("\n7:09\n"));
    }
}
