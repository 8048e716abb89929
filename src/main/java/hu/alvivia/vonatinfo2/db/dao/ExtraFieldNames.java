package hu.alvivia.vonatinfo2.db.dao;

import hu.alvivia.vonatinfo2.model.FieldRule;
import hu.alvivia.vonatinfo2.model.TicketItem3;
import hu.alvivia.vonatinfo2.util.SeatAssigner;

/**
 * Names of the extra data fields, as the tickets being bought define them.
 */
public final class ExtraFieldNames {

    /**
     * The name of the first field with this code among the current tickets' extra data; "" when
     * none has it.
     */
    public static String getName(String code) {
        if (code == null || SeatAssigner.getCurrentList() == null) {
            return "";
        }
        for (TicketItem3 ticket : SeatAssigner.getCurrentList()) {
            if (ticket.getExtraData() == null) {
                continue;
            }
            for (FieldRule rule : ticket.getExtraData()) {
                if (code.equals(rule.getCode()) && rule.getName() != null) {
                    return rule.getName();
                }
            }
        }
        return "";
    }
}
