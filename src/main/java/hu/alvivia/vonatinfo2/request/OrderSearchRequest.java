package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.model.Order;
import hu.alvivia.vonatinfo2.model.OrderRequest;
import hu.alvivia.vonatinfo2.model.OrdersResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Posts an order search request as JSON to the order-search endpoint and keeps the returned order
 * list in a private field. The reply type set in the constructor is the one processResponse casts
 * to.
 */
public final class OrderSearchRequest extends ApiRequest
{
    // Final members
    private final static String SEARCH_URL = VonatInfo.secureUrl + "MegrendelesKereses";

    // Request data, response fields, members
    private OrderRequest requestData;



    public OrderSearchRequest(OrderRequest r)
    {
        requestData = r;
        responseClass = OrdersResponse.class;
    }



    /**
     * Null until a reply carries a non-null order list; a reply without one leaves the previous
     * value in place.
     */
    private List<Order> orders;



    @Override
    public final HttpURLConnection createConnection(String guid, String lang) throws IOException
    {
        URL url = new URL(SEARCH_URL);

        final HttpURLConnection connection = super.openConnection(url);

        // The search criteria go out unchanged, and guid and lang play no part in this request.
        sendJson(connection, requestData);

        return connection;
    }



    @Override
    public final void processResponse(Object data)
    {
        final OrdersResponse response = (OrdersResponse) data;

        if (response != null && response.getOrders() != null) {

            orders = response.getOrders();
        }

    }
}
