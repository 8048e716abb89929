/*
 * Write-only request body naming one order by orderId along with the caller's user id, language,
 * token and UAID; each value comes in through a setter and leaves only through serialization.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class OrderLookupRequest {

    @SerializedName("FelhasznaloAzonosito")
    private String userId;

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    @SerializedName("MegrendelesAzonosito")
    private String orderId;

    public final void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    @SerializedName("Nyelv")
    private String language;

    public final void setLanguage(String language) {
        this.language = language;
    }

    @SerializedName("Token")
    private String token;

    public final void setToken(String token) {
        this.token = token;
    }

    @SerializedName("UAID")
    private String uaid;


    public final void setUaid(String uaid) {
        this.uaid = uaid;
    }

}
