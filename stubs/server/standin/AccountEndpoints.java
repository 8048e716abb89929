/*
 * Stand-in server (see StandInServer): registration, sign-in and the user's data. Sign-in is a
 * plain stand-in: a user registered here logs in with the same password; nothing else is checked.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

final class AccountEndpoints {

    /** How long a session token is valid, in seconds. */
    static final long TOKEN_SECONDS = 24 * 3600;

    private AccountEndpoints() {
    }

    static void register(StandInServer server) {
        Data data = server.data;
        // A new user from RegisztraciosAdat; an e-mail address can be registered once.
        server.register("Regisztracio", request -> {
            JsonObject form = form(request);
            String email = StandInServer.str(form, "EmailCim");
            String password = StandInServer.str(form, "Jelszo");
            if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
                throw new StandInServer.Refusal("H201", "The e-mail address and the password are required.");
            }
            if (data.users.containsKey(email)) {
                throw new StandInServer.Refusal("H202", "This e-mail address is already registered.");
            }
            JsonObject user = new JsonObject();
            user.addProperty("RegAzonosito", ++data.lastUserId);
            user.addProperty("EmailCim", email);
            user.addProperty("Jelszo", password);
            user.addProperty("VezetekNev", StandInServer.str(form, "VezetekNev"));
            user.addProperty("KeresztNev", StandInServer.str(form, "KeresztNev"));
            user.addProperty("JelszoModositas", false);
            data.users.put(email, user);
            return answer(true);
        });
        // A registered user with the same password gets a session; JelszoModositas tells the app
        // that the password must be changed (after a temporary one from GetUjJelszo).
        server.register("Bejelentkezes", request -> {
            String email = StandInServer.str(request, "FelhasznaloAzonosito");
            JsonObject user = email == null ? null : data.users.get(email);
            if (user == null || !user.get("Jelszo").getAsString().equals(StandInServer.str(request, "Jelszo"))) {
                throw new StandInServer.Refusal("H210", "Incorrect e-mail address or password.");
            }
            JsonObject answer = session(data, email);
            answer.addProperty("JelszoModositas", user.get("JelszoModositas").getAsBoolean());
            return answer;
        });
        // A valid token of the user is swapped for a new one with a new expiry.
        server.register("BejelentkezesHosszabbitas", request -> {
            String email = user(data, request);
            data.sessions.remove(StandInServer.str(request, "Token"));
            return session(data, email);
        });
        // A temporary password replaces the user's password (the real service e-mails it); the
        // next login asks for a password change.
        server.register("GetUjJelszo", request -> {
            JsonObject user = registered(data, StandInServer.str(request, "FelhasznaloAzonosito"));
            user.addProperty("Jelszo", "Tmp" + UUID.randomUUID().toString().substring(0, 8));
            user.addProperty("JelszoModositas", true);
            return answer(true);
        });
        // The data of the session's user.
        server.register("GetFelhasznaloAdat", request -> {
            JsonObject user = registered(data, user(data, request));
            JsonObject userData = new JsonObject();
            for (String name : new String[] {"RegAzonosito", "EmailCim", "VezetekNev", "KeresztNev"}) {
                userData.add(name, user.get(name));
            }
            JsonObject answer = new JsonObject();
            answer.add("FelhasznaloAdat", userData);
            return answer;
        });
        // New e-mail address and names of the token's user; the user's sessions follow the address.
        server.register("SetFelhasznaloAdat", request -> {
            String email = tokenUser(data, request);
            JsonObject form = form(request);
            String newEmail = StandInServer.str(form, "EmailCim");
            if (newEmail == null || newEmail.isEmpty()) {
                throw new StandInServer.Refusal("H201", "The e-mail address is required.");
            }
            if (!newEmail.equals(email) && data.users.containsKey(newEmail)) {
                throw new StandInServer.Refusal("H202", "This e-mail address is already registered.");
            }
            JsonObject user = data.users.remove(email);
            user.addProperty("EmailCim", newEmail);
            user.addProperty("VezetekNev", StandInServer.str(form, "VezetekNev"));
            user.addProperty("KeresztNev", StandInServer.str(form, "KeresztNev"));
            data.users.put(newEmail, user);
            data.sessions.replaceAll((token, address) -> address.equals(email) ? newEmail : address);
            return answer(true);
        });
        // The token's user changes the password, giving the current one (RegiJelszo); an unknown
        // token answers Lejart (the session ran out).
        server.register("JelszoModositas", request -> {
            String email = data.sessions.get(StandInServer.str(request, "Token"));
            if (email == null) {
                JsonObject answer = StandInServer.refusal("H401", "Your session has expired. Please log in again.");
                answer.addProperty("Lejart", true);
                return answer;
            }
            JsonObject form = form(request);
            JsonObject user = registered(data, email);
            if (!user.get("Jelszo").getAsString().equals(StandInServer.str(form, "RegiJelszo"))) {
                throw new StandInServer.Refusal("H212", "The current password is incorrect.");
            }
            String password = StandInServer.str(form, "Jelszo");
            if (password == null || password.isEmpty()) {
                throw new StandInServer.Refusal("H201", "The new password is required.");
            }
            user.addProperty("Jelszo", password);
            user.addProperty("JelszoModositas", false);
            return answer(true);
        });
        // The session's user, giving the password again, is deleted with all its sessions; a user
        // holding a valid ticket is not (Valasz false).
        server.register("RegisztracioTorles", request -> {
            String email = user(data, request);
            JsonObject user = registered(data, email);
            if (!user.get("Jelszo").getAsString().equals(StandInServer.str(request, "Jelszo"))) {
                throw new StandInServer.Refusal("H212", "The password is incorrect.");
            }
            if (hasValidTicket(data, email)) {
                return answer(false);
            }
            data.users.remove(email);
            data.sessions.values().removeIf(email::equals);
            return answer(true);
        });
        // Whether the session's user holds a ticket that is still valid.
        server.register("VanErvenyesJegy", request -> answer(hasValidTicket(data, user(data, request))));
    }

    /**
     * Whether the user holds a ticket that is still valid: a ticket of one of the user's sold
     * orders (Data.orders, see TicketEndpoints) that was not refunded and whose validity has not
     * ended.
     */
    static boolean hasValidTicket(Data data, String email) {
        for (JsonObject order : data.orders.values()) {
            if (!email.equals(StandInServer.str(order, "FelhasznaloAzonosito")) || !"Lezart".equals(StandInServer.str(order, "Allapot"))) {
                continue;
            }
            for (JsonElement e : order.getAsJsonArray("Jegyek")) {
                TicketEndpoints.Sold sold = TicketEndpoints.find(data, email,
                        StandInServer.str(e.getAsJsonObject(), "BizonylatTechnikaiAzonosito"), "BizonylatTechnikaiAzonosito");
                if (!TicketEndpoints.REFUNDED.equals(StandInServer.str(sold.item, "Allapot"))
                        && OrderEndpoints.now(data) < TicketEndpoints.validTo(order, sold.item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The e-mail address of the request's session (FelhasznaloAzonosito + Token), else a refusal. */
    static String user(Data data, JsonObject request) {
        String email = StandInServer.str(request, "FelhasznaloAzonosito");
        String token = StandInServer.str(request, "Token");
        if (email == null || token == null || !email.equals(data.sessions.get(token))) {
            throw new StandInServer.Refusal("H401", "Please log in again.");
        }
        return email;
    }

    /** The e-mail address of the session of a request that carries only its Token, else a refusal. */
    static String tokenUser(Data data, JsonObject request) {
        String email = data.sessions.get(StandInServer.str(request, "Token"));
        if (email == null) {
            throw new StandInServer.Refusal("H401", "Please log in again.");
        }
        return email;
    }

    /** The stored user of an e-mail address, else a refusal. */
    static JsonObject registered(Data data, String email) {
        JsonObject user = email == null ? null : data.users.get(email);
        if (user == null) {
            throw new StandInServer.Refusal("H211", "No account is registered with this e-mail address.");
        }
        return user;
    }

    /** The RegisztraciosAdat member of a request, or an empty object. */
    static JsonObject form(JsonObject request) {
        return request.has("RegisztraciosAdat") && request.get("RegisztraciosAdat").isJsonObject()
                ? request.getAsJsonObject("RegisztraciosAdat") : new JsonObject();
    }

    /** A yes/no answer (StatusResponse: Valasz). */
    static JsonObject answer(boolean yes) {
        JsonObject answer = new JsonObject();
        answer.addProperty("Valasz", yes);
        return answer;
    }

    /** A new session token for a user: Token and ErvenyessegVege (epoch seconds). */
    static JsonObject session(Data data, String email) {
        String token = UUID.randomUUID().toString();
        data.sessions.put(token, email);
        JsonObject answer = new JsonObject();
        answer.addProperty("Token", token);
        answer.addProperty("ErvenyessegVege", String.valueOf(System.currentTimeMillis() / 1000 + TOKEN_SECONDS));
        return answer;
    }
}
