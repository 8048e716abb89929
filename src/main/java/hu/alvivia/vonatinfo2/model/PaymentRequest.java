/*
 * Payment request body serialized by Gson: the user ID, language, token and device ID identify the
 * caller, while the invoice data and invoice ID name the bill being paid.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class PaymentRequest {
  @SerializedName("FelhasznaloAzonosito")
  protected String userId;
  @SerializedName("Nyelv")
  protected String language;
  @SerializedName("SzamlaAdatai")
  protected BillingAddress invoiceData;
  /**
   * A primitive int, so Gson always writes it, as 0 when it was never set, unlike the object
   * fields that are left out while null.
   */
  @SerializedName("SzamlaAzonosito")
  protected int invoiceId;
  @SerializedName("Token")
  protected String token;
  @SerializedName("UAID")
  protected String deviceId;

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getLanguage() {
    return language;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  /**
   * Invoice data and ID have setters only, so they go into the request but cannot be read back
   * through this class.
   */
  public void setInvoiceData(BillingAddress invoiceData) {
    this.invoiceData = invoiceData;
  }

  public void setInvoiceId(int invoiceId) {
    this.invoiceId = invoiceId;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public String getDeviceId() {
    return deviceId;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

}
