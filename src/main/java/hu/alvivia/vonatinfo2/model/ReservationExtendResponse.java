/*
 * Parsed result of extending a reservation: the reservation id, a result string and the new
 * deadline, each with a getter and setter.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class ReservationExtendResponse {

	@SerializedName("FogalalasAzonosito")
	private String reservationId;

	@SerializedName("Eredmeny")
	private String result;

	/**
	 * Boxed Long, so a response without this key leaves it null rather than zero; callers must
	 * check for null before unboxing.
	 */
	@SerializedName("HosszabbitottHatarido")
	private Long extendedDeadline;

    public String getReservationId() {
        return reservationId;
    }

    public void setReservationId(String reservationId) {
        this.reservationId = reservationId;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public Long getExtendedDeadline() {
        return extendedDeadline;
    }

    public void setExtendedDeadline(Long extendedDeadline) {
        this.extendedDeadline = extendedDeadline;
    }
}
