/*
 * Login request body that Gson serializes with the language, UAID, user id and password under the
 * annotated field names. Unlike the write-only request bodies, it has getters, so callers can read
 * the credentials back before sending.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

/**
 * Contains the data for login
 */
public final class LoginRequest {
	@SerializedName("Nyelv")
    private String language;
	@SerializedName("UAID")
    private String uaId;
	@SerializedName("FelhasznaloAzonosito")
    private String userId;
	/**
	 * Held as plain text and serialized as is.
	 */
	@SerializedName("Jelszo")
    private String password;

	public final String getUserId() {
		return userId;
	}

	public final void setUserId(String userId) {
		this.userId = userId;
	}

	public final String getPassword() {
		return password;
	}

	public final void setPassword(String password) {
		this.password = password;
	}

	public final String getLanguage() {
		return language;
	}

	public final void setLanguage(String language) {
		this.language = language;
	}

	public final String getUaId() {
		return uaId;
	}

	public final void setUaId(String uaId) {
		this.uaId = uaId;
	}
}
