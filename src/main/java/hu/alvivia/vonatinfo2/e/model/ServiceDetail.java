/*
 * Holds one service entry with its own id, parsed by Gson from "ID", "SzolgNev", "Viszonylat" and
 * "Jel". The route and symbol are nested objects deserialized into TrainRoute and Sign, and apart
 * from the id the fields match TrainService.
 */
package hu.alvivia.vonatinfo2.e.model;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.model.Sign;

/**
 * Szolgáltatás azonosítóval.
 */
public final class ServiceDetail {

    /** Elem azonosítója */
    @SerializedName("ID") private String id;

    /** Szolgáltatás neve */
    @SerializedName("SzolgNev") private String name;

    /** Járati viszonylat */
    @SerializedName("Viszonylat") private TrainRoute route;

    /** Szolgáltatás jele */
    @SerializedName("Jel") private Sign symbol;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public TrainRoute getRoute() {
        return route;
    }

    public void setRoute(TrainRoute route) {
        this.route = route;
    }

    /**
     * Returns the nested Sign as parsed, or null when "Jel" was absent.
     */
    public Sign getSymbol() {
        return symbol;
    }

    public void setSymbol(Sign symbol) {
        this.symbol = symbol;
    }
}
