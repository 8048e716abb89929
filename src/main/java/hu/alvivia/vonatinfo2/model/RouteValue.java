/*
 * Holds a route id with a code and value pair and turns it into Android ContentValues for SQLite
 * writes; unlike the other models here, it has no JSON key mappings.
 */
package hu.alvivia.vonatinfo2.model;

import android.content.ContentValues;

public final class RouteValue {
    private int routeId;
    private String code;
    private String value;
    
    public RouteValue() {
    }

    public RouteValue(int routeId, String code, String value) {
        this.routeId = routeId;
        this.code = code;
        this.value = value;
    }
    
    /**
     * The keys route_id, code and value must match the column names of the table the result is
     * written to; a null code or value is stored as SQL NULL.
     */
    public ContentValues toContentValues(){
        ContentValues cv = new ContentValues();
        cv.put("route_id", routeId);
        cv.put("code", code);
        cv.put("value", value);
        
        return cv;
    }

    /**
     * Only value is returned, so anything that renders this object through toString shows the
     * value text, or null when it is unset.
     */
    @Override
    public String toString() {
        return value;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
