/*
 * Gson model of a price: two Double amounts plus a nested Currency, which Gson fills from its own
 * JSON object using the Currency key mappings.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class Price {
    
    /**
     * Boxed Doubles stay null when the JSON lacks the key, so callers must check them before
     * unboxing.
     */
    @SerializedName("Osszeg") private Double amount;
    @SerializedName("OsszegSajatValuta") private Double amountOwnCurrency;
    @SerializedName("Penznem") private Currency currency;

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getAmountOwnCurrency() {
        return amountOwnCurrency;
    }

    public void setAmountOwnCurrency(Double amountOwnCurrency) {
        this.amountOwnCurrency = amountOwnCurrency;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }
}
