/*
 * Route search condition that Gson reads from JSON and that toContentValues turns into a storage
 * row. The visibility, default and restriction flags are local: they have no @SerializedName keys
 * and start false. The restricted flag exists only in memory, because toContentValues does not
 * write it.
 */
package hu.alvivia.vonatinfo2.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.Iterator;
import java.util.List;

public final class RouteCondition {
    @SerializedName("KeresesiFeltetelId")
    protected String searchConditionId;

    @SerializedName("FeltetelErtek")
    protected String value;

    @SerializedName("FeltetelKod")
    protected String code;

    @SerializedName("Nev")
    protected String name;

    @SerializedName("TiltottErtekesitettSzolgaltatasok")
    private List<String> services;

    /**
     * The order is a string, so it is stored as text in the corder column.
     */
    @SerializedName("Sorrend")
    private String order;
    private boolean visible;
    private boolean defaultValue;
    /**
     * Explicitly false, the same as the Java default for the other two flags.
     */
    private boolean restricted = false;

    /**
     * Writes each field under a fixed column name; string fields that are null are put as null
     * values.
     */
    public final ContentValues toContentValues() {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("id", searchConditionId);
        contentvalues.put("value", value);
        contentvalues.put("name_text_id", name);
        contentvalues.put("corder", order);
        // Both boolean flags are stored as 1 for true and 0 for false.
        if (visible) {
            contentvalues.put("is_visible", Integer.valueOf(1));
        } else {
            contentvalues.put("is_visible", Integer.valueOf(0));
        }
        if (defaultValue) {
            contentvalues.put("default_value", Integer.valueOf(1));
        } else {
            contentvalues.put("default_value", Integer.valueOf(0));
        }
        contentvalues.put("ccode", code);
        // Flattened with List.toString, so ["a","b"] becomes "[a, b]"; a null list leaves the
        // services key out entirely.
        if (services != null) {
            contentvalues.put("services", services.toString());
        }
        return contentvalues;
    }

    @Override
    public final String toString() {
        // Starts empty, so a null or empty services list prints as nothing after "services=".
        String s = "";
        if (services != null) {
            for (Iterator<String> iterator = services.iterator(); iterator.hasNext(); ) {
                // Each element is prefixed with a space, so ["a","b"] gives " a b" with a leading
                // space. Each step builds a new string, so the total work grows quadratically with
                // the list length.
                s = (new StringBuilder()).append(s).append(" ").append(iterator.next()).toString();
            }
        }

        return (new StringBuilder()).append("RouteConditionVO").append(" [").append("id").append("=").append(getSearchConditionId()).append(", ").append("name").append("=").append(getName()).append(", ").append("code").append("=").append(getCode()).append(", ").append("value").append("=").append(getValue()).append(", ").append("services").append("=").append(s).append("]").toString();
    }

    public final String getCode() {
        return code;
    }

    public final void setCode(String code) {
        this.code = code;
    }

    public final String getSearchConditionId() {
        return searchConditionId;
    }

    public final void setSearchConditionId(String searchConditionId) {
        this.searchConditionId = searchConditionId;
    }

    public final List<String> getServices() {
        return services;
    }

    public final void setServices(List<String> services) {
        this.services = services;
    }

    public final String getValue() {
        return value;
    }

    public final void setValue(String value) {
        this.value = value;
    }

    public final String getName() {
        return name;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final boolean isVisible() {
        return visible;
    }

    public final void setVisible(boolean visible) {
        this.visible = visible;
    }

    public final boolean isDefaultValue() {
        return defaultValue;
    }

    public final void setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    public final boolean isRestricted() {
        return restricted;
    }

    public final void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    public final String getOrder() {
        return order;
    }

    public final void setOrder(String order) {
        this.order = order;
    }
}
