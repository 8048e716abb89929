/*
 * Describes a station read through Gson, extended with local favorite, history, sort-key, usage
 * and rank fields, and turns it into ContentValues for a database row. compareTo orders stations
 * by sortKey. That key defaults to 0, so all stations compare equal until it is set. The row holds
 * identity, coordinates, a normalized search name, and the favorite and history fields.
 */
package hu.alvivia.vonatinfo2.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.util.GeoCoordinate;

public final class Station implements Comparable {

	@SerializedName("ID")
	protected String stationId;

	@SerializedName("Nev")
	protected String name;

	@SerializedName("Alias")
	protected String alias;

	@SerializedName("GpsLat")
	protected GeoCoordinate latitude;

	@SerializedName("GpsLon")
	protected GeoCoordinate longitude;

	@SerializedName("OldID")
	protected String oldId;

	@SerializedName("Belfoldi")
	protected String domestic;

	/**
	 * The fields from here on have no SerializedName; of them, usageCount, sortKey and rank are
	 * never written by toContentValues.
	 */
	protected boolean favorite;
	private int historyOrder;
	private double sortKey;
	private int usageCount;
	private int rank;

	@Override
	public int compareTo(Object another) {
		// Casts the argument, so comparing with anything other than a Station throws
		// ClassCastException.
		return this.compareSortKey((Station) another);
	}

	public ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("id", this.stationId);
		cv.put("name", this.name);
		// Coordinates are put only when present, so a station without them leaves lat and lon out
		// of the row entirely instead of writing null.
		if (this.latitude != null) cv.put("lat", this.latitude.value);
		if (this.longitude != null) cv.put("lon", this.longitude.value);
		// The search column is derived from the current name through
		// DatabaseHelper.normalizeAccents each time a row is built, so it follows any name change.
		cv.put("search_name", DatabaseHelper.normalizeAccents(this.name));
		cv.put("history_order", this.historyOrder);
		cv.put("is_favorite", this.favorite);
		cv.put("old_id", this.oldId);
		cv.put("alias", this.alias);
		return cv;
	}

	@Override
	public String toString() {
		return "StationVO [id=" + this.stationId + ", name=" + this.name + ", lat=" + this.latitude +
			", lon=" + this.longitude + ", fav=" + this.favorite + ", hOrd=" + this.historyOrder +
			", oldId=" + this.oldId + ", Alias=" + this.alias + "]";
	}

	public int compareSortKey(Station that) {
		// Returns -2 for a null argument instead of throwing. Otherwise stations sort ascending by
		// sortKey, e.g. 1.5 against 2.0 gives -1. A NaN key makes both tests false, so it compares
		// as 0 against anything.
		if (that == null) return -2;
		else return (this.sortKey < that.sortKey ? -1 : (this.sortKey > that.sortKey ? 1 : 0));
	}

	public String getDomestic() {
		return this.domestic;
	}

	public void setDomestic(String domestic) {
		this.domestic = domestic;
	}

	public String getStationId() {
		return this.stationId;
	}

	public void setStationId(String id) {
		this.stationId = id;
	}

	public String getOldId() {
		return this.oldId;
	}

	public void setOldId(String oldId) {
		this.oldId = oldId;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public GeoCoordinate getLatitude() {
		return this.latitude;
	}

	public void setLatitude(GeoCoordinate latitude) {
		this.latitude = latitude;
	}

	public GeoCoordinate getLongitude() {
		return this.longitude;
	}

	public void setLongitude(GeoCoordinate longitude) {
		this.longitude = longitude;
	}

	public boolean getFavorite() {
		return this.favorite;
	}

	public void setFavorite(boolean favorite) {
		this.favorite = favorite;
	}

	public int getHistoryOrder() {
		return this.historyOrder;
	}

	public void setHistoryOrder(int historyOrder) {
		this.historyOrder = historyOrder;
	}

	public double getSortKey() {
		return this.sortKey;
	}

	public void setSortKey(double sortKey) {
		this.sortKey = sortKey;
	}

	public int getUsageCount() {
		return this.usageCount;
	}

	public void setUsageCount(int usageCount) {
		this.usageCount = usageCount;
	}

	public int getRank() {
		return this.rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getAlias() {
		return this.alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

}
