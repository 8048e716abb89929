/*
 * Passenger record that serves two stores. toContentValues builds a row of id, name, birth date
 * and orders, and toCardContentValues builds a row of id, card, orders and content type, so the
 * same id and orders go to both. Three parallel lists (full names, birth dates, cards) come from
 * JSON and are searched by position in findBirthDateByFullName. The two transient card fields are
 * not part of Gson serialization and appear in neither ContentValues method. Scalar fields start
 * as 0 or "" and lists start empty, so a freshly built object has no null fields.
 */
package hu.alvivia.vonatinfo2.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public final class Passenger {

    @SerializedName("ID")
    protected Integer id = 0;

    @SerializedName("FullName")
    protected String fullName = "";

    @SerializedName("BirthDate")
    protected String birthDate = "";

    @SerializedName("Card")
    protected String card = "";

    @SerializedName("Orders")
    protected String orders = "";

    protected String contentType = "";

    /**
     * Kept index-aligned with birthDateList: entry i of each list belongs to the same person.
     */
    @SerializedName("FullNameList")
    private ArrayList<String> fullNameList = new ArrayList<String>();

    @SerializedName("BirthDateList")
    private ArrayList<String> birthDateList = new ArrayList<String>();

    @SerializedName("CardList")
    private ArrayList<String> cardList = new ArrayList<String>();


    /**
     * Leaves out card, contentType and the three lists; only these four columns are written, under
     * the lowercase keys shown.
     */
    public final ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("full_name", fullName);
        contentValues.put("birthdate", birthDate);
        contentValues.put("orders", orders);

        return contentValues;
    }

    public final ContentValues toCardContentValues() {
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("card", card);
        contentValues.put("orders", orders);
        contentValues.put("ctype", contentType);

        return contentValues;
    }

    /**
     * Takes the first exact equals match, so with duplicate names the earliest birth date wins.
     * For example, names ["Kis", "Nagy"] and dates ["2001-01-01", "1990-05-05"] give "1990-05-05"
     * for "Nagy"; an unknown name gives null. If birthDateList is shorter than fullNameList, a
     * found index past its end throws IndexOutOfBoundsException.
     */
    public final String findBirthDateByFullName(String name) {
        int index = fullNameList.indexOf(name);
        if (index >= 0) {
            return birthDateList.get(index);
        }
        return null;
    }

    public final String getContentType() {
        return contentType;
    }

    public final void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public final Integer getId() {
        return id;
    }

    public final void setId(Integer id) {
        this.id = id;
    }

    public final String getFullName() {
        return fullName;
    }

    public final void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public final String getBirthDate() {
        return birthDate;
    }

    public final void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public final String getCard() {
        return card;
    }

    public final void setCard(String card) {
        this.card = card;
    }

    public final ArrayList<String> getFullNameList() {
        return fullNameList;
    }

    /**
     * Replaces the list reference without checking that it stays aligned with birthDateList; a
     * null list here makes findBirthDateByFullName throw.
     */
    public final void setFullNameList(ArrayList<String> fullNameList) {
        this.fullNameList = fullNameList;
    }

    public final ArrayList<String> getCardList() {
        return cardList;
    }

    public final void setCardList(ArrayList<String> cardList) {
        this.cardList = cardList;
    }

    public final String getOrders() { return orders; }

    public final void setOrders(String orders) { this.orders = orders; }

    public final ArrayList<String> getBirthDateList() {
        return birthDateList;
    }

    public final void setBirthDateList(ArrayList<String> birthDateList) {
        this.birthDateList = birthDateList;
    }


    /**
     * e-ID (eSzig) data of a card record, kept with the record in memory only: kind 1 is an e-ID
     * card, 0 a typed card number; the code is the card's scanned QR code.
     */
    private transient int cardKind;
    private transient String eszigCode;

    public final int getCardKind() {
        return cardKind;
    }

    public final void setCardKind(int cardKind) {
        this.cardKind = cardKind;
    }

    public final String getEszigCode() {
        return eszigCode;
    }

    public final void setEszigCode(String eszigCode) {
        this.eszigCode = eszigCode;
    }
}
