/*
 * Gson model of one station to pass: a UIC station code and a wait in minutes. The boxed Long
 * stays null when its key is missing.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class StationWait {
    
    @SerializedName("AllomasUIC") private String stationUic;
    @SerializedName("VarakozasPerc") private Long waitMinutes;

    public String getStationUic() {
        return stationUic;
    }

    public void setStationUic(String stationUic) {
        this.stationUic = stationUic;
    }

    public Long getWaitMinutes() {
        return waitMinutes;
    }

    public void setWaitMinutes(Long waitMinutes) {
        this.waitMinutes = waitMinutes;
    }
}
