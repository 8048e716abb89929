/*
 * Request body for saving user settings: a landing-page flag plus the session fields, bound by
 * Gson to the annotated keys and readable back through getters.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class UserSettingsRequest {

	@SerializedName("FelhasznaloAzonosito")
	private String userId;

	/**
	 * Primitive boolean, so it defaults to false and Gson always writes it, even when the setter
	 * is never called; unlike the string fields it cannot be null.
	 */
	@SerializedName("LandingPage")
	private boolean landingPage;

	@SerializedName("UAID")
	private String uaId;

	@SerializedName("Nyelv")
	private String language;

	@SerializedName("Token")
	private String token;

	public String getUserId() {
		return userId;
	}

	public void setUserId(final String userId) {
		this.userId = userId;
	}

	public boolean getLandingPage() {
		return landingPage;
	}

	public void setLandingPage(boolean landingPage) {
		this.landingPage = landingPage;
	}

	public void setLanguage(final String language) {
		this.language = language;
	}

	public String getLanguage() {
		return language;

	}

	public void setToken(final String token) {
		this.token = token;

	}

	public String getToken() {
		return token;

	}

	public void setUaId(final String uaId) {
		this.uaId = uaId;
	}

	public String getUaId() {
		return this.uaId;
	}

}
