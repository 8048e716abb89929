package hu.alvivia.vonatinfo2.request;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;
import hu.alvivia.vonatinfo2.model.PaymentRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Posts a payment request as JSON to the invoice-storage endpoint under VonatInfo.secureUrl and
 * maps the reply onto a nested response type that carries an invoice id and a list of notices. The
 * constructor fixes the reply type, createConnection opens the connection through the base class
 * and writes the payload, and processResponse receives the parsed reply.
 */
public final class InvoiceStorageRequest extends ApiRequest
{
    // Final members
    private final static String storageUrl = VonatInfo.secureUrl + "SzamlaTarolasa";

    // Request data, response fields, members
    private PaymentRequest payload;



    public InvoiceStorageRequest(PaymentRequest r)
    {
        payload = r;
        // processResponse casts its argument to this same type, so the two must stay in step or
        // the cast fails.
        responseClass = InvoiceStorageResponse.class;
    }



    /**
     * Gson fills these fields by their serialized names, and getItems hands the notices to code
     * that reads a ListProvider.
     */
    class InvoiceStorageResponse implements ListProvider
    {
        @SerializedName("SzamlaAzonosito")
        private String invoiceId;

        @SerializedName("Uzenetek")
        private List<TextNotice> messages;

        @Override
        public List<TextNotice> getItems() {
            return messages;
        }
    }



    @Override
    public final HttpURLConnection createConnection(String guid, String lang) throws IOException
    {
        URL url = new URL(storageUrl);

        final HttpURLConnection connection = super.openConnection(url);

        sendJson(connection, payload);

        return connection;
    }



    @Override
    public final void processResponse(Object data)
    {
        final InvoiceStorageResponse response = (InvoiceStorageResponse) data;

        if (response != null) {
            String invoiceId = response.invoiceId;
        }
    }

}
