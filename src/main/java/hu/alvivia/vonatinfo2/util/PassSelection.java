package hu.alvivia.vonatinfo2.util;

import hu.alvivia.vonatinfo2.model.FieldRule;
import hu.alvivia.vonatinfo2.model.Passenger2;
import hu.alvivia.vonatinfo2.model.PassengerDataHolder;
import hu.alvivia.vonatinfo2.model.TicketItem3;
import hu.alvivia.vonatinfo2.model.berlet.BerletCreateForm;
import hu.alvivia.vonatinfo2.model.berlet.BerletPassengerItem;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * The pass certificate chosen for the season pass being bought.
 */
public final class PassSelection {
    private static BerletCreateForm selected;

    /**
     * True when the certificate holds a value for every required extra field of the first ticket
     * being bought, or when there is no ticket.
     */
    public static boolean isComplete(BerletCreateForm pass) {
        List<TicketItem3> tickets = SeatAssigner.getCurrentList();
        if (tickets == null || tickets.isEmpty() || tickets.get(0).getExtraData() == null) {
            return true;
        }
        for (FieldRule rule : tickets.get(0).getExtraData()) {
            if (rule.getRequired() != null && rule.getRequired() && !hasValue(pass, rule.getCode())) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasValue(BerletCreateForm pass, String code) {
        if (pass.extras == null || code == null) {
            return false;
        }
        for (BerletPassengerItem extra : pass.extras) {
            if (code.equals(extra.getCode()) && !CollectionUtils.isBlank(extra.getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Remembers the certificate, keeps its holder for the trip summary, and puts the holder on
     * every passenger of the tickets being bought: name, birth date and the certificate's number.
     */
    public static void select(BerletCreateForm pass) {
        selected = pass;
        PassengerDataHolder holder = new PassengerDataHolder();
        holder.setName(pass.name);
        holder.setBirthDate(DateFormat.getDateInstance().format(new Date(pass.birthDate * 1000L)));
        holder.setPassId(pass.remoteId);
        holder.setPhoto(pass.photo);
        holder.setCards(pass.extras);
        OrderManager.store(holder);
        List<TicketItem3> tickets = SeatAssigner.getCurrentList();
        if (tickets == null) {
            return;
        }
        for (TicketItem3 ticket : tickets) {
            List<Passenger2> passengers = SeatAssigner.getItems(ticket);
            if (passengers == null) {
                continue;
            }
            for (Passenger2 passenger : passengers) {
                passenger.setName(pass.name);
                passenger.setBirthDate(String.valueOf(pass.birthDate));
                passenger.setIdNumber(pass.remoteId);
            }
        }
    }

    /**
     * Null until a certificate is selected.
     */
    public static BerletCreateForm getSelected() {
        return selected;
    }
}
