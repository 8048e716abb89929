/*
 * Carries the four identifying values (user id, token, language and UAID) that are serialized with
 * Gson under the annotated JSON keys; every field is a plain getter and setter pair with no
 * checks, so a value left unset stays null.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class Credentials  {

    @SerializedName("FelhasznaloAzonosito")
    private String userId;
    public final String getUserId() {
        return userId;
    }
    public final void setUserId(String userId) {
        this.userId = userId;
    }

    @SerializedName("Token")
    private String token;
    public final String getToken() {
        return token;
    }
    public final void setToken(String token) {
        this.token = token;
    }

    @SerializedName("Nyelv")
    private String language;
    public final String getLanguage() {
        return language;
    }
    public final void setLanguage(String language) {
        this.language = language;
    }

    @SerializedName("UAID")
    private String uaid;
    public final String getUaid() {
        return uaid;
    }
    public final void setUaid(String uaid) {
        this.uaid = uaid;
    }

}
