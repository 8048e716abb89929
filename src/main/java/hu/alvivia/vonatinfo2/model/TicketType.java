package hu.alvivia.vonatinfo2.model;

import java.util.List;

/**
 * A ticket kind (jegyfajta) and the codes of the passenger types it may be sold to.
 */
public final class TicketType {
    private List<String> passengerTypeCodes;

    public List<String> getPassengerTypeCodes() {
        return passengerTypeCodes;
    }
}
