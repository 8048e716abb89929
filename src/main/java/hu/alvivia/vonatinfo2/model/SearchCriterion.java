/*
 * Gson model of one code and value pair that SearchRequest sends in its list of search criteria;
 * either string may be null.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class SearchCriterion {
    
    @SerializedName("Ertek") private String value;
    @SerializedName("Kod") private String code;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
