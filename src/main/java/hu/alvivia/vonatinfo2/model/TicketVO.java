/*
 * Ticket entry with a quantity and checked state, their undo counterparts, and two discount lists.
 * The discounts list holds every applied discount and is never created here, so setDiscounts must
 * be called before toContentValues or any add or remove. The selectedDiscounts list tracks
 * discounts added through addDiscount, so removeSelectedDiscounts can take them off again as a
 * batch.
 */
package hu.alvivia.vonatinfo2.model;

import android.content.ContentValues;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class TicketVO {
    @SerializedName("ID")
    protected Integer id;

    @SerializedName("Name")
    protected String name;

    @SerializedName("TYPE")
    protected Integer type;

    @SerializedName("Quantity")
    protected Integer quantity;

    @SerializedName("UndoQuantity")
    protected Integer undoQuantity;

    @SerializedName("Checked")
    protected boolean checked;

    @SerializedName("UndoChecked")
    protected boolean undoChecked;

    List<Discount> discounts;
    Boolean selectedFlag;
    List<Discount> selectedDiscounts;

    /**
     * Gson calls this no-argument constructor when deserializing, so parsed objects also get the
     * empty selectedDiscounts list and the false flag.
     */
    public TicketVO() {
        setSelectedFlag(Boolean.valueOf(false));
        selectedDiscounts = new ArrayList<>();
    }

    public final ContentValues toContentValues() {
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("id", id);
        contentvalues.put("name", name);
        contentvalues.put("type", type);
        contentvalues.put("quantity", quantity);
        String s = "";
        Discount discount;
        // Appends each discount id followed by a comma; ids 3 and 7 give "3,7," before the trim
        // below.
        for (Iterator<Discount> iterator = discounts.iterator(); iterator.hasNext(); s = (new StringBuilder()).append(s).append(discount.getDiscountId()).append(",").toString()) {
            discount = (Discount) iterator.next();
        }

        // Drops the trailing comma, giving "3,7"; an empty list leaves "" and the column is still
        // written.
        if (s.length() > 0) {
            s = s.substring(0, s.length() - 1);
        }
        contentvalues.put("discounts", s);
        return contentvalues;
    }

    public final boolean isChecked() {
        return checked;
    }

    public final void setUndoChecked(boolean undoChecked) {
        this.undoChecked = undoChecked;
    }

    public final boolean isUndoChecked() {
        return undoChecked;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final Integer getQuantity() {
        return quantity;
    }

    public final void setUndoQuantity(Integer undoQuantity) {
        this.undoQuantity = undoQuantity;
    }

    public final Integer getUndoQuantity() {
        return undoQuantity;
    }

    public final void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public final Integer getType() {
        return type;
    }

    public final void setType(Integer type) {
        this.type = type;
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

    public final List<Discount> getDiscounts() {
        return discounts;
    }

    /**
     * Adds the discount to both lists, so it is applied and also remembered for
     * removeSelectedDiscounts.
     */
    public final void addDiscount(Discount newDiscount) {
        discounts.add(newDiscount);
        selectedDiscounts.add(newDiscount);
    }

    public final void removeSelectedDiscounts() {
        // List.remove(Object) drops the first element equal to each remembered discount, using
        // Discount.equals, and the memory is cleared afterwards.
        for (int i = 0; i < selectedDiscounts.size(); i++) {
            Discount discount = selectedDiscounts.get(i);
            discounts.remove(discount);
        }

        selectedDiscounts.clear();
    }

    /**
     * Forgets which discounts were added without taking them out of discounts, so those additions
     * stay.
     */
    public final void clearSelectedDiscounts() {
        selectedDiscounts.clear();
    }

    public final void removeDiscount(Discount toRemove) {
        // Matches by discount id rather than by object identity and removes only the first match;
        // getDiscountId on the argument must not return null.
        for (int i = 0; i < discounts.size(); i++) {
            Discount discount = discounts.get(i);
            if (toRemove.getDiscountId().equals(discount.getDiscountId())) {
                discounts.remove(i);
                break;
            }
        }

    }

    public final void setDiscounts(List<Discount> discounts) {
        this.discounts = discounts;
    }

    public final Boolean getSelectedFlag() {
        return selectedFlag;
    }

    public final void setSelectedFlag(Boolean selectedFlag) {
        this.selectedFlag = selectedFlag;
    }
}
