/*
 * A record mapped by Gson that gives, for one train id, a name, a period string and whether it is
 * current. The current flag is a boxed Boolean, so isCurrent returns null when the key was absent,
 * and unboxing that result into a boolean throws NullPointerException.
 */
package hu.alvivia.vonatinfo2.e.model;

import com.google.gson.annotations.SerializedName;

public final class TrainPeriod {
    @SerializedName("VonatID") private String trainId;
    @SerializedName("Nev") private String name;
    @SerializedName("Idoszak") private String period;
    @SerializedName("Aktualis") private Boolean current;

    public final String getTrainId() {
        return trainId;
    }

    public final void setTrainId(String trainId) {
        this.trainId = trainId;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final String getPeriod() {
        return period;
    }

    public final void setPeriod(String period) {
        this.period = period;
    }

    public final Boolean isCurrent() {
        return current;
    }

    public final void setCurrent(Boolean current) {
        this.current = current;
    }
}
