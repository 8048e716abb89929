/*
 * Holds one train's live report as read by Gson from the annotated JSON keys, plus two values
 * computed locally: heading and visible. computeHeading turns the two coordinate pairs into a
 * bearing and clears visible when any coordinate is missing. copyFrom refreshes an existing
 * instance from a newer one. isChanged tells whether candidate delay, route-line and visibility
 * values differ from the stored ones. compareTo and compareByDistance order trains by distance.
 */
package hu.alvivia.vonatinfo2.e.model;

import com.google.gson.annotations.SerializedName;

public final class Train2 implements Comparable {
    @SerializedName("VonatID") private String trainId;
    @SerializedName("Vonatszam") private String trainNumber;
    @SerializedName("Vonatnev") private String trainName;
    @SerializedName("Tipus") private String type;
    @SerializedName("Szin") private String color;
    @SerializedName("Viszonylat") private TrainRoute route;
    @SerializedName("Sebesseg") private Integer speed;
    @SerializedName("Keses") private Integer delay;
    @SerializedName("Tavolsag") private Double distance;
    @SerializedName("Menetvonal") private String routeLine;
    @SerializedName("GpsLat") private Double gpsLat;
    @SerializedName("GpsLon") private Double gpsLon;
    @SerializedName("EGpsLat") private Double egpsLat;
    @SerializedName("EGpsLon") private Double egpsLon;

    /**
     * Degrees from -180 to 180, set only by computeHeading or copyFrom; it is 0 until then.
     */
    private float heading;
    /**
     * Starts true. computeHeading can only clear it, and only copyFrom can set it back to true.
     */
    private boolean visible = true;

    @Override
    public final int compareTo(Object obj) {
        // Any argument that is not a Train2 makes this cast throw ClassCastException.
        return compareByDistance((Train2) obj);
    }

    /**
     * Copies every field except trainId, so the receiver keeps its own id. route is assigned by
     * reference, so both instances then share one TrainRoute object.
     */
    public final void copyFrom(Train2 other) {
        trainNumber = other.trainNumber;
        trainName = other.trainName;
        color = other.color;
        type = other.type;
        route = other.route;
        delay = other.delay;
        speed = other.speed;
        routeLine = other.routeLine;
        distance = other.distance;
        gpsLat = other.gpsLat;
        gpsLon = other.gpsLon;
        egpsLat = other.egpsLat;
        egpsLon = other.egpsLon;
        heading = other.heading;
        visible = other.visible;
    }

    /**
     * Computes the bearing from (gpsLat, gpsLon) to (egpsLat, egpsLon), with the latitude change
     * as the first axis: 0 when only latitude grows and 90 when only longitude grows. For example,
     * if both grow by 0.01, atan2(0.01, 0.01) gives 45 degrees.
     */
    public final void computeHeading() {
        // Reset first so that a missing coordinate leaves 0 rather than a stale bearing.
        heading = 0;
        if (gpsLat != null && gpsLon != null && egpsLat != null && egpsLon != null) {
            heading = (float) (180.0 * Math.atan2(egpsLon - gpsLon, egpsLat - gpsLat) / Math.PI);
        } else {
            visible = false;
        }
    }

    /**
     * Compares each stored value with its candidate, treating null carefully. Two nulls count as
     * equal. For example, stored delay 5 and new delay 5 give false, while stored null and new 3
     * give true.
     */
    public final boolean isChanged(Integer newDelay, String newRouteLine, boolean newVisible) {
        if (visible != newVisible || (newRouteLine == null && routeLine != null) || (newRouteLine != null && !newRouteLine.equals(routeLine))) {
            return true;
        }
        // The first clause rules out the case where both delays are null. The second catches a
        // null candidate against a non-null stored delay, or two unequal values.
        return (newDelay != null || delay != null) && (newDelay == null || !newDelay.equals(delay));
    }

    /**
     * A null distance on either side counts as equal and returns 0. A null other, with this
     * distance known, returns -2, so this train sorts before it. For example, 3.5 against 7.0
     * gives -1.
     */
    public final int compareByDistance(Train2 other) {
        if (distance == null || (other != null && other.distance == null)) {
            return 0;
        }
        if (other == null) {
            return -2;
        }
        if (distance < other.distance) {
            return -1;
        }
        return distance > other.distance ? 1 : 0;
    }

    /**
     * Joins number, name and type with single spaces, skipping a null name or type. It reads the
     * type field directly rather than getType. A null trainNumber is appended as the text "null".
     * For example, "1234", null and "IC" give "1234 IC".
     */
    public final String getDisplayName() {
        StringBuilder sb = new StringBuilder();
        sb.append(trainNumber);
        if (trainName != null) {
            sb.append(" ").append(trainName);
        }
        if (type != null) {
            sb.append(" ").append(type);
        }
        return sb.toString();
    }

    public final String getTrainId() {
        return trainId;
    }

    public final void setTrainId(String trainId) {
        this.trainId = trainId;
    }

    public final String getTrainNumber() {
        return trainNumber;
    }

    public final void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }

    public final String getTrainName() {
        return trainName;
    }

    public final void setTrainName(String trainName) {
        this.trainName = trainName;
    }

    public final String getColor() {
        return color;
    }

    public final void setColor(String color) {
        this.color = color;
    }

    public final String getType() {
        return type != null ? type : "";
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final TrainRoute getRoute() {
        return route;
    }

    public final void setRoute(TrainRoute route) {
        this.route = route;
    }

    public final Integer getDelay() {
        return delay;
    }

    public final void setDelay(Integer delay) {
        this.delay = delay;
    }

    public final Integer getSpeed() {
        return speed;
    }

    public final void setSpeed(Integer speed) {
        this.speed = speed;
    }

    public final String getRouteLine() {
        return routeLine;
    }

    public final void setRouteLine(String routeLine) {
        this.routeLine = routeLine;
    }

    public final Double getDistance() {
        return distance;
    }

    public final void setDistance(Double distance) {
        this.distance = distance;
    }

    public final Double getGpsLat() {
        return gpsLat;
    }

    public final void setGpsLat(Double gpsLat) {
        this.gpsLat = gpsLat;
    }

    public final Double getGpsLon() {
        return gpsLon;
    }

    public final void setGpsLon(Double gpsLon) {
        this.gpsLon = gpsLon;
    }

    public final Double getEgpsLat() {
        return egpsLat;
    }

    public final void setEgpsLat(Double egpsLat) {
        this.egpsLat = egpsLat;
    }

    public final Double getEgpsLon() {
        return egpsLon;
    }

    public final void setEgpsLon(Double egpsLon) {
        this.egpsLon = egpsLon;
    }

    public final float getHeading() {
        return heading;
    }

    public final boolean isVisible() {
        return visible;
    }
}
