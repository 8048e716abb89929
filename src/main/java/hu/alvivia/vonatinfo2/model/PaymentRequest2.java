/*
 * Request body for starting a payment, bound by Gson to the annotated JSON keys and filled through
 * setters. Besides the session fields shared with the other requests (user id, uaId, language,
 * token), it carries the amount, payment mode, order id, callback URL, seller id and a nested
 * CardData2. Gson writes the CardData2 as a JSON object under its own key.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class PaymentRequest2 {

	@SerializedName("BizonylatTechnikaiAzonosito")
	private String bizonylatTechId;

	@SerializedName("FelhasznaloAzonosito")
	private String userId;

	@SerializedName("UAID")
	private String uaId;

	@SerializedName("FizetesiMod")
	private String paymentMode;

	/**
	 * The amount is held as a string, so no numeric formatting or rounding happens here; the
	 * caller supplies the exact text to send.
	 */
	@SerializedName("FizetettOsszeg")
	private String paidAmount;

	/**
	 * Nested object; its own annotations decide the keys inside it, and it stays null until
	 * setCardData is called.
	 */
	@SerializedName("KartyaAdata")
	private CardData2 cardData;

	@SerializedName("MegrendelesAzonosito")
	private String orderId;

	/**
	 * Same JSON key as in PaymentResponse, whose callback URL can be read back after the call.
	 */
	@SerializedName("CallbackURL")
	private String callbackUrl;

	/**
	 * Boxed Boolean, so it has three states: true, false, and null when never set or absent from
	 * parsed JSON.
	 */
	@SerializedName("OneClick")
	protected Boolean oneClick;

	@SerializedName("Nyelv")
	private String language;

	@SerializedName("Token")
	private String token;

	@SerializedName("ViszontEladoAzon")
	private String sellerId;

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public void setCallbackUrl(final String s) {
		this.callbackUrl = s;
	}

	public String getBizonylatTechId() {
		return bizonylatTechId;
	}

	public void setBizonylatTechId(final String bizonylatTechId) {
		this.bizonylatTechId = bizonylatTechId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(final String userId) {
		this.userId = userId;
	}

	public String getPaymentMode() {
		return paymentMode;
	}

	public void setPaymentMode(final String paymentMode) {
		this.paymentMode = paymentMode;
	}

	public String getPaidAmount() {
		return paidAmount;
	}

	public void setPaidAmount(final String paidAmount) {
		this.paidAmount = paidAmount;
	}

	public CardData2 getCardData() {
		return cardData;
	}

	public void setCardData(final CardData2 cardData) {
		this.cardData = cardData;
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

	public String getLanguage() {
		return language;
	}

	public void setToken(final String token) {
		this.token = token;
	}

	public Boolean getOneClick() {
		return oneClick;
	}

	public void setOneClick(final Boolean oneClick) {
		this.oneClick = oneClick;
	}

	public String getToken() {
		return token;
	}

	public void setUaId(final String uaId) {
		this.uaId = uaId;
	}

	public String getUaId() {
		return uaId;
	}

	public void setSellerId(final String sellerId) {
		this.sellerId = sellerId;
	}

	public String getSellerId() {
		return sellerId;
	}
}
