package hu.alvivia.vonatinfo2.util;

/**
 * The photo chosen from the gallery for a pass certificate.
 */
public final class GalleryPhotoUtils {
    /**
     * The chosen photo's file; null when its path could not be found out.
     */
    public static String selectedPhotoPath;
}
