package hu.alvivia.vonatinfo2.model.berlet;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the pass certificate list request: who asks, from which device and app version.
 */
public class PassRequest {
    @SerializedName("Token")
    public String sessionToken;
    @SerializedName("Nyelv")
    public String language;
    @SerializedName("KliensVerzio")
    public String appVersion;
    @SerializedName("UAID")
    public String deviceId;
    @SerializedName("KliensAzonosito")
    public String userId;
    @SerializedName("Ugyfelkod")
    public String clientId;
}
