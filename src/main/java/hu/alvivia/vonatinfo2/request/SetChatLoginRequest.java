/*
 * Logs into a train's chat room by posting a hand-built JSON body with user name, solution,
 * language, device id and train number to SetChatBejelentkezes under VonatInfo.chatUrl, and keeps
 * the StatusResponse validity in loggedIn.
 */
package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.model.StatusResponse;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Bejelentkezés a vonathoz tartozó csevegőszobába. */
public final class SetChatLoginRequest extends ApiRequest {
  private static final String chatLoginUrl = VonatInfo.chatUrl + "SetChatBejelentkezes";
  public String username;
  private String solution;
  private String trainNumber;
  /** Indicator whether login was successful. */
  public boolean loggedIn;

  public SetChatLoginRequest(final String username, final String solution,
      final String trainNumber) {
    // Matches the StatusResponse cast in processResponse.
    responseClass = StatusResponse.class;

    this.username = username;
    this.solution = solution;
    this.trainNumber = trainNumber;
  }

  @Override
  public final HttpURLConnection createConnection(final String uaid, final String language)
      throws IOException {
    HttpURLConnection connection = super.openConnection(new URL(chatLoginUrl));

    // Only username and solution go through JSONObject.quote, which escapes them and adds the
    // quotes; language and uaid are wrapped in quotes as they are, and trainNumber goes in bare,
    // so "2610" gives "Vonatszam":2610 and null gives "Vonatszam":null.
    writeBody(connection, "{\"Felhasznalo\":" + JSONObject.quote(username) + ",\"Megoldas\":"
        + JSONObject.quote(solution) + "," +
        "\"Nyelv\":\"" + language + "\",\"UAID\":\"" + uaid + "\",\"Vonatszam\":" + trainNumber +
        "}");
    return connection;
  }

  @Override public final void processResponse(final Object response) {
    final StatusResponse loginResponse = (StatusResponse) response;
    // loggedIn starts false, so a missing response reads as a failed login.
    if (loginResponse != null) {
      loggedIn = loginResponse.getValid();
    }
  }
}
