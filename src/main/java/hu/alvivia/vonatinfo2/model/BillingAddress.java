/*
 * Billing address record that Gson maps to and from JSON through the @SerializedName keys, with
 * plain getters and setters. Only getStatus adds logic, turning a missing status into an empty
 * string. The selected field has no key annotation, so Gson reads and writes it under its field
 * name.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class BillingAddress {
    @SerializedName("SzamlazasiNev")
    private String invoiceName;

    @SerializedName("AdoSzam")
    private String taxNumber;

    /**
     * Boxed, so an absent value stays null rather than false; callers unboxing getBusiness must
     * handle null.
     */
    @SerializedName("GazdalkodoTarsasag")
    private Boolean business;

    @SerializedName("IranyitoSzam")
    private String zip;

    @SerializedName("Telepules")
    private String city;

    @SerializedName("Kozterulet")
    private String publicArea;

    @SerializedName("KozteruletJellegeAzonosito")
    private String publicAreaTypeId;

    @SerializedName("KozteruletJellegeNev")
    private String publicAreaTypeName;

    @SerializedName("HazSzam")
    private String houseNumber;

    @SerializedName("Emelet")
    private String floor;

    @SerializedName("Ajto")
    private String door;

    /**
     * Boxed like business, so a missing version reads as null.
     */
    @SerializedName("VerzioSzam")
    private Integer versionNumber;

    /**
     * A primitive int, so when the JSON lacks this key the field keeps its default 0 instead of
     * null.
     */
    @SerializedName("SzamlaAzonosito")
    private int invoiceId;

    @SerializedName("Statusz")
    private String status;

    private Boolean selected;

    /**
     * Null is returned as "" so callers can use equals or isEmpty on the result without a null
     * check; the stored field itself may still be null.
     */
    public final String getStatus() {
        return status == null ? "" : status;
    }

    public final void setStatus(String status) {
        this.status = status;
    }

    public final Integer getVersionNumber() {
        return versionNumber;
    }

    public final void setVersionNumber(Integer versionNumber) {
        this.versionNumber = versionNumber;
    }

    public final String getDoor() {
        return door;
    }

    public final void setDoor(String door) {
        this.door = door;
    }

    public final String getFloor() {
        return floor;
    }

    public final void setFloor(String floor) {
        this.floor = floor;
    }

    public final String getHouseNumber() {
        return houseNumber;
    }

    public final void setHouseNumber(String houseNumber) {
        this.houseNumber = houseNumber;
    }

    public final String getPublicAreaTypeId() {
        return publicAreaTypeId;
    }

    public final void setPublicAreaTypeId(String publicAreaTypeId) {
        this.publicAreaTypeId = publicAreaTypeId;
    }

    public final String getPublicAreaTypeName() {
        return publicAreaTypeName;
    }

    public final void setPublicAreaTypeName(String publicAreaTypeName) {
        this.publicAreaTypeName = publicAreaTypeName;
    }

    public final String getPublicArea() {
        return publicArea;
    }

    public final void setPublicArea(String publicArea) {
        this.publicArea = publicArea;
    }

    public final String getCity() {
        return city;
    }

    public final void setCity(String city) {
        this.city = city;
    }

    public final String getZip() {
        return zip;
    }

    public final void setZip(String zip) {
        this.zip = zip;
    }

    /**
     * May return null when the key was absent from the JSON.
     */
    public final Boolean getBusiness() {
        return business;
    }

    public final void setBusiness(Boolean business) {
        this.business = business;
    }

    public final String getTaxNumber() {
        return taxNumber;
    }

    public final void setTaxNumber(String taxNumber) {
        this.taxNumber = taxNumber;
    }

    public final String getInvoiceName() {
        return invoiceName;
    }

    public final void setInvoiceName(String invoiceName) {
        this.invoiceName = invoiceName;
    }

    public final Boolean getSelected() {
        return selected;
    }

    public final void setSelected(Boolean selected) {
        this.selected = selected;
    }

    public final int getInvoiceId() {
        return invoiceId;
    }

    public final void setInvoiceId(int invoiceId) {
        this.invoiceId = invoiceId;
    }
}
