package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Contains the data of a ticket cancellation request
 */
public final class TicketCancelRequest {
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
	/** List of receipt ids requested */
	@SerializedName("BizonylatAzonosito")
    private List<String> receiptIds;

	/**
	 * Same credential fields as the other requests. Any left null is omitted by Gson.
	 */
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
	 * Sent as a JSON array under BizonylatAzonosito. A null list drops the key, and an empty one
	 * sends [].
	 */
	public final void setReceiptIds(List<String> receiptIds) {
		this.receiptIds = receiptIds;
	}
}
