/*
 * A request item, filled only through setters, that names a document by its code and date together
 * with the accepting user. Its keys match those of ContractDocument.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

/**
 * One accepted document in the document acceptance request.
 */
public final class DocumentAcceptItem {
    @SerializedName("Kod")
    private String code;
    @SerializedName("Datum")
    private String date;
    /**
     * Gson by default leaves unset (null) fields out of the JSON.
     */
    @SerializedName("FelhasznaloAzonosito")
    private String userName;

    public void setCode(String code) {
        this.code = code;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
