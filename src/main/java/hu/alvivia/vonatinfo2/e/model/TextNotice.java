/*
 * Holds one text message with an id, a text and a type, and serves as the element type of
 * RollingStock's message list. It is built either by Gson from "ID", "Szoveg" and "Tipus" or
 * through the three-argument constructor.
 */
package hu.alvivia.vonatinfo2.e.model;

import com.google.gson.annotations.SerializedName;

/**
 * Üzenet objektum.
 */
public final class TextNotice {

    /** Elem azonosítója */
    @SerializedName("ID") private String id;

    /** Üzenet szövege */
    @SerializedName("Szoveg") private String text;

    /** Üzenet típusa */
    @SerializedName("Tipus") private String type;

    public TextNotice(String id, String text, String type) {
        this.id = id;
        this.text = text;
        this.type = type;
    }

    /**
     * Joins text and type with one space: text "A" and type "B" give "A B". A null part appears as
     * the word "null".
     */
    public String getDisplayText() {
        return text + " " + type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
