package hu.alvivia.vonatinfo2.util;

import java.util.HashMap;

/**
 * Values of the season pass purchase in progress, by key. "eletkor" is the age range of the pass
 * holder as "min#max"; "0#0" means no limit.
 */
public final class SessionStore {
    private static final HashMap<String, String> values = new HashMap<>();

    public static HashMap<String, String> getValues() {
        return values;
    }

    /**
     * True when an age range other than "0#0" is stored.
     */
    public static boolean needsReset() {
        return values.get("eletkor") != null && !values.get("eletkor").equals("0#0");
    }

    /**
     * Stores the age range.
     */
    public static void setState(String ageRange) {
        values.put("eletkor", ageRange);
    }
}
