/*
 * Stand-in server (see StandInServer): seat reservation and orders.
 * Helyfoglalas books numbered seats on a train of the timetable, FoglalasHosszabitas moves a
 * booking's deadline on, FoglalasLemondas cancels it. Megrendeles prices the chosen offers per
 * passenger and stores the order with its receipts (Data.orders); MegrendelesTorles cancels it
 * and gives its seats back.
 * ErtekesitesLezaras closes the sale of a paid order (as the billing stand-in's GetFizetesStatusz
 * answers) and issues one ticket per ticket receipt, with a ticket image.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class OrderEndpoints {

    /** Seats of a train that can be booked on one day, in coaches of SEATS_PER_COACH. */
    static final int SEATS_PER_TRAIN = 240;
    static final int SEATS_PER_COACH = 80;
    /** How long a booking holds its seats without an extension, in seconds. */
    static final long HOLD_SECONDS = 15 * 60;

    private OrderEndpoints() {
    }

    static void register(StandInServer server) {
        Data data = server.data;

        // One result per train booking of the request: numbered seats after those already
        // booked on that train and day, or the reason the booking failed.
        server.register("Helyfoglalas", request -> {
            String email = AccountEndpoints.user(data, request);
            JsonArray results = new JsonArray();
            JsonArray bookings = request.has("helyfoglalasVonatok") ? request.getAsJsonArray("helyfoglalasVonatok") : new JsonArray();
            for (JsonElement e : bookings) {
                results.add(book(data, email, e.getAsJsonObject()));
            }
            JsonObject answer = new JsonObject();
            answer.add("HelyfoglalasAdatai", results);
            return answer;
        });

        server.register("FoglalasHosszabitas", request -> {
            String email = AccountEndpoints.user(data, request);
            long until = now(data) + HOLD_SECONDS;
            JsonArray results = new JsonArray();
            for (String id : ids(request)) {
                JsonObject reservation = data.reservations.get(id);
                boolean held = isActive(data, reservation, email);
                JsonObject result = new JsonObject();
                result.addProperty("FogalalasAzonosito", id);
                result.addProperty("Eredmeny", held ? "Sikeres" : "Sikertelen");
                if (held) {
                    reservation.addProperty("Hatarido", until);
                    result.addProperty("HosszabbitottHatarido", until);
                }
                results.add(result);
            }
            JsonObject answer = new JsonObject();
            answer.add("HosszabitasEredmenye", results);
            return answer;
        });

        server.register("FoglalasLemondas", request -> {
            String email = AccountEndpoints.user(data, request);
            JsonArray results = new JsonArray();
            for (String id : ids(request)) {
                JsonObject reservation = data.reservations.get(id);
                boolean held = isActive(data, reservation, email);
                if (held) {
                    reservation.addProperty("Allapot", "Lemondva");
                }
                JsonObject result = new JsonObject();
                result.addProperty("FogalalasAzonosito", id);
                result.addProperty("Eredmeny", held ? "Sikeres" : "Sikertelen");
                results.add(result);
            }
            JsonObject answer = new JsonObject();
            answer.add("LemondasEredmenyek", results);
            return answer;
        });

        server.register("Megrendeles", request -> placeOrder(data, request));

        // A cancelled order gives back the seats it held.
        server.register("MegrendelesTorles", request -> {
            String email = AccountEndpoints.user(data, request);
            JsonObject order = order(data, email, StandInServer.str(request, "MegrendelesAzonosito"));
            if (!"Megrendelt".equals(StandInServer.str(order, "Allapot"))) {
                throw new StandInServer.Refusal("H211", "The order can no longer be cancelled.");
            }
            order.addProperty("Allapot", "Torolt");
            for (JsonElement e : order.getAsJsonArray("Tetelek")) {
                JsonObject reservation = data.reservations.get(StandInServer.str(e.getAsJsonObject(), "FoglalasAzon"));
                if (isActive(data, reservation, email)) {
                    reservation.addProperty("Allapot", "Lemondva");
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("Valasz", true);
            return answer;
        });

        // A paid order's sale is closed once; asking again gives the same tickets.
        server.register("ErtekesitesLezaras", request -> {
            String email = AccountEndpoints.user(data, request);
            JsonObject order = order(data, email, StandInServer.str(request, "MegrendelesAzonosito"));
            if (!"Lezart".equals(StandInServer.str(order, "Allapot"))) {
                if (!"Megrendelt".equals(StandInServer.str(order, "Allapot")) || !"Sikeres".equals(paymentStatus(server, request, order))) {
                    throw new StandInServer.Refusal("H221", "The order is not paid.");
                }
                JsonArray tickets = new JsonArray();
                int n = 0;
                for (JsonElement e : order.getAsJsonArray("Bizonylatok")) {
                    JsonObject receipt = e.getAsJsonObject();
                    if (receipt.get("Jegy").getAsBoolean()) {
                        n++;
                        JsonObject ticket = receipt.deepCopy();
                        String serial = StandInServer.str(order, "MegrendelesAzonosito").substring(1) + String.format("%02d", n);
                        ticket.addProperty("Jegysorszam", serial);
                        ticket.addProperty("Jegykep", ticketImage(serial));
                        ticket.addProperty("Eloallithato", true);
                        tickets.add(ticket);
                    }
                }
                order.add("Jegyek", tickets);
                order.addProperty("VasarlasDatuma", now(data));
                order.addProperty("Allapot", "Lezart");
            }
            JsonObject answer = new JsonObject();
            answer.add("Bizonylatok", order.getAsJsonArray("Jegyek").deepCopy());
            return answer;
        });
    }

    /** The result of one train booking (BookingRequest) of the user. */
    private static JsonObject book(Data data, String email, JsonObject booking) {
        JsonObject result = new JsonObject();
        String service = StandInServer.str(booking, "SzolgaltatasKod");
        result.addProperty("SzolgaltatasKod", service);
        result.addProperty("Kocsiosztaly", StandInServer.str(booking, "Kocsiosztaly"));
        Data.Train train = data.trains.get(StandInServer.str(booking, "Vonatszam"));
        Data.Stop from = train == null ? null : train.stopAt(StandInServer.str(booking, "IndAllomasID"));
        Data.Stop to = train == null ? null : train.stopAt(StandInServer.str(booking, "ErkAllomasID"));
        result.addProperty("Vonatszam", train == null ? StandInServer.str(booking, "Vonatszam") : train.number);
        if (from == null || to == null || train.stops.indexOf(from) >= train.stops.indexOf(to) || from.departure < 0) {
            result.addProperty("Eredmenye", "The train does not run between these stations");
            return result;
        }
        long departure = Long.parseLong(StandInServer.str(booking, "IndulasIdeje"));
        LocalDate day = Data.dayOf(departure);
        if (Data.epochSeconds(day, from.departure) != departure || departure <= now(data)) {
            result.addProperty("Eredmenye", "The train does not depart at this time");
            return result;
        }
        int count = Integer.parseInt(StandInServer.str(booking, "HelyekSzama"));
        int taken = 0;
        for (JsonObject other : data.reservations.values()) {
            if (train.number.equals(StandInServer.str(other, "Vonatszam")) && day.toString().equals(StandInServer.str(other, "Datum"))
                    && "Aktiv".equals(StandInServer.str(other, "Allapot"))) {
                taken += other.getAsJsonArray("Helyek").size();
            }
        }
        if (taken + count > SEATS_PER_TRAIN) {
            result.addProperty("Eredmenye", "No free seats on the train");
            return result;
        }
        JsonArray seats = new JsonArray();
        for (int i = taken; i < taken + count; i++) {
            JsonObject seat = new JsonObject();
            seat.addProperty("KocsiSzam", String.valueOf(21 + i / SEATS_PER_COACH));
            seat.addProperty("PozicioSzam", String.valueOf(11 + i % SEATS_PER_COACH));
            seat.addProperty("Elhelyezkedes", i % 2 == 0 ? "ablak" : "folyosó");
            seats.add(seat);
        }
        String id = "F" + String.format("%06d", data.reservations.size() + 1);
        JsonObject reservation = new JsonObject();
        reservation.addProperty("FelhasznaloAzonosito", email);
        reservation.addProperty("Vonatszam", train.number);
        reservation.addProperty("SzolgaltatasKod", service);
        reservation.addProperty("Datum", day.toString());
        reservation.add("Helyek", seats);
        reservation.addProperty("Allapot", "Aktiv");
        reservation.addProperty("Hatarido", now(data) + HOLD_SECONDS);
        data.reservations.put(id, reservation);

        result.addProperty("Eredmenye", "Sikeres");
        result.addProperty("FoglalasAzonosito", id);
        result.add("Helyek", seats.deepCopy());
        result.addProperty("InduloAllomasNeve", from.station.name);
        result.addProperty("CelallomasNeve", to.station.name);
        result.addProperty("IndulasIdeje", String.valueOf(departure));
        result.addProperty("ErkezesIdeje", String.valueOf(Data.epochSeconds(day, to.arrival)));
        return result;
    }

    /**
     * Megrendeles (OfferBundle2): every item of every passenger group names an offer of the route
     * search the order is for (AjanlatHashKulcs, as GetUtazasiAjanlat stored it in
     * Data.travelOffers) and, where it has one, an active booking of the user. Each item becomes a
     * ticket receipt priced at its offer's gross amount (one passenger); the order also gets an
     * invoice receipt.
     */
    private static JsonObject placeOrder(Data data, JsonObject request) {
        String email = AccountEndpoints.user(data, request);
        JsonObject search = data.travelOffers.get(StandInServer.str(request, "AjanlatHashKulcs"));
        if (search == null) {
            throw new StandInServer.Refusal("H200", "The offer is no longer valid; please search again.");
        }
        // A card order is billed to one of the user's addresses; a mobile payment bills none.
        if (!"MobilPayment".equals(StandInServer.str(request, "FizetesiMod"))) {
            if (request.get("SzamlaAzonosito") == null || request.get("SzamlaAzonosito").getAsInt() < 0) {
                throw new StandInServer.Refusal("H201", "Please choose a billing address.");
            }
            PaymentEndpoints.address(data, email, request.get("SzamlaAzonosito").getAsInt());
        }
        JsonArray groups = request.has("Megrendelesek") ? request.getAsJsonArray("Megrendelesek") : new JsonArray();
        if (groups.size() == 0) {
            throw new StandInServer.Refusal("H202", "The order has no passengers.");
        }
        String orderId = "M" + String.format("%06d", data.orders.size() + 1);
        JsonArray receipts = new JsonArray();
        JsonArray items = new JsonArray();
        long total = 0;
        long travel = 0;
        for (JsonElement g : groups) {
            JsonObject group = g.getAsJsonObject();
            for (JsonElement t : group.getAsJsonArray("Tetel")) {
                JsonObject item = t.getAsJsonObject();
                JsonObject offer = offer(search, StandInServer.str(item, "AjanlatReferenciaAzonosito"));
                String booking = StandInServer.str(item, "HelyfoglalasAzonosito");
                if (booking != null && !isActive(data, data.reservations.get(booking), email)) {
                    throw new StandInServer.Refusal("H204", "The seat reservation " + booking + " is no longer valid.");
                }
                long price = Math.round(offer.getAsJsonObject("BruttoOsszeg").get("Osszeg").getAsDouble());
                total += price;
                JsonObject journey = journeyOf(search, StandInServer.str(item, "AjanlatReferenciaAzonosito"));
                JsonObject ticket = ticketOf(journey, StandInServer.str(item, "AjanlatReferenciaAzonosito"));
                if (travel == 0) {
                    travel = Long.parseLong(StandInServer.str(journey, "IndDatum"));
                }
                String receiptId = orderId + "-" + (receipts.size() + 1);
                JsonObject receipt = new JsonObject();
                receipt.addProperty("BizonylatTechnikaiAzonosito", receiptId);
                receipt.addProperty("BizonylatFajta", StandInServer.str(offer, "AjanlatNev"));
                receipt.addProperty("Eloallithato", false);
                receipt.addProperty("Jegy", true);
                receipts.add(receipt);
                JsonObject ticketItem = new JsonObject();
                ticketItem.addProperty("TetelAzonosito", receiptId);
                ticketItem.addProperty("TetelNev", StandInServer.str(offer, "AjanlatNev"));
                ticketItem.addProperty("BruttoAr", String.valueOf(price));
                ticketItem.addProperty("UtasTipus", StandInServer.str(offer, "UtasTipusKedvezmenyMegnevezes"));
                ticketItem.addProperty("UtasNeve", StandInServer.str(group, "UtasNeve"));
                ticketItem.addProperty("Vonatszam", StandInServer.str(item, "Vonatszam"));
                ticketItem.addProperty("FoglalasAzon", booking);
                ticketItem.addProperty("BizonylatTechnikaiAzonosito", receiptId);
                ticketItem.add("Viszonylat", ticket.get("Viszonylat").deepCopy());
                ticketItem.add("ErvKezd", ticket.get("ErvKezd"));
                ticketItem.add("ErvVeg", ticket.get("ErvVeg"));
                ticketItem.add("Kedvezmeny", ticket.get("Kedvezmeny"));
                ticketItem.add("SzolgaltatasAzonosito", ticket.get("SzolgaltatasAzonosito"));
                ticketItem.add("Tipusa", offer.get("Tipusa"));
                items.add(ticketItem);
            }
        }
        JsonObject invoice = new JsonObject();
        invoice.addProperty("BizonylatTechnikaiAzonosito", orderId + "-SZ");
        invoice.addProperty("BizonylatFajta", "Számla");
        invoice.addProperty("Eloallithato", false);
        invoice.addProperty("Jegy", false);
        receipts.add(invoice);

        JsonObject order = new JsonObject();
        order.addProperty("MegrendelesAzonosito", orderId);
        order.addProperty("FelhasznaloAzonosito", email);
        order.addProperty("Allapot", "Megrendelt");
        order.addProperty("MegrendelesDatuma", now(data));
        order.addProperty("UtazasDatuma", travel);
        order.addProperty("TeljesAr", total);
        order.addProperty("KedvezmenyesAr", total);
        order.add("SzamlaAzonosito", request.get("SzamlaAzonosito"));
        order.addProperty("FizetesiMod", StandInServer.str(request, "FizetesiMod"));
        order.add("Bizonylatok", receipts);
        order.add("Tetelek", items);
        data.orders.put(orderId, order);

        JsonObject answer = new JsonObject();
        answer.addProperty("MegrendelesAzonosito", orderId);
        answer.addProperty("TeljesAr", total);
        answer.addProperty("KedvezmenyesAr", String.valueOf(total));
        answer.add("Bizonylatok", receipts.deepCopy());
        return answer;
    }

    /** The offer (OfferVO) of a route search answer with this reference id, else a refusal. */
    private static JsonObject offer(JsonObject search, String reference) {
        if (search.has("Ajanlatok")) {
            for (JsonElement e : search.getAsJsonArray("Ajanlatok")) {
                if (e.isJsonObject() && reference != null && reference.equals(StandInServer.str(e.getAsJsonObject(), "AjanlatReferenciaAzonosito"))) {
                    return e.getAsJsonObject();
                }
            }
        }
        throw new StandInServer.Refusal("H203", "Unknown offer: " + reference);
    }

    /** The journey (TrainOffer) of a route search answer that sells the ticket with this reference id. */
    private static JsonObject journeyOf(JsonObject search, String reference) {
        for (JsonElement e : search.getAsJsonArray("UtazasiAjanlatok")) {
            if (ticketOf(e.getAsJsonObject(), reference) != null) {
                return e.getAsJsonObject();
            }
        }
        throw new StandInServer.Refusal("H203", "Unknown offer: " + reference);
    }

    /** The ticket (TicketItem3) of a journey's packages with this reference id, or null. */
    private static JsonObject ticketOf(JsonObject journey, String reference) {
        for (JsonElement p : journey.getAsJsonArray("UtazasiAjanlatCsomagok")) {
            for (JsonElement t : p.getAsJsonObject().getAsJsonArray("Jegyek")) {
                if (reference.equals(StandInServer.str(t.getAsJsonObject(), "AjanlatReferenciaAzonosito"))) {
                    return t.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** An order of the user, else a refusal. */
    static JsonObject order(Data data, String email, String orderId) {
        JsonObject order = orderId == null ? null : data.orders.get(orderId);
        if (order == null || !email.equals(StandInServer.str(order, "FelhasznaloAzonosito"))) {
            throw new StandInServer.Refusal("H210", "Unknown order: " + orderId);
        }
        return order;
    }

    /** The billing stand-in's status of the order's card payment, as its registered handler answers it. */
    private static String paymentStatus(StandInServer server, JsonObject request, JsonObject order) {
        String transaction = StandInServer.str(order, "TranzakcioAzonosito");
        if (transaction == null) {
            return null;
        }
        JsonObject query = new JsonObject();
        query.addProperty("FelhasznaloAzonosito", StandInServer.str(request, "FelhasznaloAzonosito"));
        query.addProperty("Token", StandInServer.str(request, "Token"));
        query.addProperty("TranzakcioAzonosito", transaction);
        query.addProperty("FizetesiMod", StandInServer.str(order, "FizetesiMod"));
        return StandInServer.str(server.answer("GetFizetesStatusz", query.toString()), "Statusz");
    }

    private static boolean isActive(Data data, JsonObject reservation, String email) {
        return reservation != null && email.equals(StandInServer.str(reservation, "FelhasznaloAzonosito"))
                && "Aktiv".equals(StandInServer.str(reservation, "Allapot"))
                && reservation.get("Hatarido").getAsLong() >= now(data);
    }

    private static List<String> ids(JsonObject request) {
        List<String> ids = new ArrayList<>();
        if (request.has("FoglalasAzonosito") && request.get("FoglalasAzonosito").isJsonArray()) {
            for (JsonElement e : request.getAsJsonArray("FoglalasAzonosito")) {
                ids.add(e.getAsString());
            }
        }
        return ids;
    }

    static long now(Data data) {
        return data.clock.instant().getEpochSecond();
    }

    /**
     * A ticket image: a PNG (Base64) of black and white bars read off the ticket's serial number,
     * written by hand so the stand-in needs no imaging library.
     */
    static String ticketImage(String serial) {
        int width = 8 * (serial.length() + 2);
        int height = 40;
        int rowBytes = (width + 7) / 8;
        byte[] raw = new byte[(rowBytes + 1) * height];
        for (int y = 0; y < height; y++) {
            raw[y * (rowBytes + 1)] = 0;
            for (int x = 0; x < width; x++) {
                // one character per 8 columns after a white margin: a black bar for each 1 bit
                int index = x / 8 - 1;
                boolean black = index >= 0 && index < serial.length() && ((serial.charAt(index) >> (7 - x % 8)) & 1) == 1;
                if (!black) {
                    raw[y * (rowBytes + 1) + 1 + x / 8] |= (byte) (0x80 >> (x % 8));
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteBuffer header = ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 1).put((byte) 0)
                .put((byte) 0).put((byte) 0).put((byte) 0);
        chunk(png, "IHDR", header.array());
        ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
            out.write(raw);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        chunk(png, "IDAT", deflated.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return Base64.getEncoder().encodeToString(png.toByteArray());
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] body) {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(body);
        png.writeBytes(ByteBuffer.allocate(4).putInt(body.length).array());
        png.writeBytes(name);
        png.writeBytes(body);
        png.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
