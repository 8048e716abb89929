package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.model.ReceiptResponse;
import hu.alvivia.vonatinfo2.model.TicketDocument;
import hu.alvivia.vonatinfo2.model.TicketRefundRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Posts a ticket-refund request as JSON to the ticket-cancel endpoint and stores the receipts from
 * the reply in a private field. The reply type set in the constructor must match the cast in
 * processResponse.
 */
public final class TicketCancelRequest extends ApiRequest
{
    // Final members
    private final static String CANCEL_TICKET_URL = VonatInfo.secureUrl + "JegyLemondas";

    // Request data, response fields, members
    private List<TicketDocument> cancelledTickets;
    private TicketRefundRequest requestData;



    public TicketCancelRequest(TicketRefundRequest r)
    {
        requestData = r;
        responseClass = ReceiptResponse.class;
    }



    @Override
    public final HttpURLConnection createConnection(String guid, String lang) throws IOException
    {
        URL url = new URL(CANCEL_TICKET_URL);

        final HttpURLConnection connection = super.openConnection(url);

        // The refund request is sent as is, and guid and lang are not part of the body.
        sendJson(connection, requestData);

        return connection;
    }



    @Override
    public final void processResponse(Object data)
    {
        final ReceiptResponse response = (ReceiptResponse) data;

        // A null reply or one without receipts keeps the earlier value, which starts as null.
        if (response != null && response.getReceipts() != null) {

            cancelledTickets = response.getReceipts();
        }

    }
}
