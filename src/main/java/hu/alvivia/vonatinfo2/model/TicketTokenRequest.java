package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

/**
 * Contains the data of a ticket query by serial number
 */
public final class TicketTokenRequest {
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
	/** The serial number of the ticket */
	@SerializedName("JegySorszam")
    private String ticketSerial;

	/**
	 * Setters only; Gson sends the fields as the request body. Fields left null are omitted from
	 * the JSON.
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

	public final void setTicketSerial(String ticketSerial) {
		this.ticketSerial = ticketSerial;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}
}
