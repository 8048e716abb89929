/*
 * Detail response for one order, holding a discounted price, the order id, a total price, the list
 * of TicketDocument receipts and server messages, with the messages exposed through ListProvider.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;

import java.util.List;

public class OrderDetails implements ListProvider {

    @SerializedName("KedvezmenyesAr")
    private String discountedPrice;

    public String getDiscountedPrice() {
        return discountedPrice;
    }

    @SerializedName("MegrendelesAzonosito")
    protected String orderId;

    public String getOrderId() {
        return orderId;
    }

    /**
     * A boxed Long, so it is null rather than 0 when the response leaves it out; callers that
     * unbox it must check for null first.
     */
    @SerializedName("TeljesAr")
    private Long totalPrice;

    public Long getTotalPrice() {
        return totalPrice;
    }

    @SerializedName("Bizonylatok")
    private List<TicketDocument> receipts;

    public List<TicketDocument> getReceipts() {
        return receipts;
    }

    @Override
    public List<TextNotice> getItems() {
        return messages;
    }

    /**
     * Public and also returned by getItems, so writes through either path affect the same list.
     */
    @SerializedName("Uzenetek")
    public List<TextNotice> messages;
}
