/*
 * Sends the login credentials to the secure endpoint as JSON and reads the reply as a
 * LoginResponse. processResponse keeps nothing from it.
 */
package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.model.LoginResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bejelentkezés felhasználónévvel és jelszóval.
 */
public final class LoginRequest extends ApiRequest {
    /**
     * Uses the fully qualified name because the model class has the same simple name as this
     * request class.
     */
    private hu.alvivia.vonatinfo2.model.LoginRequest params;
    private static final String url = VonatInfo.secureUrl + "Bejelentkezes";

    public LoginRequest(hu.alvivia.vonatinfo2.model.LoginRequest params) {
        this.params = params;
        responseClass = LoginResponse.class;
    }

    @Override
    public final HttpURLConnection createConnection(String uaid, String language) throws IOException {
        HttpURLConnection urlConnection = openConnection(new URL(url));
        sendJson(urlConnection, params);
        return urlConnection;
    }

    @Override
    public final void processResponse(Object loginResponse) {
    }
}
