/*
 * Request body that nests a RegistrationData object under its own key beside the language, UAID
 * and token strings. Gson serializes the nested object with that object's key mapping, including
 * its fields that have no annotation.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class RegistrationRequest {
    @SerializedName("Nyelv")
    private String language;

    @SerializedName("RegisztraciosAdat")
    private RegistrationData registration;

    @SerializedName("UAID")
    private String uaid;

    @SerializedName("Token")
    private String token;

    public final String getLanguage() {
        return language;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final RegistrationData getRegistration() {
        return registration;
    }

    /**
     * Keeps the reference passed in, so later changes to that object show up when the request is
     * serialized.
     */
    public final void setRegistration(RegistrationData registration) {
        this.registration = registration;
    }

    public final String getUaid() {
        return uaid;
    }

    public final void setUaid(String uaid) {
        this.uaid = uaid;
    }

    public final String getToken() {
        return token;
    }

    public final void setToken(String token) {
        this.token = token;
    }
}
