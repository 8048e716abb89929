/*
 * Request body that gives the server a callback URL and a reseller id together with the user id,
 * language, token and UAID. All six fields are plain getter and setter pairs without validation,
 * so any value, including null, is passed through to serialization.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class PaymentCallbackRequest {

    /**
     * The JSON key is CallBackUrl with this exact casing, so the annotation, not the field name,
     * decides what the server receives.
     */
    @SerializedName("CallBackUrl")
    private String callbackUrl;

    public final String getCallbackUrl() {
        return callbackUrl;
    }

    public final void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    @SerializedName("FelhasznaloAzonosito")
    private String userId;

    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    @SerializedName("Nyelv")
    private String language;

    public final String getLanguage() {
        return language;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    @SerializedName("Token")
    private String token;

    public final String getToken() {
        return token;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    @SerializedName("UAID")
    private String uaid;

    public final String getUaid() {
        return uaid;
    }

    public final void setUaid(String uaid) {
        this.uaid = uaid;
    }

    @SerializedName("ViszontEladoAzon")
    private String resellerId;

    public final String getResellerId() {
        return resellerId;
    }

    public final void setResellerId(String resellerId) {
        this.resellerId = resellerId;
    }
}
