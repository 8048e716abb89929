/*
 * One receipt in an OrderDetails response: serial number, ticket image, receipt type, technical id
 * and the producible and ticket flags from JSON. It also holds selected and quantity, which the
 * shown code sets only through setters. The ticket flag has a getter but no setter, so after
 * parsing only Gson writes it.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class TicketDocument {

    @SerializedName("Jegysorszam")
    private String ticketSerialNumber;
    public final void setTicketSerialNumber(String ticketSerialNumber) {
        this.ticketSerialNumber = ticketSerialNumber;
    }
    public final String getTicketSerialNumber() {
        return ticketSerialNumber;
    }

    @SerializedName("Jegykep")
    protected String ticketImage;

    public final void setTicketImage(String ticketImage) {
        this.ticketImage = ticketImage;
    }

    public final  String getTicketImage() {
        return ticketImage;
    }

    @SerializedName("BizonylatFajta")
    protected String receiptType;

    public final void setReceiptType(String receiptType) {
        this.receiptType = receiptType;
    }

    public final String getReceiptType() {
        return receiptType;
    }

    @SerializedName("BizonylatTechnikaiAzonosito")
    protected String receiptTechnicalId;
    public final String getReceiptTechnicalId() {
        return receiptTechnicalId;
    }
    public final void setReceiptTechnicalId(String receiptTechnicalId) {
        this.receiptTechnicalId = receiptTechnicalId;
    }

    /**
     * Not annotated, so Gson would map it from a JSON key named selected; otherwise it starts
     * false, and only the setter changes it.
     */
    private boolean selected;

    public final boolean isSelected() {
        return selected;
    }

    public final void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Starts at 0 because it is a primitive; nothing in this class ties it to the selected flag,
     * so the two can disagree.
     */
    private int quantity;

    public final int getQuantity() {
        return quantity;
    }

    public final void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    /**
     * Primitive boolean, so a missing Eloallithato key reads as false, the same as an explicit
     * false.
     */
    @SerializedName("Eloallithato")
    protected boolean producible;

    public final boolean isProducible() {
        return producible;
    }

    public final void setProducible(boolean producible) {
        this.producible = producible;
    }

    @SerializedName("Jegy")
    protected boolean ticket;
    public final boolean isTicket() {
        return ticket;
    }
}
