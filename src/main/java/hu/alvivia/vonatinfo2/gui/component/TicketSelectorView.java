package hu.alvivia.vonatinfo2.gui.component;

import hu.alvivia.vonatinfo2.model.TicketType;

/**
 * The ticket kind chosen on the ticket-kind (jegyfajta) menu point. No screen of this program
 * offers that menu point, so nothing is chosen and it stays null.
 */
public final class TicketSelectorView {
    private static TicketType kivalasztottJegyfajta;

    public static TicketType getKivalasztottJegyfajta() {
        return kivalasztottJegyfajta;
    }
}
