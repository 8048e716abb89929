package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.model.OfferBundle2;
import hu.alvivia.vonatinfo2.model.OrderDetails;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends an offer bundle as JSON to the order endpoint and, when the reply carries receipts, makes
 * that reply the app-wide current trip through VonatInfo.
 */
public final class OrderRequest extends ApiRequest
{
    // Final members
    private final static String ORDER_URL = VonatInfo.secureUrl + "Megrendeles";

    // Request data, response fields, members
    private OfferBundle2 requestData;



    public OrderRequest(OfferBundle2 m)
    {
        requestData = m;
        // Must match the cast in processResponse.
        responseClass = OrderDetails.class;
    }



    @Override
    public final HttpURLConnection createConnection(String guid, String lang) throws IOException
    {
        URL url = new URL(ORDER_URL);

        // The body is written right after the base class opens the connection, and guid and lang
        // are not part of it.
        final HttpURLConnection connection = super.openConnection(url);

        sendJson(connection, requestData);

        return connection;
    }



    @Override
    public final void processResponse(Object data)
    {
        final OrderDetails response = (OrderDetails) data;

        // A reply without receipts leaves the current trip unchanged, so an earlier trip stays in
        // place.
        if (response != null && response.getReceipts() != null) {
            VonatInfo.setCurrentTrip(response);
        }
    }

}
