/*
 * Asks for a new password by posting the credentials as JSON. processResponse passes the reply's
 * notices to splitResults and copies its validity flag into success.
 */
package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.model.LoginRequest;
import hu.alvivia.vonatinfo2.model.StatusResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Új jelszó igénylése.
 */
public final class NewPasswordRequest extends ApiRequest {
    /**
     * This is the model LoginRequest imported from the model package, not the request class of the
     * same name.
     */
    private LoginRequest params;
    /**
     * A Boolean, so it stays null when no response came, which is different from a false reply.
     */
    public Boolean success;
    private static final String url = VonatInfo.secureUrl + "GetUjJelszo";

    public NewPasswordRequest(LoginRequest registration) {
        responseClass = StatusResponse.class;
        params = registration;
    }

    @Override
    public final HttpURLConnection createConnection(String uaid, String language) throws IOException {
        HttpURLConnection urlConnection = openConnection(new URL(url));
        sendJson(urlConnection, params);
        return urlConnection;
    }

    @Override
    public final void processResponse(Object newPasswordResponse) {
        StatusResponse response = (StatusResponse) newPasswordResponse;
        if (response != null) {
            splitResults(response.getItems());
            success = response.getValid();
        }
    }
}
