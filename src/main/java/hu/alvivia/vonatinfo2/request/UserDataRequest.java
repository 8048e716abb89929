package hu.alvivia.vonatinfo2.request;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;
import hu.alvivia.vonatinfo2.gui.activity.SearchRouteActivity;
import hu.alvivia.vonatinfo2.model.CustomerRequest;
import hu.alvivia.vonatinfo2.model.RegistrationData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Fetches the user's registration data by posting a customer request as JSON to the user-data
 * endpoint and keeps it in a public field. It also defines two public string keys prefixed with
 * the simple name of SearchRouteActivity.
 */
public final class UserDataRequest extends ApiRequest
{
    // Final members
    private final static String tag2 = SearchRouteActivity.class.getSimpleName();
    // Misc
    public final static String DISMISS_EXTRA = tag2 + ".intent_extra_is_dismiss";
    /**
     * Like the dismiss key, this comes out as SearchRouteActivity.intent_extra_change_password,
     * because the prefix is the class's simple name.
     */
    public final static String CHANGE_PASSWORD_EXTRA = tag2 + ".intent_extra_change_password";

    private final static String USER_DATA_URL = VonatInfo.secureUrl + "GetFelhasznaloAdat";

    // Request data, response fields, members
    public RegistrationData userData;
    private CustomerRequest requestData;



    public UserDataRequest(CustomerRequest r)
    {
        requestData = r;
        responseClass = UserDataResponse.class;
    }



    class UserDataResponse implements ListProvider
    {
        /**
         * Gson fills this from the reply by its serialized name, and processResponse copies it out
         * only when it is non-null.
         */
        @SerializedName("FelhasznaloAdat")
        RegistrationData userData;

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
        URL url = new URL(USER_DATA_URL);

        final HttpURLConnection connection = super.openConnection(url);

        sendJson(connection, requestData);

        return connection;
    }



    @Override
    public final void processResponse(Object data)
    {
        final UserDataResponse response = (UserDataResponse) data;

        // A reply without user data leaves the public field as it was, which is null before the
        // first reply that has data.
        if (response != null && response.userData != null)
        {
            userData = response.userData;
        }
    }

}
