/*
 * Deletes a stored payment token by posting an AuthRequest as JSON to PayTokenTorles under
 * VonatInfo.secureUrl and keeping the StatusResponse validity in the private success field.
 */
package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.model.AuthRequest;
import hu.alvivia.vonatinfo2.model.StatusResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class PayTokenDeleteRequest extends ApiRequest {
  private static final String deleteUrl = VonatInfo.secureUrl + "PayTokenTorles";
  private AuthRequest body;
  /** Payment token delete status. */
  private boolean success;

  public PayTokenDeleteRequest(final AuthRequest body) {
    this.body = body;
    // Matches the StatusResponse cast in processResponse.
    this.responseClass = StatusResponse.class;
  }

  @Override
  public final HttpURLConnection createConnection(final String uaid, final String language)
      throws IOException {
    HttpURLConnection connection = super.openConnection(new URL(deleteUrl));

    sendJson(connection, body);
    return connection;
  }

  @Override public final void processResponse(final Object response) {
    StatusResponse deleteResponse = (StatusResponse) response;
    // success starts false, so a missing response reads the same as a failed delete.
    if (deleteResponse != null) {
      success = deleteResponse.getValid();
    }
  }
}
