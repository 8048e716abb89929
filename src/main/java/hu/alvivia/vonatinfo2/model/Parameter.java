/*
 * Id and value pair read from JSON under ID and Ertek, which can be turned into ContentValues for
 * a database row or printed with toString.
 */
package hu.alvivia.vonatinfo2.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

public final class Parameter {

    @SerializedName("ID")
    protected Integer id;

    @SerializedName("Ertek")
    protected String value;

    /**
     * The column keys are "id" and "value", lowercase and different from the JSON keys; a null id
     * or value is put as a null column value.
     */
    public final ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("value", value);

        return contentValues;
    }

    @Override
    public final String toString() {
        // The label reads ParameterVO rather than the class name, so log output shows that prefix.
        return  "ParameterVO [id=" + id
                + ", value=" + value + "]";
    }

    public final Integer getId() {
        return id;
    }

    public final void setId(Integer id) {
        this.id = id;
    }

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
    }

}
