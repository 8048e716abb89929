/*
 * Robolectric tests of refunding an order from its ticket image screen. The orders are written
 * straight into StandInApp.server by TicketSteps.storeOrder for tomorrow in Budapest time.
 * selectEverythingToRefund takes two of the tests to the confirmation step with both passenger
 * switches on and checks the 3500 refund total; those tests then accept and check item and
 * reservation states in the server's stored maps. One test moves the server clock past departure
 * to get a refusal, and tearDown's TicketSteps.reset puts the system clock back. The shown helper
 * walks the view tree to collect visible switches by their label.
 */
package hu.alvivia.vonatinfo2.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Clock;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import hu.alvivia.vonatinfo2.AppHost;
import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.StandInApp;
import hu.alvivia.vonatinfo2.gui.activity.JegyKepActivity;
import hu.alvivia.vonatinfo2.gui.activity.RefundActivity;
import hu.alvivia.vonatinfo2.util.PriceFormatter;

/**
 * Refunding a ticket from its image screen: the refundable items (GetJegyAdat), the refund
 * (Visszaterites) and, for a seat ticket, giving back its seat reservation (JegyLemondas).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class RefundTest {

    private final TicketSteps steps = new TicketSteps();
    private final AppHost host = steps.host;
    /**
     * Tomorrow in Budapest, so the stored train still lies ahead and its tickets can be refunded.
     */
    private final LocalDate tomorrow = LocalDate.now(TicketSteps.BUDAPEST).plusDays(1);

    @After
    public void tearDown() {
        TicketSteps.reset();
    }

    /** Logs in, opens the order's ticket from My tickets and its refund screen, and selects every item. */
    private void selectEverythingToRefund(String email, String orderId) {
        steps.start();
        steps.logIn(email);
        // Stored after logging in but before My tickets is opened, so the app's list request finds
        // it.
        TicketSteps.storeOrder(orderId, email, tomorrow);
        steps.drawer("Travel", "My tickets");
        host.tap("Budapest-Nyugati - Szeged");
        host.menu("Refund");
        host.current(RefundActivity.class);
        assertTrue(host.screen(), host.screen().contains("Select the items you want to refund."));
        // one row per ticket of Kiss Anna; each row's switch selects its items
        List<View> switches = shown(host.current().getWindow().getDecorView(), "Refund all", new ArrayList<>());
        assertEquals(2, switches.size());
        for (View passenger : switches) {
            // Only unchecked switches are clicked, since clicking a checked one would turn it off;
            // settle lets the UI finish updating before the next click.
            if (!((CompoundButton) passenger).isChecked()) {
                passenger.performClick();
                host.settle();
            }
        }
        host.tap("Refund selected items");
        // 3500 is the 3000 travel ticket plus the 500 seat ticket, formatted the way the app
        // formats prices.
        assertTrue(host.screen(), host.screen().contains("Refund amount: " + PriceFormatter.formatPrice(3500)));
    }

    @Test
    public void refundingTheTicketsGivesBackTheSeatReservation() {
        selectEverythingToRefund("refund@example.com", "M920001");
        host.tap("I accept");
        assertTrue(host.screen(), host.screen().contains("Your refund has been started."));
        host.tap("OK");

        // Both items are in state Visszateritett; their receipts are the order id followed by -1
        // and -2.
        assertEquals("Visszateritett", TicketSteps.itemState("M920001", "M920001-1"));
        assertEquals("Visszateritett", TicketSteps.itemState("M920001", "M920001-2"));
        // the seat ticket's reservation was given back
        assertEquals("Lemondva", TicketSteps.stored("reservations").get("F920001").get("Allapot").getAsString());
        // the ticket screen shows the tickets again, marked invalid
        ViewPager pages = host.current(JegyKepActivity.class).findViewById(R.id.ticket_view_pager);
        // The ViewPager's child count, not its adapter count: both pages are laid out, and each
        // must show its invalid mark.
        assertEquals(2, pages.getChildCount());
        for (int i = 0; i < pages.getChildCount(); i++) {
            assertEquals(View.VISIBLE, pages.getChildAt(i).findViewById(R.id.ervenytelen_imv).getVisibility());
        }
    }

    @Test
    public void aRefundTheStandInRefusesShowsWhyAndRefundsNothing() {
        selectEverythingToRefund("refused@example.com", "M920002");
        // the train left (7:53) while the user was choosing: the tickets' validity has begun
        StandInApp.server.data.clock = Clock.fixed(tomorrow.atTime(8, 0).atZone(TicketSteps.BUDAPEST).toInstant(),
                TicketSteps.BUDAPEST);
        host.tap("I accept");

        // The refused ticket number 92000201 is the order id without its M, then 0, then the item
        // number 1.
        assertTrue(host.screen(), host.screen().contains("The ticket 92000201 can no longer be refunded."));
        assertFalse(host.screen(), host.screen().contains("Your refund has been started."));
        host.tap("OK");
        host.current(RefundActivity.class);
        // The refund button stays enabled after the refusal.
        assertTrue(host.current().findViewById(R.id.refund_button).isEnabled());
        // Null means the item has no Allapot at all, so nothing was refunded.
        assertNull(TicketSteps.itemState("M920002", "M920002-1"));
        assertEquals("Aktiv", TicketSteps.stored("reservations").get("F920002").get("Allapot").getAsString());
    }

    @Test
    public void aTicketRefundedAloneLeavesTheJointTicketUnselected() {
        steps.start();
        steps.logIn("alone@example.com");
        TicketSteps.storeOrder("M920003", "alone@example.com", tomorrow);
        // the class ticket is refunded only together with the order's other joint items
        TicketSteps.stored("orders").get("M920003").getAsJsonArray("Tetelek").get(0).getAsJsonObject()
                .addProperty("EgyuttesVisszaterites", "true");
        steps.drawer("Travel", "My tickets");
        host.tap("Budapest-Nyugati - Szeged");
        host.menu("Refund");
        List<View> switches = shown(host.current().getWindow().getDecorView(), "Refund all", new ArrayList<>());

        // the seat ticket, refunded alone
        switches.get(1).performClick();
        host.settle();
        String screen = host.screen();
        // Checkboxes render as [ ] and [x] in host.screen(): the travel ticket's row and its item
        // stay unticked, while the seat ticket's row is ticked.
        assertTrue(screen, screen.contains("Kiss Anna\n[ ] Refund all\n2nd class ticket\n[ ] \n"));
        assertTrue(screen, screen.contains("Kiss Anna\n[x] Refund all\nRefund selected items"));
    }

    private static List<View> shown(View view, String text, List<View> found) {
        // An invisible view is skipped together with its whole subtree, so switches inside hidden
        // containers are not counted.
        if (view.getVisibility() != View.VISIBLE) {
            return found;
        }
        // Only compound buttons whose label equals text exactly are collected; contentEquals
        // compares against the CharSequence label directly.
        if (view instanceof CompoundButton && text.contentEquals(((CompoundButton) view).getText())) {
            found.add(view);
        }
        // Depth-first in child order, so the list follows the layout order; the same list is
        // filled and returned at every level.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
        return found;
    }
}
