package hu.alvivia.vonatinfo2.purchase;

import com.google.gson.JsonObject;

import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;

import hu.alvivia.vonatinfo2.AppHost;
import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.StandInApp;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.PassengerCardTable;
import hu.alvivia.vonatinfo2.b.dao.PassengerDao;
import hu.alvivia.vonatinfo2.b.dao.PassengerStore;
import hu.alvivia.vonatinfo2.gui.activity.PassengerAndDataActivity;
import hu.alvivia.vonatinfo2.gui.activity.RouteResultActivity;
import hu.alvivia.vonatinfo2.gui.activity.TripSummaryActivity;
import hu.alvivia.vonatinfo2.util.ActivityLauncher;
import hu.alvivia.vonatinfo2.util.Navigator;
import hu.alvivia.vonatinfo2.util.OverReservationManager;
import hu.alvivia.vonatinfo2.util.PaymentPoller;
import hu.alvivia.vonatinfo2.util.SeatAssigner;
import hu.alvivia.vonatinfo2.util.SessionManager;

/** The purchase steps the tests share, done on the app's screens from its start. */
final class PurchaseSteps {

    static final ZoneId BUDAPEST = ZoneId.of("Europe/Budapest");
    static final LocalDate TOMORROW = LocalDate.now(BUDAPEST).plusDays(1);

    final AppHost host = new AppHost();

    /** Starts the app and closes the notices the main screen opens with. */
    void start() {
        host.start();
        while (host.dialog() != null) {
            host.tap("OK");
        }
    }

    /** On the journey planner: the journeys between two stations tomorrow from 7:00. */
    void plan(String from, String to) {
        pickStation("From where?", from);
        pickStation("Where to?", to);
        host.tap("Date");
        host.tap("@button_date");
        host.pickDate(TOMORROW.getYear(), TOMORROW.getMonthValue(), TOMORROW.getDayOfMonth());
        // another day starts at midnight
        host.tap(" 0:00");
        host.pickTime(7, 0);
        host.tap("Search");
    }

    private void pickStation(String picker, String name) {
        host.tap(picker);
        host.type("Search", name.substring(0, 3));
        host.tap(name);
    }

    /**
     * From the start: the journeys Budapest-Déli to Siófok (the stopping train at 8:05, one
     * 2nd class package of 2 400 Ft) and the cart of the first.
     */
    void putFirstOfferInCart() {
        start();
        plan("Budapest-Déli", "Siófok");
        host.tapIcon("Ticket purchase");
    }

    /**
     * From the start: the journeys Budapest-Nyugati to Szeged, the first (InterCity 702 at 7:53,
     * which sells seat tickets) with its packages, and the cart of its 2nd class package.
     */
    void putInterCityInCart() {
        start();
        plan("Budapest-Nyugati", "Szeged");
        host.tapIcon("Ticket purchase");
        // The user looks at the packages for a while: the carts ignore a tap within two seconds
        // (by the device's clock) of the last one.
        RouteResultActivity.setSelectedRouteId(0);
        host.tapIconBeside("2nd class", "Ticket purchase");
    }

    /**
     * The cart sends a logged-out user to the login screen; the user registers from there (giving
     * both consents on their policy pages) and logs in, accepting the policies once more.
     */
    void registerAndLogIn(String email, String firstName) {
        host.tap("Registration");
        host.type("Email address", email);
        host.type("Password", "Secret123");
        host.type("Repeat password", "Secret123");
        host.type("Last name", "Kovács");
        host.type("First name", firstName);
        host.current().findViewById(R.id.shipping_details_switch).performClick();
        host.settle();
        host.tap("I accept");
        host.current().findViewById(R.id.switch_conditions_of_use).performClick();
        host.settle();
        host.tap("I accept");
        host.tap("Registration");
        host.tap("OK");
        host.type("Password", "Secret123");
        host.tap("Log in");
        while (host.screen().contains("I accept")) {
            host.tap("I accept");
        }
    }

    /** Up to the passenger data: the cart of the first offer, a new user registered and logged in. */
    void toPassengerData(String email) {
        putFirstOfferInCart();
        registerAndLogIn(email, "Anna");
        host.current(PassengerAndDataActivity.class);
    }

    /** The passenger's name and date of birth, then on to the billing address. */
    void fillInPassenger() {
        host.type("Full name", "Anna Kovács");
        host.tap("@button_date");
        host.pickDate(1990, 5, 12);
        host.tap("Next");
    }

    /** The billing address form, filled in for a private person. */
    void fillInBillingAddress() {
        host.type("Name", "Anna Kovács");
        host.type("Postcode", "6720");
        host.type("City", "Szeged");
        host.type("Street", "Kossuth Lajos");
        host.type("House number", "12");
    }

    /** From the passenger data: the passenger and a new billing address, chosen from the list. */
    void passengerAndBillingAddress() {
        fillInPassenger();
        fillInBillingAddress();
        host.tap("Save");
        host.tap("Anna Kovács");
        host.current(TripSummaryActivity.class);
    }

    /** Up to the trip summary of the first offer, for a new user. */
    void toTripSummary(String email) {
        toPassengerData(email);
        passengerAndBillingAddress();
    }

    /** On the trip summary: accepts the terms and pays with a new card (not kept) on the bank's page. */
    void payWithNewCard() {
        host.tap("I accept");
        host.tap("Payment");
        host.tap("No");
        host.webTap("Pay");
    }

    /** What the stand-in stores under this name of its Data (orders, reservations). */
    static Map<String, JsonObject> stored(String name) {
        return ReflectionHelpers.getField(StandInApp.server.data, name);
    }

    /** The stand-in's record of the user's (only) order. */
    static JsonObject storedOrder(String email) {
        for (JsonObject order : stored("orders").values()) {
            if (email.equals(order.get("FelhasznaloAzonosito").getAsString())) {
                return order;
            }
        }
        throw new AssertionError("No order of " + email);
    }

    /** The stand-in's record of the user's (only) seat reservation. */
    static JsonObject storedReservation(String email) {
        for (JsonObject reservation : stored("reservations").values()) {
            if (email.equals(reservation.get("FelhasznaloAzonosito").getAsString())) {
                return reservation;
            }
        }
        throw new AssertionError("No seat reservation of " + email);
    }

    /** The stand-in's record of the user's billing addresses (Data.billingAddresses), oldest first. */
    static List<JsonObject> storedAddresses(String email) {
        Map<String, List<JsonObject>> addresses = ReflectionHelpers.getField(StandInApp.server.data, "billingAddresses");
        return addresses.get(email);
    }

    /**
     * A spinner tells its listener of a new selection when it is laid out, as on a device, not at
     * once while the screen is still being built (PassengerAndDiscountActivity sets its spinner
     * before the views its listener updates exist).
     */
    static void realSpinnerSelection(boolean on) {
        if (on) {
            System.setProperty("robolectric.useRealSpinnerSelection", "true");
        } else {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
    }

    /** The process-wide state of the purchase and the saved passengers go with the test. */
    static void reset() {
        realSpinnerSelection(false);
        SessionManager.logout();
        ActivityLauncher.setPendingData(null);
        PaymentPoller.cancel();
        PaymentPoller.setBusy(false);
        OverReservationManager.stopOverReservationTimer();
        OverReservationManager.setOverReservationActive(false);
        OverReservationManager.setPlaceable(false);
        OverReservationManager.setRequestSent(false);
        SeatAssigner.setSelectedStation("");
        Navigator.setCurrentBillId(-1);
        VonatInfo.setCurrentOrder(null);
        VonatInfo.setCurrentTrip(null);
        VonatInfo.setResumeFlag(false);
        VonatInfo.warningText = "";
        // the saved passengers, their names and cards go too, as after a fresh install
        PassengerStore.clearTable2();
        PassengerDao.clearTable3();
        PassengerCardTable.clearPassengerCards();
    }
}
