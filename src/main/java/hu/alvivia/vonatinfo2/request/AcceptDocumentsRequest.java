/*
 * The constructor keeps the AcceptDocumentsData body and fixes AcceptanceStatusData as the answer
 * type. createConnection opens a connection to the acceptance address, passes the body to sendJson
 * and then returns the connection. processResponse copies nothing out of the answer.
 */
package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.model.AcceptDocumentsData;
import hu.alvivia.vonatinfo2.model.AcceptanceStatusData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends the acceptance of contract documents. The answer (AcceptanceStatusData) stays in result.
 */
public final class AcceptDocumentsRequest extends ApiRequest
{
    /**
     * Built from VonatInfo.secureUrl once, when the class loads, so a later change to that field
     * does not reach this address.
     */
    private final static String ACCEPT_URL = VonatInfo.secureUrl + "DokumentumElfogadas";

    private AcceptDocumentsData requestData;

    public AcceptDocumentsRequest(AcceptDocumentsData d)
    {
        requestData = d;
        responseClass = AcceptanceStatusData.class;
    }

    @Override
    public final HttpURLConnection createConnection(String guid, String lang) throws IOException
    {
        final HttpURLConnection connection = super.openConnection(new URL(ACCEPT_URL));

        sendJson(connection, requestData);

        return connection;
    }

    @Override
    public final void processResponse(Object data)
    {
    }
}
