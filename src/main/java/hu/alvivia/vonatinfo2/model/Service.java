/*
 * Describes a purchasable service read through Gson (the fields tagged with SerializedName) plus
 * four local flags, and flattens it into ContentValues for a database row. Several String fields
 * hold flags that the boolean getters interpret, and the two wagon-class getters turn null into
 * "". toContentValues changes the object itself by filling in a missing passenger-type list before
 * writing it.
 */
package hu.alvivia.vonatinfo2.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public final class Service {

	@SerializedName("Azonosito")
	protected Integer serviceId;

	@SerializedName("Nev")
	private String name;

	@SerializedName("Leiras")
	private String description;

	@SerializedName("EngedelyezettUtasTipusKodok")
	private List<String> allowedPassengerTypeCodes;

	@SerializedName("Kocsiosztaly")
	private String wagonClass;

	@SerializedName("Sorrend")
	private String order;

	@SerializedName("Helyszolgaltatas")
	private String localService;

	@SerializedName("Alapertelmezett")
	private String defaultValue;

	@SerializedName("Kocsiosztalyrol")
	private String fromWagonClass;

	@SerializedName("Felar")
	private String surcharge;

	@SerializedName("ErtekesitettSzolgaltatasId")
	private int soldServiceId;

	@SerializedName("UICkod")
	private String uicCode;

	@SerializedName("GroupID")
	private String groupId;

	/**
	 * The four flags below carry no SerializedName; the constructor presets two of them.
	 */
	private boolean enabled;
	private boolean selectable;
	private boolean refundable;
	private boolean changeable;

	/**
	 * Sets enabled and changeable to true, while selectable and refundable keep false. Gson uses a
	 * no-argument constructor when one exists, so deserialized services get the same defaults
	 * before their JSON fields are applied.
	 */
	public Service() {
		this.setEnabled(true);
		this.setChangeable(true);
	}

	public ContentValues toContentValues() {
		// Replaces a null list with an empty one on this object. As a result the column gets "[]",
		// and later calls to getAllowedPassengerTypeCodes return that empty list instead of null.
		if (this.allowedPassengerTypeCodes == null) this.allowedPassengerTypeCodes = new ArrayList<>();
		ContentValues cv = new ContentValues();
		cv.put("id", this.serviceId);
		cv.put("name", this.name);
		cv.put("description", this.description);
		cv.put("is_default", this.defaultValue);
		cv.put("felar", this.surcharge);
		// Stored as the list's toString, e.g. codes "A" and "B" become "[A, B]"; the column keeps
		// no other structure.
		cv.put("allowed_passenger_type_codes", this.allowedPassengerTypeCodes
			.toString());
		cv.put("wagon_class_id", this.wagonClass);
		cv.put("from_wagon_class", this.fromWagonClass);
		cv.put("corder", this.order);
		// The sold-service id goes to the "identifier" column, while serviceId fills "id".
		cv.put("identifier", this.soldServiceId);
		cv.put("uic", this.uicCode);
		cv.put("groupid", this.groupId);
		cv.put("helyszolgaltatas", this.localService);
		return cv;
	}

	@Override
	public String toString() {
		// The flag fields appear as their interpreted booleans through the getters, while
		// fromWagonClass and localService print raw, null included.
		return "ServiceVO [" +
			"id=" + this.serviceId +
			", felar=" + this.getSurcharge() +
			", name=" + this.getName() +
			", description=" + this.getDescription() +
			", alapertelmezett=" + this.getDefaultValue() +
			", allowedPassengerTypeCodes=" + this.getAllowedPassengerTypeCodes() +
			", kocsiosztaly=" + this.getWagonClass() +
			", kocsiosztalyrol=" + this.fromWagonClass +
			", order " + this.getOrder() +
			", identifier " + this.getSoldServiceId() +
			", uic " + this.getUicCode() +
			", helyszolgaltatas " + this.localService +
			"]";
	}

	/**
	 * True only for the exact string "true"; null, "True" or "1" all give false.
	 */
	public boolean getDefaultValue() {
		return this.defaultValue != null && this.defaultValue.equals("true");
	}

	/**
	 * Same rule as getDefaultValue: only the exact string "true" counts.
	 */
	public boolean getSurcharge() {
		return this.surcharge != null && this.surcharge.equals("true");
	}

	public void setDefaultValue(String alapertelmezett) {
		this.defaultValue = alapertelmezett;
	}

	/**
	 * Returns "" when unset, so callers can compare the value without a null check.
	 */
	public String getFromWagonClass() {
		return this.fromWagonClass != null ? this.fromWagonClass : "";
	}

	public String getWagonClass() {
		return this.wagonClass != null ? this.wagonClass : "";
	}

	public void setFromWagonClass(String kocsiosztalyrol) {
		this.fromWagonClass = kocsiosztalyrol;
	}

	public void setSurcharge(String felar) {
		this.surcharge = felar;
	}

	public boolean getSelectable() {
		return this.selectable;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public String getLocalService() {
		return this.localService;
	}

	public void setLocalService(String localService) {
		this.localService = localService;
	}

	public Integer getServiceId() {
		return this.serviceId;
	}

	public void setServiceId(Integer id) {
		this.serviceId = id;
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

	public List<String> getAllowedPassengerTypeCodes() {
		return this.allowedPassengerTypeCodes;
	}

	public void setAllowedPassengerTypeCodes(List<String> allowedPassengerTypeCodes) {
		this.allowedPassengerTypeCodes = allowedPassengerTypeCodes;
	}

	public void setWagonClass(String wagonClass) {
		this.wagonClass = wagonClass;
	}

	public String getOrder() {
		return this.order;
	}

	public void setOrder(String order) {
		this.order = order;
	}

	public int getSoldServiceId() {
		return this.soldServiceId;
	}

	public void setSoldServiceId(int soldServiceId) {
		this.soldServiceId = soldServiceId;
	}

	/**
	 * Private; within the class only toString calls it.
	 */
	private String getUicCode() {
		return this.uicCode;
	}

	public void setUicCode(String uic) {
		this.uicCode = uic;
	}

	public String getGroupId() {
		return this.groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public boolean getEnabled() {
		return this.enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean getRefundable() {
		return this.refundable;
	}

	public void setRefundable(boolean refundable) {
		this.refundable = refundable;
	}

	public boolean getChangeable() {
		return this.changeable;
	}

	public void setChangeable(boolean changeable) {
		this.changeable = changeable;
	}

}
