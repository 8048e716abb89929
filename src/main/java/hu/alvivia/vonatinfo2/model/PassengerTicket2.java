/*
 * Holds one passenger's ticket entry, with its ticket number, type, personal identifier, serial
 * number, picture, passenger name and birth date, and turns it into ContentValues for a database
 * row.
 */
package hu.alvivia.vonatinfo2.model;

import android.content.ContentValues;

public final class PassengerTicket2 {

	private int id;
	/**
	 * Has a setter but no getter, so the value is read back only through toContentValues and
	 * toString.
	 */
	private int ticketNumber;
	private String ticketType;
	private String personId;
	private String serialNumber;
	private String picture;

	private String passengerName;
	private String birthDate;

	/**
	 * Writes seven columns, one per field; id is not among them.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("_ticket", this.ticketNumber);
		cv.put("_type", this.ticketType);
		cv.put("_azon", this.personId);
		cv.put("_sorsz", this.serialNumber);
		cv.put("_kep", this.picture);
		cv.put("_utasneve", this.passengerName);
		cv.put("_szuletesidatum", this.birthDate);
		return cv;
	}

	@Override
	public String toString() {
		// Includes the picture string in full but leaves out passenger name and birth date.
		return "TicketVO [" +
			"id=" + this.id +
			", ticket=" + this.ticketNumber +
			", type=" + this.ticketType +
			", azon=" + this.personId +
			", sorsz=" + this.serialNumber +
			", kep=" + this.picture +
			"]";
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPassengerName() {
		return this.passengerName;
	}

	public void setPassengerName(String passengerName) {
		this.passengerName = passengerName;
	}

	public String getBirthDate() {
		return this.birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	public void setTicketNumber(int ticketNumber) {
		this.ticketNumber = ticketNumber;
	}

	public String getTicketType() {
		return this.ticketType;
	}

	public void setTicketType(String ticketType) {
		this.ticketType = ticketType;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getPersonId() {
		return this.personId;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public String getSerialNumber() {
		return this.serialNumber;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getPicture() {
		return this.picture;
	}

}
