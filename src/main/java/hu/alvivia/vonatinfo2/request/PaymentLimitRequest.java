package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.model.StatusResponse;
import hu.alvivia.vonatinfo2.model.TokenRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks whether the user has reached the limit of unsuccessful payments. A reached limit comes back
 * as success, and the screen then ends the purchase.
 */
public final class PaymentLimitRequest extends ApiRequest
{
    private final static String LIMIT_URL = VonatInfo.secureUrl + "GetFizetesiLimit";

    private TokenRequest requestData;

    public PaymentLimitRequest(TokenRequest r)
    {
        requestData = r;
        responseClass = StatusResponse.class;
    }

    @Override
    public final HttpURLConnection createConnection(String guid, String lang) throws IOException
    {
        final HttpURLConnection connection = super.openConnection(new URL(LIMIT_URL));

        sendJson(connection, requestData);

        return connection;
    }

    @Override
    public final void processResponse(Object data)
    {
    }
}
