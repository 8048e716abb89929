/*
 * Stand-in server (see StandInServer): the billing stand-in: card payment, saved cards and billing addresses.
 * The card payment never takes money: GetFizetesStatusz answers a started payment with "Sikertelen"
 * (unpaid). Only a test may switch it to paid, by registering its own GetFizetesStatusz handler;
 * ErtekesitesLezaras (OrderEndpoints) asks the registered handler, so a sale is closed only when
 * that answer is "Sikeres". The bank page (OTPActivity's WebView) is the page "pay"; its links lead
 * to the app's back URLs "simplepayBackref" (with the result code RC) and "simplepayTimeout".
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

final class PaymentEndpoints {

    private PaymentEndpoints() {
    }

    static void register(StandInServer server) {
        Data data = server.data;

        // The user's billing addresses, deleted ones with the status "Torolt".
        server.register("SzamlaAdatKereses", request -> {
            String email = AccountEndpoints.user(data, request);
            JsonArray list = new JsonArray();
            for (JsonObject address : addresses(data, email)) {
                list.add(address.deepCopy());
            }
            JsonObject answer = new JsonObject();
            answer.add("SzamlakAdatai", list);
            return answer;
        });

        // A new billing address: checked, then stored active with version 1 and a new id.
        server.register("SzamlaTarolasa", request -> {
            String email = AccountEndpoints.user(data, request);
            JsonObject address = checkedAddress(data, request);
            String name = StandInServer.str(address, "SzamlazasiNev");
            for (JsonObject other : addresses(data, email)) {
                if (!"Torolt".equals(StandInServer.str(other, "Statusz")) && name.equals(StandInServer.str(other, "SzamlazasiNev"))) {
                    throw new StandInServer.Refusal("H301", "A billing address with this name already exists.");
                }
            }
            int id = 1;
            for (List<JsonObject> list : data.billingAddresses.values()) {
                id += list.size();
            }
            address.addProperty("SzamlaAzonosito", id);
            address.addProperty("VerzioSzam", 1);
            address.addProperty("Statusz", "Aktiv");
            addresses(data, email).add(address);
            JsonObject answer = new JsonObject();
            answer.addProperty("SzamlaAzonosito", String.valueOf(id));
            return answer;
        });

        // A change of a stored address; the name and the company flag stay, the version must match.
        server.register("SzamlaAdatModositas", request -> {
            String email = AccountEndpoints.user(data, request);
            JsonObject changed = checkedAddress(data, request);
            JsonObject stored = address(data, email, changed.get("SzamlaAzonosito").getAsInt());
            if (!stored.get("VerzioSzam").equals(changed.get("VerzioSzam"))) {
                throw new StandInServer.Refusal("H303", "The billing address was changed meanwhile; please reload it.");
            }
            for (String key : new String[] {"AdoSzam", "IranyitoSzam", "Telepules", "Kozterulet", "KozteruletJellegeAzonosito",
                    "KozteruletJellegeNev", "HazSzam", "Emelet", "Ajto"}) {
                stored.add(key, changed.get(key));
            }
            stored.addProperty("VerzioSzam", stored.get("VerzioSzam").getAsInt() + 1);
            return valasz(true);
        });

        server.register("SzamlaAdatTorles", request -> {
            String email = AccountEndpoints.user(data, request);
            address(data, email, request.get("SzamlaAzonosito").getAsInt()).addProperty("Statusz", "Torolt");
            return valasz(true);
        });

        server.register("PayTokenKeres", request -> {
            String email = AccountEndpoints.user(data, request);
            JsonArray list = new JsonArray();
            for (JsonObject card : cards(data, email)) {
                list.add(card.deepCopy());
            }
            JsonObject answer = new JsonObject();
            answer.add("KartyaAdatok", list);
            return answer;
        });

        server.register("PayTokenTorles", request -> {
            String email = AccountEndpoints.user(data, request);
            String number = request.has("KartyaAdata") ? StandInServer.str(request.getAsJsonObject("KartyaAdata"), "Kartyaszam") : null;
            if (!cards(data, email).removeIf(card -> StandInServer.str(card, "Kartyaszam").equals(number))) {
                throw new StandInServer.Refusal("H311", "No such saved card.");
            }
            return valasz(true);
        });

        // A payment of the user's order: the amount must be the order's; a one-click card payment
        // must name one of the user's saved cards, a mobile payment a partner the user connected with.
        server.register("Fizetes", request -> {
            String email = AccountEndpoints.user(data, request);
            JsonObject order = OrderEndpoints.order(data, email, StandInServer.str(request, "MegrendelesAzonosito"));
            if (!"Megrendelt".equals(StandInServer.str(order, "Allapot"))) {
                throw new StandInServer.Refusal("H321", "The order can no longer be paid.");
            }
            String amount = StandInServer.str(request, "FizetettOsszeg");
            if (amount == null || Math.round(Double.parseDouble(amount)) != order.get("KedvezmenyesAr").getAsLong()) {
                throw new StandInServer.Refusal("H322", "The amount to pay does not match the order.");
            }
            boolean oneClick = request.has("OneClick") && request.get("OneClick").getAsBoolean();
            if ("MobilPayment".equals(StandInServer.str(request, "FizetesiMod"))) {
                // a mobile payment goes through a partner the user has connected with
                String partner = StandInServer.str(request, "ViszontEladoAzon");
                if (data.connections.values().stream().noneMatch(c -> email.equals(StandInServer.str(c, "FelhasznaloAzonosito"))
                        && "Aktiv".equals(StandInServer.str(c, "Allapot")) && partner != null
                        && partner.equals(StandInServer.str(c, "ViszontEladoAzon")))) {
                    throw new StandInServer.Refusal("H324", "You have no connection with this payment partner.");
                }
            } else if (oneClick) {
                JsonObject card = request.has("KartyaAdata") ? request.getAsJsonObject("KartyaAdata") : new JsonObject();
                String number = StandInServer.str(card, "Kartyaszam");
                if (cards(data, email).stream().noneMatch(c -> StandInServer.str(c, "Kartyaszam").equals(number))) {
                    throw new StandInServer.Refusal("H323", "The card is not saved.");
                }
            }
            String transaction = "T" + String.format("%06d", data.payments.size() + 1);
            JsonObject payment = new JsonObject();
            payment.addProperty("FelhasznaloAzonosito", email);
            payment.addProperty("MegrendelesAzonosito", StandInServer.str(order, "MegrendelesAzonosito"));
            payment.addProperty("FizetettOsszeg", order.get("KedvezmenyesAr").getAsLong());
            payment.addProperty("KulsoEgyediAzonosito", "P" + transaction.substring(1));
            payment.addProperty("OneClick", oneClick);
            data.payments.put(transaction, payment);
            order.addProperty("TranzakcioAzonosito", transaction);
            JsonObject answer = new JsonObject();
            answer.addProperty("TranzakcioAzonosito", transaction);
            answer.addProperty("KulsoEgyediAzonosito", StandInServer.str(payment, "KulsoEgyediAzonosito"));
            return answer;
        });

        // The billing stand-in takes no money: a started payment is unpaid.
        server.register("GetFizetesStatusz", request -> {
            String email = AccountEndpoints.user(data, request);
            JsonObject payment = data.payments.get(StandInServer.str(request, "TranzakcioAzonosito"));
            if (payment == null || !email.equals(StandInServer.str(payment, "FelhasznaloAzonosito"))) {
                throw new StandInServer.Refusal("H331", "Unknown payment.");
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("Statusz", "Sikertelen");
            return answer;
        });

        // The bank page: the order and the amount, a link that pays (back URL with RC 000; a card
        // asked to be kept for one-click payment is saved) and one that gives up (timeout URL).
        server.registerPage("pay", query -> {
            JsonObject payment = data.payments.get(query.get("order_ref"));
            if (payment == null) {
                return "<html><body><p>Unknown payment.</p></body></html>";
            }
            String date = LocalDateTime.now(data.clock).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
            String back = "order_ref=" + query.get("order_ref") + "&payrefno=" + StandInServer.str(payment, "KulsoEgyediAzonosito")
                    + "&date=" + date.replace(" ", "%20");
            return "<html><body><h1>Card payment</h1>"
                    + "<p>" + escape(query.getOrDefault("firstname", "") + " " + query.getOrDefault("lastname", "")) + "</p>"
                    + "<p>Order " + StandInServer.str(payment, "MegrendelesAzonosito") + ": " + payment.get("FizetettOsszeg").getAsLong() + " Ft</p>"
                    + "<p><a href=\"simplepayBackref?RC=000&amp;" + back.replace("&", "&amp;") + "&amp;oneclick=" + query.getOrDefault("oneclick", "0") + "\">Pay</a></p>"
                    + "<p><a href=\"simplepayTimeout?" + back.replace("&", "&amp;") + "\">Cancel</a></p>"
                    + "</body></html>";
        });

        // The back URL after the card check; a card the payer asked to keep is saved for one-click payment.
        server.registerPage("simplepayBackref", query -> {
            JsonObject payment = data.payments.get(query.get("order_ref"));
            if (payment != null && "000".equals(query.get("RC")) && "1".equals(query.get("oneclick"))) {
                String email = StandInServer.str(payment, "FelhasznaloAzonosito");
                String number = "4908 **** **** " + StandInServer.str(payment, "KulsoEgyediAzonosito").substring(3);
                if (cards(data, email).stream().noneMatch(c -> StandInServer.str(c, "Kartyaszam").equals(number))) {
                    JsonObject card = new JsonObject();
                    card.addProperty("Kartyaszam", number);
                    card.addProperty("LejaratiDatum", String.valueOf(data.clock.instant().getEpochSecond() + 3L * 365 * 24 * 3600));
                    cards(data, email).add(card);
                }
            }
            return "<html><body><p>Back to the shop.</p></body></html>";
        });

        server.registerPage("simplepayTimeout", query -> "<html><body><p>The payment was given up.</p></body></html>");
    }

    /**
     * The address of a billing request (SzamlaAdatai) after the checks the billing service makes:
     * the required fields, an 11-digit tax number with a known VAT and county code for a company,
     * and a known street type (its id filled in from the name when the app sent none).
     */
    private static JsonObject checkedAddress(Data data, JsonObject request) {
        JsonObject address = request.has("SzamlaAdatai") ? request.getAsJsonObject("SzamlaAdatai").deepCopy() : new JsonObject();
        for (String key : new String[] {"SzamlazasiNev", "IranyitoSzam", "Telepules", "Kozterulet", "KozteruletJellegeNev", "HazSzam"}) {
            String value = StandInServer.str(address, key);
            if (value == null || value.trim().isEmpty()) {
                throw new StandInServer.Refusal("H302", "Missing billing data: " + key);
            }
        }
        boolean company = address.has("GazdalkodoTarsasag") && address.get("GazdalkodoTarsasag").getAsBoolean();
        String tax = StandInServer.str(address, "AdoSzam");
        String digits = tax == null ? "" : tax.replace("-", "");
        if (company || !digits.isEmpty()) {
            if (!digits.matches("\\d{11}") || !hasCode(data, "NavAfakod", digits.substring(8, 9))
                    || !hasCode(data, "NavMegyekod", digits.substring(9))) {
                throw new StandInServer.Refusal("H304", "Invalid tax number.");
            }
        }
        String typeName = StandInServer.str(address, "KozteruletJellegeNev");
        String typeId = null;
        for (JsonElement e : data.basicData.getAsJsonArray("KozteruletJellegek")) {
            if (typeName.equals(StandInServer.str(e.getAsJsonObject(), "Nev"))) {
                typeId = StandInServer.str(e.getAsJsonObject(), "Azonosito");
            }
        }
        if (typeId == null) {
            throw new StandInServer.Refusal("H305", "Unknown street type: " + typeName);
        }
        address.addProperty("KozteruletJellegeAzonosito", typeId);
        return address;
    }

    private static boolean hasCode(Data data, String section, String code) {
        for (JsonElement e : data.basicData.getAsJsonArray(section)) {
            if (code.equals(StandInServer.str(e.getAsJsonObject(), "Kod"))) {
                return true;
            }
        }
        return false;
    }

    static List<JsonObject> addresses(Data data, String email) {
        return data.billingAddresses.computeIfAbsent(email, k -> new ArrayList<>());
    }

    /** A billing address of the user that is not deleted, else a refusal. */
    static JsonObject address(Data data, String email, int id) {
        for (JsonObject address : addresses(data, email)) {
            if (address.get("SzamlaAzonosito").getAsInt() == id && !"Torolt".equals(StandInServer.str(address, "Statusz"))) {
                return address;
            }
        }
        throw new StandInServer.Refusal("H306", "No such billing address.");
    }

    private static List<JsonObject> cards(Data data, String email) {
        return data.cards.computeIfAbsent(email, k -> new ArrayList<>());
    }

    private static JsonObject valasz(boolean value) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Valasz", value);
        return answer;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
