/*
 * Stand-in server (see StandInServer): the live map: running trains' positions and their lines.
 * A train's position is worked out from its timetable and the stand-in's clock (Data.clock): it
 * stands at a station between arrival and departure and moves evenly between two stations.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class MapEndpoints {

    /** GetVonatok with a location lists the trains within this many km of it. */
    static final double NEAR_KM = 25.0;

    private MapEndpoints() {
    }

    static void register(StandInServer server) {
        Data data = server.data;
        // The running trains with their positions; with NWlat/NWlon, those near that point,
        // nearest first, with their distance.
        server.register("GetVonatok", request -> {
            double now = LocalTime.now(data.clock.withZone(Data.BUDAPEST)).toSecondOfDay() / 60.0;
            Double lat = number(request, "NWlat");
            Double lon = number(request, "NWlon");
            List<JsonObject> found = new ArrayList<>();
            for (Data.Train train : data.trains.values()) {
                Position position = position(train, now);
                if (position == null) {
                    // A train that left before midnight runs on past it.
                    position = position(train, now + 24 * 60);
                }
                if (position == null) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("VonatID", train.id);
                o.addProperty("Vonatszam", train.number);
                if (train.name != null) {
                    o.addProperty("Vonatnev", train.name);
                }
                o.addProperty("Tipus", train.typeName);
                o.addProperty("Szin", train.color);
                o.add("Viszonylat", TimetableEndpoints.route(train));
                o.addProperty("Sebesseg", position.speed);
                // The stand-in's trains run on time.
                o.addProperty("Keses", 0);
                // All trains of the stand-in's timetable are MÁV trains.
                o.addProperty("Menetvonal", "MAV");
                o.addProperty("GpsLat", position.lat);
                o.addProperty("GpsLon", position.lon);
                o.addProperty("EGpsLat", position.toward.lat);
                o.addProperty("EGpsLon", position.toward.lon);
                if (lat != null && lon != null) {
                    double km = distanceKm(lat, lon, position.lat, position.lon);
                    if (km > NEAR_KM) {
                        continue;
                    }
                    o.addProperty("Tavolsag", Math.round(km * 10) / 10.0);
                }
                found.add(o);
            }
            if (lat != null && lon != null) {
                found.sort(Comparator.comparingDouble(o -> o.get("Tavolsag").getAsDouble()));
            }
            JsonArray trains = new JsonArray();
            found.forEach(trains::add);
            JsonObject answer = new JsonObject();
            answer.add("Vonatok", trains);
            return answer;
        });
        // A train's line through its stations, or (Szakaszok: the legs of a journey) each leg's
        // line from its boarding to its alighting station; legs with no known train are left out.
        server.register("GetVonal", request -> {
            JsonArray lines = new JsonArray();
            JsonElement legs = request.get("Szakaszok");
            if (legs != null && legs.isJsonArray()) {
                for (JsonElement e : legs.getAsJsonArray()) {
                    JsonObject leg = e.getAsJsonObject();
                    Data.Train train = data.trains.get(StandInServer.str(leg, "VonatID"));
                    if (train == null) {
                        continue;
                    }
                    Data.Stop from = train.stopAt(StandInServer.str(leg, "IndAllomasID"));
                    Data.Stop to = train.stopAt(StandInServer.str(leg, "ErkAllomasID"));
                    if (from == null || to == null) {
                        throw new StandInServer.Refusal("H202", "Train " + train.number + " does not run between these stations");
                    }
                    lines.add(line(train, train.stops.indexOf(from), train.stops.indexOf(to)));
                }
            } else {
                String trainId = StandInServer.str(request, "VonatID");
                Data.Train train = data.trains.get(trainId);
                if (train == null) {
                    throw new StandInServer.Refusal("H201", "Unknown train: " + trainId);
                }
                lines.add(line(train, 0, train.stops.size() - 1));
            }
            JsonObject answer = new JsonObject();
            answer.add("Vonalak", lines);
            return answer;
        });
    }

    /** Where a train is at a minute of its running day, or null when it isn't running then. */
    static final class Position {
        double lat;
        double lon;
        /** The station it heads for (its last one once it arrived there). */
        Data.Station toward;
        /** km/h. */
        int speed;
    }

    static Position position(Data.Train train, double minute) {
        List<Data.Stop> stops = train.stops;
        if (minute < stops.get(0).departure || minute > stops.get(stops.size() - 1).arrival) {
            return null;
        }
        for (int k = 0; k < stops.size(); k++) {
            Data.Stop stop = stops.get(k);
            Data.Stop next = k + 1 < stops.size() ? stops.get(k + 1) : null;
            Position p = new Position();
            if ((stop.first || minute >= stop.arrival) && (stop.last || minute <= stop.departure)) {
                // standing at the station
                p.lat = stop.station.lat;
                p.lon = stop.station.lon;
                p.toward = next != null ? next.station : stop.station;
                return p;
            }
            if (next != null && minute > stop.departure && minute < next.arrival) {
                double part = (minute - stop.departure) / (next.arrival - stop.departure);
                p.lat = stop.station.lat + part * (next.station.lat - stop.station.lat);
                p.lon = stop.station.lon + part * (next.station.lon - stop.station.lon);
                p.toward = next.station;
                p.speed = (int) Math.round(Math.abs(next.km - stop.km) * 60.0 / (next.arrival - stop.departure));
                return p;
            }
        }
        return null;
    }

    /** The line of a train from one of its stops to another, in the train's colour. */
    private static JsonObject line(Data.Train train, int from, int to) {
        JsonArray points = new JsonArray();
        for (int k = Math.min(from, to); k <= Math.max(from, to); k++) {
            Data.Station station = train.stops.get(k).station;
            JsonObject point = new JsonObject();
            point.addProperty("Lat", station.lat);
            point.addProperty("Lon", station.lon);
            points.add(point);
        }
        JsonObject line = new JsonObject();
        line.addProperty("Szin", train.color);
        line.add("Pontok", points);
        return line;
    }

    /** Great-circle distance in km. */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Double number(JsonObject request, String name) {
        JsonElement e = request.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsDouble();
    }
}
