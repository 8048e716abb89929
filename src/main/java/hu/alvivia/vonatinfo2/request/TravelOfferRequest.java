package hu.alvivia.vonatinfo2.request;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;
import hu.alvivia.vonatinfo2.model.OfferVO;
import hu.alvivia.vonatinfo2.model.SearchRequest;
import hu.alvivia.vonatinfo2.model.TrainOffer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Posts a search request to the travel-offer endpoint on VonatInfo.serverUrl and keeps the offers
 * from the reply. The two offer lists are static, so the static getters return whatever the latest
 * reply stored, no matter which instance processed it. The offer hash key belongs to the instance
 * that received it.
 */
public final class TravelOfferRequest extends ApiRequest
{
    // Final members
    private final static String TRAVEL_OFFER_URL = VonatInfo.serverUrl + "GetUtazasiAjanlat";

    // Request data, response fields, members
    private SearchRequest requestData;
    /**
     * Shared by all instances and null until a reply arrives; each non-null reply overwrites both
     * lists, with null when the reply leaves a list out.
     */
    private static List<TrainOffer> travelOffers = null;
    private static List<OfferVO> offers = null;
    // offerHashKey - holds the value returned with the travel offers
    public String offerHashKey = null;
    public int selectedIndex = -1;



    public TravelOfferRequest(SearchRequest s)
    {
        responseClass = TravelOfferResponse.class;
        requestData = s;
    }



    class TravelOfferResponse implements ListProvider
    {
        @SerializedName("UtazasiAjanlatok")
        private List<TrainOffer> travelOffers;

        @SerializedName("Ajanlatok")
        private List<OfferVO> offers;

        @SerializedName("AjanlatHashKulcs")
        private String offerHashKey;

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
        URL url = new URL(TRAVEL_OFFER_URL);

        final HttpURLConnection connection = super.openConnection(url);

        sendJson(connection, requestData);

        return connection;
    }



    @Override
    public final void processResponse(Object data)
    {
        final TravelOfferResponse response = (TravelOfferResponse) data;

        if (response != null)
        {

            // There is no null check on each field here, so a reply that lacks a list clears the
            // one stored before.
            TravelOfferRequest.travelOffers = response.travelOffers;
            TravelOfferRequest.offers = response.offers;
            this.offerHashKey = response.offerHashKey;
        }
    }



    /**
     * Returns whatever the last processed reply stored, possibly null.
     */
    public static List<TrainOffer> getTravelOffers()
    {
        return travelOffers;
    }



    /**
     * Follows the same rule as getTravelOffers.
     */
    public static List<OfferVO> getOffers()
    {
        return offers;
    }

}
