/*
 * Answer to a request that returns receipts: Gson fills a success flag, the TicketDocument
 * receipts and the TextNotice messages.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;


public class ReceiptResponse2 implements ListProvider {
  @SerializedName("Valasz")
  private boolean valid;

  @SerializedName("Bizonylatok")
  private List<TicketDocument> receipts;

  @SerializedName("Uzenetek")
  private List<TextNotice> messages;


  public List<TicketDocument> getReceipts() {
    return receipts;
  }

  /**
   * The ListProvider items are the messages, not the receipts, which are read through getReceipts.
   */
  @Override
  public List<TextNotice> getItems() {
    return messages;
  }

  public boolean isValid() {
    return valid;
  }
}
