package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Contains the data of a ticket refund request
 */
public final class TicketRefundRequest {
	/** Identifier of the user */
	@SerializedName("FelhasznaloAzonosito")
    private String userId;
	/** Unique identifier of the user */
	@SerializedName("UAID")
    private String uaId;
	/** Login token */
	@SerializedName("Token")
    private String token;
	/** Language id */
	@SerializedName("Nyelv")
    private String language;
	/** List of receipts for refund */
	@SerializedName("BizonylatTechnikaiAzonosito")
    private List<String> receiptTechIds;
	/** ID of the associated booking entry */
	@SerializedName("FoglalasAzonosito")
    private String bookingId;
	/** Number of remaining seats of the booking */
	@SerializedName("MaradekHelyekSzama")
    private String remainingSeats;

	/**
	 * Unlike the other requests, this one has getters too, so the built values can be read back.
	 */
	public final List<String> getReceiptTechIds() {
		return receiptTechIds;
	}

	/**
	 * Sent as a JSON string, e.g. "1", not as a number.
	 */
	public final String getRemainingSeats() {
		return remainingSeats;
	}

	public final void setRemainingSeats(String remainingSeats) {
		this.remainingSeats = remainingSeats;
	}

	public final String getBookingId() {
		return bookingId;
	}

	public final void setBookingId(String bookingId) {
		this.bookingId = bookingId;
	}

	public final void setLanguage(String language) {
		this.language = language;
	}

	public final void setUaId(String uaId) {
		this.uaId = uaId;
	}

	public final void setToken(String token) {
		this.token = token;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Uses the same JSON key as TicketItem's receiptTechId, BizonylatTechnikaiAzonosito.
	 */
	public final void setReceiptTechIds(List<String> receiptTechIds) {
		this.receiptTechIds = receiptTechIds;
	}
}
