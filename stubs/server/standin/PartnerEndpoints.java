/*
 * Stand-in server (see StandInServer): the mobile-payment partners (resellers) of
 * stubs/server/data/partners.json and the user's connections with them (Data.connections).
 * OsszekapcsolasKezdemenyezes starts a connection; the app then opens the partner's registration
 * page (the page "nmfrPartner" of this server, with ?RegId=<connection id>), where the user accepts
 * ("nmfrAccept": the connection becomes active) or declines ("nmfrDecline": it is dropped); both
 * lead on to the app's callback address (CallBackUrl, "nmfr_regend"), a page of this server too.
 * GetOsszekapcsolasok lists the active connections, OsszekapcsolasTorles ends one.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;

final class PartnerEndpoints {

    static final String PENDING = "Kezdemenyezett";
    static final String ACTIVE = "Aktiv";

    private PartnerEndpoints() {
    }

    static void register(StandInServer server) {
        Data data = server.data;
        Map<String, JsonObject> partners = new LinkedHashMap<>();
        try {
            JsonObject file = Data.read(Paths.get(System.getProperty("standin.data", "stubs/server/data")).resolve("partners.json"));
            for (JsonElement e : file.getAsJsonArray("ViszontEladok")) {
                JsonObject partner = e.getAsJsonObject();
                partners.put(StandInServer.str(partner, "ViszontEladoAzon"), partner);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }

        // Every partner, with the address of its registration page.
        server.register("GetViszontEladok", request -> {
            AccountEndpoints.user(data, request);
            JsonArray list = new JsonArray();
            for (JsonObject partner : partners.values()) {
                list.add(listed(server, partner, null));
            }
            JsonObject answer = new JsonObject();
            answer.add("ViszontEladok", list);
            return answer;
        });

        // The partners the user is connected with, each with its connection id.
        server.register("GetOsszekapcsolasok", request -> {
            String email = AccountEndpoints.user(data, request);
            JsonArray list = new JsonArray();
            for (Map.Entry<String, JsonObject> connection : data.connections.entrySet()) {
                if (isActive(connection.getValue(), email)) {
                    list.add(listed(server, partners.get(StandInServer.str(connection.getValue(), "ViszontEladoAzon")), connection.getKey()));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("ViszontEladok", list);
            return answer;
        });

        server.register("OsszekapcsolasKezdemenyezes", request -> {
            String email = AccountEndpoints.user(data, request);
            String partnerId = StandInServer.str(request, "ViszontEladoAzon");
            if (partnerId == null || !partners.containsKey(partnerId)) {
                throw new StandInServer.Refusal("H601", "Unknown payment provider: " + partnerId);
            }
            for (JsonObject other : data.connections.values()) {
                if (isActive(other, email) && partnerId.equals(StandInServer.str(other, "ViszontEladoAzon"))) {
                    throw new StandInServer.Refusal("H602", "Your account is already linked with " + StandInServer.str(partners.get(partnerId), "Nev") + ".");
                }
            }
            String id = "K" + String.format("%06d", data.connections.size() + 1);
            JsonObject connection = new JsonObject();
            connection.addProperty("FelhasznaloAzonosito", email);
            connection.addProperty("ViszontEladoAzon", partnerId);
            connection.addProperty("CallBackUrl", StandInServer.str(request, "CallBackUrl"));
            connection.addProperty("Allapot", PENDING);
            data.connections.put(id, connection);
            JsonObject answer = new JsonObject();
            answer.addProperty("OsszekapcsolasAzon", id);
            return answer;
        });

        server.register("OsszekapcsolasTorles", request -> {
            String email = AccountEndpoints.user(data, request);
            String id = StandInServer.str(request, "OsszekapcsolasAzon");
            JsonObject connection = id == null ? null : data.connections.get(id);
            if (!isActive(connection, email)) {
                throw new StandInServer.Refusal("H603", "No such linked payment provider.");
            }
            data.connections.remove(id);
            JsonObject answer = new JsonObject();
            answer.addProperty("Valasz", "true");
            return answer;
        });

        // The partner's registration page for a started connection.
        server.registerPage("nmfrPartner", query -> {
            JsonObject connection = pending(data, query.get("RegId"));
            if (connection == null) {
                return page("Registration", "<p>This registration link is not valid.</p>");
            }
            String name = StandInServer.str(partners.get(StandInServer.str(connection, "ViszontEladoAzon")), "Nev");
            return page(name, "<p>Link your VonatInfo account (" + StandInServer.str(connection, "FelhasznaloAzonosito")
                    + ") with " + name + " for mobile payment?</p>"
                    + "<p><a href=\"nmfrAccept?RegId=" + query.get("RegId") + "\">Accept</a></p>"
                    + "<p><a href=\"nmfrDecline?RegId=" + query.get("RegId") + "\">Decline</a></p>");
        });
        server.registerPage("nmfrAccept", query -> {
            synchronized (data) {
                JsonObject connection = pending(data, query.get("RegId"));
                if (connection == null) {
                    return page("Registration", "<p>This registration link is not valid.</p>");
                }
                connection.addProperty("Allapot", ACTIVE);
                return back(connection, query.get("RegId"), "Linked");
            }
        });
        server.registerPage("nmfrDecline", query -> {
            synchronized (data) {
                JsonObject connection = pending(data, query.get("RegId"));
                if (connection == null) {
                    return page("Registration", "<p>This registration link is not valid.</p>");
                }
                data.connections.remove(query.get("RegId"));
                return back(connection, query.get("RegId"), "Declined");
            }
        });
        // The app's callback address: the app leaves the partner's pages when it is reached.
        server.registerPage("nmfr_regend", query -> page("Registration", "<p>" + query.get("Eredmeny") + ". You can return to the app.</p>"));
    }

    /** A partner as GetViszontEladok / GetOsszekapcsolasok list it (model PartnerLink). */
    private static JsonObject listed(StandInServer server, JsonObject partner, String connectionId) {
        JsonObject listed = new JsonObject();
        listed.addProperty("Nev", StandInServer.str(partner, "Nev"));
        listed.addProperty("ViszontEladoAzon", StandInServer.str(partner, "ViszontEladoAzon"));
        listed.addProperty("OsszekapcsolasAzon", connectionId);
        listed.addProperty("URL", server.baseUrl() + "NMFR/nmfrPartner");
        return listed;
    }

    private static boolean isActive(JsonObject connection, String email) {
        return connection != null && email.equals(StandInServer.str(connection, "FelhasznaloAzonosito"))
                && ACTIVE.equals(StandInServer.str(connection, "Allapot"));
    }

    private static JsonObject pending(Data data, String id) {
        synchronized (data) {
            JsonObject connection = id == null ? null : data.connections.get(id);
            return connection != null && PENDING.equals(StandInServer.str(connection, "Allapot")) ? connection : null;
        }
    }

    /** A page that leads on to the connection's callback address at once. */
    private static String back(JsonObject connection, String id, String result) {
        String callback = StandInServer.str(connection, "CallBackUrl");
        String target = callback + (callback.contains("?") ? "&" : "?") + "RegId=" + id + "&Eredmeny=" + result;
        return "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + target + "\"></head><body>"
                + "<p><a href=\"" + target + "\">Back to the app</a></p></body></html>";
    }

    private static String page(String title, String body) {
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }
}
