/*
 * A train category mapped by Gson: full and short name, a TrainRoute, a colour, a device type id
 * and a Sign logo, each read from its annotated key. deviceTypeId has no accessor in this class,
 * and logo has only a getter. Both therefore change only through deserialization, or, for the
 * protected logo, through subclasses or the package.
 */
package hu.alvivia.vonatinfo2.e.model;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.model.Sign;

public final class TrainType {
    @SerializedName("Vonatnem") private String trainTypeName;
    @SerializedName("VonatnemRovid") private String trainTypeShort;
    @SerializedName("Viszonylat") private TrainRoute route;
    @SerializedName("Szin") private String color;
    @SerializedName("JeEszkozTipusId") private String deviceTypeId;
    @SerializedName("Logo") protected Sign logo;

    /**
     * Unlike the other getters, this one turns a missing name into an empty string, so callers can
     * use the result without a null check.
     */
    public final String getTrainTypeName() {
        return trainTypeName != null ? trainTypeName : "";
    }

    public final void setTrainTypeName(String trainTypeName) {
        this.trainTypeName = trainTypeName;
    }

    public final String getTrainTypeShort() {
        return trainTypeShort;
    }

    public final void setTrainTypeShort(String trainTypeShort) {
        this.trainTypeShort = trainTypeShort;
    }

    public final TrainRoute getRoute() {
        return route;
    }

    public final void setRoute(TrainRoute route) {
        this.route = route;
    }

    public final String getColor() {
        return color;
    }

    public final void setColor(String color) {
        this.color = color;
    }

    public final Sign getLogo() {
        return logo;
    }
}
