package hu.alvivia.vonatinfo2.util;

import hu.alvivia.vonatinfo2.b.dao.PassengerTypeDao;
import hu.alvivia.vonatinfo2.gui.view.vasarlasTab.passenger_picker.PassengerPicker;
import hu.alvivia.vonatinfo2.model.Service;
import hu.alvivia.vonatinfo2.model.TicketVO;

import java.util.ArrayList;
import java.util.List;

/**
 * The passengers of a purchase form that a chosen product validity allows.
 */
public final class PassengerMapper {

    /**
     * The stored passengers of the current menu point whose passenger type the validity allows.
     * Without a validity, or with a validity that names no type, every stored passenger.
     */
    public static List<TicketVO> map(Service validity) {
        List<TicketVO> passengers = PassengerPicker.getPassengersByMenupont();
        if (validity == null || CollectionUtils.isEmpty(validity.getAllowedPassengerTypeCodes())) {
            return passengers;
        }
        List<TicketVO> allowed = new ArrayList<>();
        for (TicketVO passenger : passengers) {
            if (validity.getAllowedPassengerTypeCodes().contains(PassengerTypeDao.getPassengerCodeById2(passenger.getType()))) {
                allowed.add(passenger);
            }
        }
        return allowed;
    }
}
