package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Contains the data of a ticket item entry
 */
public final class TicketItem {
	/** The unique identifier of the entry */
	@SerializedName("TetelAzonosito")
	private String ticketId;
	/** The name of the ticket */
	@SerializedName("TetelNev")
	private String ticketName;
	/** Gross price of the ticket */
	@SerializedName("BruttoAr")
	private String grossPrice;
	/** Net price */
	@SerializedName("NettoAr")
	private String netPrice;
	/** Cost */
	@SerializedName("Koltseg")
	private String cost;
	/** Vat collector */
	@SerializedName("AFAGyujto")
	private String vatCollected;
	/** Vat collector of cost */
	@SerializedName("KoltsegAFAGyujto")
	private String costVatCollected;
	/** Receipt technical id */
	@SerializedName("BizonylatTechnikaiAzonosito")
	private String receiptTechId;
	/** Indicates whether the ticket is refundable */
	@SerializedName("Visszateritheto")
	private String refundable;
	/** Type of the passenger */
	@SerializedName("UtasTipus")
	private String passengerType;
	/** Purchase date */
	@SerializedName("VasarlasDatuma")
	private String purchaseDate;
	/** ID of the booking entry */
	@SerializedName("FoglalasAzon")
	private String bookingId;
	/** List of payment methods */
	@SerializedName("FizetesiMod")
	private List<String> paymentMethods;
	/** Offer type */
	@SerializedName("AjanlatTipusa")
	private String offerType;
	/** Train number */
	@SerializedName("Vonatszam")
	private String trainNumber;
	/** Status of entry */
	@SerializedName("Statusz")
	private String status;
	/** ID of the associated place */
	@SerializedName("KapcsoltHelyAzon")
	private String linkedPlaceId;
	/** The address used for invoice */
	private BillingAddress invoice;
	/** Indicates if the item is flagged */
    private boolean flagged;

	/**
	 * Most fields are strings exactly as received, prices included. Parse them before doing any
	 * arithmetic.
	 */
	public final String getStatus() {
		return status;
	}

	public final void setStatus(String status) {
		this.status = status;
	}

	public final String getOfferType() {
		return offerType;
	}

	public final String getTrainNumber() {
		return trainNumber;
	}

	/**
	 * flagged and invoice have no SerializedName, so Gson maps them by field name. Otherwise they
	 * are set through their setters.
	 */
	public final boolean isFlagged() {
		return flagged;
	}

	public final void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public final String getBookingId() {
		return bookingId;
	}

	public final String getPurchaseDate() {
		return purchaseDate;
	}

	public final void setInvoice(BillingAddress invoice) {
		this.invoice = invoice;
	}

	public final void setRefundable(String refundable) {
		this.refundable = refundable;
	}

	public final void setPurchaseDate(String purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	public final void setBookingId(String bookingId) {
		this.bookingId = bookingId;
	}

	/**
	 * Several fields have setters but no getter here; they are only read by serialization.
	 */
	public final void setPaymentMethods(List<String> paymentMethods) {
		this.paymentMethods = paymentMethods;
	}

	public final void setReceiptTechId(String receiptTechId) {
		this.receiptTechId = receiptTechId;
	}

	public final BillingAddress getInvoice() {
		return invoice;
	}

	public final String getTicketName() {
		return ticketName;
	}

	public final String getTicketId() {
		return ticketId;
	}

	/**
	 * Gross price is a string; it may be null if BruttoAr is absent.
	 */
	public final String getGrossPrice() {
		return grossPrice;
	}

	public final String getCost() {
		return cost;
	}

	public final String getReceiptTechId() {
		return receiptTechId;
	}

	/** @return the refundable flag, "false" when it is missing or "null" */
	public final String getRefundable() {
		// Normalizes in place: a missing value or the literal text "null" becomes "false" and is
		// written back to the field. Later reads and serialization therefore see "false", until
		// setRefundable changes it.
		if (refundable == null || "null".equals(refundable)) {
			refundable = "false";
		}
		return refundable;
	}

	public final String getLinkedPlaceId() {
		return linkedPlaceId;
	}

	public final void setLinkedPlaceId(String linkedPlaceId) {
		this.linkedPlaceId = linkedPlaceId;
	}

	/** Name of the train; RefundListAdapter fills it in on items of the same train number that lack it */
	@SerializedName("Vonatnev")
	private String trainName;

	public final String getTrainName() {
		return trainName;
	}

	public final void setTrainName(String trainName) {
		this.trainName = trainName;
	}

	/** "true" when the item can only be refunded together with the other joint items of the order */
	@SerializedName("EgyuttesVisszaterites")
	private String jointRefund;

	/** @return the joint refund flag, "false" when it is missing */
	public final String getJointRefund() {
		return jointRefund == null ? "false" : jointRefund;
	}
}
