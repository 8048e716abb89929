/*
 * Checks the purchase forms' own validations and what happens to server-side seat holds and orders
 * when the user leaves. PurchaseSteps supplies the AppHost and the steps that lead to each form.
 * Reservations and orders are read back through PurchaseSteps.storedReservation and storedOrder,
 * whose Allapot field gives their state. One test wraps the FoglalasHosszabitas endpoint to record
 * each answer and puts the original handler back in a finally block.
 */
package hu.alvivia.vonatinfo2.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import hu.alvivia.vonatinfo2.AppHost;
import hu.alvivia.vonatinfo2.StandInApp;
import hu.alvivia.vonatinfo2.gui.activity.BankcardActivity;
import hu.alvivia.vonatinfo2.gui.activity.PassengerAndDataActivity;
import hu.alvivia.vonatinfo2.gui.activity.TripSummaryActivity;
import standin.StandInServer;

/** The checks and the ways out of the purchase: the forms' own checks and leaving a purchase. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class PurchaseRulesTest {

    private final PurchaseSteps steps = new PurchaseSteps();
    /**
     * host is read from steps while the object is built, so steps must be declared first; taps
     * here and inside PurchaseSteps act on the same app.
     */
    private final AppHost host = steps.host;

    @Before
    public void setUp() {
        PurchaseSteps.realSpinnerSelection(true);
    }

    @After
    public void tearDown() {
        // JUnit runs this even when a test fails, so PurchaseSteps' state doesn't carry into the
        // next test.
        PurchaseSteps.reset();
    }

    @Test
    public void thePassengerDataNeedsABirthDateAndAName() {
        steps.putFirstOfferInCart();
        steps.registerAndLogIn("birth@example.com", "Dóra");
        // The user's own name is offered; the date of birth is still to be chosen.
        host.tap("Next");
        assertTrue(host.screen(), host.screen().contains("Please enter a valid date of birth."));
        host.tap("OK");

        // Clearing the offered name, after the date error is dismissed, makes a missing name the
        // next error once a date is chosen.
        host.type("Full name", "");
        host.tap("@button_date");
        host.pickDate(1990, 5, 12);
        host.tap("Next");
        assertTrue(host.screen(), host.screen().contains("Please enter the full name."));
        host.current(PassengerAndDataActivity.class);
    }

    @Test
    public void theBillingFormRefusesIncompleteData() {
        steps.toPassengerData("form@example.com");
        steps.fillInPassenger();

        // Only the name is filled, so Save stops at the required-fields check.
        host.type("Name", "Kovács Kft.");
        host.tap("Save");
        assertTrue(host.screen(), host.screen().contains("Please fill in all required fields."));
        host.tap("OK");

        steps.fillInBillingAddress();
        host.type("Name", "Kovács Kft.");
        host.choose("Business");
        // A seven-digit number with Business chosen is refused with the tax-number message shown
        // below.
        host.type("Tax number", "1234567");
        host.tap("Save");
        assertTrue(host.screen(), host.screen().contains("A tax number is required for businesses."));
        host.tap("OK");

        // 7 is no VAT code of the tax authority: the billing service refuses the number.
        host.type("Tax number", "12345678706");
        host.tap("Save");
        assertTrue(host.screen(), host.screen().contains("Invalid tax number."));
    }

    @Test
    public void theSeatsHeldForTheCartAreExtendedWhileTheUserFillsInTheData() {
        // The list is synchronized because the endpoint handler may add to it on the server's
        // thread while the test thread reads it.
        List<JsonObject> extensions = Collections.synchronizedList(new ArrayList<>());
        // The original handler is kept so the wrapper can delegate to it and the finally block can
        // register it again.
        StandInServer.Endpoint extend = StandInApp.server.endpoint("FoglalasHosszabitas");
        StandInApp.server.register("FoglalasHosszabitas", request -> {
            JsonObject answer = extend.handle(request);
            extensions.add(answer);
            return answer;
        });
        try {
            steps.putInterCityInCart();
            steps.registerAndLogIn("extend@example.com", "Anna");
            // The user takes 25 minutes over the passenger data.
            host.waitFor(Duration.ofMinutes(25));
        } finally {
            // Restoring the handler in finally keeps the wrapper away from later tests even if a
            // step throws.
            StandInApp.server.register("FoglalasHosszabitas", extend);
        }

        // At least one extension must have happened during the 25 minutes; only the first answer
        // is examined.
        assertFalse(extensions.isEmpty());
        JsonObject result = extensions.get(0).getAsJsonArray("HosszabitasEredmenye").get(0).getAsJsonObject();
        assertEquals("Sikeres", result.get("Eredmeny").getAsString());
        // The extended deadline in that answer must equal the Hatarido now stored for the
        // reservation.
        assertEquals(PurchaseSteps.storedReservation("extend@example.com").get("Hatarido").getAsLong(),
                result.get("HosszabbitottHatarido").getAsLong());
    }

    @Test
    public void leavingThePassengerDataGivesTheSeatsBack() {
        steps.putInterCityInCart();
        steps.registerAndLogIn("seatback@example.com", "Anna");
        // Aktiv right after login shows the seats are held before the screen is left.
        assertEquals("Aktiv", PurchaseSteps.storedReservation("seatback@example.com").get("Allapot").getAsString());

        host.back();
        // The cancel goes out as the screen closes, with no screen of its own waiting for it.
        for (int i = 0; i < 10 && "Aktiv".equals(PurchaseSteps.storedReservation("seatback@example.com").get("Allapot").getAsString()); i++) {
            // Up to ten settle rounds give the cancel time to arrive; the loop stops as soon as
            // the state is no longer Aktiv.
            host.settle();
        }
        // Lemondva is the cancelled state of the held seats.
        assertEquals("Lemondva", PurchaseSteps.storedReservation("seatback@example.com").get("Allapot").getAsString());
    }

    @Test
    public void leavingThePurchaseAfterTheOrderCancelsIt() {
        steps.toTripSummary("leave@example.com");
        host.tap("I accept");
        // Accepting and paying places the order, which is stored as Megrendelt until the user
        // leaves.
        host.tap("Payment");
        // The order is placed; the user leaves the bank card screen and the purchase.
        host.back();
        // Each back is checked screen by screen, so the last back surely leaves
        // PassengerAndDataActivity.
        host.current(BankcardActivity.class);
        host.back();
        host.current(TripSummaryActivity.class);
        host.back();
        host.current(PassengerAndDataActivity.class);
        host.back();

        // The cancel goes out as the screen closes, with no screen of its own waiting for it.
        for (int i = 0; i < 10 && "Megrendelt".equals(PurchaseSteps.storedOrder("leave@example.com").get("Allapot").getAsString()); i++) {
            host.settle();
        }
        // Torolt is the order's state once it has been cancelled.
        assertEquals("Torolt", PurchaseSteps.storedOrder("leave@example.com").get("Allapot").getAsString());
    }
}
