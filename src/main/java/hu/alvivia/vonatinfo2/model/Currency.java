/*
 * Gson model of a currency: an ISO code and a display name, each read from the JSON key given in
 * its annotation and held as a plain mutable field.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

public final class Currency {
    
    @SerializedName("ISOKod") private String isoCode;
    @SerializedName("Megnevezes") private String name;

    public String getIsoCode() {
        return isoCode;
    }

    public void setIsoCode(String isoCode) {
        this.isoCode = isoCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
