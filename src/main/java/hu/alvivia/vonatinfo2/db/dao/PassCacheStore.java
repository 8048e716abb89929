package hu.alvivia.vonatinfo2.db.dao;

import hu.alvivia.vonatinfo2.model.berlet.BerletCreateForm;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The pass certificates last loaded from the server, by id, for the screens that follow the list.
 * Kept in memory for the life of the process.
 */
public final class PassCacheStore {
    private static final Map<Long, BerletCreateForm> passes = new LinkedHashMap<>();

    /**
     * Replaces a stored certificate with the same id.
     */
    public static synchronized void save(BerletCreateForm pass) {
        passes.put(pass.id, pass);
    }

    public static synchronized void delete(long id) {
        passes.remove(id);
    }

    /**
     * Null when no certificate with this id is stored.
     */
    public static synchronized BerletCreateForm find(long id) {
        return passes.get(id);
    }
}
