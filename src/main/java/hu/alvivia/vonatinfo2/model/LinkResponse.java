/*
 * Response holding the linkId the server returns, together with its message list; it exposes the
 * messages through the ListProvider contract.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;

import java.util.List;

public class LinkResponse implements ListProvider {

    public String getLinkId() {
        return linkId;
    }

    public void setLinkId(String linkId) {
        this.linkId = linkId;
    }

    @SerializedName("OsszekapcsolasAzon")
    private String linkId;

    /**
     * Returns the live public messages list, which may be null when the response had no such key.
     */
    @Override
    public List<TextNotice> getItems() {
        return messages;
    }

    @SerializedName("Uzenetek")
    public List<TextNotice> messages;
}
