package hu.alvivia.vonatinfo2.util;

/**
 * The pass certificate form's input, kept while the camera or the gallery is open, so the form
 * can be filled again when the activity comes back.
 */
public final class PendingFormState {
    public static String teljesNev;
    public static long szuletesiDatum;
    public static String kiegAdat1;
    public static String kiegAdat2;
}
