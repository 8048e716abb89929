/*
 * Result of one seat reservation as Gson parses it from JSON: outcome, train and route data,
 * booking id, the reserved seats and any newly issued tickets. It only has getters, so values come
 * solely from deserialization. Absent keys leave fields null, including both lists, so callers
 * must check them before iterating.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Contains the data of a seat reservation
 */
public final class ReservationInfo {
	/**
	 * Outcome kept as the raw string from the JSON.
	 */
	@SerializedName("Eredmenye")
    private String result;
	@SerializedName("SzolgaltatasKod")
    private String serviceCode;
	@SerializedName("Vonatszam")
    private String trainNumber;
	@SerializedName("CelallomasNeve")
    private String destinationName;
	@SerializedName("Kocsiosztaly")
    private String carClass;
	@SerializedName("IndulasIdeje")
    private String departureTime;
	@SerializedName("ErkezesIdeje")
    private String arrivalTime;
	@SerializedName("InduloAllomasNeve")
    private String departureStationName;
	@SerializedName("FoglalasAzonosito")
    private String bookingId;
	/**
	 * Each element is parsed into a SeatPosition.
	 */
	@SerializedName("Helyek")
    private List<SeatPosition> seats;
	@SerializedName("UjJegyek")
	private List<TicketItem3> newTickets;

	public final List<TicketItem3> getNewTickets() {
		return newTickets;
	}

	public final String getTrainNumber() {
		return trainNumber;
	}

	public final String getServiceCode() {
		return serviceCode;
	}

	public final String getResult() {
		return result;
	}

	public final String getBookingId() {
		return bookingId;
	}

	public final String getDestinationName() {
		return destinationName;
	}

	public final String getDepartureStationName() {
		return departureStationName;
	}

	public final String getDepartureTime() {
		return departureTime;
	}

	public final String getArrivalTime() {
		return arrivalTime;
	}

	public final String getCarClass() {
		return carClass;
	}

	public final List<SeatPosition> getSeats() {
		return seats;
	}
}
