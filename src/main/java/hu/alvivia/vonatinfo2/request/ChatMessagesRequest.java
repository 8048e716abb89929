/*
 * Fetches a train's chat from the chat service and merges the new messages into the grouped
 * entries kept in messages. The second constructor takes the list shown so far and sends the time
 * of its last entry, in seconds, as the query date. createConnection builds the JSON body from
 * that date and the train number. processResponse puts the old last entry back as an open group,
 * skips message ids the list already has, and joins back-to-back messages from one user into a
 * single entry. Callers read messages once the response has been processed.
 */
package hu.alvivia.vonatinfo2.request;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.ChatMessage;
import hu.alvivia.vonatinfo2.e.model.TextNotice;
import hu.alvivia.vonatinfo2.model.Params;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Beszélgetés lekérdezése egy járaton.
 * A lekérdezési paraméterek között megadható korábbi lekérdezés eredménye.
 */
public final class ChatMessagesRequest extends ApiRequest {
    private String url = VonatInfo.chatUrl + "GetChatUzenetek";

    private Integer count;
    /**
     * Holds the grouped chat entries. For each entry, label is the sender, extra is the joined
     * texts, timestamp is the newest message time in milliseconds, and count is the newest message
     * id. The second constructor stores the caller's own list here, so processResponse changes
     * that list in place.
     */
    public List<Params> messages;
    private Long lastDate;
    private String trainNumber;
    public boolean initial = false;

    public ChatMessagesRequest(String trainNumber) {
        this.trainNumber = trainNumber;
        responseClass = ChatMessagesResponse.class;
    }

    public ChatMessagesRequest(List<Params> messages, String trainNumber, boolean initial) {
        this.trainNumber = trainNumber;
        this.messages = messages;
        this.initial = initial;

        responseClass = ChatMessagesResponse.class;

        // An empty list leaves lastDate null, so the query has no date. Stored timestamps are in
        // milliseconds, because processResponse multiplies the server date by 1000. Dividing by
        // 1000 turns them back into seconds: 5000 becomes 5.
        if (messages.size() > 0) {
            Params last = messages.get(messages.size() - 1);
            if (last != null) {
                lastDate = last.getTimestamp();
                if (lastDate != null)
                    lastDate /= 1000;
            }
        }
    }

    @Override
    public final HttpURLConnection createConnection(String uaid, String language) throws IOException {
        HttpURLConnection urlConnection = openConnection(new URL(url));
        // count goes out as Darab and lastDate as Datum. With the first constructor, both are
        // null.
        ChatRequestParams chatRequestParams = new ChatRequestParams(count, lastDate, language, uaid, trainNumber);
        sendJson(urlConnection, chatRequestParams);
        return urlConnection;
    }

    @Override
    public final void processResponse(Object response) {
        ChatMessagesResponse chatResponse = (ChatMessagesResponse) response;
        if (chatResponse != null) {
            Params lastMessage = null;
            Integer lastMessageId = null;

            if (messages == null) {
                messages = new ArrayList<>();
            } else if (messages.size() > 0) { // ha van mit a végéről kiemelni
                lastMessage = new Params(messages.get(messages.size() - 1));
                lastMessageId = lastMessage.getCount();
                messages.remove(messages.size() - 1); // az előző utolsó elemet nem rögzítem, azt bele kell majd kombinálni a lekérdezett chat-be
            }

            List<ChatMessage> elements = chatResponse.chatMessages;
            if (elements != null && elements.size() > 0) {
                if (lastMessageId != null) {
                    // Drops leading messages the list already has. The last entry's count is the
                    // id of its newest message, so with count 42 and response ids 41, 42, 43, the
                    // first two are removed and only 43 is merged. Only leading elements are
                    // checked, so this depends on ascending ids. It removes items from the
                    // response's own list.
                    while (elements.size() > 0 && lastMessageId.compareTo(elements.get(0).getMessageId()) >= 0)
                        elements.remove(0);
                }

                // Take an open group for user A. A message from A adds its text after a newline
                // and moves the group's timestamp and count to that message. A message from B
                // stores A's group and opens a new one. A group with a null label never takes in a
                // later message.
                for (ChatMessage entity : elements) {
                    if (lastMessage == null)
                        lastMessage = new Params(entity.getMessageId(), entity.getDate() * 1000, entity.getUser(), entity.getOwn(), entity.getText());
                    else if (lastMessage.getLabel() != null && lastMessage.getLabel().equals(entity.getUser())) {
                        lastMessage.setExtra(lastMessage.getExtra() + '\n' + entity.getText());
                        lastMessage.setTimestamp(entity.getDate() * 1000);
                        lastMessage.setCount(entity.getMessageId());
                    } else {
                        messages.add(lastMessage);
                        lastMessage = new Params(entity.getMessageId(), entity.getDate() * 1000, entity.getUser(), entity.getOwn(), entity.getText());
                    }
                }
            }
            // The open group is only added here. It is either the newest group or, when nothing
            // new arrived, the old last entry restored.
            if (lastMessage != null)
                messages.add(lastMessage);
        }
    }

    public final class ChatRequestParams {

        @SerializedName("Darab")
        private Integer count;

        @SerializedName("Datum")
        private Long date;

        @SerializedName("Nyelv")
        private String language;

        @SerializedName("UAID")
        private String uaid;

        @SerializedName("Vonatszam")
        private String trainNumber;

        ChatRequestParams(Integer count, Long date, String language, String uaid, String trainNumber) {
            this.count = count;
            this.date = date;
            this.language = language;
            this.uaid = uaid;
            this.trainNumber = trainNumber;
        }
    }

    /**
     * Maps the reply with Gson. ChatUzenetek holds the raw messages, and Uzenetek holds the
     * notices that getItems returns.
     */
    public class ChatMessagesResponse implements ListProvider {
        @SerializedName("ChatUzenetek")
        private List<ChatMessage> chatMessages;

        @SerializedName("Uzenetek")
        private List<TextNotice> messages;

        @Override
        public List<TextNotice> getItems() {
            return messages;
        }
    }

}
