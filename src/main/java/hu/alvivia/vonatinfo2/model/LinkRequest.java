/*
 * Request body that carries the same user id, language, token and UAID as Credentials plus one
 * extra linkId field. It is filled through setters and mapped to JSON keys by the @SerializedName
 * annotations; fields that are never set stay null.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class LinkRequest {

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

    /**
     * Appears in LinkResponse under the same key, so the id the server returns there can be set
     * here as is.
     */
    @SerializedName("OsszekapcsolasAzon")
    private String linkId;

    public final String getLinkId() {
        return linkId;
    }

    public final void setLinkId(String linkId) {
        this.linkId = linkId;
    }

}
