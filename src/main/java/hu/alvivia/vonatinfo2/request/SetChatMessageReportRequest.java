/*
 * Reports a chat message by its id: builds a small JSON body with language, device id and
 * UzenetID, posts it to SetChatUzenetBejelentes under VonatInfo.chatUrl, and keeps the
 * StatusResponse validity in success.
 */
package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.model.StatusResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Elküldi az "üzenet bejelentés" kérést a szervernek. */
public final class SetChatMessageReportRequest extends ApiRequest {
  private static final String reportUrl = VonatInfo.chatUrl + "SetChatUzenetBejelentes";
  private Integer messageId;
  /** Indicator of whether sending the report succeeded. */
  private Boolean success;
  public String reportStatus;

  public SetChatMessageReportRequest(final Integer messageId) {
    this.messageId = messageId;
    // Matches the StatusResponse cast in processResponse.
    this.responseClass = StatusResponse.class;
  }

  @Override
  public final HttpURLConnection createConnection(final String uaid, final String language)
      throws IOException {
    HttpURLConnection connection = super.openConnection(new URL(reportUrl));

    // messageId is concatenated bare, so 42 becomes "UzenetID":42 and a null id becomes
    // "UzenetID":null.
    writeBody(connection, "{\"Nyelv\":\"" + language + "\",\"UAID\":\"" + uaid + "\","
        + "\"UzenetID\":" + messageId + "}");
    return connection;
  }

  @Override public final void processResponse(final Object response) {
    final StatusResponse reportResponse = (StatusResponse) response;
    // success is a Boolean that stays null until a response arrives.
    if (reportResponse != null) {
      success = reportResponse.getValid();
    }
  }
}
