/*
 * Card number and expiry date as Gson reads them from JSON.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class CardData {
    @SerializedName("Kartyaszam")
    private String cardNumber;

    @SerializedName("LejaratiDatum")
    private String expiryDate;

    public final String getCardNumber() {
        return cardNumber;
    }

    /**
     * Parses the stored string on every call, so null or non-digit text throws
     * NumberFormatException; "00123" gives 123.
     */
    public final Long getExpiryDate() {
        return Long.parseLong(expiryDate);
    }
}
