/*
 * Asks for the account's linked partners by posting the session object as JSON. When the reply has
 * a reseller list, processResponse stores it in connections.
 */
package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.model.PartnerLink;
import hu.alvivia.vonatinfo2.model.ResellerListResponse;
import hu.alvivia.vonatinfo2.model.SessionRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * A fiókhoz tartozó összekapcsolások lekérdezése.
 */
public final class ConnectionsRequest extends ApiRequest {
    /**
     * Stays null until a response with a non-null reseller list arrives. An empty list from the
     * server is still stored.
     */
    public List<PartnerLink> connections;

    private static final String url = VonatInfo.secureUrl + "GetOsszekapcsolasok";
    private SessionRequest params;

    public ConnectionsRequest(SessionRequest token) {
        this.params = token;
        responseClass = ResellerListResponse.class;
    }

    @Override
    public final HttpURLConnection createConnection(String uaid, String language) throws IOException {
        HttpURLConnection urlConnection = openConnection(new URL(url));
        sendJson(urlConnection, params);
        return urlConnection;
    }

    @Override
    public final void processResponse(Object resellerListResponse) {
        ResellerListResponse response = (ResellerListResponse) resellerListResponse;
        // A null response or a null list leaves any earlier value in place instead of clearing it.
        if (response != null && response.getResellers() != null)
            connections = response.getResellers();
    }


}
