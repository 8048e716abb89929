/*
 * The constructor keeps the PassDeleteRequest body and fixes StatusResponse as the answer type.
 * createConnection opens the delete address, passes the body to sendJson and then returns the
 * connection. processResponse takes nothing from the answer.
 */
package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.model.StatusResponse;
import hu.alvivia.vonatinfo2.model.berlet.PassDeleteRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Deletes a pass certificate at the server.
 */
public final class DeletePassRequest extends ApiRequest
{
    /**
     * Built from VonatInfo.secureUrl once, when the class loads, so a later change to that field
     * does not reach this address.
     */
    private final static String DELETE_URL = VonatInfo.secureUrl + "BerletIgazolvanyTorles";

    private PassDeleteRequest requestData;

    public DeletePassRequest(PassDeleteRequest r)
    {
        requestData = r;
        responseClass = StatusResponse.class;
    }

    @Override
    public final HttpURLConnection createConnection(String guid, String lang) throws IOException
    {
        final HttpURLConnection connection = super.openConnection(new URL(DELETE_URL));

        sendJson(connection, requestData);

        return connection;
    }

    @Override
    public final void processResponse(Object data)
    {
    }
}
