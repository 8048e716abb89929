package hu.alvivia.vonatinfo2.timetable;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Clock;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

import hu.alvivia.vonatinfo2.AppHost;
import hu.alvivia.vonatinfo2.StandInApp;

/** The steps the station and train tests share, done on the app's screens from its start. */
final class TimetableSteps {

    static final ZoneId BUDAPEST = ZoneId.of("Europe/Budapest");

    private TimetableSteps() {
    }

    /** Starts the app and closes the notices the main screen opens with. */
    static AppHost start() {
        AppHost host = new AppHost();
        host.start();
        for (int i = 0; i < 5 && host.dialog() != null; i++) {
            host.tap("OK");
        }
        return host;
    }

    /** Chooses an item of the drawer's Travel group. */
    static void travelMenu(AppHost host, String item) {
        host.home();
        host.tap("Travel");
        host.tap(item);
    }

    /** The stand-in server's clock stands at this time of today (Budapest). */
    static void clockAt(int hour, int minute) {
        StandInApp.server.data.clock = Clock.fixed(
                ZonedDateTime.of(LocalDate.now(BUDAPEST), LocalTime.of(hour, minute), BUDAPEST).toInstant(), BUDAPEST);
    }

    static void realClock() {
        StandInApp.server.data.clock = Clock.system(BUDAPEST);
    }

    /** The first view of this class on the screen (a page of a pager, say). */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends View> T find(Activity activity, Class<T> type) {
        return find(activity.getWindow().getDecorView(), type);
    }

    /**
     * The rows the list with this id under the view shows, each as the texts of the given views in
     * it joined by a space (a view that is hidden or empty is left out); rows without any of them
     * (headers) are skipped.
     */
    static List<String> rows(View root, int listId, int... viewIds) {
        ViewGroup list = (ViewGroup) root.findViewById(listId);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : viewIds) {
                View view = list.getChildAt(i).findViewById(id);
                if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
                    row.append(row.length() > 0 ? " " : "").append(((TextView) view).getText().toString().trim());
                }
            }
            if (row.length() > 0) {
                rows.add(row.toString());
            }
        }
        return rows;
    }
}
