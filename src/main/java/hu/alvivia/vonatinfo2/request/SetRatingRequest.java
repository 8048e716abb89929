/*
 * Submits a rating for a train to SetErtekeles, under VonatInfo.serverUrl rather than the secure
 * or chat base. The constructor fills a RatingBody with the rated values, text and train id;
 * createConnection adds the device id and language it receives and sends the body as JSON;
 * processResponse keeps the StatusResponse validity in success.
 */
package hu.alvivia.vonatinfo2.request;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.model.IdValuePair;
import hu.alvivia.vonatinfo2.model.StatusResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public final class SetRatingRequest extends ApiRequest {
  private static final String ratingUrl = VonatInfo.serverUrl + "SetErtekeles";
  /** The body of the rating request. */
  private RatingBody body;
  /** Indicator whether operation was successful. */
  public boolean success;

  public SetRatingRequest(final List<IdValuePair> values, final String text, final String trainId) {
    // Matches the StatusResponse cast in processResponse.
    responseClass = StatusResponse.class;

    body = new RatingBody();
    body.values = values;
    body.text = text;
    body.trainId = trainId;
  }

  @Override
  public final HttpURLConnection createConnection(final String uaid, final String language)
      throws IOException {
    HttpURLConnection connection = super.openConnection(new URL(ratingUrl));

    // uaid and language are set only here, so the body is complete only once createConnection
    // runs, and each call overwrites them on the same body.
    body.uaid = uaid;
    body.language = language;

    sendJson(connection, body);
    return connection;
  }

  @Override public final void processResponse(final Object response) {
    final StatusResponse ratingResponse = (StatusResponse) response;
    if (ratingResponse != null) {
      success = ratingResponse.getValid();
    }
  }

  /**
   * The annotations give the JSON key Gson uses for each field; values, text and trainId come from
   * the constructor, uaid and language from createConnection.
   */
  static final class RatingBody {
    @SerializedName("Ertekek") List<IdValuePair> values;
    @SerializedName("Szoveg") String text;
    @SerializedName("VonatID") String trainId;
    @SerializedName("UAID") String uaid;
    @SerializedName("Nyelv") String language;
  }
}
