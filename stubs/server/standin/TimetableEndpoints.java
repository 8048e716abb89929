/*
 * Stand-in server (see StandInServer): the timetable answers, computed from the trains of
 * stubs/server/data/timetable.json for the asked station, train, day and time, and the vehicle
 * data of stubs/server/data/rollingstock.json. Every train runs every day and on time: a stop
 * whose time has passed by the stand-in's clock (Data.clock) has its actual time, equal to the
 * scheduled one.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class TimetableEndpoints {

    private TimetableEndpoints() {
    }

    static void register(StandInServer server) {
        Data data = server.data;
        JsonObject rollingStock = readRollingStock();
        // A station's departures and arrivals on the asked day, in time order.
        server.register("GetAllomasInfo", request -> {
            String stationId = StandInServer.str(request, "AllomasID");
            Data.Station station = data.stations.get(stationId);
            if (station == null) {
                throw new StandInServer.Refusal("H101", "Unknown station: " + stationId);
            }
            LocalDate day = Data.dayOf(request.get("Datum").getAsLong());
            List<Data.Train> calling = new ArrayList<>();
            for (Data.Train train : data.trains.values()) {
                if (train.stopAt(stationId) != null) {
                    calling.add(train);
                }
            }
            calling.sort(Comparator.comparingInt(t -> time(t.stopAt(stationId))));
            JsonArray schedule = new JsonArray();
            for (Data.Train train : calling) {
                Data.Stop stop = train.stopAt(stationId);
                JsonObject entry = new JsonObject();
                entry.add("Vonat", train(data, train, day));
                entry.add("Ido", stopTime(data, stop, day));
                entry.addProperty("Vagany", stop.platform);
                schedule.add(entry);
            }
            JsonObject answer = new JsonObject();
            answer.add("Menetrend", schedule);
            answer.add("Szolgaltatasok", services(data, stationServices(data, calling)));
            return answer;
        });
        // Every train of the timetable, once, on the day the stand-in's clock shows, by number.
        server.register("GetVonatLista", request -> {
            LocalDate today = today(data);
            List<Data.Train> trains = new ArrayList<>(data.trains.values());
            trains.sort(Comparator.comparingInt(t -> Integer.parseInt(t.number)));
            JsonArray list = new JsonArray();
            for (Data.Train train : trains) {
                JsonObject o = new JsonObject();
                o.addProperty("VonatID", train.id);
                o.addProperty("Vonatszam", train.number);
                if (train.name != null) {
                    o.addProperty("Vonatnev", train.name);
                }
                o.addProperty("Datum", Data.epochSeconds(today, 0));
                o.add("Viszonylat", route(train, today));
                o.addProperty("Tipus", train.typeName);
                o.addProperty("Szin", train.color);
                list.add(o);
            }
            JsonObject answer = new JsonObject();
            answer.add("Vonatok", list);
            return answer;
        });
        // A train's stops with their times on the day the stand-in's clock shows.
        server.register("GetVonatInfo", request -> {
            Data.Train train = knownTrain(data, request);
            LocalDate today = today(data);
            JsonArray stops = new JsonArray();
            for (Data.Stop stop : train.stops) {
                JsonObject o = new JsonObject();
                o.addProperty("AllomasID", stop.station.id);
                o.addProperty("AllomasNev", stop.station.name);
                o.addProperty("Vagany", stop.platform);
                o.addProperty("Km", String.valueOf(stop.km));
                o.add("Ido", stopTime(data, stop, today));
                stops.add(o);
            }
            JsonObject answer = new JsonObject();
            answer.add("Vonat", train(data, train, today));
            answer.add("Menetrend", stops);
            // Every train of the stand-in's timetable runs every day.
            answer.addProperty("KozlekedesiRend", "Runs daily.");
            return answer;
        });
        // The vehicle data of a train's type; a type with none answers the app's "no data" (M510).
        server.register("GetMozdonyInfo", request -> {
            Data.Train train = knownTrain(data, request);
            JsonElement vehicle = rollingStock.getAsJsonObject("byType").get(train.type);
            if (vehicle == null) {
                throw new StandInServer.Refusal("M510", "No vehicle data for train " + train.number);
            }
            JsonObject answer = vehicle.getAsJsonObject().deepCopy();
            answer.addProperty("Kep", rollingStock.get("image").getAsString());
            return answer;
        });
    }

    private static JsonObject readRollingStock() {
        try {
            return Data.read(Paths.get(System.getProperty("standin.data", "stubs/server/data"), "rollingstock.json"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The train a request names by VonatID; an unknown one is refused. */
    private static Data.Train knownTrain(Data data, JsonObject request) {
        String trainId = StandInServer.str(request, "VonatID");
        Data.Train train = data.trains.get(trainId);
        if (train == null) {
            throw new StandInServer.Refusal("H102", "Unknown train: " + trainId);
        }
        return train;
    }

    static LocalDate today(Data data) {
        return LocalDate.now(data.clock.withZone(Data.BUDAPEST));
    }

    /** The time a train is at a stop: its departure, or its arrival at the last stop. */
    static int time(Data.Stop stop) {
        return stop.departure >= 0 ? stop.departure : stop.arrival;
    }

    /** A train as the app reads it (e/model/Train). */
    static JsonObject train(Data data, Data.Train train, LocalDate day) {
        JsonObject o = new JsonObject();
        o.addProperty("ID", train.id);
        o.addProperty("Szam", train.number);
        if (train.name != null) {
            o.addProperty("Nev", train.name);
        }
        JsonObject type = new JsonObject();
        type.addProperty("Vonatnem", train.typeName);
        type.addProperty("VonatnemRovid", train.type);
        type.addProperty("Szin", train.color);
        type.add("Viszonylat", route(train, day));
        JsonArray types = new JsonArray();
        types.add(type);
        o.add("Tipus", types);
        o.add("Viszonylat", route(train, day));
        o.addProperty("Kozlekedik", true);
        JsonObject info = new JsonObject();
        info.addProperty("Keses", 0);
        info.add("UzletiInfo", new JsonArray());
        info.add("HavariaInfo", new JsonArray());
        o.add("Info", info);
        o.add("Szolgaltatasok", services(data, train.services));
        return o;
    }

    /** From the first to the last station of a train, on today's date. */
    static JsonObject route(Data.Train train) {
        return route(train, LocalDate.now(Data.BUDAPEST));
    }

    /** From the first to the last station of a train; the times in epoch seconds of the day. */
    static JsonObject route(Data.Train train, LocalDate day) {
        Data.Stop first = train.stops.get(0);
        Data.Stop last = train.stops.get(train.stops.size() - 1);
        JsonObject route = new JsonObject();
        route.addProperty("InduloAllomasKod", first.station.id);
        route.addProperty("CelAllomasKod", last.station.id);
        route.addProperty("IndulasIdeje", String.valueOf(Data.epochSeconds(day, first.departure)));
        route.addProperty("ErkezesIdeje", String.valueOf(Data.epochSeconds(day, last.arrival)));
        route.addProperty("InduloVagany", first.platform);
        route.addProperty("ErkezoVagany", last.platform);
        return route;
    }

    /**
     * The times at a stop (e/model/StopTime), dates in epoch seconds: the scheduled ones, and the
     * actual ones (the same) where that moment has passed by the stand-in's clock.
     */
    static JsonObject stopTime(Data data, Data.Stop stop, LocalDate day) {
        long now = data.clock.instant().getEpochSecond();
        JsonObject time = new JsonObject();
        if (stop.arrival >= 0) {
            long at = Data.epochSeconds(day, stop.arrival);
            time.addProperty("ErkMenetrendi", Data.hhmm(stop.arrival));
            time.addProperty("ErkMDatum", at);
            if (at <= now) {
                time.addProperty("ErkTeny", Data.hhmm(stop.arrival));
                time.addProperty("ErkTenyDatum", at);
            }
        }
        if (stop.departure >= 0) {
            long at = Data.epochSeconds(day, stop.departure);
            time.addProperty("IndMenetrendi", Data.hhmm(stop.departure));
            time.addProperty("IndMDatum", at);
            if (at <= now) {
                time.addProperty("IndTeny", Data.hhmm(stop.departure));
                time.addProperty("IndTenyDatum", at);
            }
        }
        return time;
    }

    /** Services by id as the app reads them (e/model/TrainService). */
    static JsonArray services(Data data, List<String> ids) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.basicData.getAsJsonArray("ErtekesitettSzolgaltatasok")) {
            JsonObject service = e.getAsJsonObject();
            if (ids.contains(service.get("Azonosito").getAsString())) {
                JsonObject sign = new JsonObject();
                sign.addProperty("FontKod", service.get("Azonosito").getAsString());
                sign.addProperty("PiktogramKod", service.get("UICkod").getAsString());
                JsonObject o = new JsonObject();
                o.addProperty("SzolgNev", service.get("Nev").getAsString());
                o.add("Jel", sign);
                list.add(o);
            }
        }
        return list;
    }

    /** A station offers the services of the trains calling there. */
    private static List<String> stationServices(Data data, List<Data.Train> calling) {
        List<String> ids = new ArrayList<>();
        for (Data.Train train : calling) {
            for (String id : train.services) {
                if (!ids.contains(id)) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }
}
