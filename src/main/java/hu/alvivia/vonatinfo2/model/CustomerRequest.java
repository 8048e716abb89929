/*
 * Request body of five strings that Gson writes under the annotated JSON keys. Callers fill it
 * through the setters before serializing, and the getters read the same fields back. No field is
 * checked or defaulted, so any setter left uncalled leaves its field null.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class CustomerRequest {

	@SerializedName("FelhasznaloAzonosito")
	private String userId;

	@SerializedName("UAID")
	private String uaId;

	@SerializedName("Nyelv")
	private String language;

	@SerializedName("Token")
	private String token;

	/**
	 * The customer code is the one field here that SessionRequest lacks; that class carries a
	 * seller id in its place.
	 */
	@SerializedName("Ugyfelkod")
	private String customerCode;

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

	public String getCustomerCode() {
		return customerCode;
	}

	public void setCustomerCode(final String customerCode) {
		this.customerCode = customerCode;
	}
}
