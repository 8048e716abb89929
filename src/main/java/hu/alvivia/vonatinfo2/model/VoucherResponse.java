/*
 * Parsed reply listing TicketDocument vouchers and server messages; getVouchers and getItems
 * return the stored lists directly, and either is null if its key was absent.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;
import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;
import java.util.List;

public class VoucherResponse implements ListProvider {

	@SerializedName("Bizonylatok")
	private List<TicketDocument> vouchers;

	@SerializedName("Uzenetek")
	private List<TextNotice> messages;

	public List<TicketDocument> getVouchers() {
		return vouchers;
	}

	@Override
	public List<TextNotice> getItems() {
		return messages;
	}
}
