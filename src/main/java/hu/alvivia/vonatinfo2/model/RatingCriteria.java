/*
 * Rating criterion that Gson reads from JSON (id, name and description) and that toContentValues
 * turns into a ContentValues row; toString gives a labelled debug line.
 */
package hu.alvivia.vonatinfo2.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

public final class RatingCriteria {
    @SerializedName("ID")
    protected Integer id;

    @SerializedName("Nev")
    protected String name;

    @SerializedName("Leiras")
    protected String description;

    /**
     * The name and description strings go unchanged into the columns name_text_id and
     * description_text_id, and a null id is put as a null column value.
     */
    public final ContentValues toContentValues() {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("id", id);
        contentvalues.put("name_text_id", name);
        contentvalues.put("description_text_id", description);
        return contentvalues;
    }

    @Override
    public final String toString() {
        // The output is labelled "RatingCriteriaVO", so searching logs for the class name will not
        // find these lines.
        return (new StringBuilder()).append("RatingCriteriaVO").append(" [").append("id").append("=").append(id).append(", ").append("name").append("=").append(name).append(", ").append("description").append("=").append(description).append("]").toString();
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

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }
}
