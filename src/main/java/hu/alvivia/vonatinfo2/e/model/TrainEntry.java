package hu.alvivia.vonatinfo2.e.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Vonatsor elem: vonat, idők és vágány egy megállóban.
 */
public final class TrainEntry {

    /** Vonat adatok */
    @SerializedName("Vonat") private Train train;

    /** Idők az adott megállóban */
    @SerializedName("Ido") private StopTime time;

    /** Vágány */
    @SerializedName("Vagany") private String carriage;

    /** Kiemelt állapot */
    private boolean highlighted = false;

    /** Van-e érkezési / indulási adat (updateTimeFlags tölti) */
    private boolean hasArrival = false;
    private boolean hasDeparture = false;

    /** Látható-e */
    private boolean visible = true;

    /** Visszaadja a hozzárendelt vonat objektumot */
    public Train getTrain() {
        return train;
    }

    public StopTime getTime() {
        return time;
    }

    public String getCarriage() {
        return carriage;
    }

    /** A vonat közlekedik-e (delegált getter) */
    public boolean isRunning() {
        // A missing train counts as not running.
        return train != null ? train.isRunning() : false;
    }

    public List<TrainService> getServices() {
        return train != null ? train.getServices() : null;
    }

    /** Vonat azonosítója */
    public String getTrainId() {
        return train != null ? train.getId() : null;
    }

    /** Vonat száma */
    public String getTrainNumber() {
        return train != null ? train.getNumber() : null;
    }

    /** Vonat színe, vonat nélkül fekete */
    public int getColor() {
        return train != null ? train.getColor() : android.graphics.Color.BLACK;
    }

    /** Vonat megjelenítési neve (szám + név + típus) */
    public String getTrainDisplayName() {
        // Number "1234", name "X" and type "IC" give "1234 X IC". A null number is written as
        // "null". The type part is added whenever the list is non-null, even if empty; getTypeName
        // then gives "", and the label ends with a space.
        if (train == null) return null;
        StringBuilder sb = new StringBuilder();
        sb.append(train.getNumber());
        if (train.getName() != null) sb.append(" ").append(train.getName());
        if (train.getTypes() != null) sb.append(" ").append(train.getTypeName());
        return sb.toString();
    }

    public TrainRoute getRoute() {
        return train != null ? train.getRoute() : null;
    }

    public boolean isHighlighted() {
        return highlighted;
    }

    /** Menetrendi érkezés */
    public String getScheduleArrival() {
        // The time getters return "" when there is no time object. getScheduleArrivalDate returns
        // null in that case instead.
        return time != null ? time.formatScheduleArrival() : "";
    }

    /** Várható érkezés */
    public String getExpectedArrival() {
        return time != null ? time.formatExpectedArrival() : "";
    }

    /** Tényleges érkezés */
    public String getActualArrival() {
        return time != null ? time.formatActualArrival() : "";
    }

    /** Menetrendi indulás */
    public String getScheduleDeparture() {
        return time != null ? time.formatScheduleDeparture() : "";
    }

    /** Várható indulás */
    public String getExpectedDeparture() {
        return time != null ? time.formatExpectedDeparture() : "";
    }

    /** Tényleges indulás */
    public String getActualDeparture() {
        return time != null ? time.formatActualDeparture() : "";
    }

    /** Érkezési idő (tényleges, különben várható, különben menetrendi) */
    public String getArrivalTime() {
        return time != null ? time.getArrivalTime() : "";
    }

    /** Indulási idő (tényleges, különben várható, különben menetrendi) */
    public String getDepartureTime() {
        return time != null ? time.getDepartureTime() : "";
    }

    /** Szolgáltatás-információs szöveg (Info mező összefoglalója) */
    public String getSeatReservationText() {
        // Returns the text built by ServiceInfo.buildSummary. Gives "" when either the train or
        // its info is missing.
        return train != null && train.getServiceInfo() != null ? train.getServiceInfo().buildSummary() : "";
    }

    /** Menetrendi érkezési dátum */
    public Long getScheduleArrivalDate() {
        return time != null ? time.getScheduleArrivalDate() : null;
    }

    /** Frissíti a has* flageket a StopTime-ból */
    public void updateTimeFlags() {
        // With no time object, the flags keep their previous values rather than being reset.
        // Before the first call, both are false.
        if (time != null) {
            hasArrival = time.hasArrivalInfo();
            hasDeparture = time.hasDepartureInfo();
        }
    }

    public boolean getHasArrival() {
        return hasArrival;
    }

    public boolean getHasDeparture() {
        return hasDeparture;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** Van-e tényleges idő (érkezés=true, indulás=false) */
    public boolean hasTimeFor(boolean arrival) {
        // False without a time object. Otherwise an actual time that is present but empty still
        // counts.
        return time != null && time.hasTimeFor(arrival);
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }
}
