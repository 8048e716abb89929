/*
 * Read-only parse of one reservation outcome, with the same id and result keys as
 * ReservationExtendResponse but no deadline.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class ReservationResult {

    @SerializedName("FogalalasAzonosito")
    private String reservationId;

    @SerializedName("Eredmeny")
    private String result;

    public String getReservationId() {
        return this.reservationId;
    }

    public String getResult() {
        return this.result;
    }
}
