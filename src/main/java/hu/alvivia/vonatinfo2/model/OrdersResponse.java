/*
 * Paged list response holding the Order entries, server messages through ListProvider, and a
 * hasMore flag that signals whether further results exist.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;

import java.util.List;

public class OrdersResponse implements ListProvider {

    @SerializedName("Megrendelesek")
    private List<Order> orders;

    public List<Order> getOrders() {
        return orders;
    }

    @SerializedName("Uzenetek")
    private List<TextNotice> messages;

    @Override
    public List<TextNotice> getItems() {
        return messages;
    }

    /**
     * Returns a boxed Boolean that is null when the key was missing, so unboxing it directly in an
     * if throws NullPointerException.
     */
    public Boolean getHasMore() {
        return hasMore;
    }

    @SerializedName("VanTobb")
    private Boolean hasMore;
}
