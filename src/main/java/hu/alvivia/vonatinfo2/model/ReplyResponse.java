/*
 * Response holding a single reply string and the server messages list, the latter exposed through
 * the ListProvider contract.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;

import java.util.List;

public class ReplyResponse implements ListProvider {

    public String getReply() {
        return reply;
    }

    public void setReply(String reply) {
        this.reply = reply;
    }

    @SerializedName("Valasz")
    private String reply;

    /**
     * Hands out the public messages field itself, which is null when the response had no such key.
     */
    @Override
    public List<TextNotice> getItems() {
        return messages;
    }

    @SerializedName("Uzenetek")
    public List<TextNotice> messages;
}
