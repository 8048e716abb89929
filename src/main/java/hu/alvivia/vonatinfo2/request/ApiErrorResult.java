/*
 * The constructor keeps the PassDeleteData body and fixes InUseResponse as the answer type.
 * createConnection opens the check address and passes the body to sendJson. processResponse copies
 * the answer's flag into the public inUse field, where callers read it after the call.
 */
package hu.alvivia.vonatinfo2.request;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;
import hu.alvivia.vonatinfo2.model.PassDeleteData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Asks whether a pass certificate may be deleted: inUse is true when a valid ticket is bound to
 * it.
 */
public final class ApiErrorResult extends ApiRequest
{
    private final static String CHECK_URL = VonatInfo.secureUrl + "BerletIgazolvanyTorolheto";

    private PassDeleteData requestData;

    /** False until an answer says otherwise. */
    public boolean inUse;

    public ApiErrorResult(PassDeleteData d)
    {
        requestData = d;
        responseClass = InUseResponse.class;
    }

    @Override
    public final HttpURLConnection createConnection(String guid, String lang) throws IOException
    {
        final HttpURLConnection connection = super.openConnection(new URL(CHECK_URL));

        sendJson(connection, requestData);

        return connection;
    }

    @Override
    public final void processResponse(Object data)
    {
        // On a null answer the field keeps its previous value and is not reset.
        if (data != null) {
            inUse = ((InUseResponse) data).inUse;
        }
    }

    /**
     * The messages under "Uzenetek" are exposed through getItems. Gson leaves the list null when
     * the answer has no such key.
     */
    static final class InUseResponse implements ListProvider {
        @SerializedName("Hasznalatban")
        boolean inUse;

        @SerializedName("Uzenetek")
        private List<TextNotice> messages;

        @Override
        public List<TextNotice> getItems() {
            return messages;
        }
    }
}
