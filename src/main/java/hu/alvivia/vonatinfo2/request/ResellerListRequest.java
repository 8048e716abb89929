package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.model.PartnerLink;
import hu.alvivia.vonatinfo2.model.ResellerListResponse;
import hu.alvivia.vonatinfo2.model.UserSettingsRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Asks the reseller-list endpoint for partner links by posting a user-settings request as JSON,
 * and publishes the result in a public field for callers to read after processResponse has run.
 */
public final class ResellerListRequest extends ApiRequest
{
    // Final members
    private final static String RESELLER_URL = VonatInfo.secureUrl + "GetViszontEladok";

    // Request data, response fields, members
    public List<PartnerLink> resellers;
    private UserSettingsRequest requestData;



    public ResellerListRequest(UserSettingsRequest n)
    {
        requestData = n;
        responseClass = ResellerListResponse.class;
    }



    @Override
    public final HttpURLConnection createConnection(String guid, String lang) throws IOException
    {
        URL url = new URL(RESELLER_URL);

        final HttpURLConnection connection = super.openConnection(url);

        sendJson(connection, requestData);

        return connection;
    }



    @Override
    public final void processResponse(Object data)
    {
        final ResellerListResponse response = (ResellerListResponse) data;
        // A null reply and a reply with no list are treated alike and change nothing.
        boolean noData = (response == null || response.getResellers() == null);

        if (noData) return;

        // The public list is null until a reply with a non-null reseller list arrives, and later
        // replies without one keep the previous list.
        resellers = response.getResellers();
    }

}
