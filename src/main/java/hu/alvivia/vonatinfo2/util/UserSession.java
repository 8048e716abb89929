package hu.alvivia.vonatinfo2.util;

/**
 * The kind of purchase under way and the features of the user's purchase.
 */
public final class UserSession {
    private static final String HUNGARY_PASS_SESSION_ID = "HungaryPass";

    /**
     * The purchase flow the user is in; set by the purchase screens.
     */
    private static String sessionId;

    public static void setSessionId(String id) {
        sessionId = id;
    }

    public static String getHungaryPassSessionId() {
        return HUNGARY_PASS_SESSION_ID;
    }

    /**
     * The Hungary pass offers are local-line ones (HelyiRouteResultActivity).
     */
    public static boolean isLocalTrip() {
        return HUNGARY_PASS_SESSION_ID.equals(sessionId);
    }

    /**
     * No other screen of this program sells local-line tickets.
     */
    public static boolean isLocalTicket() {
        return false;
    }

    /**
     * e-ID cards (eSzig) are not offered: nothing in this program turns them on.
     */
    public static boolean isEszigEnabled() {
        return false;
    }

    /**
     * No user of this program buys with an e-ID card.
     */
    public static boolean isEszigUser() {
        return false;
    }

    /**
     * No entitled (igényjogosult) purchase exists in this program.
     */
    public static boolean isEntitledUser() {
        return false;
    }

    /**
     * Trip summaries group tickets by their segment key, not by ticket id.
     */
    public static boolean useTicketIdKey() {
        return false;
    }
}
