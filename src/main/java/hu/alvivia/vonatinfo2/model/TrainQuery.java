/*
 * Bundles a train id with departure and arrival station ids under the JSON names given, for Gson
 * to write or read.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class TrainQuery {

	@SerializedName("VonatID")
	private String trainId;

	@SerializedName("IndAllomasID")
	private String departureStationId;

	@SerializedName("ErkAllomasID")
	private String arrivalStationId;

	/**
	 * Sets all three ids at once, storing nulls as given; the class has no no-argument
	 * constructor.
	 */
	public TrainQuery(String trainId, String departureStationId, String arrivalStationId) {
		this.trainId = trainId;
		this.departureStationId = departureStationId;
		this.arrivalStationId = arrivalStationId;
	}

	public String getTrainId() {
		return this.trainId;
	}

	public void setTrainId(String trainId) {
		this.trainId = trainId;
	}

	public String getDepartureStationId() {
		return this.departureStationId;
	}

	public void setDepartureStationId(String departureStationId) {
		this.departureStationId = departureStationId;
	}

	public String getArrivalStationId() {
		return this.arrivalStationId;
	}

	public void setArrivalStationId(String arrivalStationId) {
		this.arrivalStationId = arrivalStationId;
	}

}
