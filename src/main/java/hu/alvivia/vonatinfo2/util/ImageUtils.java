package hu.alvivia.vonatinfo2.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

/**
 * Images that the server sends as Base64 text.
 */
public final class ImageUtils {

    /**
     * Null for null or undecodable text.
     */
    public static Bitmap toBitmap(String base64) {
        if (base64 == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            Logger.logException("ImageUtils.toBitmap", e);
            return null;
        }
    }
}
