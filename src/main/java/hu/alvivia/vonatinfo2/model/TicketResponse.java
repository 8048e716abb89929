package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;
import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;
import java.util.List;

/**
 * Contains the data of a ticket data response
 */
public class TicketResponse implements ListProvider {
	/** The address used for invoice */
	@SerializedName("Szamla")
    private BillingAddress invoice;
	/** List of tickets */
	@SerializedName("Jegyadatok")
    private List<TicketItem> ticketData;
	/** List of notification messages */
	@SerializedName("Uzenetek")
	public List<TextNotice> messages;

	/**
	 * Comes from the Szamla key. It may be null if the response has none.
	 */
	public BillingAddress getInvoice() {
		return invoice;
	}

	/**
	 * Lets the invoice be replaced after parsing.
	 */
	public void setInvoice(BillingAddress invoice) {
		this.invoice = invoice;
	}

	public List<TicketItem> getTicketData() {
		return ticketData;
	}

	/**
	 * Returns the public messages field, which callers can also reach directly.
	 */
	@Override
	public List<TextNotice> getItems() {
		return messages;
	}
}
