/*
 * Saves user data by posting a RegistrationRequest as JSON to SetFelhasznaloAdat under
 * VonatInfo.secureUrl and copying the StatusResponse validity into saved. The constructor fixes
 * the body, createConnection sends it, and processResponse stores the result.
 */
package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.model.RegistrationRequest;
import hu.alvivia.vonatinfo2.model.StatusResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** A felhasználói adatok mentését végző kérés. */
public final class SetUserDataRequest extends ApiRequest {
  private static final String saveUrl = VonatInfo.secureUrl + "SetFelhasznaloAdat";
  private RegistrationRequest body;
  /** Indicator whether user data save was successful. */
  public Boolean saved = false;

  public SetUserDataRequest(final RegistrationRequest body) {
    this.body = body;
    // Matches the StatusResponse cast in processResponse.
    this.responseClass = StatusResponse.class;
  }

  @Override
  public final HttpURLConnection createConnection(final String uaid, final String language)
      throws IOException {
    HttpURLConnection connection = super.openConnection(new URL(saveUrl));

    sendJson(connection, body);
    return connection;
  }

  @Override public final void processResponse(final Object response) {
    final StatusResponse saveResponse = (StatusResponse) response;
    // saved starts as false rather than null, so a missing response reads as a failed save.
    if (saveResponse != null) {
      saved = saveResponse.getValid();
    }
  }
}
