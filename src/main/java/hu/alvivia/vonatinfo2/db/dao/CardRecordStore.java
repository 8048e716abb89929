package hu.alvivia.vonatinfo2.db.dao;

import hu.alvivia.vonatinfo2.b.dao.PassengerCardTable;
import hu.alvivia.vonatinfo2.model.Passenger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The e-ID (eSzig) card records of the passenger form. A record is written to the card table like
 * any card, and its e-ID data (kind and scanned code) are kept with it in memory for the life of
 * the process.
 */
public final class CardRecordStore {
    private static final List<Passenger> records = new ArrayList<>();

    public static synchronized void insert(Passenger record) {
        PassengerCardTable.insertPassengerCard(record);
        records.add(copy(record));
    }

    /**
     * Replaces the kept record of the same type id and card number.
     */
    public static synchronized void update(Passenger record) {
        PassengerCardTable.updatePassengerCard(record);
        remove(record.getId(), null, null, record.getCard());
        records.add(copy(record));
    }

    public static synchronized List<Passenger> getAll() {
        return new ArrayList<>(records);
    }

    /**
     * The records of the type id whose holder has this full name and birth date (epoch seconds as
     * text).
     */
    public static synchronized List<Passenger> findRecords(int id, String fullName, String birthDate) {
        List<Passenger> found = new ArrayList<>();
        for (Passenger record : records) {
            if (record.getId() == id && record.getFullName().equals(fullName) && record.getBirthDate().equals(birthDate)) {
                found.add(record);
            }
        }
        return found;
    }

    /**
     * The first e-ID card (kind 1) of the type id, or null.
     */
    public static synchronized Passenger getEszigRecord(int id) {
        for (Passenger record : records) {
            if (record.getId() == id && record.getCardKind() == 1) {
                return record;
            }
        }
        return null;
    }

    /**
     * The scanned code of the type id's card with this number; null when none is kept. The
     * passenger's position plays no part, as a card number is kept once per type id.
     */
    public static synchronized String getEszigCode(int id, int position, String cardNumber) {
        for (Passenger record : records) {
            if (record.getId() == id && record.getCard().equals(cardNumber)) {
                return record.getEszigCode();
            }
        }
        return null;
    }

    /**
     * The first record of the type id with this data type, or null.
     */
    public static synchronized Passenger getRecordForDataType(int id, String dataType) {
        for (Passenger record : records) {
            if (record.getId() == id && dataType != null && dataType.equals(record.getContentType())) {
                return record;
            }
        }
        return null;
    }

    /**
     * Forgets the e-ID card of this holder; the card table keeps its number.
     */
    public static synchronized void deleteEszig(int id, String fullName, String birthDate, String cardNumber) {
        remove(id, fullName, birthDate, cardNumber);
    }

    /**
     * Null name or birth date matches any.
     */
    private static void remove(int id, String fullName, String birthDate, String cardNumber) {
        Iterator<Passenger> iterator = records.iterator();
        while (iterator.hasNext()) {
            Passenger record = iterator.next();
            if (record.getId() == id && record.getCard().equals(cardNumber)
                    && (fullName == null || record.getFullName().equals(fullName))
                    && (birthDate == null || record.getBirthDate().equals(birthDate))) {
                iterator.remove();
            }
        }
    }

    /**
     * The form reuses one record object for several cards, so a copy is kept.
     */
    private static Passenger copy(Passenger record) {
        Passenger kept = new Passenger();
        kept.setId(record.getId());
        kept.setFullName(record.getFullName());
        kept.setBirthDate(record.getBirthDate());
        kept.setCard(record.getCard());
        kept.setOrders(record.getOrders());
        kept.setContentType(record.getContentType());
        kept.setCardKind(record.getCardKind());
        kept.setEszigCode(record.getEszigCode());
        return kept;
    }
}
