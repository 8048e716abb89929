/*
 * Car number, position number and placement of one seat as Gson reads them, plus two client-side
 * fields: an occupied flag and the ticket id set on the seat map. The setters let seats be built
 * or marked locally.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class SeatPosition {
	@SerializedName("KocsiSzam")
	private String carNumber;
	@SerializedName("PozicioSzam")
	private String positionNumber;
	@SerializedName("Elhelyezkedes")
	private String placement;
	/**
	 * Has no SerializedName, so default Gson naming matches it by its field name, and it stays
	 * false when the JSON lacks that key.
	 */
	private boolean occupied;

	public final boolean isOccupied() {
		return occupied;
	}

	public final void setOccupied(boolean occupied) {
		this.occupied = occupied;
	}

	public final String getPlacement() {
		return placement;
	}

	public final String getCarNumber() {
		return carNumber;
	}

	public final String getPositionNumber() {
		return positionNumber;
	}

	/**
	 * The ticket a seat picked on the seat map belongs to; not part of the server's answer.
	 */
	private transient String ticketId;

	public final void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

	public final void setPositionNumber(String positionNumber) {
		this.positionNumber = positionNumber;
	}

	public final void setTicketId(String ticketId) {
		this.ticketId = ticketId;
	}
}
