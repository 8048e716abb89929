/*
 * Holds one service offered on a train and serves as the element type of Train's service list,
 * parsed by Gson from "SzolgNev", "Viszonylat" and "Jel". It matches ServiceDetail without the id.
 */
package hu.alvivia.vonatinfo2.e.model;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.model.Sign;

/**
 * Szolgáltatás a vonaton.
 */
public final class TrainService {

    /** Szolgáltatás neve */
    @SerializedName("SzolgNev") private String name;

    /** Járati viszonylat */
    @SerializedName("Viszonylat") private TrainRoute route;

    /** Szolgáltatás jele */
    @SerializedName("Jel") private Sign symbol;

    public TrainRoute getRoute() {
        return route;
    }

    public void setRoute(TrainRoute route) {
        this.route = route;
    }

    /**
     * Returns the nested Sign as parsed, or null when "Jel" is missing.
     */
    public Sign getSymbol() {
        return symbol;
    }

    public void setSymbol(Sign symbol) {
        this.symbol = symbol;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
