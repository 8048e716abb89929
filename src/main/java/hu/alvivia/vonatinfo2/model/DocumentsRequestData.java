/*
 * A request body, filled only through setters, with the session token and the user, device and
 * client identifiers. AcceptDocumentsData extends it, so both requests send these four keys.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the request for the documents the user still has to accept.
 */
public class DocumentsRequestData {
    @SerializedName("Token")
    private String sessionToken;
    @SerializedName("FelhasznaloAzonosito")
    private String userName;
    @SerializedName("UAID")
    private String deviceId;
    /**
     * userId goes under the client identifier key, while userName goes under the user identifier
     * key.
     */
    @SerializedName("KliensAzonosito")
    private String userId;

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
