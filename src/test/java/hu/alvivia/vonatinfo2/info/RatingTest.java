/*
 * Drives the rating screen through AppHost and checks what reaches the server held by StandInApp.
 * Both tests begin with openRating, which starts the app, closes the main screen's dialogs and
 * opens the rating form from the drawer. The stars helper picks a criterion by counting only the
 * RatingBar children of the dynamic layout. One test sends a full rating and reads the newest
 * stored entry. The other checks that two incomplete forms are refused and that nothing is stored.
 */
package hu.alvivia.vonatinfo2.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;
import android.widget.RatingBar;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import hu.alvivia.vonatinfo2.AppHost;
import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.StandInApp;
import hu.alvivia.vonatinfo2.gui.activity.MainActivity;
import hu.alvivia.vonatinfo2.gui.activity.RatingActivity;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;

/** Rating a journey from the drawer: the criteria of the basic data, the train, the stars and a comment. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class RatingTest {

    /** Main screen, drawer, Rating, Rate your journey. */
    private static AppHost openRating() {
        AppHost host = new AppHost();
        host.start();
        // The HÉV notice and the service messages of the main screen.
        while (host.dialog() != null) {
            host.tap("OK");
        }
        host.home();
        host.tap("Rating");
        host.tap("Rate your journey");
        host.current(RatingActivity.class);
        return host;
    }

    /** Touches the star bar of the criterion at this position (0: the first) at this many stars. */
    private static void stars(AppHost host, int criterion, int stars) {
        LinearLayout criteria = host.current().findViewById(R.id.layout_dynamic);
        int found = -1;
        for (int i = 0; i < criteria.getChildCount(); i++) {
            // found is counted up only on a RatingBar, so text rows between bars don't shift the
            // index. With children text, bar, text, bar, text, bar, criterion 2 matches the third
            // bar. A criterion past the last bar sets nothing.
            if (criteria.getChildAt(i) instanceof RatingBar && ++found == criterion) {
                ((RatingBar) criteria.getChildAt(i)).setRating(stars);
            }
        }
    }

    @Test
    public void rateAJourney() {
        AppHost host = openRating();
        String form = host.screen();
        // The form lists each criterion's title and question in this order, and the positions
        // passed to stars follow it: 0 is Punctuality and 2 is Staff.
        assertTrue(form, form.contains("Punctuality\nWas the train on time?\nCleanliness\nWas the train clean?\nStaff\nWere the staff helpful?\n"));

        host.tap("@button_value");
        host.type("Search", "702");
        host.tap("Budapest-Nyugati - Szeged");
        assertTrue(host.screen(), host.screen().contains("702 Tisza InterCity"));
        stars(host, 0, 4);
        stars(host, 2, 5);
        host.type("Your comments", "Friendly conductor");
        host.tap("Send");

        // Sent, the app goes back to the journey planner.
        host.current(MainActivity.class);
        List<JsonObject> ratings = StandInApp.server.data.ratings;
        // Reading the last entry keeps the check independent of any ratings stored before this
        // test.
        JsonObject rating = ratings.get(ratings.size() - 1);
        assertEquals(DeviceIdUtil.getDeviceId(), rating.get("UAID").getAsString());
        assertEquals("702", rating.get("VonatID").getAsString());
        // Criteria 0 and 2 go out with IDs 1 and 3, their stars as Ertek. The unrated middle
        // criterion has no entry in Ertekek.
        assertEquals("[{\"ID\":1,\"Ertek\":4},{\"ID\":3,\"Ertek\":5}]", rating.get("Ertekek").toString());
        assertEquals("Friendly conductor", rating.get("Szoveg").getAsString());
    }

    @Test
    public void anEmptyRatingOrOneWithoutATrainIsNotSent() {
        AppHost host = openRating();
        // The count is taken first so the last assertion proves that neither refused Send stored a
        // rating.
        int stored = StandInApp.server.data.ratings.size();

        host.tap("Send");
        assertTrue(host.screen(), host.screen().contains("Incomplete rating\nPlease rate every item before sending."));
        host.tap("OK");

        // With one criterion given two stars, Send gets past the rating check here, and the
        // refusal is now for the missing train.
        stars(host, 1, 2);
        host.tap("Send");
        assertTrue(host.screen(), host.screen().contains("Choose the train you travelled on."));
        host.tap("OK");
        host.current(RatingActivity.class);
        assertEquals(stored, StandInApp.server.data.ratings.size());
    }
}
