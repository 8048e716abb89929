package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

/**
 * Contains the data of a key-value pair
 */
public final class KeyValue {
	/** Key string */
	@SerializedName("Azonosito")
	private String key;
	/** Value string */
	@SerializedName("Ertek")
	private String value;

	public final String getKey() {
		return key;
	}

	/**
	 * Maps Azonosito and Ertek; the same Azonosito key is the code field in StreetTypeData.
	 */
	public final void setKey(String id) {
		this.key = id;
	}

	public final String getValue() {
		return value;
	}

	public final void setValue(String name) {
		this.value = name;
	}
}
