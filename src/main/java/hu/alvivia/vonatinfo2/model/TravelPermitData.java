/*
 * Holds two permit reasons and a person count, all as strings, mapped by Gson to the annotated
 * keys.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class TravelPermitData {
	@SerializedName("EngedmenyOka1")
	private String permitReason1;
	@SerializedName("EngedmenyOka2")
	private String permitReason2;
	/**
	 * The count is text, not a number, so no parsing or range check happens here and any string
	 * set is sent unchanged.
	 */
	@SerializedName("SzemelyekSzama")
	private String personCount;

	public String getPermitReason1() {
		return permitReason1;
	}

	public void setPermitReason1(String permitReason1) {
		this.permitReason1 = permitReason1;
	}

	public String getPermitReason2() {
		return permitReason2;
	}

	public void setPermitReason2(String permitReason2) {
		this.permitReason2 = permitReason2;
	}

	public String getPersonCount() {
		return personCount;
	}

	public void setPersonCount(String personCount) {
		this.personCount = personCount;
	}
}
