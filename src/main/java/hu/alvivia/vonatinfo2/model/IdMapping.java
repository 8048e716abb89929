package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

/**
 * Contains the data of an id mapping
 */
public final class IdMapping {
	/**
	 * Read-only pair filled by Gson; it has no setters.
	 */
	@SerializedName("RegiAzon")
	private String oldId;
	@SerializedName("UjAzon")
	private String newId;

	public final String getOldId() {
		return oldId;
	}

	public final String getNewId() {
		return newId;
	}
}
