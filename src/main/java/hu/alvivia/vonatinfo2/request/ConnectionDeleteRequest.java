/*
 * Sends a LinkRequest as JSON to the OsszekapcsolasTorles endpoint under VonatInfo.secureUrl and
 * turns the text reply of the ReplyResponse into the deleted flag. The constructor fixes the body
 * and the expected response type, createConnection opens the connection and writes the body, and
 * processResponse reads the result back.
 */
package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.model.LinkRequest;
import hu.alvivia.vonatinfo2.model.ReplyResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class ConnectionDeleteRequest extends ApiRequest {
  private static final String deleteUrl = VonatInfo.secureUrl + "OsszekapcsolasTorles";
  private LinkRequest body;
  /** API reply field. */
  public Boolean deleted;

  public ConnectionDeleteRequest(final LinkRequest body) {
    this.body = body;
    // processResponse casts its argument to ReplyResponse, so this type and that cast must change
    // together.
    responseClass = ReplyResponse.class;
  }

  @Override
  public final HttpURLConnection createConnection(final String uaid, final String language)
      throws IOException {
    HttpURLConnection connection = super.openConnection(new URL(deleteUrl));

    sendJson(connection, body);
    return connection;
  }

  @Override public final void processResponse(final Object response) {
    final ReplyResponse deleteResponse = (ReplyResponse) response;
    if (deleteResponse != null && deleteResponse.getReply() != null) {
      // Boolean.parseBoolean gives true only for "true" in any letter case, so "TRUE" yields true
      // while "1" or "ok" yields false; deleted stays null when there is no response or no reply.
      deleted = Boolean.parseBoolean(deleteResponse.getReply());
    }
  }
}
