/*
 * Station code and name read from JSON, with a separate int id that can be set and read but is not
 * written to the database row built by toContentValues.
 */
package hu.alvivia.vonatinfo2.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

public final class StationEntry {

    @SerializedName("Kod")
    private String code;

    public final String getCode() {
        return code;
    }

    @SerializedName("Nev")
    private String name;

    public final String getName() {
        return name;
    }

    /**
     * Has no annotation, so Gson maps it from a JSON key named id, and it stays 0 when that key is
     * missing.
     */
    private int id;
    public final int getId() {
        return id;
    }

    public final void setId(int id) {
        this.id = id;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final void setName(String name) {
        this.name = name;
    }

    /**
     * Only the name and code columns, under "nev" and "kod", are filled; the id is left for the
     * table to assign or for the caller to add.
     */
    public final ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("nev", name);
        contentValues.put("kod", code);

        return contentValues;
    }
}
