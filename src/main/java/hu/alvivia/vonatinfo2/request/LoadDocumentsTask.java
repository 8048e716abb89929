/*
 * The constructor keeps the DocumentsRequestData body and fixes DocumentsResponseData as the
 * answer type. createConnection opens the documents address, passes the body to sendJson and then
 * returns the connection. processResponse copies nothing out of the answer.
 */
package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.model.DocumentsRequestData;
import hu.alvivia.vonatinfo2.model.DocumentsResponseData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks for the contract documents the user still has to accept. The answer
 * (DocumentsResponseData) stays in result.
 */
public final class LoadDocumentsTask extends ApiRequest
{
    /**
     * Built from VonatInfo.secureUrl once, when the class loads, so a later change to that field
     * does not reach this address.
     */
    private final static String DOCUMENTS_URL = VonatInfo.secureUrl + "GetElfogadandoDokumentumok";

    private DocumentsRequestData requestData;

    public LoadDocumentsTask(DocumentsRequestData d)
    {
        requestData = d;
        responseClass = DocumentsResponseData.class;
    }

    @Override
    public final HttpURLConnection createConnection(String guid, String lang) throws IOException
    {
        final HttpURLConnection connection = super.openConnection(new URL(DOCUMENTS_URL));

        sendJson(connection, requestData);

        return connection;
    }

    @Override
    public final void processResponse(Object data)
    {
    }
}
