/*
 * Describes a train's relation: origin and destination station codes, plus departure and arrival
 * times and platforms, all read by Gson. routeName and routeKey have no JSON key and are set
 * through their setters. getTitle turns the two codes into a readable "origin - destination" label
 * by looking up station names through StationQueries.
 */
package hu.alvivia.vonatinfo2.e.model;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.b.dao.StationQueries;

import java.util.HashMap;
import java.util.HashSet;

public class TrainRoute {
    @SerializedName("InduloAllomasKod") private String fromStationCode;
    @SerializedName("CelAllomasKod") private String toStationCode;
    @SerializedName("IndulasIdeje") private String departureTime;
    @SerializedName("ErkezesIdeje") private String arrivalTime;
    @SerializedName("InduloVagany") private String departurePlatform;
    @SerializedName("ErkezoVagany") private String arrivalPlatform;
    /**
     * Protected, so subclasses and the package can read or write it directly as well as through
     * setRouteName.
     */
    protected String routeName;
    private String routeKey;

    @Override
    public String toString() {
        // Lists only the six fields mapped from JSON; routeName and routeKey are left out.
        return "JsonTrainRouteVO [induloAllomasKod=" + fromStationCode + ", celAllomasKod=" + toStationCode + ", indulasIdeje=" + departureTime + ", erkezesIdeje=" + arrivalTime + ", induloVagany=" + departurePlatform + ", erkezoVagany=" + arrivalPlatform + "]";
    }

    public String getRouteKey() {
        return routeKey;
    }

    public void setRouteKey(String value) {
        routeKey = value;
    }

    public void setRouteName(String value) {
        routeName = value;
    }

    public String getArrivalPlatform() {
        return arrivalPlatform;
    }

    public void setArrivalPlatform(String value) {
        arrivalPlatform = value;
    }

    public String getDeparturePlatform() {
        return departurePlatform;
    }

    public void setDeparturePlatform(String value) {
        departurePlatform = value;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public void setArrivalTime(String value) {
        arrivalTime = value;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public void setDepartureTime(String value) {
        departureTime = value;
    }

    public String getToStationCode() {
        return toStationCode;
    }

    public void setToStationCode(String value) {
        toStationCode = value;
    }

    public String getFromStationCode() {
        return fromStationCode;
    }

    public void setFromStationCode(String value) {
        fromStationCode = value;
    }

    /**
     * Needs both codes; if either is null it returns an empty string without querying. Both codes
     * go into one set, so a single lookup serves both, and when the two codes match only one id is
     * sent. A code with no entry in the returned map prints as "null". For example, names Alpha
     * and Beta give "Alpha - Beta".
     */
    public String getTitle() {
        if (fromStationCode != null && toStationCode != null) {
            HashSet<String> ids = new HashSet<>();
            ids.add(fromStationCode);
            ids.add(toStationCode);
            HashMap<String, String> stations = StationQueries.fetchNamesByIds(ids);
            return (String) stations.get(fromStationCode) + " - " + stations.get(toStationCode);
        }
        return "";
    }

    /**
     * The name set by setRouteName (the train's label for a stored ticket); null when unset.
     */
    public String getRouteName() {
        return routeName;
    }
}
