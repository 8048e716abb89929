/*
 * Stand-in server (see StandInServer): the reference data the splash downloads (GetAlapadatok)
 * and the service messages of the main screen (GetJeUzenet).
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

final class BasicDataEndpoints {

    /** Answer section, request timestamp, list name, data section. */
    private static final String[][] SECTIONS = {
        {"Allomasok", "AllomasIdoBelyeg", "AllomasLista", null},
        {"UtasTipusok", "UtasTipusIdobelyeg", "UtasTipusLista", "UtasTipusok"},
        {"ErtekesitettSzolgaltatasok", "SzolgaltatasokIdoBelyeg", "ErtekesitettSzolgaltatasLista", "ErtekesitettSzolgaltatasok"},
        {"Kedvezmenyek", "KedvezmenyIdoBelyeg", "KedvezmenyLista", "Kedvezmenyek"},
        {"KeresesiFeltetelek", "KeresesiFeltetelIdoBelyeg", "KeresesiFeltetelLista", "KeresesiFeltetelek"},
        {"Vonatnemek", null, "VonatnemLista", "Vonatnemek"},
        {"Parameterek", "ParameterIdoBelyeg", "Parameterek", "Parameterek"},
        {"KozteruletJellegeAdatok", "KozteruletJellegIdoBelyeg", "KozteruletJellegek", "KozteruletJellegek"},
        {"KeretRendszerAdatok", "KeretRendszerAdatokIdoBelyeg", "KeretRendszerAdatok", "KeretRendszerAdatok"},
        {"ErtekelesiAdatok", "ErtekelesIdoBelyeg", "Ertekelesek", "Ertekelesek"},
        {"NavAfakodAdatok", "NavAfakodIdoBelyeg", "NavAfakod", "NavAfakod"},
        {"NavMegyekodAdatok", "NavMegyekodIdoBelyeg", "NavMegyekod", "NavMegyekod"},
    };

    private BasicDataEndpoints() {
    }

    static void register(StandInServer server) {
        Data data = server.data;
        // A section is sent when the client's timestamp differs from the current one (the client
        // sends "1000" for a table it has not filled yet).
        server.register("GetAlapadatok", request -> {
            JsonObject stamps = data.basicData.getAsJsonObject("Timestamps");
            JsonObject answer = new JsonObject();
            for (String[] section : SECTIONS) {
                String current = stamps.get(section[0]).getAsString();
                if (section[1] != null && current.equals(StandInServer.str(request, section[1]))) {
                    continue;
                }
                JsonObject part = new JsonObject();
                part.addProperty("Idobelyeg", current);
                part.add(section[2], section[3] == null ? stations(data) : data.basicData.get(section[3]));
                answer.add(section[0], part);
            }
            return answer;
        });
        server.register("GetJeUzenet", request -> {
            JsonObject answer = new JsonObject();
            answer.add("JeUzenetek", data.basicData.get("JeUzenetek"));
            return answer;
        });
    }

    private static JsonArray stations(Data data) {
        JsonArray list = new JsonArray();
        for (Data.Station s : data.stations.values()) {
            JsonObject o = new JsonObject();
            o.addProperty("ID", s.id);
            o.addProperty("Nev", s.name);
            o.addProperty("Alias", s.alias);
            o.addProperty("GpsLat", String.valueOf(s.lat));
            o.addProperty("GpsLon", String.valueOf(s.lon));
            o.addProperty("OldID", s.id.substring(4));
            o.addProperty("Belfoldi", String.valueOf(s.domestic));
            list.add(o);
        }
        return list;
    }
}
