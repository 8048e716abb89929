/*
 * Deletes invoice data by posting a PaymentRequest as JSON to SzamlaAdatTorles under
 * VonatInfo.secureUrl and copying the StatusResponse validity into deleted. The constructor fixes
 * the body, createConnection sends it, and processResponse stores the result.
 */
package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.model.PaymentRequest;
import hu.alvivia.vonatinfo2.model.StatusResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class InvoiceDataDeleteRequest extends ApiRequest {
  private static final String deleteUrl = VonatInfo.secureUrl + "SzamlaAdatTorles";
  private PaymentRequest body;
  /** Invoice data delete status. */
  public Boolean deleted;

  public InvoiceDataDeleteRequest(final PaymentRequest body) {
    this.body = body;
    // Kept in step with the StatusResponse cast in processResponse.
    responseClass = StatusResponse.class;
  }

  @Override
  public final HttpURLConnection createConnection(final String uaid, final String language)
      throws IOException {
    HttpURLConnection connection = super.openConnection(new URL(deleteUrl));

    sendJson(connection, body);
    return connection;
  }

  @Override public final void processResponse(final Object response) {
    final StatusResponse deleteResponse = (StatusResponse) response;
    // deleted is a Boolean, so with no response it stays null and a caller can tell no answer
    // apart from a false result.
    if (deleteResponse != null) {
      deleted = deleteResponse.getValid();
    }
  }
}
