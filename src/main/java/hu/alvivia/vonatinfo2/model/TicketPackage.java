/*
 * Groups several TicketItem3 entries into a named package with its own id and prices, filled by
 * Gson from the JSON names on each field. The getters and setters pass values through unchanged,
 * including a null ticket list.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class TicketPackage {

	@SerializedName("CsomagNev")
	private String packageName;

	@SerializedName("CsomagAzon")
	private String packageId;

	/**
	 * The package price is an int, while the discounted price is kept as a string, so the two need
	 * different handling when compared or shown.
	 */
	@SerializedName("CsomagAr")
	private int packagePrice;

	@SerializedName("KedvCsomagAr")
	private String discountedPackagePrice;

	@SerializedName("Jegyek")
	private List<TicketItem3> tickets;

	public String getDiscountedPackagePrice() {
		return this.discountedPackagePrice;
	}

	public void setDiscountedPackagePrice(String discountedPackagePrice) {
		this.discountedPackagePrice = discountedPackagePrice;
	}

	public String getPackageName() {
		return this.packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getPackageId() {
		return this.packageId;
	}

	public void setPackageId(String packageId) {
		this.packageId = packageId;
	}

	public int getPackagePrice() {
		return this.packagePrice;
	}

	public void setPackagePrice(int packagePrice) {
		this.packagePrice = packagePrice;
	}

	public List<TicketItem3> getTickets() {
		return this.tickets;
	}

	public void setTickets(List<TicketItem3> tickets) {
		this.tickets = tickets;
	}

}
