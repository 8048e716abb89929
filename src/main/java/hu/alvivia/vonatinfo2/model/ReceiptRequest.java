/*
 * Request body asking for receipts, bound by Gson to the annotated keys. It carries a list of
 * TicketDocument entries, the same element type VoucherResponse returns, plus the order id and
 * session fields; only the order id has a getter.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public final class ReceiptRequest {

	/**
	 * The list reference is stored as given, so later changes the caller makes to that list show
	 * up when the request is serialized.
	 */
	@SerializedName("Bizonylatok")
	private List<TicketDocument> documents;

	@SerializedName("FelhasznaloAzonosito")
	private String userId;

	@SerializedName("MegrendelesAzonosito")
	private String orderId;

	@SerializedName("Nyelv")
	private String language;

	@SerializedName("Token")
	private String token;

	@SerializedName("UAID")
	private String uaId;

	public void setDocuments(final List<TicketDocument> documents) {
		this.documents = documents;
	}

	public void setUserId(final String userId) {
		this.userId = userId;
	}

	public void setOrderId(final String orderId) {
		this.orderId = orderId;
	}

	public String getOrderId() {
		return this.orderId;
	}

	public void setLanguage(final String language) {
		this.language = language;
	}

	public void setToken(final String token) {
		this.token = token;
	}

	public void setUaId(final String uaId) {
		this.uaId = uaId;
	}
}
