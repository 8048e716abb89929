package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.model.BillingAddress;
import hu.alvivia.vonatinfo2.model.TicketItem;
import hu.alvivia.vonatinfo2.model.TicketResponse;
import hu.alvivia.vonatinfo2.model.TicketTokenRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Fetches ticket data by posting a ticket-token request as JSON, and exposes the tickets and the
 * billing address from the reply in public fields.
 */
public final class TicketDataRequest extends ApiRequest
{
    // Final members
    private final static String TICKET_URL = VonatInfo.secureUrl + "GetJegyAdat";

    // Request data, response fields, members
    public List<TicketItem> tickets;
    /**
     * Filled from the reply's invoice at the same time as tickets, so it can be null even after
     * tickets are set.
     */
    public BillingAddress ticketInfo;

    private TicketTokenRequest requestData;


    public TicketDataRequest(TicketTokenRequest t)
    {
        requestData = t;
        responseClass = TicketResponse.class;
    }



    @Override
    public final HttpURLConnection createConnection(String guid, String lang) throws IOException
    {
        URL url = new URL(TICKET_URL);

        final HttpURLConnection connection = super.openConnection(url);

        sendJson(connection, requestData);

        return connection;
    }



    @Override
    public final void processResponse(Object data)
    {
        final TicketResponse response = (TicketResponse) data;

        // Both fields are replaced only when ticket data is present; otherwise they keep their
        // earlier values, which are null at first.
        if (response != null && response.getTicketData() != null)
        {
            tickets = response.getTicketData();
            ticketInfo = response.getInvoice();
        }
    }

}
