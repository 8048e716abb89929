/*
 * Purchase request body for Gson. It carries the caller's user ID, language, device ID and token
 * together with the TicketItem entries to buy, the chosen payment modes, the purchase date, the
 * billing data and the amount. Every field is reached only through a setter, so the object is
 * filled and then handed to the serializer.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class PurchaseRequest {


  @SerializedName("FelhasznaloAzonosito")
  private String userId;

  @SerializedName("Nyelv")
  private String language;

  @SerializedName("UAID")
  private String deviceId;

  @SerializedName("Token")
  private String token;


  @SerializedName("Tetelek")
  private List<TicketItem> items;

  @SerializedName("FizetesiMod")
  private List<String> paymentModes;

  @SerializedName("VasarlasDatuma")
  private String purchaseDate;

  @SerializedName("Szamla")
  private BillingAddress invoice;

  /**
   * Kept as a string, so it goes out as a JSON string and not as a number.
   */
  @SerializedName("Osszeg")
  private String amount;

  public void setLanguage(String language) {
    this.language = language;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  /**
   * The list is stored as given and not copied, so changes made to it before serialization show up
   * in the request.
   */
  public void setItems(List<TicketItem> items) {
    this.items = items;
  }

  public void setPaymentModes(List<String> paymentModes) {
    this.paymentModes = paymentModes;
  }

  public void setPurchaseDate(String purchaseDate) {
    this.purchaseDate = purchaseDate;
  }

  public void setInvoice(BillingAddress invoice) {
    this.invoice = invoice;
  }

  public void setAmount(String amount) {
    this.amount = amount;
  }
}
