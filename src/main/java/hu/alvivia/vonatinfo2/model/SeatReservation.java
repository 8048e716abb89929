/*
 * Five string fields mapped by Gson to the annotated keys; since there are no accessors, Gson
 * fills and reads them through reflection.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class SeatReservation {
	@SerializedName("HelyfoglalasAzonosito")
	private String reservationId;
	@SerializedName("IndAllHelyfoglalasKod")
	private String originSeatCode;
	@SerializedName("CelAllHelyfoglalasKod")
	private String destinationSeatCode;
	@SerializedName("TarsasagKod")
	private String companyCode;
	@SerializedName("JeEszkozAlapId")
	private String vehicleBaseId;
}
