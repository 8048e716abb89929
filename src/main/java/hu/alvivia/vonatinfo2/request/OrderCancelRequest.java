/*
 * Cancels an order by posting an OrderLookupRequest as JSON to MegrendelesTorles under
 * VonatInfo.secureUrl and keeping the StatusResponse validity in the private success field.
 */
package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.model.OrderLookupRequest;
import hu.alvivia.vonatinfo2.model.StatusResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class OrderCancelRequest extends ApiRequest {
  private static final String cancelUrl = VonatInfo.secureUrl + "MegrendelesTorles";
  private OrderLookupRequest body;
  /** Cancel order operation status. */
  private boolean success;

  public OrderCancelRequest(final OrderLookupRequest body) {
    this.body = body;
    // Matches the StatusResponse cast in processResponse.
    responseClass = StatusResponse.class;
  }

  @Override
  public final HttpURLConnection createConnection(final String uaid, final String language)
      throws IOException {
    HttpURLConnection connection = super.openConnection(new URL(cancelUrl));

    sendJson(connection, body);
    return connection;
  }

  @Override public final void processResponse(final Object response) {
    final StatusResponse cancelResponse = (StatusResponse) response;
    // success starts false, so with no response it keeps that value; a later response overwrites
    // it.
    if (cancelResponse != null) {
      success = cancelResponse.getValid();
    }
  }
}
