/*
 * The constructor keeps the PassRequest body and fixes PassesResponse as the answer type.
 * createConnection opens the list address and passes the body to sendJson. processResponse stores
 * the answer in the public response field. Callers find the certificates there as BerletCreateForm
 * items, and any messages through getItems.
 */
package hu.alvivia.vonatinfo2.request;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;
import hu.alvivia.vonatinfo2.model.berlet.BerletCreateForm;
import hu.alvivia.vonatinfo2.model.berlet.PassRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Lists the user's pass certificates. The answer stays in response.
 */
public final class LoadPassesRequest extends ApiRequest
{
    private final static String PASSES_URL = VonatInfo.secureUrl + "GetBerletIgazolvanyok";

    private PassRequest requestData;

    /** Null until an answer arrives. */
    public PassesResponse response;

    public LoadPassesRequest(PassRequest r)
    {
        requestData = r;
        responseClass = PassesResponse.class;
    }

    @Override
    public final HttpURLConnection createConnection(String guid, String lang) throws IOException
    {
        final HttpURLConnection connection = super.openConnection(new URL(PASSES_URL));

        sendJson(connection, requestData);

        return connection;
    }

    @Override
    public final void processResponse(Object data)
    {
        // A null answer is stored as it is, which replaces any earlier answer with null.
        response = (PassesResponse) data;
    }

    /**
     * Gson leaves either list null when its key is missing from the answer, so callers check
     * passes before iterating over it.
     */
    public static final class PassesResponse implements ListProvider {
        @SerializedName("BerletIgazolvanyok")
        public List<BerletCreateForm> passes;

        @SerializedName("Uzenetek")
        private List<TextNotice> messages;

        @Override
        public List<TextNotice> getItems() {
            return messages;
        }
    }
}
