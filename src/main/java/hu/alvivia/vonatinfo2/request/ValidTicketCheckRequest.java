/*
 * Asks whether a valid ticket exists by posting a TokenRequest as JSON to VanErvenyesJegy under
 * VonatInfo.secureUrl and keeping the StatusResponse validity in valid. The constructor fixes the
 * body, createConnection sends it, and processResponse stores the answer.
 */
package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.model.StatusResponse;
import hu.alvivia.vonatinfo2.model.TokenRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Lekérdezi a szervertől, hogy van-e érvényes jegy. */
public final class ValidTicketCheckRequest extends ApiRequest {
  private static final String validTicketUrl = VonatInfo.secureUrl + "VanErvenyesJegy";
  private TokenRequest body;
  /** Valid ticket check status. */
  public Boolean valid;

  public ValidTicketCheckRequest(final TokenRequest body) {
    this.body = body;
    // Matches the StatusResponse cast in processResponse.
    responseClass = StatusResponse.class;
  }

  @Override
  public final HttpURLConnection createConnection(final String uaid, final String language)
      throws IOException {
    HttpURLConnection connection = super.openConnection(new URL(validTicketUrl));

    sendJson(connection, body);
    return connection;
  }

  @Override public final void processResponse(final Object response) {
    final StatusResponse validTicketResponse = (StatusResponse) response;
    // valid stays null without a response, so null means unknown rather than no ticket.
    if (validTicketResponse != null) {
      valid = validTicketResponse.getValid();
    }
  }
}
