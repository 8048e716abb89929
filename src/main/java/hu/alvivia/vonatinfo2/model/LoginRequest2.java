/*
 * Login request body that Gson writes with the Hungarian JSON keys for user ID, language, token,
 * device ID and password. It has only setters, so the caller fills it and hands it to the
 * serializer; fields left unset stay null, which Gson omits by default.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class LoginRequest2 {


  @SerializedName("FelhasznaloAzonosito")
  protected String userId;
  @SerializedName("Nyelv")
  protected String language;
  @SerializedName("Token")
  protected String token;
  @SerializedName("UAID")
  protected String deviceId;


  @SerializedName("Jelszo")
  protected String password;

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

  public void setPassword(String password) {
    this.password = password;
  }
}
