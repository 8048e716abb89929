/*
 * An id and an int value that Gson maps to JSON. The id is boxed so it may be null, while value
 * defaults to 0.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class IdValuePair {
    @SerializedName("ID")
    protected Integer id;

    @SerializedName("Ertek")
    protected int value;

    /**
     * There is no no-argument constructor, so Gson allocates instances during deserialization
     * without running this constructor.
     */
    public IdValuePair(Integer id, int value) {
        this.id = id;
        this.value = value;
    }

    public final Integer getId() {
        return id;
    }

    public final void setId(Integer id) {
        this.id = id;
    }

    public final int getValue() {
        return value;
    }

    public final void setValue(int value) {
        this.value = value;
    }
}
