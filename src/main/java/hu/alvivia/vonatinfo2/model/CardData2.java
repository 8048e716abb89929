/*
 * Holds a card number and expiry date as plain strings, bound by Gson to the annotated JSON keys,
 * and is nested in PaymentRequest2 as its card field.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class CardData2 {

	@SerializedName("Kartyaszam")
	private String cardNumber;

	@SerializedName("LejaratiDatum")
	private String expiryDate;

	public String getCardNumber() {
		return cardNumber;
	}

	public void setCardNumber(final String cardNumber) {
		this.cardNumber = cardNumber;
	}

	public String getExpiryDate() {
		return expiryDate;
	}

	public void setExpiryDate(final String expiryDate) {
		this.expiryDate = expiryDate;
	}
}
