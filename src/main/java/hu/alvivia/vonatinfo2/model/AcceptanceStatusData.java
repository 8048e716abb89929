/*
 * The answer to document acceptance, read by Gson: the accepted flag plus the server's messages,
 * given as the list of a ListProvider.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;

import java.util.List;

/**
 * Answer to the document acceptance request.
 */
public final class AcceptanceStatusData implements ListProvider {
    @SerializedName("Elfogadva")
    private boolean accepted;
    @SerializedName("Uzenetek")
    private List<TextNotice> messages;

    /**
     * False when the key is absent.
     */
    public boolean isAccepted() {
        return accepted;
    }

    @Override
    public List<TextNotice> getItems() {
        // Null when the answer holds no message key.
        return messages;
    }
}
