/*
 * Request body for seat reservation: a list of BookingRequest entries plus the session fields,
 * written by Gson under the annotated keys.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

public final class SeatReservationRequest {

	@SerializedName("FelhasznaloAzonosito")
	private String userId;

	/**
	 * This key starts in lowercase, unlike the others here; Gson matches names exactly, so the
	 * casing must stay as written.
	 */
	@SerializedName("helyfoglalasVonatok")
	private List<BookingRequest> trainReservations;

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

	public void setTrainReservations(final List<BookingRequest> val) {
		this.trainReservations = val;
	}
}
