/*
 * Gson model of one passenger entry in a search request: type, quantity, discount codes, identity
 * document details and two flags, each tied to a JSON key. The marked flag and the note carry no
 * key annotation, unlike every other field, and are read and written through plain accessors. The
 * boxed Boolean and Long fields stay null when their key is absent, so callers that unbox them
 * must check first.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class Passenger2 {
    @SerializedName("CsakFelarJel") private Boolean onlyWithSurcharge;
    @SerializedName("FogyatekkalElo") private Boolean disabled;
    /**
     * Discount codes held in a concrete ArrayList; the getter hands out the stored list itself, so
     * changes made to it change this passenger.
     */
    @SerializedName("Kedvezmenyek") private ArrayList<String> discounts;
    @SerializedName("Mennyiseg") private Long quantity;
    @SerializedName("UtasTipus") private String passengerType;
    @SerializedName("UtasNeve") private String name;
    /**
     * Birth date kept as text exactly as received or set; nothing here parses it.
     */
    @SerializedName("SzuletesiDatum") private String birthDate;
    @SerializedName("Igazolvanyszam") private String idNumber;
    @SerializedName("IgazolvanyTipus") private String idType;
    @SerializedName("CsoportAzon") private String groupId;
    /**
     * Primitive, so it starts as false, unlike the boxed flags above, which start as null.
     */
    private boolean marked;
    private String note;

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    
    /**
     * Returns the boxed value, which may be null; auto-unboxing it into a boolean throws
     * NullPointerException.
     */
    public Boolean getOnlyWithSurcharge() {
        return onlyWithSurcharge;
    }

    public void setOnlyWithSurcharge(Boolean onlyWithSurcharge) {
        this.onlyWithSurcharge = onlyWithSurcharge;
    }

    public Boolean getDisabled() {
        return disabled;
    }

    public void setDisabled(Boolean disabled) {
        this.disabled = disabled;
    }

    public ArrayList<String> getDiscounts() {
        return discounts;
    }

    public void setDiscounts(ArrayList<String> discounts) {
        this.discounts = discounts;
    }

    public Long getQuantity() {
        return quantity;
    }

    public void setQuantity(Long quantity) {
        this.quantity = quantity;
    }

    public String getPassengerType() {
        return passengerType;
    }

    public void setPassengerType(String passengerType) {
        this.passengerType = passengerType;
    }

    public String getName(){
        return name;
    }
    
    public void setName(String name){
        this.name = name;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getIdType() {
        return idType;
    }

    public void setIdType(String idType) {
        this.idType = idType;
    }
}
