/*
 * Request body that Gson serializes to JSON, each field under its @SerializedName key. It has
 * setters only, so callers fill it field by field, and the card details nest inside it as a
 * CardData object.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class AuthRequest {
    @SerializedName("FelhasznaloAzonosito")
    private String userId;

    @SerializedName("Token")
    private String token;

    @SerializedName("Nyelv")
    private String language;

    @SerializedName("UAID")
    private String uaid;

    /**
     * Stays null unless setCardData is called, and Gson leaves null fields out of its output by
     * default.
     */
    @SerializedName("KartyaAdata")
    private CardData cardData;

    public final void setUserId(String userId) {
        this.userId = userId;
    }

    public final void setToken(String token) {
        this.token = token;
    }

    public final void setLanguage(String language) {
        this.language = language;
    }

    public final void setUaid(String uaid) {
        this.uaid = uaid;
    }

    public final void setCardData(CardData cardData) {
        this.cardData = cardData;
    }
}
