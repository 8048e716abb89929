/*
 * Posts a chat message to a train's room at SetChatUzenet under VonatInfo.chatUrl using a
 * hand-built JSON body with language, device id, the message and the train number, and keeps the
 * StatusResponse validity in sent.
 */
package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.model.StatusResponse;

import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Üzenet küldése a vonatszámhoz tartozó csevegőszobába. */
public final class SetChatMessageRequest extends ApiRequest {
  private static final String messageUrl = VonatInfo.chatUrl + "SetChatUzenet";
  private String message;
  private String trainNumber;
  /** Message sent status. */
  public boolean sent;

  public SetChatMessageRequest(final String message, final String trainNumber) {
    // Matches the StatusResponse cast in processResponse.
    responseClass = StatusResponse.class;

    this.message = message;
    this.trainNumber = trainNumber;
  }

  @Override
  public final HttpURLConnection createConnection(final String uaid, final String language)
      throws IOException {
    HttpURLConnection connection = super.openConnection(new URL(messageUrl));

    // The message is escaped and quoted by JSONObject.quote, so a quote or line break in it keeps
    // the body valid JSON; trainNumber goes in bare and must already be a JSON literal such as
    // 2610.
    writeBody(connection, "{\"Nyelv\":\"" + language + "\",\"UAID\":\"" + uaid + "\"," +
        "\"Uzenet\":" + JSONObject.quote(message) + ",\"Vonatszam\":" + trainNumber + "}");
    return connection;
  }

  @Override public final void processResponse(final Object response) {
    final StatusResponse sentResponse =  (StatusResponse) response;
    // sent starts false, so no response reads as not sent.
    if (sentResponse != null) {
      sent = sentResponse.getValid();
    }
  }
}
