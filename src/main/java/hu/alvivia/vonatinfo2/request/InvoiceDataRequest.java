/*
 * Sends a billing-data query to the secure endpoint and hands Navigator only the invoices whose
 * status is one of two accepted values. Any earlier bill list in Navigator is cleared whenever a
 * reply arrives.
 */
package hu.alvivia.vonatinfo2.request;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.model.BillingAddress;
import hu.alvivia.vonatinfo2.model.PaymentRequest;
import hu.alvivia.vonatinfo2.e.model.TextNotice;
import hu.alvivia.vonatinfo2.util.Navigator;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Request fetching billing address data for invoice
 */
public final class InvoiceDataRequest extends ApiRequest {
    private static final String invoiceUrl = VonatInfo.secureUrl + "SzamlaAdatKereses";
    /**
     * The query body, sent unchanged as JSON. Its type is the imported model.PaymentRequest, not
     * the request class of the same simple name in this package.
     */
    private PaymentRequest request;
    private ArrayList<BillingAddress> invoices;

    public InvoiceDataRequest(PaymentRequest request) {
        this.request = request;
        this.responseClass = InvoiceResponse.class;
    }

    @Override
    public final HttpURLConnection createConnection(String uaId, String language) throws IOException {
        HttpURLConnection connection = super.openConnection(new URL(invoiceUrl));
        sendJson(connection, request);
        return connection;
    }

    @Override
    public final void processResponse(Object response) {
        InvoiceResponse invoiceResponse = (InvoiceResponse) response;
        if (invoiceResponse != null) {
            // Earlier bills are cleared first. Navigator is left with null when the reply has no
            // invoices or none of them match the accepted statuses.
            Navigator.setBills((ArrayList<BillingAddress>) null);
            if (invoiceResponse.invoices != null) {
                invoices = invoiceResponse.invoices;
                ArrayList<BillingAddress> invoicesToShow = new ArrayList<BillingAddress>();

                for (BillingAddress invoice : invoices) {
                    // For example, of three invoices with statuses Aktiv, JovahagyasraVar and any
                    // other value, only the first two are kept.
                    if (invoice.getStatus().equals("Aktiv") || invoice.getStatus().equals("JovahagyasraVar")) {
                        invoicesToShow.add(invoice);
                    }
                }
                // An empty filtered list is not published, so Navigator keeps the null set above.
                if (invoicesToShow.size() > 0)
                    Navigator.setBills(invoicesToShow);
            }
        }
    }

    class InvoiceResponse implements ListProvider {
        @SerializedName("SzamlakAdatai")
        private ArrayList<BillingAddress> invoices;
        @SerializedName("Uzenetek")
        private List<TextNotice> messages;

        @Override
        public List<TextNotice> getItems() {
            return messages;
        }
    }
}
