/*
 * Shows a two-item choice dialog and passes the tapped item to the listener field as a number.
 */
package hu.alvivia.vonatinfo2.gui.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import hu.alvivia.vonatinfo2.R;

/**
 * Asks where a photo should come from: 1 the camera, 2 the gallery.
 */
public class OptionsDialog {

    public interface OptionListener {
        void onOptionSelected(int selected);
    }

    private final Activity activity;
    /**
     * Set directly by the caller. When it is null, a tap only closes the dialog.
     */
    public OptionListener listener;

    public OptionsDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        String[] options = {activity.getString(R.string.photo_from_camera), activity.getString(R.string.photo_from_gallery)};
        new AlertDialog.Builder(activity)
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            // The list index starts at 0, so the camera at index 0 is reported as
                            // 1 and the gallery at index 1 as 2. Cancel reports nothing.
                            listener.onOptionSelected(which + 1);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
