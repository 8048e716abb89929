/*
 * Stand-in server data (see StandInServer): the timetable and the reference data read from the
 * JSON files in stubs/server/data, and what earlier requests stored.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Data {

    static final ZoneId BUDAPEST = ZoneId.of("Europe/Budapest");

    /** A station of the timetable. */
    static final class Station {
        String id;
        String name;
        String alias;
        double lat;
        double lon;
        boolean domestic;
    }

    /** A train's call at a station, in minutes after midnight of the running day. */
    static final class Stop {
        Station station;
        int arrival;
        int departure;
        String platform;
        int km;
        boolean first;
        boolean last;
    }

    /** A train of the timetable; it runs every day. */
    static final class Train {
        String id;
        String number;
        String name;
        String type;
        String typeName;
        String color;
        List<String> services;
        final List<Stop> stops = new ArrayList<>();

        Stop stopAt(String stationId) {
            for (Stop stop : stops) {
                if (stop.station.id.equals(stationId)) {
                    return stop;
                }
            }
            return null;
        }
    }

    final Map<String, Station> stations = new LinkedHashMap<>();
    final Map<String, Train> trains = new LinkedHashMap<>();
    /** The reference-data sections of GetAlapadatok, by their JSON names. */
    final JsonObject basicData;
    /** Registered users by e-mail address (EmailCim, Jelszo, VezetekNev, KeresztNev, ...). */
    final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** Session tokens handed out at login: token to e-mail address. */
    final Map<String, String> sessions = new LinkedHashMap<>();

    private Data(JsonObject timetable, JsonObject basicData) {
        this.basicData = basicData;
        for (JsonElement e : timetable.getAsJsonArray("stations")) {
            JsonObject o = e.getAsJsonObject();
            Station s = new Station();
            s.id = o.get("id").getAsString();
            s.name = o.get("name").getAsString();
            s.alias = o.has("alias") ? o.get("alias").getAsString() : "";
            s.lat = o.get("lat").getAsDouble();
            s.lon = o.get("lon").getAsDouble();
            s.domestic = !o.has("domestic") || o.get("domestic").getAsBoolean();
            stations.put(s.id, s);
        }
        for (JsonElement e : timetable.getAsJsonArray("lines")) {
            expandLine(e.getAsJsonObject());
        }
    }

    /**
     * A line lists its stops as [station id, minutes from the first station, platform, km] and
     * the departure times from its first station; each departure makes one train in each
     * direction, numbered from numberBase (even one way, odd the other).
     */
    private void expandLine(JsonObject line) {
        JsonArray stops = line.getAsJsonArray("stops");
        JsonArray departures = line.getAsJsonArray("departures");
        int base = line.get("numberBase").getAsInt();
        int total = stops.get(stops.size() - 1).getAsJsonArray().get(1).getAsInt();
        for (int i = 0; i < departures.size(); i++) {
            int start = minutes(departures.get(i).getAsString());
            for (int direction = 0; direction < 2; direction++) {
                Train t = new Train();
                t.number = String.valueOf(base + 2 * i + direction);
                t.id = t.number;
                t.name = line.has("name") ? line.get("name").getAsString() : null;
                t.type = line.get("type").getAsString();
                t.typeName = line.get("typeName").getAsString();
                t.color = line.get("color").getAsString();
                t.services = new ArrayList<>();
                if (line.has("services")) {
                    for (JsonElement s : line.getAsJsonArray("services")) {
                        t.services.add(s.getAsString());
                    }
                }
                for (int k = 0; k < stops.size(); k++) {
                    JsonArray raw = stops.get(direction == 0 ? k : stops.size() - 1 - k).getAsJsonArray();
                    int offset = raw.get(1).getAsInt();
                    Stop stop = new Stop();
                    stop.station = stations.get(raw.get(0).getAsString());
                    int at = start + (direction == 0 ? offset : total - offset);
                    stop.first = k == 0;
                    stop.last = k == stops.size() - 1;
                    stop.arrival = stop.first ? -1 : at;
                    stop.departure = stop.last ? -1 : at + (stop.first ? 0 : 1);
                    stop.platform = raw.get(2).getAsString();
                    stop.km = direction == 0 ? raw.get(3).getAsInt()
                            : stops.get(stops.size() - 1).getAsJsonArray().get(3).getAsInt() - raw.get(3).getAsInt();
                    t.stops.add(stop);
                }
                trains.put(t.id, t);
            }
        }
    }

    static int minutes(String hhmm) {
        String[] parts = hhmm.split(":");
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }

    static String hhmm(int minutes) {
        return String.format("%02d:%02d", minutes / 60 % 24, minutes % 60);
    }

    /** Epoch seconds of a minute of a day in Budapest. */
    static long epochSeconds(LocalDate day, int minutes) {
        return day.atStartOfDay(BUDAPEST).plusMinutes(minutes).toEpochSecond();
    }

    static LocalDate dayOf(long epochSeconds) {
        return java.time.Instant.ofEpochSecond(epochSeconds).atZone(BUDAPEST).toLocalDate();
    }

    static Data load() throws IOException {
        Path dir = Paths.get(System.getProperty("standin.data", "stubs/server/data"));
        return new Data(read(dir.resolve("timetable.json")), read(dir.resolve("basicdata.json")));
    }

    static JsonObject read(Path file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /**
     * The stand-in's "now" (the live map's train positions, a train's passed stops). The system
     * clock; a test may set a fixed one (and put it back afterwards).
     */
    public java.time.Clock clock = java.time.Clock.system(BUDAPEST);

    /** The registration id (RegAzonosito) handed out to the newest registered user; ids are not reused. */
    int lastUserId;

    /**
     * Seat reservations (Helyfoglalas) by FoglalasAzonosito: FelhasznaloAzonosito, Vonatszam,
     * SzolgaltatasKod, Datum (the day, ISO), Helyek (as answered), Allapot ("Aktiv"/"Lemondva"),
     * Hatarido (epoch s, moved on by FoglalasHosszabitas).
     */
    final Map<String, JsonObject> reservations = new LinkedHashMap<>();

    /**
     * Orders (Megrendeles) by MegrendelesAzonosito: FelhasznaloAzonosito, Allapot ("Megrendelt",
     * "Torolt", "Lezart" once ErtekesitesLezaras issued its tickets), MegrendelesDatuma and
     * UtazasDatuma (epoch s), TeljesAr, KedvezmenyesAr, SzamlaAzonosito, FizetesiMod, Bizonylatok
     * (the order's receipts as Megrendeles answered them), Tetelek (one per ticket: the TicketItem
     * fields TetelAzonosito, TetelNev, BruttoAr, UtasTipus, UtasNeve, Vonatszam, FoglalasAzon,
     * BizonylatTechnikaiAzonosito, Viszonylat, ErvKezd, ErvVeg, Kedvezmeny, SzolgaltatasAzonosito,
     * Tipusa), TranzakcioAzonosito (the card payment, once started),
     * VasarlasDatuma and Jegyek (the issued tickets as ErtekesitesLezaras answered them:
     * Jegysorszam, Jegykep, BizonylatFajta, BizonylatTechnikaiAzonosito, Eloallithato, Jegy).
     */
    final Map<String, JsonObject> orders = new LinkedHashMap<>();

    /**
     * Card payments (Fizetes) by TranzakcioAzonosito: FelhasznaloAzonosito, MegrendelesAzonosito,
     * FizetettOsszeg, KulsoEgyediAzonosito, OneClick.
     */
    final Map<String, JsonObject> payments = new LinkedHashMap<>();

    /** Billing addresses (SzamlaTarolasa) by user e-mail, in the app's BillingAddress shape. */
    final Map<String, List<JsonObject>> billingAddresses = new LinkedHashMap<>();

    /** Saved bank cards by user e-mail: Kartyaszam (masked), LejaratiDatum (epoch s). */
    final Map<String, List<JsonObject>> cards = new LinkedHashMap<>();

    /**
     * Route searches (GetUtazasiAjanlat) by their AjanlatHashKulcs: the answer as it was sent
     * (UtazasiAjanlatok, Ajanlatok, AjanlatHashKulcs).
     */
    final Map<String, JsonObject> travelOffers = new LinkedHashMap<>();

    /**
     * Chat messages in the order they were sent (InfoEndpoints): ID, Vonatszam (the room), Datum
     * (epoch seconds), Felhasznalo, Uzenet, UAID of the sender and Bejelentok (the UAIDs that
     * reported it).
     */
    final List<JsonObject> chatMessages = new ArrayList<>();
    /** Chat nicknames of the devices logged in to a room, by "UAID/room". */
    final Map<String, String> chatUsers = new LinkedHashMap<>();
    /** The answer of the captcha last handed to each device, by UAID (a test reads it to log in). */
    public final Map<String, String> captchas = new LinkedHashMap<>();
    /** The journey ratings received (SetErtekeles): VonatID, Ertekek, Szoveg, UAID. */
    public final List<JsonObject> ratings = new ArrayList<>();

    /**
     * Mobile-payment partner connections (OsszekapcsolasKezdemenyezes) by OsszekapcsolasAzon:
     * FelhasznaloAzonosito, ViszontEladoAzon, CallBackUrl, Allapot ("Kezdemenyezett" until the user
     * accepts on the partner's page, then "Aktiv").
     */
    final Map<String, JsonObject> connections = new LinkedHashMap<>();

    /**
     * The current password of a registered user, or null: what the user would read in the e-mail
     * that GetUjJelszo sends with a temporary password.
     */
    public String password(String email) {
        synchronized (this) {
            JsonObject user = users.get(email);
            return user == null ? null : user.get("Jelszo").getAsString();
        }
    }
}
