package hu.alvivia.vonatinfo2.request;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;
import hu.alvivia.vonatinfo2.e.model.Train2;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Requests the train list from VonatInfo.serverUrl, optionally around a position, by building the
 * JSON body by hand from the coordinates, language and guid. processResponse replaces the public
 * train list with the trains from the reply and has each train compute its heading.
 */
public final class TrainListRequest extends ApiRequest
{
    // Final members
    private final static String TRAIN_URL = VonatInfo.serverUrl + "GetVonatok";

    // Request data, response fields, members
    public String fromStation, toStation, travelDate;
    /**
     * Starts as an empty list, so readers see an empty list rather than null before the first
     * reply; a reply without trains leaves the current list untouched.
     */
    public List<Train2> trains = new ArrayList<Train2>();
    private String latitude, longitude;



    /**
     * Without coordinates, createConnection sends only the language and guid.
     */
    public TrainListRequest()
    {
        responseClass = TrainListResponse.class;
    }

    /**
     * Both coordinates must be non-null to be sent; if either is null, the body falls back to the
     * language and guid only.
     */
    public TrainListRequest(String lat, String lng)
    {
        latitude = lat;
        longitude = lng;
        responseClass = TrainListResponse.class;
    }



    class TrainListResponse implements ListProvider
    {
        @SerializedName("Vonatok")
        private List<Train2> trains;

        @SerializedName("Uzenetek")
        private List<TextNotice> messages;

        @Override
        public List<TextNotice> getItems() {
            return messages;
        }
    }



    @Override
    public final HttpURLConnection createConnection(String guid, String lang) throws IOException
    {
        final URL url = new URL(TRAIN_URL);

        final HttpURLConnection connection = super.openConnection(url);

        final String trainRequest;
        if (latitude != null && longitude != null) {
            // Latitude and longitude are spliced in unquoted, so each must already be a valid JSON
            // number or literal. The language and guid are quoted.
            trainRequest = "{\"NWlat\":" + latitude + ", \"NWlon\":" + longitude + ", \"Nyelv\":\"" + lang + "\",\"UAID\":\"" + guid + "\"}";
        } else {
            trainRequest = "{ \"Nyelv\":\"" + lang + "\",\"UAID\":\"" + guid + "\"}";
        }

        sendJson(connection, trainRequest);

        return connection;
    }



    @Override
    public final void processResponse(Object data)
    {
        final TrainListResponse response = (TrainListResponse) data;

        if (response != null && response.trains != null)
        {
            // Copy received train list
            trains = response.trains;
            
            // Compute heading for each train
            for (Train2 s : trains) {
                // computeHeading runs once for each received train, on the same objects the public
                // list now holds.
                s.computeHeading();
            }
        }
    }

}
