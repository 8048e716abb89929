/*
 * Holds one chat message as read by Gson, each field bound by @SerializedName to its JSON key
 * ("Datum", "Felhasznalo", "ID", "Sajat", "Uzenet"). All fields are boxed types, so a key missing
 * from the JSON leaves its field null rather than zero or false.
 */
package hu.alvivia.vonatinfo2.e.model;

import com.google.gson.annotations.SerializedName;

/**
 * Chat üzenet.
 * Flat struktúra. Egy JSON objektum = egy üzenet.
 */
public final class ChatMessage {

    /** Üzenet dátuma */
    @SerializedName("Datum") private Long date;
    /** Felhasználónév */
    @SerializedName("Felhasznalo") private String user;
    /** Üzenet azonosítója */
    @SerializedName("ID") private Integer messageId;
    /** Saját-e az üzenet */
    @SerializedName("Sajat") private Boolean own;
    /** Üzenet szövege */
    @SerializedName("Uzenet") private String text;

    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public Integer getMessageId() {
        return messageId;
    }

    public void setMessageId(Integer messageId) {
        this.messageId = messageId;
    }

    /**
     * Returns the boxed value as stored. It is null when "Sajat" was missing, so check it for null
     * before unboxing it in a condition.
     */
    public Boolean getOwn() {
        return own;
    }

    public void setOwn(Boolean own) {
        this.own = own;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
