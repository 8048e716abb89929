package hu.alvivia.vonatinfo2.db.dao;

import hu.alvivia.vonatinfo2.model.berlet.BerletPassengerItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The extra data of the loaded pass certificates, each tagged with its certificate's id. Kept in
 * memory for the life of the process.
 */
public final class PassengerRuleApplier {
    private static final List<BerletPassengerItem> extras = new ArrayList<>();

    /**
     * An item with the same certificate id and code replaces the stored one.
     */
    public static synchronized void save(BerletPassengerItem extra) {
        Iterator<BerletPassengerItem> iterator = extras.iterator();
        while (iterator.hasNext()) {
            BerletPassengerItem stored = iterator.next();
            if (stored.getPassId() == extra.getPassId() && stored.getCode() != null && stored.getCode().equals(extra.getCode())) {
                iterator.remove();
            }
        }
        extras.add(extra);
    }

    /**
     * Empty when none is stored for the certificate.
     */
    public static synchronized List<BerletPassengerItem> getExtras(long passId) {
        List<BerletPassengerItem> result = new ArrayList<>();
        for (BerletPassengerItem extra : extras) {
            if (extra.getPassId() == passId) {
                result.add(extra);
            }
        }
        return result;
    }
}
