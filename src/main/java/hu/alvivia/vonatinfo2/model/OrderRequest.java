/*
 * Order query request with the user credentials, an optional order id and a validity-end window
 * given as two Long bounds. Every field is set through a setter and none can be read back, so the
 * object exists only to be serialized.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class OrderRequest {

    @SerializedName("FelhasznaloAzonosito")
    private String userId;
    public final void setUserId(String userId) {
        this.userId = userId;
    }

    @SerializedName("Token")
    private String token;
    public final void setToken(String token) {
        this.token = token;
    }

    @SerializedName("Nyelv")
    private String language;
    public final void setLanguage(String language) {
        this.language = language;
    }

    @SerializedName("UAID")
    private String uaid;
    public final void setUaid(String uaid) {
        this.uaid = uaid;
    }

    @SerializedName("MegrendelesAzonosito")
    private String orderId;
    public final void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * Boxed Long like validityEndTo, so either bound can stay null when no limit is set on that
     * side; the shown code does not check that the two bounds are in order.
     */
    @SerializedName("ErvVegeEleje")
    private Long validityEndFrom;
    public final void setValidityEndFrom(Long validityEndFrom) {
        this.validityEndFrom = validityEndFrom;
    }

    @SerializedName("ErvVegeVege")
    private Long validityEndTo;
    public final void setValidityEndTo(Long validityEndTo) {
        this.validityEndTo = validityEndTo;
    }

}
