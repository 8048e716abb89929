/*
 * Read-only view of one order from a response list. It holds ids, dates, status and group id, plus
 * PassengerTicket entries whose TicketItem2 children carry routes. The two ticket-number methods
 * walk that nested list, PassengerTicket then TicketItem2, and return the route title of the first
 * item that matches, or "" when none does.
 */
package hu.alvivia.vonatinfo2.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public final class Order {

    @SerializedName("MegrendelesAzonosito")
    private String orderId;
    public final String getOrderId() {
        return orderId;
    }

    @SerializedName("VasarlasDatuma")
    private String purchaseDate;

    @SerializedName("UtazasDatuma")
    private String travelDate;

    public final String getPurchaseDate() {
        return purchaseDate;
    }

    public final String getTravelDate() {
        return travelDate;
    }

    @SerializedName("Allapot")
    private String status;
    public final String getStatus() {
        return status;
    }

    @SerializedName("CsoportAzon")
    private String groupId;

    /**
     * Throws NullPointerException if the response carried no group id, since trim is called
     * without a check.
     */
    public final String getTrimmedGroupId() {
        return groupId.trim();
    }

    @SerializedName("JegykepAdatok")
    private List<PassengerTicket> ticketImageData;
    public final List<PassengerTicket> getTicketImageData() {
        return ticketImageData;
    }

    // Prefers the value of a "Menetjegy" item, otherwise the first non-empty one.
    public final String getTicketNumber() {
        // Runs the stricter search first and falls back to a second pass over the same lists only
        // when it returns "".
        String s = getTrainTicketNumber();
        if (!s.equals("")) {
            return s;
        }

        // Null lists and null PassengerTicket entries are skipped, but each TicketItem2 must have
        // a route with a non-null title, or getRoute().getTitle() and r.equals throw. For example,
        // items [name X, title "A1"] and [name Menetjegy, title "B2"] give "B2" from the first
        // call; without the second item this loop returns "A1".
        if (ticketImageData != null)
        for ( PassengerTicket p : ticketImageData ) {
            if ( p != null && p.getTickets() != null) {
                for (TicketItem2 t : p.getTickets()) {
                    String r = t.getRoute().getTitle();
                    if (!r.equals("")) {
                        return r;
                    }
                }
            }
        }
        return "";
    }

    /**
     * Scans passengers in list order and each passenger's tickets in order, so the first matching
     * item wins and later ones are ignored.
     */
    public final String getTrainTicketNumber() {
        if (ticketImageData != null)
            for ( PassengerTicket p : ticketImageData ) {
                if ( p != null && p.getTickets() != null) {
                    for (TicketItem2 t : p.getTickets()) {
                        String r = t.getRoute().getTitle();
                        String name = t.getName();
                        // Comparing as name.equals rather than "Menetjegy".equals needs the
                        // explicit null check on name; an empty route title never counts as a
                        // match.
                        if (!r.equals("") && name != null && name.equals("Menetjegy")) {
                            return r;
                        }
                    }
                }
            }
        return "";
    }
}
