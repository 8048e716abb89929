/*
 * Request body for cancelling reservations: a list of reservation ids plus the session fields,
 * filled through setters and written by Gson under the annotated keys.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public final class ReservationCancelRequest {

	@SerializedName("FelhasznaloAzonosito")
	private String userId;

	/**
	 * One JSON key holds the whole list, which Gson writes as an array, so several reservations
	 * can be cancelled in one request.
	 */
	@SerializedName("FoglalasAzonosito")
	private List<String> reservationIds;

	@SerializedName("UAID")
	private String uaId;

	@SerializedName("Nyelv")
	private String language;

	@SerializedName("Token")
	private String token;

	public void setUserId(final String userId) {
		this.userId = userId;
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

	public void setReservationIds(final List<String> reservationIds) {
		this.reservationIds = reservationIds;
	}
}
