package hu.alvivia.vonatinfo2.util;

import android.app.AlertDialog;
import android.content.DialogInterface;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.RequestManager;

public final class DialogUtils {
    /**
     * Does nothing when there is no current activity. The dialog cannot be cancelled, so only OK
     * closes it.
     */
    public static void showNoInternetDialog() {
        if (VonatInfo.getCurrentActivity() != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(VonatInfo.getCurrentActivity());
            alertDialog.setTitle(R.string.error_title);
            alertDialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.setMessage(R.string.no_internet_connection);
            alertDialog.create();
            alertDialog.show();
        }
    }

    /**
     * Returns false only when the app is online (not in offline mode) and RequestManager reports
     * the network as available. Every other case returns true: its callers (JegyekActivity) take
     * true as "no connection", and then show only the stored tickets.
     */
    public static boolean isConnected() {
        if (!VonatInfo.isOffline()) {
            RequestManager.getInstance();
            if (RequestManager.isNetworkAvailable()) {
                return false;
            }
        }
        return true;
    }
}
