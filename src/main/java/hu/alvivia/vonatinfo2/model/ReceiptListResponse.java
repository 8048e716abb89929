package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;
import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;
import java.util.List;

/**
 * Contains the data of a receipt list response
 */
public class ReceiptListResponse implements ListProvider {
	/** List of receipts */
	@SerializedName("Bizonylatok")
    private List<TicketDocument> receipts;
	/** List of notification messages */
	@SerializedName("Uzenetek")
	private List<TextNotice> messages;

	/**
	 * Gson-filled; null when the response has no Bizonylatok array, not an empty list.
	 */
	public List<TicketDocument> getReceipts() {
		return receipts;
	}

	@Override
	public List<TextNotice> getItems() {
		return messages;
	}
}
