/*
 * Holds a user id, token, language and UAID under the same JSON keys as AuthRequest, but without
 * card data and with getters as well as setters, so it can be both read from and written to JSON.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class UserSession {
    @SerializedName("FelhasznaloAzonosito")
    private String userId;

    @SerializedName("Token")
    private String token;

    @SerializedName("Nyelv")
    private String language;

    @SerializedName("UAID")
    private String uaid;

    public final String getUserId() {
        return userId;
    }

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final String getLanguage() {
        return language;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final String getUaid() {
        return uaid;
    }

    public final void setUaid(String uaid) {
        this.uaid = uaid;
    }

    /**
     * May be null until setToken runs or Gson fills the field.
     */
    public final String getToken() {
        return token;
    }

    public final void setToken(String token) {
        this.token = token;
    }
}
