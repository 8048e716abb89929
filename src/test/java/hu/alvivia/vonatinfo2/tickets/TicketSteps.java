package hu.alvivia.vonatinfo2.tickets;

import android.content.Context;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Map;

import hu.alvivia.vonatinfo2.AppHost;
import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.StandInApp;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.gui.activity.info.AdatvedelmiActivity;
import hu.alvivia.vonatinfo2.gui.activity.info.FelhasznalasiActivity;
import hu.alvivia.vonatinfo2.gui.activity.SplashActivity;
import hu.alvivia.vonatinfo2.util.ActivityLauncher;
import hu.alvivia.vonatinfo2.util.SessionManager;
import hu.alvivia.vonatinfo2.util.TicketState;

/**
 * The steps the ticket and partner tests share, on the app's screens from its start, and the
 * stand-in state they start from: a user registered with the stand-in and the orders it sold.
 */
final class TicketSteps {

    static final String PASSWORD = "Secret123";
    static final ZoneId BUDAPEST = ZoneId.of("Europe/Budapest");
    /** Budapest-Nyugati and Szeged; train 702, the Tisza InterCity, leaves Nyugati at 7:53. */
    static final String NYUGATI = "005510017";
    static final String SZEGED = "005510090";

    final AppHost host = new AppHost();

    /** Starts the app and closes the notices the main screen opens with. */
    void start() {
        host.start();
        for (int i = 0; i < 5 && host.current() instanceof SplashActivity; i++) {
            host.settle();
        }
        closeNotices();
    }

    void closeNotices() {
        for (int i = 0; i < 5 && host.dialog() != null; i++) {
            host.tap("OK");
        }
    }

    /** Chooses an item of a drawer group. */
    void drawer(String group, String item) {
        host.home();
        host.tap(group);
        host.tap(item);
    }

    /**
     * A user registered with the stand-in logs in on the app's login screen, accepting the
     * policies it shows, and is back on the main screen.
     */
    void logIn(String email) {
        post("Regisztracio", "{\"RegisztraciosAdat\":{\"EmailCim\":\"" + email + "\",\"Jelszo\":\"" + PASSWORD
                + "\",\"VezetekNev\":\"Kiss\",\"KeresztNev\":\"Anna\"}}");
        drawer("My account", "Log in");
        host.type("Email address", email);
        host.type("Password", PASSWORD);
        host.tap("Log in");
        for (int i = 0; i < 3 && (host.current() instanceof AdatvedelmiActivity || host.current() instanceof FelhasznalasiActivity); i++) {
            host.tap("I accept");
        }
        closeNotices();
    }

    /**
     * Points the app at the mobile-payment (DVNMFR) data server before it starts, as the settings'
     * server choice leaves it for the next start: the app enables the partner screens when its
     * data server address is that server's (urlDVNMFR), here a path on the stand-in. The app
     * process reads the server settings when it starts (VonatInfo.initialize).
     */
    static void useDvnmfrServer() {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("MY_PREFS_NAME", Context.MODE_PRIVATE).edit()
                .putString("urlSzerver", StandInApp.server.baseUrl() + app.getString(R.string.urlDVNMFR)).commit();
        ReflectionHelpers.callStaticMethod(VonatInfo.class, "initialize");
    }

    /** A service method of the stand-in called directly, as another client of the server would. */
    static JsonObject post(String method, String body) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(VonatInfo.secureUrl + method).openConnection();
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            return JsonParser.parseString(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stores a sold order of the user in the stand-in, as the purchase left it: a travel ticket
     * (3000 Ft) and a seat ticket on train 702 (500 Ft, with its seat reservation), Budapest-Nyugati
     * to Szeged on the given day, for Kiss Anna.
     */
    static void storeOrder(String orderId, String email, LocalDate day) {
        long departure = day.atStartOfDay(BUDAPEST).plusMinutes(7 * 60 + 53).toEpochSecond();
        long arrival = day.atStartOfDay(BUDAPEST).plusMinutes(10 * 60 + 20).toEpochSecond();
        long now = System.currentTimeMillis() / 1000;
        String booking = "F" + orderId.substring(1);
        JsonObject route = new JsonObject();
        route.addProperty("InduloAllomasKod", NYUGATI);
        route.addProperty("CelAllomasKod", SZEGED);
        route.addProperty("IndulasIdeje", "07:53");
        route.addProperty("ErkezesIdeje", "10:20");
        JsonArray items = new JsonArray();
        JsonArray tickets = new JsonArray();
        String[][] sold = {{"1", "2nd class ticket", "3000", null, null}, {"2", "Seat ticket", "500", "702", booking}};
        for (String[] row : sold) {
            String receipt = orderId + "-" + row[0];
            JsonObject item = new JsonObject();
            item.addProperty("TetelAzonosito", receipt);
            item.addProperty("BizonylatTechnikaiAzonosito", receipt);
            item.addProperty("TetelNev", row[1]);
            item.addProperty("BruttoAr", row[2]);
            item.addProperty("UtasTipus", "Full fare");
            item.addProperty("UtasNeve", "Kiss Anna");
            item.addProperty("Vonatszam", row[3]);
            item.addProperty("FoglalasAzon", row[4]);
            item.add("Viszonylat", route.deepCopy());
            item.addProperty("ErvKezd", departure);
            item.addProperty("ErvVeg", arrival);
            items.add(item);
            JsonObject ticket = new JsonObject();
            ticket.addProperty("Jegysorszam", orderId.substring(1) + "0" + row[0]);
            ticket.addProperty("BizonylatFajta", row[1]);
            ticket.addProperty("BizonylatTechnikaiAzonosito", receipt);
            ticket.addProperty("Eloallithato", true);
            ticket.addProperty("Jegy", true);
            tickets.add(ticket);
        }
        JsonObject order = new JsonObject();
        order.addProperty("MegrendelesAzonosito", orderId);
        order.addProperty("FelhasznaloAzonosito", email);
        order.addProperty("Allapot", "Lezart");
        order.addProperty("MegrendelesDatuma", now - 600);
        order.addProperty("VasarlasDatuma", now - 500);
        order.addProperty("UtazasDatuma", departure);
        order.addProperty("TeljesAr", 3500);
        order.addProperty("KedvezmenyesAr", 3500);
        order.addProperty("FizetesiMod", "Kartya");
        order.add("Tetelek", items);
        order.add("Jegyek", tickets);
        stored("orders").put(orderId, order);

        JsonObject seat = new JsonObject();
        seat.addProperty("KocsiSzam", "21");
        seat.addProperty("PozicioSzam", "11");
        JsonArray seats = new JsonArray();
        seats.add(seat);
        JsonObject reservation = new JsonObject();
        reservation.addProperty("FelhasznaloAzonosito", email);
        reservation.addProperty("Vonatszam", "702");
        reservation.addProperty("SzolgaltatasKod", "3");
        reservation.addProperty("Datum", day.toString());
        reservation.add("Helyek", seats);
        reservation.addProperty("Allapot", "Aktiv");
        reservation.addProperty("Hatarido", now + 900);
        stored("reservations").put(booking, reservation);
    }

    /** What the stand-in stores under this name of its Data (orders, reservations, connections). */
    static Map<String, JsonObject> stored(String name) {
        return ReflectionHelpers.getField(StandInApp.server.data, name);
    }

    /** The stand-in's state of an item of a stored order, by its receipt. */
    static String itemState(String orderId, String receipt) {
        for (com.google.gson.JsonElement e : stored("orders").get(orderId).getAsJsonArray("Tetelek")) {
            if (receipt.equals(e.getAsJsonObject().get("BizonylatTechnikaiAzonosito").getAsString())) {
                return e.getAsJsonObject().has("Allapot") ? e.getAsJsonObject().get("Allapot").getAsString() : null;
            }
        }
        throw new AssertionError("No item " + receipt);
    }

    /** The process-wide state of the app goes with the test's process. */
    static void reset() {
        SessionManager.logout();
        ActivityLauncher.setPendingData(null);
        VonatInfo.setOffline(false);
        TicketState.setTicketIndex(0);
        TicketState.setTicketText("");
        TicketState.resetTicketIds();
        TicketState.setTicketActive(false);
        StandInApp.server.data.clock = java.time.Clock.system(BUDAPEST);
    }
}
