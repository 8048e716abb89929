package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;
import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;
import java.util.List;

/**
 * Contains the data of a receipt response
 */
public class ReceiptResponse implements ListProvider {
	/** List of notification messages */
	@SerializedName("Uzenetek")
    private List<TextNotice> messages;
    /** List of receipts */
	@SerializedName("Bizonylatok")
	private List<TicketDocument> receipts;

	/**
	 * Null when Bizonylatok is absent. Callers should check before iterating.
	 */
	public List<TicketDocument> getReceipts() {
		return receipts;
	}

	@Override
	public List<TextNotice> getItems() {
		return messages;
	}
}
