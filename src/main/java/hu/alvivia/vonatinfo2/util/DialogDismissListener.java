/*
 * Dismisses the dialog only when button -1, DialogInterface.BUTTON_POSITIVE, is clicked; other
 * buttons are ignored.
 */
package hu.alvivia.vonatinfo2.util;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (which == -1) {
            dialog.dismiss();
        }
    }
}
