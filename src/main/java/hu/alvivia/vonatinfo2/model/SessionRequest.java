/*
 * Carries the five session fields (user id, uaId, language, token, seller id), each with a getter
 * and setter, bound by Gson to the annotated keys. The same keys appear in the other request
 * bodies, so values can be copied across field by field.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class SessionRequest {

	@SerializedName("FelhasznaloAzonosito")
	private String userId;

	@SerializedName("UAID")
	private String uaId;

	@SerializedName("Nyelv")
	private String language;

	@SerializedName("Token")
	private String token;

	/**
	 * Same key as the seller id in PaymentRequest2.
	 */
	@SerializedName("ViszontEladoAzon")
	private String sellerId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(final String userId) {
		this.userId = userId;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(final String language) {
		this.language = language;
	}

	public String getToken() {
		return token;
	}

	public void setToken(final String token) {
		this.token = token;
	}

	public String getUaId() {
		return uaId;
	}

	public void setUaId(final String uaId) {
		this.uaId = uaId;
	}

	public String getSellerId() {
		return sellerId;
	}

	public void setSellerId(final String sellerId) {
		this.sellerId = sellerId;
	}
}
