package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;
import hu.alvivia.vonatinfo2.callback.ListProvider;
import hu.alvivia.vonatinfo2.e.model.TextNotice;
import java.util.List;

/**
 * Contains the data of a reservation response
 */
public class ReservationResponse implements ListProvider {
	/** New offers */
	@SerializedName("UjAjanlatok")
    private List<OfferBundle> newOffers;
	/** Data resulted by the reservation */
	@SerializedName("HelyfoglalasAdatai")
    private List<ReservationInfo> seatReservations;
	/** List of notifications */
	@SerializedName("Uzenetek")
	private List<TextNotice> messages;

	public List<OfferBundle> getNewOffers() {
		return newOffers;
	}

	public List<ReservationInfo> getSeatReservations() {
		return seatReservations;
	}

	/**
	 * Returns the live list, so notices added by addMessage show up here.
	 */
	@Override
	public List<TextNotice> getItems() {
		return messages;
	}

	/**
	 * Adds a notice with id "0" to the items
	 * @param text the first notice value
	 * @param id the second notice value
	 */
	public void addMessage(String text, String id) {
		// Requires messages to be non-null, meaning the response carried an Uzenetek array. The
		// new notice is appended after the parsed ones.
		TextNotice item = new TextNotice("0", text, id);
		messages.add(item);
	}
}
