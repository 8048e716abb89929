/*
 * Registration request body for Gson. It wraps a RegistrationData object under RegisztraciosAdat
 * together with the language, token and device ID. Unlike the login and token requests it has no
 * user ID field, and it offers getters, so the fields can be read back after they are filled.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class RegistrationRequest2 {


  @SerializedName("Nyelv")
  private String language;

  @SerializedName("RegisztraciosAdat")
  private RegistrationData registrationData;

  @SerializedName("Token")
  private String token;

  @SerializedName("UAID")
  private String deviceId;

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  public RegistrationData getRegistrationData() {
    return registrationData;
  }

  public void setRegistrationData(RegistrationData registrationData) {
    this.registrationData = registrationData;
  }


  public String getDeviceId() {
    return deviceId;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }
}
