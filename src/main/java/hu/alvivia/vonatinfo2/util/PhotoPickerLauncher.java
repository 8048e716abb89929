package hu.alvivia.vonatinfo2.util;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/**
 * Opens the gallery to pick a photo. The result comes back to the activity with request code
 * 4131.
 */
public final class PhotoPickerLauncher {

    public static void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, 4131);
    }
}
