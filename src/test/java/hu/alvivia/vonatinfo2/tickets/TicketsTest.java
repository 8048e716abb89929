/*
 * Robolectric tests of the My tickets flow and its offline fallback, built on TicketSteps: a
 * logged-in user, an order stored straight into StandInApp.server for tomorrow, and the drawer
 * path to the list. The first test follows the list to JegyKepActivity and checks one ViewPager
 * page and one tab per ticket, each with a decoded image; it then checks the details screen for
 * the train number and the total. The second test lists the order once online so the app keeps it.
 * It then removes the order from the server, logs out, cuts the network and starts a second
 * AppHost, which must still show the stored ticket.
 */
package hu.alvivia.vonatinfo2.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import hu.alvivia.vonatinfo2.AppHost;
import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.StandInApp;
import hu.alvivia.vonatinfo2.gui.activity.JegyKepActivity;
import hu.alvivia.vonatinfo2.gui.activity.JegyekActivity;
import hu.alvivia.vonatinfo2.gui.activity.JegyekReszletekActivity;
import hu.alvivia.vonatinfo2.util.PriceFormatter;
import hu.alvivia.vonatinfo2.util.SessionManager;

/**
 * The user's tickets from the drawer: the list the app fetches (MegrendelesKereses) and stores, a
 * ticket's images (GetJegykep) and details, and the stored tickets offline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class TicketsTest {

    private final TicketSteps steps = new TicketSteps();
    private final AppHost host = steps.host;
    /**
     * The date format the list uses: year, month and day separated by dots, with a trailing dot.
     */
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy.MM.dd.");
    private final LocalDate tomorrow = LocalDate.now(TicketSteps.BUDAPEST).plusDays(1);

    @After
    public void tearDown() {
        TicketSteps.reset();
    }

    @Test
    public void theListATicketsImagesAndItsDetails() {
        steps.start();
        steps.logIn("tickets@example.com");
        TicketSteps.storeOrder("M910001", "tickets@example.com", tomorrow);

        steps.drawer("Travel", "My tickets");
        String list = host.screen();
        // The route line must be followed directly by the travel date, so a wrong day fails this
        // check.
        assertTrue(list, list.contains("Budapest-Nyugati - Szeged\n" + tomorrow.format(DAY) + "\n"));

        host.tap("Budapest-Nyugati - Szeged");
        JegyKepActivity ticket = host.current(JegyKepActivity.class);
        ViewPager pages = ticket.findViewById(R.id.ticket_view_pager);
        // one page per ticket (the travel and the seat ticket), each with the image the stand-in made
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(2, pages.getChildCount());
        for (int i = 0; i < pages.getChildCount(); i++) {
            ImageView image = pages.getChildAt(i).findViewById(R.id.ticket_code);
            // The image must be a bitmap with a non-zero width, meaning the image response was
            // actually decoded.
            assertTrue("page " + i, image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() > 0);
            // The invalid mark is hidden on tickets that have not been refunded.
            assertEquals(View.GONE, pages.getChildAt(i).findViewById(R.id.ervenytelen_imv).getVisibility());
        }
        assertEquals(2, ((TabLayout) ticket.findViewById(R.id.view_pager_tab_layout)).getTabCount());

        host.tap("Details");
        host.current(JegyekReszletekActivity.class);
        String details = host.screen();
        assertTrue(details, details.contains("2nd class ticket\nBudapest-Nyugati - Szeged\n"));
        assertTrue(details, details.contains("Seat ticket\nBudapest-Nyugati - Szeged\n"));
        assertTrue(details, details.contains("Train: 702"));
        // 3500 is the order's total, formatted with the app's own PriceFormatter so the check
        // follows the app's currency format.
        assertTrue(details, details.contains("Total: " + PriceFormatter.formatPrice(3500)));
    }

    @Test
    public void withoutNetworkTheSplashOpensTheTicketsStoredOnTheDevice() {
        steps.start();
        steps.logIn("offline@example.com");
        TicketSteps.storeOrder("M910002", "offline@example.com", tomorrow);
        steps.drawer("Travel", "My tickets");
        assertTrue(host.screen(), host.screen().contains("Budapest-Nyugati - Szeged"));

        // a new start with no network and no session: the server forgot the order meanwhile
        TicketSteps.stored("orders").remove("M910002");
        // No session remains, so the offline list cannot rely on being logged in.
        SessionManager.logout();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // A fresh AppHost acts as a new start of the app under the changed conditions.
        AppHost offline = new AppHost();
        offline.start();
        assertTrue(offline.screen(), offline.screen().contains("No internet connection. The app will start in offline mode."));
        offline.tap("OK");

        offline.current(JegyekActivity.class);
        String shown = offline.screen();
        // The list opens with the offline notice and still shows the route of the order saved
        // during the online part.
        assertTrue(shown, shown.contains("Without an internet connection only the tickets saved on this device are shown."));
        assertTrue(shown, shown.contains("Budapest-Nyugati - Szeged"));
    }
}
