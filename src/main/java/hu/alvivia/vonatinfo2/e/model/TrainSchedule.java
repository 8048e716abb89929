/*
 * Represents one stop of a train's timetable as read by Gson: station id and name, platform, a
 * kilometre string and a StopTime. Each forwarding getter passes the call to the StopTime, or
 * returns false, an empty string or null when there is none, so callers need no null check of
 * their own. passed is a local flag with no JSON key; it starts false and is set by callers.
 */
package hu.alvivia.vonatinfo2.e.model;

import com.google.gson.annotations.SerializedName;

public final class TrainSchedule {
    @SerializedName("AllomasID") private String stationId;
    @SerializedName("AllomasNev") private String stationName;
    @SerializedName("Vagany") private String platform;
    /**
     * Holds the "Km" value as text. getStationKey returns this value, not the station id.
     */
    @SerializedName("Km") private String distance;
    @SerializedName("Ido") private StopTime time;

    /**
     * Not read from JSON. It keeps false until setPassed changes it.
     */
    private boolean passed = false;

    @Override
    public final String toString() {
        return "JsonTrainScheduleVO [distance=" + distance + ", stationId=" + stationId + ", stationName=" + stationName + ", jsonTimeVO=" + time + ", platform=" + platform + "]";
    }

    /**
     * isArrival picks which side of the StopTime is checked. Returns false when there is no
     * StopTime.
     */
    public final boolean isTimeValid(boolean isArrival) {
        return time != null && time.hasTimeFor(isArrival);
    }

    /**
     * True only when a StopTime exists and reports an actual arrival.
     */
    public final boolean isDelayed() {
    	return time != null && time.hasActualArrival();
    }

    /**
     * Planned maps to the StopTime's departure time, and getActualTime below maps to its arrival
     * time.
     */
    public final String getPlannedTime() {
    	return time != null ? time.getDepartureTime() : "";
    }

    public final String getActualTime() {
    	return time != null ? time.getArrivalTime() : "";
    }

    public final String getTimeLabel() {
        return time != null ? time.formatActualDeparture() : "";
    }

    public final String getTimeSuffix() {
        return time != null ? time.formatActualArrival() : "";
    }

    public final String getTimeNote() {
        return time != null ? time.formatExpectedDeparture() : "";
    }

    public final String getTimeExtra() {
        return time != null ? time.formatExpectedArrival() : "";
    }

    public final String getTimeSource() {
        return time != null ? time.formatScheduleArrival() : "";
    }

    public final String getTimeDetail() {
        return time != null ? time.formatScheduleDeparture() : "";
    }

    /**
     * A boxed Long that is null without a StopTime, so unboxing it into a long would throw
     * NullPointerException. getTimeStamp gives the scheduled arrival and getTimeOffset the
     * scheduled departure.
     */
    public final Long getTimeStamp() {
        return time != null ? time.getScheduleArrivalDate() : null;
    }

    public final Long getTimeOffset() {
        return time != null ? time.getScheduleDepartureDate() : null;
    }

    public final String getStationKey() {
        return distance;
    }

    public final void setDistance(String distance) {
        this.distance = distance;
    }

    public final String getStationId() {
        return stationId;
    }

    public final void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public final StopTime getTime() {
        return time;
    }

    public final void setTime(StopTime time) {
        this.time = time;
    }

    public final String getPlatform() {
        return platform;
    }

    public final void setPlatform(String platform) {
        this.platform = platform;
    }

    public final String getStationName() {
        return stationName;
    }

    public final void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public final boolean isPassed() {
        return passed;
    }

    public final void setPassed(boolean passed) {
        this.passed = passed;
    }
}
