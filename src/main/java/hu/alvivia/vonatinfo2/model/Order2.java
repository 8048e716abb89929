/*
 * Holds one ticket order: its header fields plus, separately, the list of ticket documents that
 * belong to it. It turns the header into ContentValues for a database row. Accessors read and
 * replace fields directly, and only getName substitutes a default.
 */
package hu.alvivia.vonatinfo2.model;

import android.content.ContentValues;

import java.util.List;

public final class Order2 {

	private int id;
	private String orderNumber;
	private String name;
	private String date;
	private String purchaseDate;
	private String user;
	private String state;
	private List<TicketDocument> items;
	private int valid;
	private String groupId;

	/**
	 * Builds a row from eight header fields. The id and items fields are not written, so a row
	 * built here carries neither of them.
	 */
	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("_name", this.name);
		cv.put("_date", this.date);
		cv.put("_dateVasarlas", this.purchaseDate);
		cv.put("user", this.user);
		cv.put("megrendelesAzonosito", this.orderNumber);
		cv.put("state", this.state);
		cv.put("ervenyes", this.valid);
		cv.put("csoportazon", this.groupId);
		return cv;
	}

	@Override
	public String toString() {
		// Prints only id, order number, name, date and user, under the "TicketVO" label; state,
		// validity, purchase date, group and items are left out.
		return "TicketVO [" +
			"id=" + this.id +
			", megrendelesAzonosito=" + this.orderNumber +
			", name=" + this.name +
			", date=" + this.date +
			", user=" + this.user +
			"]";
	}

	public int getValid() {
		return this.valid;
	}

	public void setValid(int valid) {
		this.valid = valid;
	}

	public String getPurchaseDate() {
		return this.purchaseDate;
	}

	public void setPurchaseDate(String date) {
		this.purchaseDate = date;
	}

	public String getState() {
		return this.state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public List<TicketDocument> getItems() {
		return this.items;
	}

	public void setItems(List<TicketDocument> items) {
		this.items = items;
	}

	public String getUser() {
		return this.user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Returns "" instead of null when no name was set, while the other getters pass null through.
	 */
	public String getName() {
		return this.name != null ? this.name : "";
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getDate() {
		return this.date;
	}

	public String getOrderNumber() {
		return this.orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public String getGroupId() {
		return this.groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

}
