package hu.alvivia.vonatinfo2.model;

import java.util.List;

/**
 * packagePrice is an int while discountedPackagePrice is a String, so comparing the two needs
 * parsing.
 */
public final class TicketPackage {

	@com.google.gson.a.c(a = "CsomagNev")
	private String packageName;

	@com.google.gson.a.c(a = "CsomagAzon")
	private String packageId;

	@com.google.gson.a.c(a = "CsomagAr")
	private int packagePrice;

	@com.google.gson.a.c(a = "KedvCsomagAr")
	private String discountedPackagePrice;

	@com.google.gson.a.c(a = "Jegyek")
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

	/**
	 * Keeps the given list itself, so later changes by the caller show here.
	 */
	public void setTickets(List<TicketItem3> tickets) {
		this.tickets = tickets;
	}

}
