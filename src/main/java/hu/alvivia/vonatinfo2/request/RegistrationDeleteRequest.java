/*
 * Deletes a registration by posting a LoginRequest2 as JSON to RegisztracioTorles under
 * VonatInfo.secureUrl and copying the StatusResponse validity into deleted. The constructor fixes
 * the body, createConnection sends it, and processResponse stores the result.
 */
package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.model.LoginRequest2;
import hu.alvivia.vonatinfo2.model.StatusResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class RegistrationDeleteRequest extends ApiRequest {
  private static final String deleteUrl = VonatInfo.secureUrl + "RegisztracioTorles";
  /** API body. */
  private LoginRequest2 body;
  /** Result status of delete operation. */
  public Boolean deleted;

  public RegistrationDeleteRequest(final LoginRequest2 body) {
    this.body = body;
    // Matches the StatusResponse cast in processResponse.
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
    final StatusResponse registrationResponse = (StatusResponse) response;
    // deleted is a Boolean, so it stays null without a response, which keeps no answer apart from
    // a refused delete.
    if (registrationResponse != null) {
      deleted = registrationResponse.getValid();
    }
  }
}
