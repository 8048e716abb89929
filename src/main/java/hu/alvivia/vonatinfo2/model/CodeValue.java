/*
 * Holds one code and value pair read from or written to JSON under the keys Kod and Ertek;
 * OfferItem carries a list of these as extra data.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class CodeValue {

    @SerializedName("Kod")
    private String code;

    public final String getCode() {
        return code;
    }
    public final void setCode(String code) {
        this.code = code;
    }

    @SerializedName("Ertek")
    private String value;

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
    }
}
