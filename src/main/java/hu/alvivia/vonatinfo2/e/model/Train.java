package hu.alvivia.vonatinfo2.e.model;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.model.SeatReservation;

import java.util.List;

/**
 * Vonat.
 * Alapvető mezők, valamint ServiceInfo/Szolgaltatasok opcionálisan.
 */
public final class Train {

    /** Vonat azonosítója */
    @SerializedName("ID") private String id;

    /** Vonatszám */
    @SerializedName("Szam") private String number;

    /** Vonat neve */
    @SerializedName("Nev") private String name;

    /** Vonat típusok listája */
    @SerializedName("Tipus") private List<TrainType> types;

    /** Járati viszonylat */
    @SerializedName("Viszonylat") private TrainRoute route;

    /** Viszonylatjelölés */
    @SerializedName("ViszonylatJeloles") private TrainBrand routeMarking;

    /** Közlekedik-e a vonat */
    @SerializedName("Kozlekedik") private Boolean running;

    /**
     * Szolgáltatás-információs csoport.
     * Tartalmazza a késést, a késési okot, az üzleti és havária információkat.
     */
    @SerializedName("Info") private ServiceInfo serviceInfo;

    /**
     * Szolgáltatások listája.
     */
    @SerializedName("Szolgaltatasok") private List<TrainService> services;

    /** Van-e közvetlen kocsi */
    @SerializedName("KozvetlenKocsi") private Boolean directCoach;

    /** Helyfoglalási adatok */
    @SerializedName("HelyfoglAdat") private SeatReservation seatReservation;

    // --- Getterek állapot-lekérdezéséhez ---

    /** Visszaadja az első típus nevét, ha nincs: "" */
    public String getTypeName() {
        // Only the first type is used. A null or empty list, or a null name on the first type,
        // gives "".
        return types != null && !types.isEmpty() && types.get(0).getTrainTypeName() != null
            ? types.get(0).getTrainTypeName()
            : "";
    }

    /** Visszaadja az első típus színét Color.parseColor()-ral; ha nincs, fekete */
    public int getColor() {
        // Only the first type's color is used. An empty string gives black; any other text goes to
        // Color.parseColor, which throws IllegalArgumentException for text it cannot parse.
        if (types != null && !types.isEmpty()) {
            String colorStr = types.get(0).getColor();
            return colorStr.equals("") ? android.graphics.Color.BLACK : android.graphics.Color.parseColor(colorStr);
        }
        return android.graphics.Color.BLACK;
    }

    /** Visszaadja a viszonylatjelölést */
    public TrainBrand getRouteMarking() {
        return routeMarking;
    }

    // --- Getters/Setters ---

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isRunning() {
        // A missing "Kozlekedik" key leaves running null, which reads as false. isDirectCoach
        // follows the same rule.
        return running != null && running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public boolean isDirectCoach() {
        return directCoach != null && directCoach;
    }

    public void setDirectCoach(boolean directCoach) {
        this.directCoach = directCoach;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public List<TrainType> getTypes() {
        return types;
    }

    public void setTypes(List<TrainType> types) {
        this.types = types;
    }

    public TrainRoute getRoute() {
        return route;
    }

    public void setRoute(TrainRoute route) {
        this.route = route;
    }

    public ServiceInfo getServiceInfo() {
        return serviceInfo;
    }

    public void setServiceInfo(ServiceInfo serviceInfo) {
        this.serviceInfo = serviceInfo;
    }

    public List<TrainService> getServices() {
        return services;
    }

    public void setServices(List<TrainService> services) {
        this.services = services;
    }

    public SeatReservation getSeatReservation() {
        return seatReservation;
    }

    // --- Segédfüggvények a megjelenítési logikához ---

    /** Késési ok, ha nincs: "" */
    public String getDelayReasonText() {
        return serviceInfo != null && serviceInfo.getDelayReason() != null
            ? serviceInfo.getDelayReason()
            : "";
    }

    /** Késés (null, ha nincs) */
    public Integer getDelay() {
        // Returns null rather than 0 when there is no info or no delay, so a zero delay stays
        // distinct from an unknown one.
        return serviceInfo != null && serviceInfo.getDelay() != null
            ? serviceInfo.getDelay()
            : null;
    }

    /** Havária információk szövege */
    public String getDisruptionText() {
        // buildDisruptionText never returns null, so this is null only when there is no info.
        // Otherwise the result is a string, possibly "".
        return serviceInfo != null && serviceInfo.buildDisruptionText() != null
            ? serviceInfo.buildDisruptionText()
            : null;
    }

    /** Üzleti információk szövege */
    public String getBusinessInfo() {
        // Same rule as getDisruptionText: null only when there is no info.
        return serviceInfo != null && serviceInfo.buildBusinessText() != null ? serviceInfo.buildBusinessText() : null;
    }

    /** Összeállítja a vonat számát, nevét és típusait */
    public String buildTrainLabel() {
        StringBuilder sb = new StringBuilder();
        // Each present part is followed by a space, so a non-empty label always ends with one:
        // number "1234" alone gives "1234 ". With all parts null, the result is "".
        if (number != null) sb.append(number).append(" ");
        if (name != null) sb.append(name).append(" ");
        if (types != null) sb.append(types).append(" ");
        return sb.toString();
    }

    /** Id of the railway company that runs the train; RouteView looks its name up. Null when the answer has none. */
    @SerializedName("UzemeltetoID") private String operatorId;

    public String getOperatorId() {
        return operatorId;
    }
}
