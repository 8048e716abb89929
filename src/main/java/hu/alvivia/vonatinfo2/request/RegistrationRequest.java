/*
 * Registers a user by posting the registration data as JSON. processResponse copies the reply's
 * validity flag into success.
 */
package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.model.StatusResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A felhasználó regisztrálása.
 */
public final class RegistrationRequest extends ApiRequest {
    /**
     * A primitive, so it is false until a non-null response sets it.
     */
    public boolean success;

    /**
     * Fully qualified because the model class shares its simple name with this request class.
     */
    private hu.alvivia.vonatinfo2.model.RegistrationRequest params;
    private static final String url = VonatInfo.secureUrl + "Regisztracio";

    public RegistrationRequest(hu.alvivia.vonatinfo2.model.RegistrationRequest registration) {
        params = registration;
        responseClass = StatusResponse.class;
    }

    @Override
    public final HttpURLConnection createConnection(String uaid, String language) throws IOException {
        HttpURLConnection urlConnection = openConnection(new URL(url));
        sendJson(urlConnection, params);
        return urlConnection;
    }

    @Override
    public final void processResponse(Object statusResponse) {
        StatusResponse response = (StatusResponse) statusResponse;
        // A null response leaves success false.
        if (response != null)
            success = response.getValid();
    }


}
