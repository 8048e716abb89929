/*
 * Holds one ordered ticket line as plain strings plus an int id and a long detail id. The strings
 * cover name, train number, validity, direction, service, state, booking, discount, price and
 * station codes. The class turns this data into ContentValues for a database row, and its
 * accessors pass values through unchanged.
 */
package hu.alvivia.vonatinfo2.model;

import android.content.ContentValues;

public final class TicketOrder {

	private int id;
	/**
	 * A long written to "col_ticketdetail", unlike the int id, which no column here receives.
	 */
	private long ticketDetailId;
	private String name;
	private String trainNumber;
	private String description;
	/**
	 * The validity bounds are strings here, not the Long values TicketItem3 uses, and they reach
	 * the row unchanged with no parsing or range check.
	 */
	private String validFrom;
	private String validTo;
	private String direction;
	private String serviceId;
	private String state;
	private String bookingId;
	private String discount;
	/**
	 * Price is a string too, so any formatting in it reaches the row as given.
	 */
	private String price;
	private String departureStationCode;
	private String arrivalStationCode;

	/**
	 * Writes every field except id, each under its own column name. Null fields are put as null
	 * rather than skipped.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("col_ticketdetail", this.ticketDetailId);
		cv.put("nev", this.name);
		cv.put("leiras", this.description);
		cv.put("kedvezmeny", this.discount);
		cv.put("vonatszam", this.trainNumber);
		cv.put("ervKezd", this.validFrom);
		cv.put("ervVeg", this.validTo);
		cv.put("szolgaltatasAzonosito", this.serviceId);
		cv.put("utazasIranya", this.direction);
		cv.put("allapot", this.state);
		cv.put("foglalasAzonosito", this.bookingId);
		cv.put("ar", this.price);
		cv.put("induloAllomasKod", this.departureStationCode);
		cv.put("celAllomasKod", this.arrivalStationCode);
		return cv;
	}

	@Override
	public String toString() {
		// Lists id, name, description, discount, price and booking id; train, validity, direction,
		// service, state and the station codes are left out.
		return "TicketOrdersVO [" +
			"id=" + this.id +
			", nev=" + this.name +
			", leiras=" + this.description +
			", kedvezmeny=" + this.discount +
			", ar=" + this.price +
			", foglalasAzonosito=" + this.bookingId +
			"]";
	}

	public long getTicketDetailId() {
		return this.ticketDetailId;
	}

	public void setTicketDetailId(long ticketDetailId) {
		this.ticketDetailId = ticketDetailId;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDiscount() {
		return this.discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getTrainNumber() {
		return this.trainNumber;
	}

	public void setTrainNumber(String trainNumber) {
		this.trainNumber = trainNumber;
	}

	public String getValidFrom() {
		return this.validFrom;
	}

	public void setValidFrom(String validFrom) {
		this.validFrom = validFrom;
	}

	public String getValidTo() {
		return this.validTo;
	}

	public void setValidTo(String validTo) {
		this.validTo = validTo;
	}

	public String getServiceId() {
		return this.serviceId;
	}

	public void setServiceId(String serviceId) {
		this.serviceId = serviceId;
	}

	public String getDirection() {
		return this.direction;
	}

	public void setDirection(String direction) {
		this.direction = direction;
	}

	public String getState() {
		return this.state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getBookingId() {
		return this.bookingId;
	}

	public void setBookingId(String bookingId) {
		this.bookingId = bookingId;
	}

	public String getPrice() {
		return this.price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDepartureStationCode() {
		return this.departureStationCode;
	}

	public void setDepartureStationCode(String departureStationCode) {
		this.departureStationCode = departureStationCode;
	}

	public String getArrivalStationCode() {
		return this.arrivalStationCode;
	}

	public void setArrivalStationCode(String arrivalStationCode) {
		this.arrivalStationCode = arrivalStationCode;
	}

}
