/*
 * Request body for reserving seats, filled only through setters and serialized with Gson, whose
 * SerializedName annotations give the JSON field names. There are no getters, so the values leave
 * only through serialization. Fields never set stay null, and a Gson instance without
 * serializeNulls leaves them out of the JSON.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Contains the data of a seat booking request
 */
public final class BookingRequest {
	@SerializedName("SzolgaltatasKod")
	private String serviceCode;
	@SerializedName("ErkAllomasID")
	private String arrivalStationId;
	@SerializedName("Sorszam")
	private String serialNumber;
	@SerializedName("Vonatszam")
	private String trainNumber;
	/**
	 * Kept as a string, so the count is serialized as a JSON string, not a number.
	 */
	@SerializedName("HelyekSzama")
	private String seatCount;
	@SerializedName("Kocsiosztaly")
	private String carClass;
	@SerializedName("IndulasIdeje")
	private String departureTime;
	@SerializedName("IndAllomasID")
	private String departureStationId;
	/**
	 * Serialized as a nested JSON object under its annotated name.
	 */
	@SerializedName("HelyfoglAdat")
	private SeatReservation seatInfo;
	/**
	 * The list reference is stored as passed, so later changes the caller makes to that list show
	 * up in the serialized request.
	 */
	@SerializedName("Utasok")
	private List<Passenger2> passengers;
	@SerializedName("EngedmenyTarifa")
	private List<TravelPermitData> fareTariffs;
	@SerializedName("CsoportAzonok")
	private List<String> groupIds;

	public final void setGroupIds(List<String> groupIds) {
		this.groupIds = groupIds;
	}

	public final void setArrivalStationId(String arrivalStationId) {
		this.arrivalStationId = arrivalStationId;
	}

	/**
	 * Sets seatCount even though the parameter has a different name.
	 */
	public final void setSeatCount(String numberOfSeats) {
		this.seatCount = numberOfSeats;
	}

	public final void setSeatInfo(SeatReservation seatInfo) {
		this.seatInfo = seatInfo;
	}

	public final void setDepartureStationId(String departureStationId) {
		this.departureStationId = departureStationId;
	}

	public final void setDepartureTime(String departureTime) {
		this.departureTime = departureTime;
	}

	public final void setCarClass(String carType) {
		this.carClass = carType;
	}

	public final void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public final void setPassengers(List<Passenger2> passengers) {
		this.passengers = passengers;
	}

	public final void setTrainNumber(String trainNumber) {
		this.trainNumber = trainNumber;
	}

	public final void setFareTariffs(List<TravelPermitData> tariffs) {
		this.fareTariffs = tariffs;
	}
}
