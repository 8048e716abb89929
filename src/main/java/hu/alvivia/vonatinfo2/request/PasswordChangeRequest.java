/*
 * Changes the account password by posting the credentials as JSON. processResponse sets expired
 * when the reply says the session or password has run out; otherwise it takes the Valasz answer
 * into success.
 */
package hu.alvivia.vonatinfo2.request;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.model.RegistrationRequest2;
import hu.alvivia.vonatinfo2.e.model.TextNotice;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * A fiók jelszavának módosítása.
 */
public final class PasswordChangeRequest extends ApiRequest {
    /**
     * Stays false when the reply is missing, expired or has no Valasz value.
     */
    public boolean success;
    public boolean expired;

    private static final String url = VonatInfo.secureUrl + "JelszoModositas";

    private RegistrationRequest2 credentials;

    public PasswordChangeRequest(RegistrationRequest2 credentials) {
        this.credentials = credentials;
        responseClass = PasswordChangeResponse.class;
    }

    @Override
    public final HttpURLConnection createConnection(String uaid, String language) throws IOException {
        HttpURLConnection urlConnection = openConnection(new URL(url));
        sendJson(urlConnection, credentials);
        return urlConnection;
    }

    @Override
    public final void processResponse(Object response) {
        PasswordChangeResponse changeResponse = (PasswordChangeResponse) response;
        if (changeResponse != null) {
            // On expiry it returns early, so success keeps its earlier value, false for a new
            // request.
            if (changeResponse.isExpired()) {
                expired = changeResponse.isExpired();
                return;
            }
            // A missing Valasz value counts as failure.
            success = changeResponse.success != null ? changeResponse.success : false;
        }
    }

    public class PasswordChangeResponse implements ListProvider {
        @SerializedName("Uzenetek")
        private List<TextNotice> messages;

        /**
         * Package-private so the outer class can read it without a getter.
         */
        @SerializedName("Valasz")
        Boolean success;

        @SerializedName("Lejart")
        private Boolean expired;

        /**
         * Treats a missing Lejart flag as not expired.
         */
        public final boolean isExpired() {
            return expired != null ? expired : false;
        }

        @Override
        public List<TextNotice> getItems() {
            return messages;
        }
    }
}
