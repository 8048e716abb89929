package hu.alvivia.vonatinfo2.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import hu.alvivia.vonatinfo2.AppHost;
import hu.alvivia.vonatinfo2.StandInApp;
import hu.alvivia.vonatinfo2.b.dao.PassengerDao;
import hu.alvivia.vonatinfo2.b.dao.PassengerStore;
import hu.alvivia.vonatinfo2.b.dao.TicketDaoKt;
import hu.alvivia.vonatinfo2.gui.activity.BankcardActivity;
import hu.alvivia.vonatinfo2.gui.activity.BillingDataActivity;
import hu.alvivia.vonatinfo2.gui.activity.JegyKepActivity;
import hu.alvivia.vonatinfo2.gui.activity.MainActivity;
import hu.alvivia.vonatinfo2.gui.activity.TripSummaryActivity;
import hu.alvivia.vonatinfo2.model.Discount;
import hu.alvivia.vonatinfo2.model.TicketVO;
import standin.StandInServer;

/**
 * Buying a ticket from the start, one job each: an offer of the route planner goes into the cart,
 * the user logs in, gives the passenger's data and a billing address, checks the trip summary and
 * pays by card on the bank's page of the billing stand-in, which answers unpaid unless the test
 * switches it to paid; a card kept for one-click payment is listed and deleted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class PurchaseTest {

    private final PurchaseSteps steps = new PurchaseSteps();
    private final AppHost host = steps.host;

    @Before
    public void setUp() {
        PurchaseSteps.realSpinnerSelection(true);
    }

    @After
    public void tearDown() {
        PurchaseSteps.reset();
    }

    @Test
    public void theCartReservesTheSeatsAndLeadsThroughTheLoginToThePassengerData() {
        steps.putInterCityInCart();
        steps.registerAndLogIn("cart@example.com", "Anna");

        // Once logged in, the seat reservation of the package is sent: a seat on the InterCity.
        JsonObject reservation = PurchaseSteps.storedReservation("cart@example.com");
        assertEquals("702", reservation.get("Vonatszam").getAsString());
        assertEquals("Aktiv", reservation.get("Allapot").getAsString());
        assertEquals(1, reservation.getAsJsonArray("Helyek").size());
        String screen = host.screen();
        assertTrue(screen, screen.startsWith("== PassengerAndDataActivity: Passenger and ticket details"));
        // The passenger group of the offer; a single passenger is offered the user's own name.
        assertTrue(screen, screen.contains("Full fare\nDelete\n[Full name: Anna Kovács]"));
    }

    @Test
    public void aPassengerAddedOnTheRouteFormIsPlannedWithTheirDiscount() {
        steps.start();
        host.tap("Passengers");
        host.tap("Add passenger");
        host.type("Passenger name", "Béla Kiss");
        // A student's discount that needs a student card is asked about at once.
        host.choose("Student");
        assertTrue(host.screen(), host.screen().contains("Do you have a student card?"));
        host.tap("Yes");
        host.back();
        assertTrue(host.screen(), host.screen().contains("50% discount"));
        host.tap("Save");
        // The new passenger is saved without travelling; a tap adds one of them to the journey.
        host.tap("Béla Kiss");
        host.back();

        assertTrue(host.screen(), host.screen().contains("2 passenger(s)\n1 Béla Kiss\n50% discount\n1 Full fare"));
        steps.plan("Budapest-Déli", "Siófok");
        // 2 400 Ft for the full fare and half of it for the student
        assertTrue(host.screen(), host.screen().contains("8:05\n–\n9:30\n1 h 25 min\n3\u00a0600 Ft"));
    }

    @Test
    public void aPassengerStoredUnderANameTakenBeforeGetsTheIdOfItsOwnRow() {
        steps.start();
        int fullFare = PassengerStore.getPassengerByName2("Full fare").getId();
        TicketVO again = new TicketVO();
        again.setName("Full fare");
        again.setQuantity(0);
        again.setDiscounts(new ArrayList<Discount>());

        int id = PassengerStore.insertPassenger2(again);
        assertTrue(id + " after " + fullFare, id > fullFare);
    }

    @Test
    public void thePassengersDataIsKeptAndLeadsToTheBillingAddressForm() {
        steps.toPassengerData("passenger@example.com");
        host.type("Full name", "Béla Kiss");
        host.tap("@button_date");
        host.pickDate(1987, 3, 4);
        host.tap("Next");

        // The user has no billing address yet, so the list opens the form at once.
        host.current(BillingDataActivity.class);
        // The name is offered again for passengers of this type.
        int fullFare = PassengerStore.getPassengerByName2("Full fare").getId();
        assertTrue(PassengerDao.getPassengerDataById(fullFare).getFullNameList().contains("Béla Kiss"));
    }

    @Test
    public void aNewBillingAddressIsChosenForTheTripSummary() {
        steps.toPassengerData("billing@example.com");
        steps.fillInPassenger();
        steps.fillInBillingAddress();
        host.tap("Save");

        assertTrue(host.screen(), host.screen().contains("Anna Kovács\nAdd billing address"));
        host.tap("Anna Kovács");
        String summary = host.screen();
        assertTrue(summary, summary.startsWith("== TripSummaryActivity"));
        assertTrue(summary, summary.contains("Anna Kovács\n6720 Szeged, Kossuth Lajos utca 12"));
    }

    @Test
    public void billingAddressesAreChangedAndDeletedFromTheMenu() {
        steps.start();
        host.home();
        host.tap("My account");
        host.tap("Log in");
        steps.registerAndLogIn("addresses@example.com", "Anna");
        host.home();
        host.tap("My account");
        host.tap("Billing details");
        host.tap("Add billing address");
        steps.fillInBillingAddress();
        host.tap("Save");
        host.tap("Add billing address");
        steps.fillInBillingAddress();
        host.type("Name", "Kovács Kft.");
        host.choose("Business");
        host.type("Tax number", "12345678206");
        host.tap("Save");
        assertTrue(host.screen(), host.screen().contains("Anna Kovács\nKovács Kft.\nAdd billing address"));

        host.tapIconBeside("Anna Kovács", "Edit");
        host.type("Postcode", "6721");
        host.tap("Save");
        host.tap("OK");
        host.tapIconBeside("Kovács Kft.", "Edit");
        host.tap("Delete billing address");
        host.tap("OK");
        host.tap("OK");

        assertTrue(host.screen(), host.screen().contains("Anna Kovács\nAdd billing address"));
        List<JsonObject> stored = PurchaseSteps.storedAddresses("addresses@example.com");
        assertEquals("6721", stored.get(0).get("IranyitoSzam").getAsString());
        assertEquals(2, stored.get(0).get("VerzioSzam").getAsInt());
        assertEquals("Torolt", stored.get(1).get("Statusz").getAsString());
    }

    @Test
    public void theTripSummaryPlacesTheOrderOnceTheTermsAreAccepted() {
        steps.toTripSummary("summary@example.com");
        String summary = host.screen();
        assertTrue(summary, summary.contains("2nd class ticket\nBudapest-Déli - Siófok\n1 pcs Full fare"));
        assertTrue(summary, summary.contains("Total\n2\u00a0400 Ft"));

        host.tap("Payment");
        assertTrue(host.screen(), host.screen().contains("Please accept the terms of contract."));
        host.tap("OK");

        host.tap("I accept");
        host.tap("Payment");
        host.current(BankcardActivity.class);
        assertTrue(host.screen(), host.screen().contains("Do you want to save this bank card for one-click payment?"));
        JsonObject order = PurchaseSteps.storedOrder("summary@example.com");
        assertEquals("Megrendelt", order.get("Allapot").getAsString());
        assertEquals(2400, order.get("KedvezmenyesAr").getAsInt());
        assertEquals("Anna Kovács", order.getAsJsonArray("Tetelek").get(0).getAsJsonObject().get("UtasNeve").getAsString());
    }

    @Test
    public void anUnpaidCardPaymentEndsBackOnTheTripSummary() {
        steps.toTripSummary("unpaid@example.com");
        steps.payWithNewCard();
        assertTrue(host.screen(), host.screen().contains("Bank card verified successfully."));
        host.tap("OK");

        // The billing stand-in answers the payment status "Sikertelen": back to the summary.
        host.current(TripSummaryActivity.class);
        assertTrue(TicketDaoKt.getTickets("unpaid@example.com").isEmpty());
        assertEquals("Megrendelt", PurchaseSteps.storedOrder("unpaid@example.com").get("Allapot").getAsString());
    }

    @Test
    public void aCardKeptForOneClickPaymentIsListedAndCanBeDeleted() {
        steps.toTripSummary("card@example.com");
        host.tap("I accept");
        host.tap("Payment");
        // The user keeps the card for one-click payment and pays on the bank's page.
        host.tap("Yes");
        host.tap("I accept");
        host.webTap("Pay");
        host.tap("OK");
        host.current(TripSummaryActivity.class);
        while (!(host.current() instanceof MainActivity)) {
            host.back();
        }

        host.home();
        host.tap("My account");
        host.tap("Delete bank card");
        assertTrue(host.screen(), host.screen().contains("4908 **** **** 0001\nExpires: "));
        host.tap("Delete");
        host.tap("Yes");
        assertTrue(host.screen(), host.screen().contains("You have no saved bank cards."));
    }

    @Test
    public void aPaidCardPaymentStoresAndShowsTheTicket() {
        StandInServer.Endpoint unpaid = StandInApp.server.endpoint("GetFizetesStatusz");
        StandInApp.server.register("GetFizetesStatusz", request -> {
            JsonObject answer = unpaid.handle(request);
            answer.addProperty("Statusz", "Sikeres");
            return answer;
        });
        try {
            steps.toTripSummary("paid@example.com");
            steps.payWithNewCard();
            host.tap("OK");
        } finally {
            StandInApp.server.register("GetFizetesStatusz", unpaid);
        }

        // The sale is closed, its ticket stored and shown.
        host.current(JegyKepActivity.class);
        String orderId = PurchaseSteps.storedOrder("paid@example.com").get("MegrendelesAzonosito").getAsString();
        assertEquals("Lezart", PurchaseSteps.storedOrder("paid@example.com").get("Allapot").getAsString());
        assertTrue(TicketDaoKt.getTickets("paid@example.com").get(0).getOrderNumber().startsWith(orderId));
    }
}
