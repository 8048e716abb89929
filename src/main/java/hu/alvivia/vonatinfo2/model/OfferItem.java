/*
 * One offer line inside a PassengerGroup: reference id, hash, reservation id, train number, a new
 * group id and CodeValue extra data. Apart from newGroupId, which has a getter, the fields can
 * only be written, so the object mainly exists to be serialized.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class OfferItem {

    @SerializedName("AjanlatReferenciaAzonosito")
    private String offerReferenceId;
    public final void setOfferReferenceId(String offerReferenceId) {
        this.offerReferenceId = offerReferenceId;
    }

    @SerializedName("AjanlatHash")
    private String offerHash;
    public final void setOfferHash(String offerHash) {
        this.offerHash = offerHash;
    }

    @SerializedName("HelyfoglalasAzonosito")
    private String reservationId;
    public final void setReservationId(String reservationId) {
        this.reservationId = reservationId;
    }

    @SerializedName("Vonatszam")
    private String trainNumber;
    public final void setTrainNumber(String trainNumber) {
        this.trainNumber = trainNumber;
    }

    @SerializedName("UjCsoportAzon")
    private String newGroupId;

    public final String getNewGroupId() {
        return newGroupId;
    }

    public final void setNewGroupId(String newGroupId) {
        this.newGroupId = newGroupId;
    }

    /**
     * The list is stored by reference, so changes the caller makes to it after the set are seen at
     * serialization time.
     */
    @SerializedName("KiegeszitoAdatok")
    private List<CodeValue> extraData;
    public final void setExtraData(List<CodeValue> extraData) {
        this.extraData = extraData;
    }

}
