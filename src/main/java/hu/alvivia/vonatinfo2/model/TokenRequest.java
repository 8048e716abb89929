package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

/**
 * Token request body. It is write-only and read only by Gson serialization.
 */
public final class TokenRequest {

  @SerializedName("FelhasznaloAzonosito")
  protected String userId;
  @SerializedName("Nyelv")
  protected String language;
  @SerializedName("Token")
  protected String token;
  @SerializedName("UAID")
  protected String deviceId;

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }
}
