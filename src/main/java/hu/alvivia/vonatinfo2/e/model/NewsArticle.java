/*
 * Holds one news article that Gson maps from the JSON keys "ID", "Cim", "Bevezeto", "Datum",
 * "Link" and "Tartalom", read and written through plain getters and setters. Every field is an
 * object type, so any key missing from the response stays null.
 */
package hu.alvivia.vonatinfo2.e.model;

import com.google.gson.annotations.SerializedName;

/**
 * Hírcikk.
 */
public final class NewsArticle {

    /** Cikk azonosítója */
    @SerializedName("ID") private String id;
    /** Cím */
    @SerializedName("Cim") private String title;
    /** Bevezető szöveg */
    @SerializedName("Bevezeto") private String lead;
    /** Dátum */
    @SerializedName("Datum") private Long date;
    /** Hivatkozás */
    @SerializedName("Link") private String link;
    /** Cikk tartalma */
    @SerializedName("Tartalom") private String content;

    /**
     * The id is kept as a String, unlike the Integer message id in ChatMessage.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLead() {
        return lead;
    }

    public void setLead(String lead) {
        this.lead = lead;
    }

    /**
     * The date is a boxed Long taken straight from "Datum". It is returned unconverted and may be
     * null.
     */
    public Long getDate() {
        return date;
    }

    public void setDate(Long date) {
        this.date = date;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
