/*
 * A request body, filled only through setters, that names a pass certificate by its server number,
 * along with the session, language, app version and client identifier.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

/**
 * Body of the check whether a pass certificate may be deleted.
 */
public final class PassDeleteData {
    @SerializedName("Token")
    private String sessionToken;
    /**
     * Holds the value of BerletCreateForm.remoteId, which is read and written under this same key.
     */
    @SerializedName("IgazolvanySzam")
    private String remoteId;
    @SerializedName("Nyelv")
    private String language;
    @SerializedName("KliensVerzio")
    private String appVersion;
    /**
     * The same key that DocumentsRequestData uses for userId.
     */
    @SerializedName("KliensAzonosito")
    private String userId;

    public void setSessionToken(String sessionToken) {
        this.sessionToken = sessionToken;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
