/*
 * Stand-in server (see StandInServer): the user's orders and tickets, ticket images and refunds.
 * Everything is read from the orders OrderEndpoints stored (Data.orders): an order whose sale was
 * closed (Allapot "Lezart") has its tickets (Jegyek), one per ticket receipt, and one item
 * (Tetelek) per receipt. A ticket is valid from its item's ErvKezd to its ErvVeg (epoch s); an item
 * stored without them is valid on the order's travel day (UtazasDatuma to the following midnight).
 * An item can be refunded until its validity starts, once; a refunded item's Allapot is
 * "Visszateritett".
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class TicketEndpoints {

    /** Orders in one MegrendelesKereses answer; VanTobb tells that more matched. */
    static final int PAGE = 10;
    static final String REFUNDED = "Visszateritett";

    private TicketEndpoints() {
    }

    static void register(StandInServer server) {
        Data data = server.data;

        // The user's sold orders whose validity ends in the asked window (ErvVegeEleje ..
        // ErvVegeVege, epoch s, either may be missing), or the one asked by MegrendelesAzonosito:
        // still valid ones ending soonest first, expired ones ended latest first.
        server.register("MegrendelesKereses", request -> {
            String email = AccountEndpoints.user(data, request);
            String orderId = StandInServer.str(request, "MegrendelesAzonosito");
            Long from = number(request, "ErvVegeEleje");
            Long to = number(request, "ErvVegeVege");
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject order : data.orders.values()) {
                long end = validityEnd(order);
                if (email.equals(StandInServer.str(order, "FelhasznaloAzonosito")) && "Lezart".equals(StandInServer.str(order, "Allapot"))
                        && (orderId == null || orderId.isEmpty() || orderId.equals(StandInServer.str(order, "MegrendelesAzonosito")))
                        && (from == null || end >= from) && (to == null || end < to)) {
                    found.add(order);
                }
            }
            Comparator<JsonObject> byEnd = Comparator.comparingLong(TicketEndpoints::validityEnd);
            found.sort(from == null && to != null ? byEnd.reversed() : byEnd);
            JsonArray orders = new JsonArray();
            for (JsonObject order : found.subList(0, Math.min(PAGE, found.size()))) {
                orders.add(listed(data, order));
            }
            JsonObject answer = new JsonObject();
            answer.add("Megrendelesek", orders);
            answer.addProperty("VanTobb", found.size() > PAGE);
            return answer;
        });

        // The tickets (with their images) of the asked receipts.
        server.register("GetJegykep", request -> {
            String email = AccountEndpoints.user(data, request);
            JsonArray receipts = new JsonArray();
            for (String receiptId : strings(request, "BizonylatAzonosito")) {
                JsonObject ticket = find(data, email, receiptId, "BizonylatTechnikaiAzonosito").ticket.deepCopy();
                if (!ticket.has("Jegykep")) {
                    ticket.addProperty("Jegykep", OrderEndpoints.ticketImage(StandInServer.str(ticket, "Jegysorszam")));
                }
                receipts.add(ticket);
            }
            JsonObject answer = new JsonObject();
            answer.add("Bizonylatok", receipts);
            return answer;
        });

        // The refund data of a ticket (by its serial number) and the order's billing address.
        server.register("GetJegyAdat", request -> {
            String email = AccountEndpoints.user(data, request);
            Sold sold = find(data, email, StandInServer.str(request, "JegySorszam"), "Jegysorszam");
            JsonArray items = new JsonArray();
            items.add(refundData(data, sold));
            JsonObject answer = new JsonObject();
            answer.add("Jegyadatok", items);
            for (JsonObject address : PaymentEndpoints.addresses(data, email)) {
                if (sold.order.has("SzamlaAzonosito") && address.get("SzamlaAzonosito").getAsInt() == sold.order.get("SzamlaAzonosito").getAsInt()) {
                    answer.add("Szamla", address.deepCopy());
                }
            }
            return answer;
        });

        // Refunds the given items (Tetelek, by their receipts), all or none: each must be one of
        // the user's items that can still be refunded.
        server.register("Visszaterites", request -> {
            String email = AccountEndpoints.user(data, request);
            List<Sold> refunds = new ArrayList<>();
            if (request.has("Tetelek") && request.get("Tetelek").isJsonArray()) {
                for (JsonElement e : request.getAsJsonArray("Tetelek")) {
                    Sold sold = find(data, email, StandInServer.str(e.getAsJsonObject(), "BizonylatTechnikaiAzonosito"), "BizonylatTechnikaiAzonosito");
                    if (!refundable(data, sold)) {
                        throw new StandInServer.Refusal("H501", "The ticket " + StandInServer.str(sold.ticket, "Jegysorszam")
                                + " can no longer be refunded.");
                    }
                    refunds.add(sold);
                }
            }
            if (refunds.isEmpty()) {
                throw new StandInServer.Refusal("H502", "There is nothing to refund.");
            }
            for (Sold sold : refunds) {
                sold.item.addProperty("Allapot", REFUNDED);
                sold.item.addProperty("VisszateritesDatuma", OrderEndpoints.now(data));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("Valasz", true);
            answer.add("Bizonylatok", new JsonArray());
            return answer;
        });

        // Gives back the seats of a booking whose seat tickets were refunded: the booking keeps
        // its first MaradekHelyekSzama seats and is cancelled when none remain.
        server.register("JegyLemondas", request -> {
            String email = AccountEndpoints.user(data, request);
            String bookingId = StandInServer.str(request, "FoglalasAzonosito");
            JsonObject booking = bookingId == null ? null : data.reservations.get(bookingId);
            if (booking == null || !email.equals(StandInServer.str(booking, "FelhasznaloAzonosito"))) {
                throw new StandInServer.Refusal("H511", "Unknown seat reservation: " + bookingId);
            }
            JsonArray receipts = new JsonArray();
            for (String receiptId : strings(request, "BizonylatTechnikaiAzonosito")) {
                Sold sold = find(data, email, receiptId, "BizonylatTechnikaiAzonosito");
                if (!bookingId.equals(StandInServer.str(sold.item, "FoglalasAzon")) || !REFUNDED.equals(StandInServer.str(sold.item, "Allapot"))) {
                    throw new StandInServer.Refusal("H512", "The seat ticket " + receiptId + " is not a refunded ticket of this reservation.");
                }
                receipts.add(sold.ticket.deepCopy());
            }
            int remaining = Integer.parseInt(StandInServer.str(request, "MaradekHelyekSzama"));
            JsonArray seats = booking.getAsJsonArray("Helyek");
            JsonArray kept = new JsonArray();
            for (int i = 0; i < Math.min(remaining, seats.size()); i++) {
                kept.add(seats.get(i));
            }
            booking.add("Helyek", kept);
            if (kept.size() == 0) {
                booking.addProperty("Allapot", "Lemondva");
            }
            JsonObject answer = new JsonObject();
            answer.add("Bizonylatok", receipts);
            return answer;
        });
    }

    /** A sold ticket: its order, the ticket (an entry of Jegyek) and the order's item of its receipt. */
    static final class Sold {
        JsonObject order;
        JsonObject ticket;
        JsonObject item;
    }

    /** The user's sold ticket whose member (the serial or the receipt id) has this value, else a refusal. */
    static Sold find(Data data, String email, String value, String member) {
        for (JsonObject order : data.orders.values()) {
            if (value == null || !email.equals(StandInServer.str(order, "FelhasznaloAzonosito")) || !order.has("Jegyek")) {
                continue;
            }
            for (JsonElement e : order.getAsJsonArray("Jegyek")) {
                if (value.equals(StandInServer.str(e.getAsJsonObject(), member))) {
                    Sold sold = new Sold();
                    sold.order = order;
                    sold.ticket = e.getAsJsonObject();
                    sold.item = item(order, StandInServer.str(sold.ticket, "BizonylatTechnikaiAzonosito"));
                    return sold;
                }
            }
        }
        throw new StandInServer.Refusal("H500", "Unknown ticket: " + value);
    }

    /** The order's item (Tetelek) of a receipt. */
    private static JsonObject item(JsonObject order, String receiptId) {
        for (JsonElement e : order.getAsJsonArray("Tetelek")) {
            if (receiptId.equals(StandInServer.str(e.getAsJsonObject(), "BizonylatTechnikaiAzonosito"))) {
                return e.getAsJsonObject();
            }
        }
        throw new StandInServer.Refusal("H500", "Unknown ticket item: " + receiptId);
    }

    /** An order as MegrendelesKereses lists it (model Order): one JegykepAdatok entry per ticket. */
    private static JsonObject listed(Data data, JsonObject order) {
        JsonArray passengers = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("Jegyek")) {
            JsonObject ticket = e.getAsJsonObject();
            JsonObject item = item(order, StandInServer.str(ticket, "BizonylatTechnikaiAzonosito"));
            JsonObject listedItem = new JsonObject();
            listedItem.addProperty("Nev", StandInServer.str(item, "TetelNev"));
            listedItem.addProperty("Leiras", StandInServer.str(item, "TetelNev") + ", " + StandInServer.str(item, "UtasTipus"));
            listedItem.addProperty("FoglalasAzonosito", StandInServer.str(item, "FoglalasAzon"));
            listedItem.addProperty("ErvKezd", String.valueOf(validFrom(order, item)));
            listedItem.addProperty("ErvVeg", String.valueOf(validTo(order, item)));
            listedItem.addProperty("Allapot", status(item));
            listedItem.addProperty("Kedvezmeny", StandInServer.str(item, "Kedvezmeny") != null ? StandInServer.str(item, "Kedvezmeny") : StandInServer.str(item, "UtasTipus"));
            listedItem.addProperty("UtazasIranya", "1");
            listedItem.addProperty("SzolgaltatasAzonosito", StandInServer.str(item, "SzolgaltatasAzonosito"));
            listedItem.addProperty("Ar", StandInServer.str(item, "BruttoAr"));
            listedItem.addProperty("Vonatszam", StandInServer.str(item, "Vonatszam"));
            listedItem.add("Viszonylat", item.has("Viszonylat") ? item.get("Viszonylat").deepCopy() : new JsonObject());
            JsonArray items = new JsonArray();
            items.add(listedItem);
            JsonObject passenger = new JsonObject();
            passenger.addProperty("UtasNeve", StandInServer.str(item, "UtasNeve"));
            passenger.addProperty("Jegysorszam", StandInServer.str(ticket, "Jegysorszam"));
            passenger.addProperty("BizonylatAzonosito", StandInServer.str(ticket, "BizonylatTechnikaiAzonosito"));
            passenger.addProperty("Allapot", status(item));
            passenger.add("Jegyek", items);
            passengers.add(passenger);
        }
        JsonObject listedOrder = new JsonObject();
        listedOrder.addProperty("MegrendelesAzonosito", StandInServer.str(order, "MegrendelesAzonosito"));
        listedOrder.addProperty("VasarlasDatuma", StandInServer.str(order, "VasarlasDatuma"));
        listedOrder.addProperty("UtazasDatuma", StandInServer.str(order, "UtazasDatuma"));
        listedOrder.addProperty("Allapot", StandInServer.str(order, "Allapot"));
        // the order is its own group of orders bought together
        listedOrder.addProperty("CsoportAzon", StandInServer.str(order, "MegrendelesAzonosito"));
        listedOrder.add("JegykepAdatok", passengers);
        return listedOrder;
    }

    /** A sold item as GetJegyAdat answers it (model TicketItem): the refund is its gross price. */
    private static JsonObject refundData(Data data, Sold sold) {
        JsonObject item = sold.item;
        boolean refundable = refundable(data, sold);
        Data.Train train = StandInServer.str(item, "Vonatszam") == null ? null : data.trains.get(StandInServer.str(item, "Vonatszam"));
        long gross = Long.parseLong(StandInServer.str(item, "BruttoAr"));
        JsonObject answer = new JsonObject();
        answer.addProperty("TetelAzonosito", StandInServer.str(item, "TetelAzonosito"));
        answer.addProperty("TetelNev", StandInServer.str(item, "TetelNev"));
        answer.addProperty("BruttoAr", String.valueOf(gross));
        answer.addProperty("NettoAr", String.valueOf(Math.round(gross / 1.27)));
        answer.addProperty("Koltseg", refundable ? String.valueOf(gross) : "0");
        answer.addProperty("AFAGyujto", "27");
        answer.addProperty("BizonylatTechnikaiAzonosito", StandInServer.str(item, "BizonylatTechnikaiAzonosito"));
        answer.addProperty("Visszateritheto", String.valueOf(refundable));
        answer.addProperty("UtasTipus", StandInServer.str(item, "UtasTipus"));
        answer.addProperty("VasarlasDatuma", StandInServer.str(sold.order, "VasarlasDatuma"));
        answer.addProperty("FoglalasAzon", StandInServer.str(item, "FoglalasAzon"));
        JsonArray modes = new JsonArray();
        modes.add(StandInServer.str(sold.order, "FizetesiMod"));
        answer.add("FizetesiMod", modes);
        answer.addProperty("AjanlatTipusa", StandInServer.str(item, "Tipusa") != null ? StandInServer.str(item, "Tipusa")
                : StandInServer.str(item, "FoglalasAzon") != null ? "Helyjegy" : "Menetjegy");
        answer.addProperty("Vonatszam", StandInServer.str(item, "Vonatszam"));
        answer.addProperty("Vonatnev", train == null ? null : train.name);
        // why it cannot be refunded (the app shows its no_refund_<Statusz> text)
        answer.addProperty("Statusz", refundable ? null : REFUNDED.equals(status(item)) ? REFUNDED : "Megkezdett");
        // "true" only for an item stored as refunded together with its order's other joint items
        answer.addProperty("EgyuttesVisszaterites", item.has("EgyuttesVisszaterites") ? StandInServer.str(item, "EgyuttesVisszaterites") : "false");
        return answer;
    }

    /** Whether the user holds a sold ticket that is not refunded and still valid now (for VanErvenyesJegy). */
    static boolean hasValidTicket(Data data, String email) {
        for (JsonObject order : data.orders.values()) {
            if (email.equals(StandInServer.str(order, "FelhasznaloAzonosito")) && "Lezart".equals(StandInServer.str(order, "Allapot"))) {
                for (JsonElement e : order.getAsJsonArray("Jegyek")) {
                    JsonObject item = item(order, StandInServer.str(e.getAsJsonObject(), "BizonylatTechnikaiAzonosito"));
                    if (!REFUNDED.equals(status(item)) && validTo(order, item) > OrderEndpoints.now(data)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** Not refunded yet and its validity not begun. */
    static boolean refundable(Data data, Sold sold) {
        return !REFUNDED.equals(status(sold.item)) && OrderEndpoints.now(data) < validFrom(sold.order, sold.item);
    }

    private static String status(JsonObject item) {
        return item.has("Allapot") ? StandInServer.str(item, "Allapot") : "Ervenyes";
    }

    static long validFrom(JsonObject order, JsonObject item) {
        return item.has("ErvKezd") ? item.get("ErvKezd").getAsLong() : order.get("UtazasDatuma").getAsLong();
    }

    static long validTo(JsonObject order, JsonObject item) {
        if (item.has("ErvVeg")) {
            return item.get("ErvVeg").getAsLong();
        }
        return Data.epochSeconds(Data.dayOf(order.get("UtazasDatuma").getAsLong()).plusDays(1), 0);
    }

    /** The latest end of validity of the order's tickets. */
    static long validityEnd(JsonObject order) {
        long end = 0;
        if (order.has("Jegyek")) {
            for (JsonElement e : order.getAsJsonArray("Jegyek")) {
                end = Math.max(end, validTo(order, item(order, StandInServer.str(e.getAsJsonObject(), "BizonylatTechnikaiAzonosito"))));
            }
        }
        return end;
    }

    private static Long number(JsonObject request, String name) {
        String value = StandInServer.str(request, name);
        return value == null || value.isEmpty() ? null : Long.valueOf(value);
    }

    private static List<String> strings(JsonObject request, String name) {
        List<String> values = new ArrayList<>();
        if (request.has(name) && request.get(name).isJsonArray()) {
            for (JsonElement e : request.getAsJsonArray(name)) {
                values.add(e.getAsString());
            }
        }
        return values;
    }
}
