/*
 * Extends the login session by posting the held Credentials as JSON to BejelentkezesHosszabbitas
 * under VonatInfo.secureUrl. On a valid LoginResponse it hands the new token and expiry to
 * SessionManager.login, together with the user id SessionManager already holds and the session
 * token from VonatInfo.
 */
package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.model.Credentials;
import hu.alvivia.vonatinfo2.model.LoginResponse;
import hu.alvivia.vonatinfo2.util.SessionManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bejelentkezés meghosszabbítása kérés küldése.
 */
public final class LoginExtendRequest extends ApiRequest {
  private static final String loginExtendUrl = VonatInfo.secureUrl + "BejelentkezesHosszabbitas";
  private Credentials session;

  public LoginExtendRequest(final Credentials session) {
    this.session = session;
    // processResponse casts to LoginResponse, so these two must change together.
    responseClass = LoginResponse.class;
  }

  @Override
  public final HttpURLConnection createConnection(final String uaid, final String language)
      throws IOException {
    HttpURLConnection connection = super.openConnection(new URL(loginExtendUrl));

    // The Credentials object is sent as the entire JSON body.
    sendJson(connection, session);
    return connection;
  }

  @Override public final void processResponse(final Object response) {
    final LoginResponse loginResponse = (LoginResponse) response;
    // Only a non-null response whose isValid is true updates the session; otherwise SessionManager
    // keeps its earlier token and expiry.
    if (loginResponse != null && loginResponse.isValid()) {
      // Elmenti a meghosszabbított munkamenet tokenjét és lejáratát.
      SessionManager.login(SessionManager.getUserId(), loginResponse.getToken(),
          loginResponse.getExpiry(), VonatInfo.getSessionToken());
    }
  }
}
