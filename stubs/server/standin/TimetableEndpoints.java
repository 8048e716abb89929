/*
 * Stand-in server (see StandInServer): the timetable answers, computed from the trains of
 * stubs/server/data/timetable.json for the asked station, train, day and time.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class TimetableEndpoints {

    private TimetableEndpoints() {
    }

    static void register(StandInServer server) {
        Data data = server.data;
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
                entry.add("Ido", stopTime(stop, day));
                entry.addProperty("Vagany", stop.platform);
                schedule.add(entry);
            }
            JsonObject answer = new JsonObject();
            answer.add("Menetrend", schedule);
            answer.add("Szolgaltatasok", services(data, stationServices(data, calling)));
            return answer;
        });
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
        JsonArray types = new JsonArray();
        types.add(type);
        o.add("Tipus", types);
        o.add("Viszonylat", route(train));
        o.addProperty("Kozlekedik", true);
        JsonObject info = new JsonObject();
        info.addProperty("Keses", 0);
        info.add("UzletiInfo", new JsonArray());
        info.add("HavariaInfo", new JsonArray());
        o.add("Info", info);
        o.add("Szolgaltatasok", services(data, train.services));
        return o;
    }

    /** From the first to the last station of a train. */
    static JsonObject route(Data.Train train) {
        Data.Stop first = train.stops.get(0);
        Data.Stop last = train.stops.get(train.stops.size() - 1);
        JsonObject route = new JsonObject();
        route.addProperty("InduloAllomasKod", first.station.id);
        route.addProperty("CelAllomasKod", last.station.id);
        route.addProperty("IndulasIdeje", Data.hhmm(first.departure));
        route.addProperty("ErkezesIdeje", Data.hhmm(last.arrival));
        route.addProperty("InduloVagany", first.platform);
        route.addProperty("ErkezoVagany", last.platform);
        return route;
    }

    /** The scheduled times at a stop (e/model/StopTime), dates in epoch seconds. */
    static JsonObject stopTime(Data.Stop stop, LocalDate day) {
        JsonObject time = new JsonObject();
        if (stop.arrival >= 0) {
            time.addProperty("ErkMenetrendi", Data.hhmm(stop.arrival));
            time.addProperty("ErkMDatum", Data.epochSeconds(day, stop.arrival));
        }
        if (stop.departure >= 0) {
            time.addProperty("IndMenetrendi", Data.hhmm(stop.departure));
            time.addProperty("IndMDatum", Data.epochSeconds(day, stop.departure));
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
