/*
 * Requests a refund by posting a PurchaseRequest as JSON to Visszaterites under
 * VonatInfo.secureUrl and copying the ReceiptResponse2 validity into refunded. The constructor
 * fixes the body, createConnection sends it, and processResponse stores the result.
 */
package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.model.PurchaseRequest;
import hu.alvivia.vonatinfo2.model.ReceiptResponse2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class RefundRequest extends ApiRequest {
  private static final String refundUrl = VonatInfo.secureUrl + "Visszaterites";
  /** API body. */
  private PurchaseRequest body;
  /** Order refund status. */
  public boolean refunded;

  public RefundRequest(final PurchaseRequest body) {
    this.body = body;
    // Matches the ReceiptResponse2 cast in processResponse.
    responseClass = ReceiptResponse2.class;
  }

  @Override
  public final HttpURLConnection createConnection(final String uaid, final String language)
      throws IOException {
    HttpURLConnection connection = super.openConnection(new URL(refundUrl));

    sendJson(connection, body);
    return connection;
  }

  @Override public final void processResponse(final Object response) {
    final ReceiptResponse2 receiptResponse = (ReceiptResponse2) response;
    // refunded starts false, so a missing response reads as a refund that did not happen.
    if (receiptResponse != null) {
      refunded = receiptResponse.isValid();
    }
  }
}
