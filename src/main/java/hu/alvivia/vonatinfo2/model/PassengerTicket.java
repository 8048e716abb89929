/*
 * Read-only view of one passenger's ticket record as Gson parses it from JSON: name, birth date,
 * serial, document id, status and nested ticket items. There are no setters, so every field comes
 * from deserialization and is null when its key is absent.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Contains the data of a passenger's ticket record
 */
public final class PassengerTicket {
	/** Name of the passenger */
	@SerializedName("UtasNeve")
    private String name;
	/** Birth date of the passenger */
	@SerializedName("SzuletesiDatum")
    private String birthDate;
	@SerializedName("Jegysorszam")
	private String ticketSerial;
	@SerializedName("BizonylatAzonosito")
	private String bookingId;
	@SerializedName("Allapot")
    private String status;
	/**
	 * Gson parses each element into a TicketItem2.
	 */
	@SerializedName("Jegyek")
    private List<TicketItem2> tickets;

	public final String getName() {
		return name;
	}

	public final String getBirthDate() {
		return birthDate;
	}

	public final String getTicketSerial() {
		return ticketSerial;
	}

	public final String getBookingId() {
		return bookingId;
	}

	public final String getStatus() {
		return status;
	}

	public final List<TicketItem2> getTickets() {
		return tickets;
	}
}
