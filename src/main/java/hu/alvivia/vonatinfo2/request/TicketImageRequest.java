/*
 * Fetches ticket images by posting the ticket parameters as JSON. When the reply has a receipt
 * list, processResponse stores it in tickets.
 */
package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.model.ReceiptListResponse;
import hu.alvivia.vonatinfo2.model.TicketCancelRequest;
import hu.alvivia.vonatinfo2.model.TicketDocument;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Jegyképek lekérdezése.
 */
public final class TicketImageRequest extends ApiRequest {
    /**
     * Stays null until a response with a non-null receipt list arrives. Later empty or missing
     * lists do not clear earlier ones.
     */
    public List<TicketDocument> tickets;
    private static final String url = VonatInfo.secureUrl + "GetJegykep";

    private TicketCancelRequest params;

    public TicketImageRequest(TicketCancelRequest ticketCancelRequest) {
        this.params = ticketCancelRequest;
        responseClass = ReceiptListResponse.class;
    }

    @Override
    public final HttpURLConnection createConnection(String uaid, String language) throws IOException {
        HttpURLConnection urlConnection = openConnection(new URL(url));
        sendJson(urlConnection, params);
        return urlConnection;
    }

    @Override
    public final void processResponse(Object receiptListResponse) {
        ReceiptListResponse response = (ReceiptListResponse) receiptListResponse;
        // A null response or a null list leaves tickets as it was. An empty list from the server
        // replaces it.
        if (response != null && response.getReceipts() != null)
            tickets = response.getReceipts();
    }


}
