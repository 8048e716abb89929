/*
 * Updates invoice data by posting a PaymentRequest as JSON to SzamlaAdatModositas under
 * VonatInfo.secureUrl and copying the StatusResponse validity into updated. The constructor fixes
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

public final class InvoiceDataUpdateRequest extends ApiRequest {
  private static final String updateUrl = VonatInfo.secureUrl + "SzamlaAdatModositas";
  private PaymentRequest body;
  /** Invoice data update status. */
  public boolean updated;

  public InvoiceDataUpdateRequest(final PaymentRequest body) {
    this.body = body;
    // Kept in step with the StatusResponse cast in processResponse.
    responseClass = StatusResponse.class;
  }

  @Override
  public final HttpURLConnection createConnection(final String uaid, final String language)
      throws IOException {
    HttpURLConnection connection = super.openConnection(new URL(updateUrl));

    sendJson(connection, body);
    return connection;
  }

  @Override public final void processResponse(final Object response) {
    final StatusResponse updateResponse = (StatusResponse) response;
    // updated is a primitive that starts false, so a missing response reads the same as a rejected
    // update.
    if (updateResponse != null) {
      updated = updateResponse.getValid();
    }
  }
}
