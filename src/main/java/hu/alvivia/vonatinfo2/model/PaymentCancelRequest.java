/*
 * Request body for cancelling a payment, made of eight string fields that Gson maps to the
 * annotated JSON keys. Only the aborted flag has a getter, so the other fields are set from Java
 * and then read only through the JSON.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class PaymentCancelRequest {

	/**
	 * The flag is a string rather than a boolean, so whatever text the caller sets is sent as is.
	 */
	@SerializedName("FizetesMegszakitvaJel")
	private String paymentAbortedFlag;

	@SerializedName("FelhasznaloAzonosito")
	private String userId;

	@SerializedName("UAID")
	private String uaId;

	@SerializedName("FizetesiMod")
	private String paymentMode;

	/**
	 * The transaction id and external id use the same keys as in PaymentResponse, so values read
	 * from that response fit here directly.
	 */
	@SerializedName("TranzakcioAzonosito")
	private String transactionId;

	@SerializedName("KulsoEgyediAzonosito")
	private String externalId;

	@SerializedName("Nyelv")
	private String language;

	@SerializedName("Token")
	private String token;

	public String getPaymentAbortedFlag() {
		return paymentAbortedFlag;
	}

	public void setPaymentAbortedFlag(final String paymentAbortedFlag) {
		this.paymentAbortedFlag = paymentAbortedFlag;
	}

	public void setUserId(final String userId) {
		this.userId = userId;
	}

	public void setPaymentMode(final String paymentMode) {
		this.paymentMode = paymentMode;
	}

	public void setExternalId(final String externalId) {
		this.externalId = externalId;
	}

	public void setLanguage(final String language) {
		this.language = language;
	}

	public void setToken(final String token) {
		this.token = token;
	}

	public void setTransactionId(final String s) {
		this.transactionId = s;
	}

	public void setUaId(final String uaId) {
		this.uaId = uaId;
	}
}
