/*
 * Stand-in server (see StandInServer): route planning: the travel offers between the asked stations (GetUtazasiAjanlat).
 *
 * The journeys are searched in the timetable (Data.trains, every train runs every day) on the asked
 * day: from the departure station to the destination through the via stations in their order,
 * with at most AtszMaxSzama changes (2 when not asked; none with the KOZVETLEN condition), at
 * least CHANGE_MINUTES for a change, on trains that offer every asked service (Szolgaltatasok) and,
 * with the KERESPART condition, take bicycles. A journey that another one beats (leaves no earlier,
 * arrives no later, changes no more often) is dropped. IndulasiIdo true: the first MAX_OFFERS
 * journeys leaving at the asked time or later; false: the last MAX_OFFERS arriving by it.
 *
 * Prices (stubs/server/data/fares.json): a travel ticket over the whole distance, 2nd class
 * base + perKm * km, 1st class firstClassFactor times that (rounded to 5 Ft), less the passenger's
 * largest discount (Kedvezmenyek carry the discount's Azonosito, its percentage); on every train
 * that offers seat reservation (service 3) a seat ticket at its supplement, undiscounted; per asked
 * service with a supplement that is no place service (bicycle, dog) a ticket at its supplement.
 * An offer has a package in the asked class and, where every train has it, one in the other class;
 * its Ar is the first package's discounted price.
 * Each ticket of a package is one TicketItem per passenger group and one OfferVO (Ajanlatok) that
 * prices one passenger of it, as Megrendeles reads them; a train with seat reservation carries the
 * data its seat booking (Helyfoglalas) is sent with. Offers abroad (a station not domestic)
 * are shown but not sold (JegyAdhato false).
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

final class RouteEndpoints {

    /** The shortest change between two trains, in minutes. */
    static final int CHANGE_MINUTES = 5;
    /** Offers in one answer. */
    static final int MAX_OFFERS = 6;
    static final String FIRST_CLASS = "1";
    static final String SECOND_CLASS = "2";
    static final String SEAT_RESERVATION = "3";
    static final String BICYCLE = "4";

    private RouteEndpoints() {
    }

    /** One train ridden from one of its stops to a later one (indexes into train.stops). */
    static final class Leg {
        final Data.Train train;
        final int board;
        final int alight;

        Leg(Data.Train train, int board, int alight) {
            this.train = train;
            this.board = board;
            this.alight = alight;
        }

        Data.Stop from() {
            return train.stops.get(board);
        }

        Data.Stop to() {
            return train.stops.get(alight);
        }

        int km() {
            return Math.abs(to().km - from().km);
        }
    }

    /** A journey: its legs, one per train. */
    static final class Journey {
        final List<Leg> legs;

        Journey(List<Leg> legs) {
            this.legs = legs;
        }

        int departure() {
            return legs.get(0).from().departure;
        }

        int arrival() {
            return legs.get(legs.size() - 1).to().arrival;
        }

        int changes() {
            return legs.size() - 1;
        }

        int km() {
            int km = 0;
            for (Leg leg : legs) {
                km += leg.km();
            }
            return km;
        }

        /** Leaves no earlier, arrives no later and changes no more often than other, and differs. */
        boolean beats(Journey other) {
            return departure() >= other.departure() && arrival() <= other.arrival() && changes() <= other.changes()
                    && (departure() > other.departure() || arrival() < other.arrival() || changes() < other.changes());
        }

        boolean sameAs(Journey other) {
            return departure() == other.departure() && arrival() == other.arrival() && changes() == other.changes();
        }

        boolean allHave(String service) {
            for (Leg leg : legs) {
                if (!leg.train.services.contains(service)) {
                    return false;
                }
            }
            return true;
        }
    }

    /** What the search asks for. */
    static final class Search {
        String from;
        String to;
        List<String> vias = new ArrayList<>();
        int maxLegs;
        List<String> services = new ArrayList<>();
        boolean bicycle;
    }

    static void register(StandInServer server) {
        Data data = server.data;
        JsonObject fares = readFares();
        server.register("GetUtazasiAjanlat", request -> offers(data, fares, request));
    }

    private static JsonObject readFares() {
        try {
            return Data.read(Paths.get(System.getProperty("standin.data", "stubs/server/data"), "fares.json"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static JsonObject offers(Data data, JsonObject fares, JsonObject request) {
        Search search = new Search();
        search.from = station(data, StandInServer.str(request, "IndAllomasID")).id;
        search.to = station(data, StandInServer.str(request, "CelAllomasID")).id;
        if (search.from.equals(search.to)) {
            throw new StandInServer.Refusal("H111", "The departure and the destination station are the same.");
        }
        if (request.has("ErintettAllomasok") && request.get("ErintettAllomasok").isJsonArray()) {
            for (JsonElement e : request.getAsJsonArray("ErintettAllomasok")) {
                String via = station(data, StandInServer.str(e.getAsJsonObject(), "AllomasUIC")).id;
                if (via.equals(search.from) || via.equals(search.to) || search.vias.contains(via)) {
                    throw new StandInServer.Refusal("H112", "A via station is on the route twice.");
                }
                search.vias.add(via);
            }
        }
        int maxChanges = request.has("AtszMaxSzama") && !request.get("AtszMaxSzama").isJsonNull()
                ? request.get("AtszMaxSzama").getAsInt() : 2;
        if (request.has("KeresesiFeltetelek") && request.get("KeresesiFeltetelek").isJsonArray()) {
            for (JsonElement e : request.getAsJsonArray("KeresesiFeltetelek")) {
                String code = StandInServer.str(e.getAsJsonObject(), "Kod");
                if ("KOZVETLEN".equals(code)) {
                    maxChanges = 0;
                } else if ("KERESPART".equals(code)) {
                    search.bicycle = true;
                }
            }
        }
        search.maxLegs = maxChanges + 1;
        if (request.has("Szolgaltatasok") && request.get("Szolgaltatasok").isJsonArray()) {
            for (JsonElement e : request.getAsJsonArray("Szolgaltatasok")) {
                search.services.add(e.getAsString());
            }
        }
        JsonArray passengers = passengerGroups(request);
        if (passengers.size() == 0) {
            throw new StandInServer.Refusal("H113", "Please add at least one passenger.");
        }
        if (request.get("Datum") == null || request.get("Datum").isJsonNull()) {
            throw new StandInServer.Refusal("H114", "Please give the date of the journey.");
        }
        long asked = request.get("Datum").getAsLong();
        LocalDate day = Data.dayOf(asked);
        int time = (int) ((asked - Data.epochSeconds(day, 0)) / 60);
        boolean departing = !request.has("IndulasiIdo") || request.get("IndulasiIdo").isJsonNull()
                || request.get("IndulasiIdo").getAsBoolean();

        List<Journey> found = new ArrayList<>();
        List<String> visited = new ArrayList<>();
        visited.add(search.from);
        search(data, search, search.from, departing ? time : 0, new ArrayList<>(), 0, visited, found);
        List<Journey> journeys = new ArrayList<>();
        for (int i = 0; i < found.size(); i++) {
            Journey journey = found.get(i);
            if (!departing && journey.arrival() > time) {
                continue;
            }
            boolean beaten = false;
            for (int j = 0; j < found.size() && !beaten; j++) {
                beaten = found.get(j).beats(journey) || j < i && found.get(j).sameAs(journey);
            }
            if (!beaten) {
                journeys.add(journey);
            }
        }
        journeys.sort(Comparator.comparingInt(Journey::departure).thenComparingInt(Journey::arrival));
        if (journeys.size() > MAX_OFFERS) {
            journeys = departing ? journeys.subList(0, MAX_OFFERS) : journeys.subList(journeys.size() - MAX_OFFERS, journeys.size());
        }
        if (journeys.isEmpty()) {
            throw new StandInServer.Refusal("H110", "No journey matches the search on this day.");
        }

        String hash = "UA" + (data.travelOffers.size() + 1);
        JsonArray offers = new JsonArray();
        JsonArray offerItems = new JsonArray();
        for (int i = 0; i < journeys.size(); i++) {
            offers.add(offer(data, fares, search, journeys.get(i), day, passengers, hash, hash + "-" + (i + 1), offerItems));
        }
        JsonObject answer = new JsonObject();
        answer.add("UtazasiAjanlatok", offers);
        answer.add("Ajanlatok", offerItems);
        answer.addProperty("AjanlatHashKulcs", hash);
        data.travelOffers.put(hash, answer.deepCopy());
        return answer;
    }

    private static Data.Station station(Data data, String id) {
        Data.Station station = id == null ? null : data.stations.get(id);
        if (station == null) {
            throw new StandInServer.Refusal("H101", "Unknown station: " + id);
        }
        return station;
    }

    /** The passenger groups of the request with at least one passenger. */
    private static JsonArray passengerGroups(JsonObject request) {
        JsonArray groups = new JsonArray();
        if (request.has("Utasok") && request.get("Utasok").isJsonArray()) {
            for (JsonElement e : request.getAsJsonArray("Utasok")) {
                JsonObject group = e.getAsJsonObject();
                if (group.has("Mennyiseg") && group.get("Mennyiseg").getAsInt() > 0) {
                    groups.add(group);
                }
            }
        }
        return groups;
    }

    /**
     * Adds to found every journey from station, leaving at time or later, that reaches the
     * destination through the via stations not yet passed (vias from viaIndex on).
     */
    private static void search(Data data, Search search, String station, int time, List<Leg> legs, int viaIndex,
                               List<String> visited, List<Journey> found) {
        Data.Train last = legs.isEmpty() ? null : legs.get(legs.size() - 1).train;
        for (Data.Train train : data.trains.values()) {
            if (train == last || !rideable(search, train)) {
                continue;
            }
            int board = indexOf(train, station);
            if (board < 0 || train.stops.get(board).departure < time || train.stops.get(board).departure < 0) {
                continue;
            }
            int vias = viaIndex;
            for (int k = board + 1; k < train.stops.size(); k++) {
                Data.Stop stop = train.stops.get(k);
                if (visited.contains(stop.station.id)) {
                    break;
                }
                if (vias < search.vias.size() && search.vias.get(vias).equals(stop.station.id)) {
                    vias++;
                }
                List<Leg> next = new ArrayList<>(legs);
                next.add(new Leg(train, board, k));
                if (stop.station.id.equals(search.to)) {
                    if (vias == search.vias.size()) {
                        found.add(new Journey(next));
                    }
                    break;
                }
                if (next.size() < search.maxLegs) {
                    List<String> seen = new ArrayList<>(visited);
                    for (int j = board + 1; j <= k; j++) {
                        seen.add(train.stops.get(j).station.id);
                    }
                    search(data, search, stop.station.id, stop.arrival + CHANGE_MINUTES, next, vias, seen, found);
                }
            }
        }
    }

    /** A train the search may use: it offers every asked service, and takes bicycles if asked. */
    private static boolean rideable(Search search, Data.Train train) {
        if (search.bicycle && !train.services.contains(BICYCLE)) {
            return false;
        }
        for (String service : search.services) {
            if (!train.services.contains(service)) {
                return false;
            }
        }
        return true;
    }

    private static int indexOf(Data.Train train, String stationId) {
        for (int i = 0; i < train.stops.size(); i++) {
            if (train.stops.get(i).station.id.equals(stationId)) {
                return i;
            }
        }
        return -1;
    }

    /** One offer (model TrainOffer); its tickets' OfferVOs are added to offerItems. */
    private static JsonObject offer(Data data, JsonObject fares, Search search, Journey journey, LocalDate day, JsonArray passengers,
                                    String hash, String offerId, JsonArray offerItems) {
        long departure = Data.epochSeconds(day, journey.departure());
        long arrival = Data.epochSeconds(day, journey.arrival());
        int minutes = journey.arrival() - journey.departure();
        boolean domestic = true;
        List<String> services = new ArrayList<>();
        JsonArray details = new JsonArray();
        int previousArrival = -1;
        for (Leg leg : journey.legs) {
            domestic &= leg.from().station.domestic && leg.to().station.domestic;
            for (String service : leg.train.services) {
                if (!services.contains(service)) {
                    services.add(service);
                }
            }
            JsonObject time = TimetableEndpoints.stopTime(data, leg.from(), day);
            JsonObject arrivalTime = TimetableEndpoints.stopTime(data, leg.to(), day);
            for (String key : new String[] {"ErkMenetrendi", "ErkMDatum", "ErkTeny", "ErkTenyDatum"}) {
                time.remove(key);
                if (arrivalTime.has(key)) {
                    time.add(key, arrivalTime.get(key));
                }
            }
            JsonObject detail = new JsonObject();
            detail.addProperty("AtszID", String.valueOf(details.size()));
            detail.addProperty("IndAllomasID", leg.from().station.id);
            detail.addProperty("IndVagany", leg.from().platform);
            detail.addProperty("ErkAllomasID", leg.to().station.id);
            detail.addProperty("ErkVagany", leg.to().platform);
            detail.add("Ido", time);
            JsonObject train = TimetableEndpoints.train(data, leg.train, day);
            if (leg.train.services.contains(SEAT_RESERVATION)) {
                // What the app's seat booking (Helyfoglalas) names the leg by.
                JsonObject seats = new JsonObject();
                seats.addProperty("HelyfoglalasAzonosito", leg.train.number);
                seats.addProperty("IndAllHelyfoglalasKod", leg.from().station.id);
                seats.addProperty("CelAllHelyfoglalasKod", leg.to().station.id);
                seats.addProperty("TarsasagKod", "MAV");
                seats.addProperty("JeEszkozAlapId", leg.train.id);
                train.add("HelyfoglAdat", seats);
            }
            detail.add("Vonat", train);
            if (previousArrival >= 0) {
                detail.addProperty("Tartozkodas", leg.from().departure - previousArrival);
            }
            previousArrival = leg.to().arrival;
            details.add(detail);
        }

        String asked = search.services.contains(FIRST_CLASS) ? FIRST_CLASS : SECOND_CLASS;
        String other = asked.equals(FIRST_CLASS) ? SECOND_CLASS : FIRST_CLASS;
        JsonArray packages = new JsonArray();
        packages.add(ticketPackage(data, fares, search, journey, day, passengers, asked, hash, offerId + "-1", offerItems));
        if (journey.allHave(other)) {
            packages.add(ticketPackage(data, fares, search, journey, day, passengers, other, hash, offerId + "-2", offerItems));
        }
        int seatTickets = 0;
        for (Leg leg : journey.legs) {
            if (leg.train.services.contains(SEAT_RESERVATION)) {
                seatTickets++;
            }
        }

        JsonObject offer = new JsonObject();
        offer.addProperty("IndDatum", String.valueOf(departure));
        offer.addProperty("IndDatumDT", day + " " + Data.hhmm(journey.departure()));
        offer.addProperty("ErkDatum", String.valueOf(arrival));
        offer.addProperty("ErkDatumDT", Data.dayOf(arrival) + " " + Data.hhmm(journey.arrival()));
        offer.addProperty("Idotartam", String.format("%d:%02d", minutes / 60, minutes % 60));
        offer.addProperty("AtszSzama", String.valueOf(journey.changes()));
        offer.addProperty("Km", String.valueOf(journey.km()));
        offer.addProperty("Ar", packages.get(0).getAsJsonObject().get("KedvCsomagAr").getAsString());
        offer.addProperty("Szin", journey.legs.get(0).train.color);
        offer.addProperty("HelyjegyesDb", seatTickets);
        offer.add("Potjegyek", TimetableEndpoints.services(data, services));
        offer.add("Reszletek", details);
        offer.add("UtazasiAjanlatCsomagok", packages);
        offer.addProperty("AjanlatiCsomagGyujto", offerId);
        offer.addProperty("JegyAdhato", String.valueOf(domestic));
        return offer;
    }

    /** A package (model TicketPackage) of the journey's tickets in one class. */
    private static JsonObject ticketPackage(Data data, JsonObject fares, Search search, Journey journey, LocalDate day, JsonArray passengers,
                                           String wagonClass, String hash, String packageId, JsonArray offerItems) {
        long validFrom = Data.epochSeconds(day, 0);
        long validTo = Data.epochSeconds(day, 24 * 60) - 1;
        Data.Stop first = journey.legs.get(0).from();
        Data.Stop last = journey.legs.get(journey.legs.size() - 1).to();
        int fare = fare(fares, journey.km(), wagonClass);
        JsonArray tickets = new JsonArray();
        long full = 0;
        long paid = 0;
        for (int g = 0; g < passengers.size(); g++) {
            JsonObject group = passengers.get(g).getAsJsonObject();
            int discount = discount(group);
            JsonObject classService = service(data, wagonClass);
            List<JsonObject> groupTickets = new ArrayList<>();
            groupTickets.add(ticket(classService.get("Nev").getAsString() + " ticket", wagonClass, null,
                    route(first, last), journey.km(), fare, round5(fare * (100 - discount) / 100.0)));
            for (Leg leg : journey.legs) {
                if (leg.train.services.contains(SEAT_RESERVATION)) {
                    int price = supplement(fares, SEAT_RESERVATION);
                    groupTickets.add(ticket(service(data, SEAT_RESERVATION).get("Nev").getAsString(), SEAT_RESERVATION,
                            leg.train.number, route(leg.from(), leg.to()), leg.km(), price, price));
                }
            }
            for (String id : search.services) {
                JsonObject extra = service(data, id);
                if (extra != null && supplement(fares, id) > 0 && !"true".equals(StandInServer.str(extra, "Helyszolgaltatas"))) {
                    groupTickets.add(ticket(extra.get("Nev").getAsString() + " ticket", id, null,
                            route(first, last), journey.km(), supplement(fares, id), supplement(fares, id)));
                }
            }
            int quantity = group.get("Mennyiseg").getAsInt();
            for (JsonObject ticket : groupTickets) {
                String reference = packageId + "-" + (tickets.size() + 1);
                long unit = ticket.get("EgysegAr").getAsLong();
                long unitPaid = ticket.get("KedvEgysegAr").getAsLong();
                full += unit * quantity;
                paid += unitPaid * quantity;
                JsonArray people = new JsonArray();
                JsonArray groupIds = new JsonArray();
                for (int i = 0; i < quantity; i++) {
                    JsonObject person = new JsonObject();
                    person.addProperty("UtasTipus", StandInServer.str(group, "UtasTipus"));
                    person.add("Kedvezmenyek", group.has("Kedvezmenyek") ? group.get("Kedvezmenyek").deepCopy() : new JsonArray());
                    person.addProperty("Mennyiseg", 1);
                    person.addProperty("CsakFelarJel", false);
                    person.addProperty("FogyatekkalElo", false);
                    person.addProperty("CsoportAzon", g + "#" + i);
                    people.add(person);
                    groupIds.add(g + "#" + i);
                }
                String discountName = discountName(data, group);
                ticket.addProperty("AjanlatReferenciaAzonosito", reference);
                ticket.addProperty("Kedvezmeny", discountName);
                ticket.addProperty("ErvKezd", validFrom);
                ticket.addProperty("ErvVeg", validTo);
                ticket.addProperty("UtazasIranya", "1");
                ticket.addProperty("Darab", quantity);
                ticket.add("Utasok", people);
                ticket.add("CsoportAzonok", groupIds);
                ticket.addProperty("AjanlatHash", hash);
                ticket.addProperty("Helyfoglalas", false);
                ticket.addProperty("Ar", String.valueOf(unitPaid * quantity));
                tickets.add(ticket);

                JsonObject item = new JsonObject();
                item.addProperty("AjanlatAzon", reference);
                item.addProperty("AjanlatNev", ticket.get("Nev").getAsString());
                item.addProperty("AjanlatReferenciaAzonosito", reference);
                item.add("BruttoOsszeg", price(unitPaid));
                item.add("NettoOsszeg", price(Math.round(unitPaid / 1.27)));
                item.addProperty("SzolgaltatasAzonosito", ticket.get("SzolgaltatasAzonosito").getAsString());
                item.addProperty("Tipusa", ticket.has("Vonatszam") ? "Helyjegy" : "Menetjegy");
                item.addProperty("UtasTipusKedvezmenyMegnevezes", typeName(data, group) + ", " + discountName);
                item.addProperty("KedvezmenyMertek", ticket.get("EgysegAr").getAsLong() == unitPaid ? 0 : discount);
                item.addProperty("ErvKezd", String.valueOf(validFrom));
                item.addProperty("ErvVege", String.valueOf(validTo));
                item.addProperty("UtazasIranya", 1);
                item.addProperty("HelyfoglalasNemSzukseges", !ticket.has("Vonatszam"));
                item.addProperty("CsoportosAjanlat", false);
                item.addProperty("CegesSzamlaraTeheto", true);
                JsonArray payment = new JsonArray();
                payment.add("Kartya");
                item.add("FizetesiMod", payment);
                offerItems.add(item);
            }
        }
        JsonObject ticketPackage = new JsonObject();
        ticketPackage.addProperty("CsomagNev", service(data, wagonClass).get("Nev").getAsString());
        ticketPackage.addProperty("CsomagAzon", packageId);
        ticketPackage.addProperty("CsomagAr", full);
        ticketPackage.addProperty("KedvCsomagAr", String.valueOf(paid));
        ticketPackage.add("Jegyek", tickets);
        return ticketPackage;
    }

    /** A ticket item (model TicketItem3) before its passengers are added. */
    private static JsonObject ticket(String name, String serviceId, String trainNumber, JsonObject route, int km,
                                     long unit, long unitPaid) {
        JsonObject ticket = new JsonObject();
        ticket.addProperty("Nev", name);
        if (trainNumber != null) {
            ticket.addProperty("Vonatszam", trainNumber);
        }
        ticket.add("Viszonylat", route);
        ticket.addProperty("Km", String.valueOf(km));
        ticket.addProperty("EgysegAr", unit);
        ticket.addProperty("KedvEgysegAr", unitPaid);
        ticket.addProperty("SzolgaltatasAzonosito", serviceId);
        return ticket;
    }

    private static JsonObject route(Data.Stop from, Data.Stop to) {
        JsonObject route = new JsonObject();
        route.addProperty("InduloAllomasKod", from.station.id);
        route.addProperty("CelAllomasKod", to.station.id);
        route.addProperty("IndulasIdeje", Data.hhmm(from.departure));
        route.addProperty("ErkezesIdeje", Data.hhmm(to.arrival));
        route.addProperty("InduloVagany", from.platform);
        route.addProperty("ErkezoVagany", to.platform);
        return route;
    }

    /** The full fare of a distance in a class (fares.json). */
    static int fare(JsonObject fares, int km, String wagonClass) {
        int second = fares.get("base").getAsInt() + fares.get("perKm").getAsInt() * km;
        return FIRST_CLASS.equals(wagonClass) ? round5(second * fares.get("firstClassFactor").getAsDouble()) : second;
    }

    /** The supplement of a sold service (fares.json), 0 when it has none. */
    static int supplement(JsonObject fares, String serviceId) {
        JsonObject supplements = fares.getAsJsonObject("supplements");
        return supplements.has(serviceId) ? supplements.get(serviceId).getAsInt() : 0;
    }

    static int round5(double price) {
        return (int) (Math.round(price / 5.0) * 5);
    }

    /** The passenger group's largest discount in percent (its Kedvezmenyek are the discounts' Azonosito). */
    private static int discount(JsonObject group) {
        int best = 0;
        if (group.has("Kedvezmenyek") && group.get("Kedvezmenyek").isJsonArray()) {
            for (JsonElement e : group.getAsJsonArray("Kedvezmenyek")) {
                if (e.getAsString().matches("\\d+")) {
                    best = Math.max(best, Math.min(100, Integer.parseInt(e.getAsString())));
                }
            }
        }
        return best;
    }

    /** The name of the group's discount in the basic data (Kedvezmenyek by Azonosito). */
    private static String discountName(Data data, JsonObject group) {
        String percent = String.valueOf(discount(group));
        for (JsonElement e : data.basicData.getAsJsonArray("Kedvezmenyek")) {
            if (percent.equals(StandInServer.str(e.getAsJsonObject(), "Azonosito"))) {
                return StandInServer.str(e.getAsJsonObject(), "Nev");
            }
        }
        return percent + "%";
    }

    /** The name of the group's passenger type in the basic data (UtasTipusok by Kod). */
    private static String typeName(Data data, JsonObject group) {
        String code = StandInServer.str(group, "UtasTipus");
        for (JsonElement e : data.basicData.getAsJsonArray("UtasTipusok")) {
            if (code != null && code.equals(StandInServer.str(e.getAsJsonObject(), "Kod"))) {
                return StandInServer.str(e.getAsJsonObject(), "Nev");
            }
        }
        return code;
    }

    /** A sold service of the basic data by its Azonosito, or null. */
    private static JsonObject service(Data data, String id) {
        for (JsonElement e : data.basicData.getAsJsonArray("ErtekesitettSzolgaltatasok")) {
            if (id.equals(e.getAsJsonObject().get("Azonosito").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** An amount in forints (model Price). */
    private static JsonObject price(long amount) {
        JsonObject currency = new JsonObject();
        currency.addProperty("ISOKod", "HUF");
        currency.addProperty("Megnevezes", "Ft");
        JsonObject price = new JsonObject();
        price.addProperty("Osszeg", amount);
        price.addProperty("OsszegSajatValuta", amount);
        price.add("Penznem", currency);
        return price;
    }
}
