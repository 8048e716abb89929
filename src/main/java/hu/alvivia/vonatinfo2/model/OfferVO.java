/*
 * One offer as it arrives from JSON: Gson fills each field from its @SerializedName key, and the
 * class only stores and returns values, with no checks or conversions. Amounts are held as Price
 * objects, validity bounds as raw strings and the loosely typed lists as List<Object>, so
 * consumers interpret those themselves. Getters hand out the stored lists directly, so changes a
 * caller makes to them affect this offer.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class OfferVO {
    @SerializedName("AFAGyujto")
    private String vatCollector;

    @SerializedName("AjanlatAzon")
    private String offerId;

    @SerializedName("AjanlatNev")
    private String offerName;

    @SerializedName("AjanlatReferenciaAzonosito")
    private String offerReferenceId;

    /**
     * Declared as ArrayList, so Gson builds an ArrayList for it; a missing key leaves the field
     * null, not an empty list.
     */
    @SerializedName("AtvetMod")
    private ArrayList<String> receptionModes;

    /**
     * Nested object that Gson builds as a Price from the JSON value under this key.
     */
    @SerializedName("BruttoOsszeg")
    private Price grossAmount;

    /**
     * This Boolean wrapper and the ones below stay null when the key is absent, so unboxing them
     * directly can throw NullPointerException.
     */
    @SerializedName("CegesSzamlaraTeheto")
    private Boolean companyBillable;

    @SerializedName("CsoportosAjanlat")
    private Boolean groupOffer;

    /**
     * Kept as the string the JSON carries; nothing in this class parses or compares the two
     * bounds.
     */
    @SerializedName("ErvKezd")
    private String validFrom;

    @SerializedName("ErvVege")
    private String validTo;

    @SerializedName("FizetesiMod")
    private ArrayList<String> paymentModes;

    @SerializedName("HelyfoglalasNemSzukseges")
    private Boolean noSeatReservationNeeded;

    /**
     * Boxed Long, null when absent; Gson fails to read it if the JSON number has a fractional
     * part.
     */
    @SerializedName("KedvezmenyMertek")
    private Long discountRate;

    /**
     * With element type Object, Gson turns JSON objects into maps, arrays into lists and every
     * number into a Double, so readers must cast accordingly.
     */
    @SerializedName("KiegeszitoAdatok")
    private List<Object> extras;

    @SerializedName("NettoOsszeg")
    private Price netAmount;

    /**
     * Elements follow the same Gson Object typing as extras.
     */
    @SerializedName("ReszesKedvezmeny")
    private List<Object> partialDiscounts;

    @SerializedName("SzolgaltatasAzonosito")
    private String serviceId;

    @SerializedName("TarifaKod")
    private List<Object> tariffCodes;

    @SerializedName("Tarifaterulet")
    private ArrayList<String> tariffZones;

    @SerializedName("Tipusa")
    private String type;

    @SerializedName("UtasTipusKedvezmenyMegnevezes")
    private String discountName;

    @SerializedName("UtasTipusKedvezmenyToken")
    private String discountToken;

    /**
     * Boxed like discountRate, so a missing direction reads as null rather than 0.
     */
    @SerializedName("UtazasIranya")
    private Long travelDirection;

    /**
     * Gson matches keys case-sensitively, so this key must match the JSON exactly, including its
     * lower-case inner letters.
     */
    @SerializedName("Helyfoglalasazonosito")
    private String seatReservationId;

    public final String getSeatReservationId() {
        return seatReservationId;
    }

    public final void setSeatReservationId(String seatReservationId) {
        this.seatReservationId = seatReservationId;
    }

    public final String getVatCollector() {
        return vatCollector;
    }

    public final void setVatCollector(String vatCollector) {
        this.vatCollector = vatCollector;
    }

    public final String getOfferId() {
        return offerId;
    }

    public final void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public final String getOfferName() {
        return offerName;
    }

    public final void setOfferName(String offerName) {
        this.offerName = offerName;
    }

    public final String getOfferReferenceId() {
        return offerReferenceId;
    }

    public final void setOfferReferenceId(String offerReferenceId) {
        this.offerReferenceId = offerReferenceId;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public final ArrayList<String> getReceptionModes() {
        return receptionModes;
    }

    public final void setReceptionModes(ArrayList<String> receptionModes) {
        this.receptionModes = receptionModes;
    }

    public final Price getGrossAmount() {
        return grossAmount;
    }

    public final void setGrossAmount(Price grossAmount) {
        this.grossAmount = grossAmount;
    }

    public final Boolean getCompanyBillable() {
        return companyBillable;
    }

    public final void setCompanyBillable(Boolean companyBillable) {
        this.companyBillable = companyBillable;
    }

    public final Boolean getGroupOffer() {
        return groupOffer;
    }

    public final void setGroupOffer(Boolean groupOffer) {
        this.groupOffer = groupOffer;
    }

    public final String getValidFrom() {
        return validFrom;
    }

    public final void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public final String getValidTo() {
        return validTo;
    }

    public final void setValidTo(String validTo) {
        this.validTo = validTo;
    }

    public final ArrayList<String> getPaymentModes() {
        return paymentModes;
    }

    public final void setPaymentModes(ArrayList<String> paymentModes) {
        this.paymentModes = paymentModes;
    }

    public final Boolean getNoSeatReservationNeeded() {
        return noSeatReservationNeeded;
    }

    public final void setNoSeatReservationNeeded(Boolean noSeatReservationNeeded) {
        this.noSeatReservationNeeded = noSeatReservationNeeded;
    }

    public final Long getDiscountRate() {
        return discountRate;
    }

    public final void setDiscountRate(Long discountRate) {
        this.discountRate = discountRate;
    }

    public final List<Object> getExtras() {
        return extras;
    }

    public final void setExtras(List<Object> extras) {
        this.extras = extras;
    }

    /**
     * Null when the JSON lacks the net amount; nothing here ties it to grossAmount.
     */
    public final Price getNetAmount() {
        return netAmount;
    }

    public final void setNetAmount(Price netAmount) {
        this.netAmount = netAmount;
    }

    public final List<Object> getPartialDiscounts() {
        return partialDiscounts;
    }

    public final void setPartialDiscounts(List<Object> partialDiscounts) {
        this.partialDiscounts = partialDiscounts;
    }

    public final String getServiceId() {
        return serviceId;
    }

    public final void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    /**
     * Elements follow the same Gson Object typing as extras.
     */
    public final List<Object> getTariffCodes() {
        return tariffCodes;
    }

    public final void setTariffCodes(List<Object> tariffCodes) {
        this.tariffCodes = tariffCodes;
    }

    public final ArrayList<String> getTariffZones() {
        return tariffZones;
    }

    public final void setTariffZones(ArrayList<String> tariffZones) {
        this.tariffZones = tariffZones;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getDiscountName() {
        return discountName;
    }

    public final void setDiscountName(String discountName) {
        this.discountName = discountName;
    }

    /**
     * Stored and returned as received; this class never reads it itself.
     */
    public final String getDiscountToken() {
        return discountToken;
    }

    public final void setDiscountToken(String discountToken) {
        this.discountToken = discountToken;
    }

    public final Long getTravelDirection() {
        return travelDirection;
    }

    public final void setTravelDirection(Long travelDirection) {
        this.travelDirection = travelDirection;
    }
}
