package hu.alvivia.vonatinfo2.model;

import android.content.ContentValues;
import com.google.gson.annotations.SerializedName;

/**
 * Represents a data table row in the form of an object, which can be converted into a
 * {@link ContentValues} object for persistence.
 */
public final class IdNameFlag {
	/** Unique id */
    @SerializedName("ID")
    protected Integer id;
	/** The name of the entry */
    @SerializedName("Name")
    private String name;
	/** Flag of the entry */
    @SerializedName("flag")
    private Integer flag;

    /** @return  the converted instance fields to a {@link ContentValues} instance */
    public final ContentValues toContentValues() {
        // Column keys are lowercase and differ from the JSON keys ("ID", "Name"). Null fields are
        // stored as null columns.
        final ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("name", name);
        cv.put("flag", flag);
        return cv;
    }

    public final Integer getId() {
        return id;
    }

    public final void setId(Integer id) {
        this.id = id;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * flag has a setter but no getter; it only leaves the object through toContentValues.
     */
    public final void setFlag(Integer flag) {
        this.flag = flag;
    }
}
