package hu.alvivia.vonatinfo2.model;

import android.content.ContentValues;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a data table row in the form of an object, which can be converted into a
 * {@link ContentValues} object for persistence.
 */
public final class StreetTypeData {
	/** The DB ID for this entity */
    @SerializedName("Id")
    protected Integer id;

	/** The name of this item */
    @SerializedName("Nev")
    protected String name;

	/** The code value of this item */
    @SerializedName("Azonosito")
    protected String code;

    /** @return  the converted instance fields to a {@link ContentValues} instance */
    public final ContentValues toContentValues() {
        // id is not written, and code is stored under the "azonosito" column. Null fields become
        // null columns.
        final ContentValues cv = new ContentValues();
        cv.put("name", name);
        cv.put("azonosito", code);
        return cv;
    }

    @Override
    public final String toString() {
        // Debug text that labels fields with their JSON key names.
        return "TableKozteruletJellegeAdatok [\n" +
                "Id=" + id + ", \nNev=" + name + ", \n" +
                "Azonosito=" + code + "]";
    }

	public final String getCode() {
		return code;
	}

	public final void setCode(String id) {
		this.code = id;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final Integer getId() {
		return id;
	}

	public final void setId(Integer id) {
		this.id = id;
	}
}
