/*
 * Asks the server for alert messages by posting the language setting as JSON. When the reply has a
 * message list, processResponse stores it in messages.
 */
package hu.alvivia.vonatinfo2.request;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.model.LanguageSetting;
import hu.alvivia.vonatinfo2.model.MessageItem;
import hu.alvivia.vonatinfo2.model.MessageListResponse;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Üzenetek lekérdezése a kiszolgálótól.
 */
public final class MessageStatusRequest extends ApiRequest {
    private static final String url = VonatInfo.serverUrl + "GetJeUzenet";

    private LanguageSetting request;

    /**
     * Stays null until a response with a non-null alert list arrives. A reply with no list keeps
     * the earlier value.
     */
    public List<MessageItem> messages;

    public MessageStatusRequest(LanguageSetting request) {
        this.request = request;
        responseClass = MessageListResponse.class;
    }

    @Override
    public final HttpURLConnection createConnection(String uaid, String language) throws IOException {
        HttpURLConnection urlConnection = openConnection(new URL(url));
        sendJson(urlConnection, request);
        return urlConnection;
    }

    @Override
    public final void processResponse(Object messageListResponse) {
        MessageListResponse response = (MessageListResponse) messageListResponse;
        // A null response or a null list leaves messages as it was, so a failed call does not wipe
        // earlier results.
        if (response != null && response.getAlertMessages() != null)
            messages = response.getAlertMessages();
    }
}
