package hu.alvivia.vonatinfo2.e.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Szolgáltatás-információs csoport.
 * Tartalmazza a késést, a késési okot, valamint az üzleti és havária szöveges leírásokat.
 */
public final class ServiceInfo {

    /** Késés */
    @SerializedName("Keses") private Integer delay;

    /** Késési ok */
    @SerializedName("KesesiOk") private String delayReason;

    /** Üzleti információk, vagy null */
    @SerializedName("UzletiInfo") private List<String> businessInfo;

    /** Havária információk, vagy null */
    @SerializedName("HavariaInfo") private List<String> disruptionInfo;

    /**
     * Összeállítja az információs szöveget.
     * Sorrend: havária (soronként), késés, üzleti sorok.
     */
    public String buildSummary() {
        // The sections always come in this order: disruption, delay, then each business line. A
        // section whose list or value is null is left out.
        StringBuilder sb = new StringBuilder();

        // Havária szöveg
        if (disruptionInfo != null) {
            sb.append(buildDisruptionText());
        }
        // Késés
        if (delay != null) {
            // The delay follows a single space, with no line break before it.
            sb.append(" ").append(delay);
        }
        // Üzleti
        if (businessInfo != null) {
            for (String t : businessInfo) {
                // A line break goes only between entries, never before the first. With no earlier
                // text and business lines "a", "b", the result is "a\nb".
                if (sb.length() > 0) sb.append("\n");
                sb.append(t);
            }
        }
        // Returns "" when every field is null, never null.
        return sb.toString();
    }

    /**
     * Havária szöveg + késési ok + üzleti info.
     */
    public String buildDelayMessage() {
        StringBuilder sb = new StringBuilder();

        if (disruptionInfo != null) {
            sb.append(buildDisruptionText());
        }
        if (delayReason != null) {
            if (sb.length() > 0) sb.append("\n");
            // The reason gets a trailing space, so a following business line starts with a line
            // break after "reason ".
            sb.append(delayReason).append(" ");
        }
        if (businessInfo != null) {
            for (String t : businessInfo) {
                if (sb.length() > 0) sb.append("\n");
                sb.append(t);
            }
        }
        return sb.toString();
    }

    /**
     * Csak a havária szöveg, soronként.
     */
    public String buildDisruptionText() {
        StringBuilder sb = new StringBuilder();
        // Nothing else is added. A null or empty list gives "".
        if (disruptionInfo != null) {
            for (String t : disruptionInfo) {
                if (sb.length() > 0) sb.append("\n");
                sb.append(t);
            }
        }
        return sb.toString();
    }

    public Integer getDelay() {
        return delay;
    }

    public void setDelay(Integer delay) {
        this.delay = delay;
    }

    public String getDelayReason() {
        return delayReason;
    }

    public void setDelayReason(String delayReason) {
        this.delayReason = delayReason;
    }

    /**
     * Összeállítja az üzleti info szöveget (csak üzleti), soronként.
     */
    public String buildBusinessText() {
        StringBuilder sb = new StringBuilder();
        // Same joining rule as buildDisruptionText, applied to the business lines only.
        if (businessInfo != null) {
            for (String t : businessInfo) {
                if (sb.length() > 0) sb.append("\n");
                sb.append(t);
            }
        }
        return sb.toString();
    }
}
