/*
 * Passenger type that Gson reads from JSON and that toContentValues turns into a row of Android
 * ContentValues. The ptOrder field carries no @SerializedName, so it only gets a value from JSON
 * if a key named ptOrder appears; otherwise it is set through setPtOrder before the row is built.
 * toString produces a one-line debug description.
 */
package hu.alvivia.vonatinfo2.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class PassengerTypeVO {
    @SerializedName("UtasTipusId")
    protected Integer id;

    @SerializedName("Nev")
    protected String name;

    @SerializedName("Kod")
    protected String code;

    @SerializedName("Leiras")
    protected String description;

    /**
     * Ages and the min/max bounds are kept as strings and written to the row unparsed.
     */
    @SerializedName("EletkorTol")
    protected String fromAge;

    @SerializedName("EletkorIg")
    protected String toAge;

    @SerializedName("UtasTipusMin")
    protected String typeMin;

    @SerializedName("UtasTipusMax")
    protected String typeMax;

    @SerializedName("Alapertelmezett")
    protected Boolean isDefault;

    @SerializedName("KapcsolodoKedvezmenyek")
    protected List<String> discounts;

    protected Integer ptOrder;

    /**
     * Maps each field to a fixed column name; Integer and String fields that are unset are put as
     * null values.
     */
    public final ContentValues toContentValues() {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("id", id);
        contentvalues.put("name", name);
        contentvalues.put("code", code);
        contentvalues.put("description", description);
        contentvalues.put("from_age", fromAge);
        contentvalues.put("to_age", toAge);
        contentvalues.put("type_min", typeMin);
        contentvalues.put("type_max", typeMax);
        contentvalues.put("ptorder", ptOrder);
        // A null isDefault counts as false, so the column always gets 0 or 1, and only a stored
        // true gives 1.
        if (isDefault != null && isDefault) {
            contentvalues.put("is_default", Integer.valueOf(1));
        } else {
            contentvalues.put("is_default", Integer.valueOf(0));
        }
        // The list is flattened with List.toString, so ["A","B"] becomes "[A, B]". When discounts
        // is null, the key is left out of the values altogether rather than put as null.
        if (discounts != null) {
            contentvalues.put("discounts", discounts.toString());
        }
        return contentvalues;
    }

    @Override
    public final String toString() {
        // Builds a single-line description of the fields for logging; the discounts list is
        // appended at the end without a label.
        return (new StringBuilder()).append("PassengerTypeVO").append(" [").append("id").append("=").append(id).append(", ").append("name").append("=").append(name).append(", ").append("code").append("=").append(code).append(", ").append("decription").append("=").append(description).append(", ").append("fromAge").append("=").append(fromAge).append(", ").append("toAge").append(" ").append(toAge).append(", ").append("typeMin").append(" ").append(typeMin).append(", ").append("typeMax").append(" ").append(typeMax).append(", ").append("isDefault").append(" ").append(isDefault).append(", ").append(discounts).append("]").toString();
    }

    public final String getToAge() {
        return toAge;
    }

    public final void setToAge(String toAge) {
        this.toAge = toAge;
    }

    public final String getFromAge() {
        return fromAge;
    }

    public final void setFromAge(String fromAge) {
        this.fromAge = fromAge;
    }

    public final String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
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

    public final String getCode() {
        return code;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final List<String> getDiscounts() {
        return discounts;
    }

    public final void setDiscounts(List<String> discounts) {
        this.discounts = discounts;
    }

    /**
     * Returns the raw Boolean, which may be null even though the row column written by
     * toContentValues never is.
     */
    public final Boolean getIsDefault() {
        return isDefault;
    }

    public final void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }

    public final String getTypeMax() {
        return typeMax;
    }

    public final void setTypeMax(String typeMax) {
        this.typeMax = typeMax;
    }

    public final String getTypeMin() {
        return typeMin;
    }

    public final void setTypeMin(String typeMin) {
        this.typeMin = typeMin;
    }

    public final Integer getPtOrder() {
        return ptOrder;
    }

    public final void setPtOrder(Integer ptOrder) {
        this.ptOrder = ptOrder;
    }

    /**
     * The menu codes the type is offered under. The basic data (UtasTipusok) sends none, so this
     * stays null.
     */
    private List<String> codes;

    public final List<String> getCodes() {
        return codes;
    }
}
