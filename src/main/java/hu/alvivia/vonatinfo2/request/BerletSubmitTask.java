/*
 * The constructor keeps the BerletCreateRequest body and fixes StatusResponse as the answer type.
 * createConnection opens the create address, passes the body to sendJson and then returns the
 * connection. processResponse takes nothing from the answer.
 */
package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.model.StatusResponse;
import hu.alvivia.vonatinfo2.model.berlet.BerletCreateRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Creates a pass certificate at the server.
 */
public final class BerletSubmitTask extends ApiRequest
{
    /**
     * Built from VonatInfo.secureUrl once, when the class loads, so a later change to that field
     * does not reach this address.
     */
    private final static String CREATE_URL = VonatInfo.secureUrl + "BerletIgazolvanyLetrehozas";

    private BerletCreateRequest requestData;

    public BerletSubmitTask(BerletCreateRequest r)
    {
        requestData = r;
        responseClass = StatusResponse.class;
    }

    @Override
    public final HttpURLConnection createConnection(String guid, String lang) throws IOException
    {
        final HttpURLConnection connection = super.openConnection(new URL(CREATE_URL));

        sendJson(connection, requestData);

        return connection;
    }

    @Override
    public final void processResponse(Object data)
    {
    }
}
