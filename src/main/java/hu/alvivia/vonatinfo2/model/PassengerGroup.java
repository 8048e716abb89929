/*
 * One passenger's part of an OfferBundle2 order: group id, birth date, passenger name and the
 * OfferItem list. Gson serializes it under the keys given in the annotations.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class PassengerGroup {

    @SerializedName("CsoportAzon")
    private String groupId;

    public final void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    @SerializedName("SzuletesiDatum")
    private String birthDate;

    public final String getBirthDate() {
        return birthDate;
    }

    public final void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    /**
     * Returned and stored by reference, so a caller adding items through getItems changes this
     * group directly.
     */
    @SerializedName("Tetel")
    private List<OfferItem> items;

    public final List<OfferItem> getItems() {
        return items;
    }

    public final void setItems(List<OfferItem> items) {
        this.items = items;
    }

    @SerializedName("UtasNeve")
    private String passengerName;

    public final String getPassengerName() {
        return passengerName;
    }

    public final void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

}
