/*
 * Fetches the stored payment cards by posting a UserSession as JSON to PayTokenKeres under
 * VonatInfo.secureUrl. From the CardsResponse it passes the items to splitResults and keeps the
 * card list in tokens.
 */
package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.model.CardData;
import hu.alvivia.vonatinfo2.model.CardsResponse;
import hu.alvivia.vonatinfo2.model.UserSession;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public final class PayTokenFetchRequest extends ApiRequest {
  private static final String fetchUrl = VonatInfo.secureUrl + "PayTokenKeres";
  private UserSession body;
  /** Payment tokens returned by the server. */
  public List<CardData> tokens;

  public PayTokenFetchRequest(final UserSession body) {
    this.body = body;
    // Matches the CardsResponse cast in processResponse.
    this.responseClass = CardsResponse.class;
  }

  @Override
  public final HttpURLConnection createConnection(final String uaid, final String language)
      throws IOException {
    HttpURLConnection connection = super.openConnection(new URL(fetchUrl));

    sendJson(connection, body);
    return connection;
  }

  @Override public final void processResponse(final Object response) {
    final CardsResponse getResponse = (CardsResponse) response;
    if (getResponse != null) {
      // splitResults runs for every non-null response, even one without cards, before tokens is
      // touched.
      splitResults(getResponse.getItems());
      // A null card list leaves tokens as it was, null on a fresh request, while an empty list
      // replaces it with that empty list.
      if (getResponse.getCards() != null) {
        tokens = getResponse.getCards();
      }
    }
  }
}
