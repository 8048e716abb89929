/*
 * Large request body assembled only through setters: payment mode, offer hash key, passenger
 * groups, offer lists, invoice id and package id, plus the usual token, user id, language and
 * UAID. Only the four credential fields can be read back. Nested PassengerGroup, OfferItem and
 * CodeValue objects serialize as nested JSON under their own keys, so the whole order tree is
 * built before serialization.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class OfferBundle2 {

    @SerializedName("FizetesiMod")
    private String paymentMode;

    public final void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    @SerializedName("Nyelv")
    private String language;

    public final String getLanguage() {
        return language;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    @SerializedName("AjanlatHashKulcs")
    private String offerHashKey;

    public final void setOfferHashKey(String offerHashKey) {
        this.offerHashKey = offerHashKey;
    }

    /**
     * Each PassengerGroup holds one passenger's name, birth date and OfferItem list, which makes
     * this the nested part of the body.
     */
    @SerializedName("Megrendelesek")
    private List<PassengerGroup> orders;

    public final void setOrders(List<PassengerGroup> orders) {
        this.orders = orders;
    }

    @SerializedName("AjanlatiCsomagGyujto")
    private String offerPackageCollector;

    public final void setOfferPackageCollector(String offerPackageCollector) {
        this.offerPackageCollector = offerPackageCollector;
    }

    @SerializedName("UjAjanlatok")
    private List<OfferBundle> newOffers;

    public final void setNewOffers(List<OfferBundle> newOffers) {
        this.newOffers = newOffers;
    }

    /**
     * Unlike the other fields this is a primitive int, so it can never be null; if setInvoiceId is
     * never called it stays 0 and that 0 is still a value of the object.
     */
    @SerializedName("SzamlaAzonosito") protected int invoiceId;

    public final void setInvoiceId(int invoiceId) {
        this.invoiceId = invoiceId;
    }

    @SerializedName("Token") private String token;
    public final String getToken() {
        return token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    @SerializedName("FelhasznaloAzonosito") private String userId;
    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    @SerializedName("Ajanlatok")
    private List<OfferVO> offers;

    public final void setOffers(List<OfferVO> offers) {
        this.offers = offers;
    }

    @SerializedName("CsomagAzon")
    private String packageId;

    public final void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    @SerializedName("UAID")
    private String uaid;

    public final String getUaid() {
        return uaid;
    }

    public final void setUaid(String uaid) {
        this.uaid = uaid;
    }
}
