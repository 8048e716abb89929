/*
 * Starts a connection by posting a PaymentCallbackRequest as JSON to the
 * OsszekapcsolasKezdemenyezes endpoint under VonatInfo.secureUrl, then keeps the link id from the
 * LinkResponse in connectionId. The body is fixed at construction and written in createConnection,
 * and processResponse reads the id.
 */
package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.model.LinkResponse;
import hu.alvivia.vonatinfo2.model.PaymentCallbackRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ConnectionInitRequest extends ApiRequest {
  private static final String connectUrl = VonatInfo.secureUrl + "OsszekapcsolasKezdemenyezes";
  private PaymentCallbackRequest body;
  /** Identifier returned by the server for the connection. */
  public String connectionId;

  public ConnectionInitRequest(final PaymentCallbackRequest body) {
    this.body = body;
    // Must stay in step with the LinkResponse cast in processResponse.
    responseClass = LinkResponse.class;
  }

  @Override
  public final HttpURLConnection createConnection(final String uaid, final String language)
      throws IOException {
    HttpURLConnection connection = super.openConnection(new URL(connectUrl));

    sendJson(connection, body);
    return connection;
  }

  @Override public final void processResponse(final Object response) {
    final LinkResponse linkResponse = (LinkResponse) response;
    // A missing response or a null link id leaves connectionId as it was, null on a fresh request,
    // so null marks a failed start.
    if (linkResponse != null && linkResponse.getLinkId() != null) {
      connectionId = linkResponse.getLinkId();
    }
  }
}
