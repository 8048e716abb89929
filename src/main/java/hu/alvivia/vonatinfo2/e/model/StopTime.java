package hu.alvivia.vonatinfo2.e.model;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.util.DateUtils2;

/**
 * Menetrendi, tényleges és várható idők egy megállóban.
 * Bármelyik mező lehet null; az időszövegek lehetnek üresek ("").
 */
public final class StopTime {

    // --- Menetrendi ---

    /** Menetrendi érkezési idő */
    @SerializedName("ErkMenetrendi") private String scheduleArrival;
    /** Menetrendi érkezési dátum */
    @SerializedName("ErkMDatum") private Long scheduleArrivalDate;
    /** Menetrendi indulási idő */
    @SerializedName("IndMenetrendi") private String scheduleDeparture;
    /** Menetrendi indulási dátum */
    @SerializedName("IndMDatum") private Long scheduleDepartureDate;

    // --- Tényleges ---

    /** Tényleges érkezési idő */
    @SerializedName("ErkTeny") private String actualArrival;
    /** Tényleges érkezési dátum */
    @SerializedName("ErkTenyDatum") private Long actualArrivalDate;

    /** Tényleges indulási idő */
    @SerializedName("IndTeny") private String actualDeparture;
    /** Tényleges indulási dátum */
    @SerializedName("IndTenyDatum") private Long actualDepartureDate;

    // --- Várható ---

    /** Várható érkezési idő */
    @SerializedName("ErkVarhato") private String expectedArrival;
    /** Várható érkezési dátum */
    @SerializedName("ErkVarhatoDatum") private Long expectedArrivalDate;

    /** Várható indulási idő */
    @SerializedName("IndVarhato") private String expectedDeparture;
    /** Várható indulási dátum */
    @SerializedName("IndVarhatoDatum") private Long expectedDepartureDate;

    // --- Dátum getterek ---

    public Long getActualArrivalDate() {
        return actualArrivalDate;
    }

    public Long getActualDepartureDate() {
        return actualDepartureDate;
    }

    public Long getExpectedArrivalDate() {
        return expectedArrivalDate;
    }

    public Long getExpectedDepartureDate() {
        return expectedDepartureDate;
    }

    public Long getScheduleArrivalDate() {
        return scheduleArrivalDate;
    }

    public Long getScheduleDepartureDate() {
        return scheduleDepartureDate;
    }

    // --- Formázás (DateUtils2.stripLeadingZero segítségével) ---

    /** Tényleges érkezési idő formázva */
    public String formatActualArrival() {
        // Each format method passes the raw field, null included, straight to
        // DateUtils2.stripLeadingZero.
        return DateUtils2.stripLeadingZero(actualArrival);
    }

    /** Tényleges indulási idő formázva */
    public String formatActualDeparture() {
        return DateUtils2.stripLeadingZero(actualDeparture);
    }

    /** Várható érkezési idő formázva */
    public String formatExpectedArrival() {
        return DateUtils2.stripLeadingZero(expectedArrival);
    }

    /** Várható indulási idő formázva */
    public String formatExpectedDeparture() {
        return DateUtils2.stripLeadingZero(expectedDeparture);
    }

    /** Menetrendi érkezési idő formázva */
    public String formatScheduleArrival() {
        return DateUtils2.stripLeadingZero(scheduleArrival);
    }

    /** Menetrendi indulási idő formázva */
    public String formatScheduleDeparture() {
        return DateUtils2.stripLeadingZero(scheduleDeparture);
    }

    // --- Flags ---

    /** Van-e bármilyen érkezési adat */
    public boolean hasArrivalInfo() {
        // A field that is present but empty ("") still counts here. hasActualArrival, by contrast,
        // requires a non-empty string.
        return scheduleArrival != null || actualArrival != null || expectedArrival != null;
    }

    /** Van-e bármilyen indulási adat */
    public boolean hasDepartureInfo() {
        return scheduleDeparture != null || actualDeparture != null || expectedDeparture != null;
    }

    /** Van-e tényleges érkezési adat */
    public boolean hasActualArrival() {
        return actualArrival != null && actualArrival.length() > 0;
    }

    /** Van-e tényleges idő (érkezés=true, indulás=false) */
    public boolean hasTimeFor(boolean isArrival) {
        // Tests only the actual time for the requested direction. Only null means absent, so ""
        // counts as a time.
        return (actualDeparture != null && !isArrival) || (actualArrival != null && isArrival);
    }

    /** Érkezési idő (tényleges, különben várható, különben menetrendi) */
    public String getArrivalTime() {
        // Actual and expected times are skipped when null or empty, but the scheduled time is used
        // even if empty. Actual "", expected "12:05" and scheduled "12:00" give the formatted
        // "12:05". With all three null, the formatter receives "".
        String time = actualArrival != null && !actualArrival.equals("")
            ? actualArrival
            : (expectedArrival != null && !expectedArrival.equals("")
            ? expectedArrival
            : (scheduleArrival != null ? scheduleArrival : ""));
        return DateUtils2.stripLeadingZero(time);
    }

    /** Indulási idő (tényleges, különben várható, különben menetrendi) */
    public String getDepartureTime() {
        // Same fallback order as getArrivalTime, applied to the departure fields.
        String time = actualDeparture != null && !actualDeparture.equals("")
            ? actualDeparture
            : (expectedDeparture != null && !expectedDeparture.equals("")
            ? expectedDeparture
            : (scheduleDeparture != null ? scheduleDeparture : ""));
        return DateUtils2.stripLeadingZero(time);
    }

    /** Érkezési dátum (tényleges, különben várható, különben menetrendi) */
    public Long getArrivalDateTime() {
        // Dates fall back only on null. With all three dates null, the result is null.
        return actualArrivalDate != null
            ? actualArrivalDate
            : (expectedArrivalDate != null
            ? expectedArrivalDate
            : (scheduleArrivalDate != null ? scheduleArrivalDate : null));
    }

    /** Indulási dátum (tényleges, különben várható, különben menetrendi) */
    public Long getDepartureDateTime() {
        return actualDepartureDate != null
            ? actualDepartureDate
            : (expectedDepartureDate != null
            ? expectedDepartureDate
            : (scheduleDepartureDate != null ? scheduleDepartureDate : null));
    }

    @Override
    public String toString() {
        // The two schedule dates are not printed. The "fact" labels stand for the actual-time
        // fields.
        return "JsonTimeVO [" +
            "\nscheduleArrival=" + scheduleArrival +
            ", \nscheduleDeparture=" + scheduleDeparture +
            ", \nfactArrival=" + actualArrival +
            ", \nfactDeparture=" + actualDeparture +
            ", \nexpectedArrival=" + expectedArrival +
            ", \nexpectedDeparture=" + expectedDeparture +
            ", \nfactArrivalDate=" + actualArrivalDate +
            ", \nexpectedArrivalDate=" + expectedArrivalDate +
            ", \nfactDepartureDate=" + actualDepartureDate +
            ", \nexpectedDepartureDate=" + expectedDepartureDate +
            "]";
    }
}
