/*
 * Receives connectivity broadcasts and, only while a ConnectionListener is attached, looks up the
 * active network and checks whether it is Wi-Fi or mobile. The listener itself is never called
 * here.
 */
package hu.alvivia.vonatinfo2.callback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Hálózati kapcsolat változásának figyelése
 */
public final class NetworkReceiver extends BroadcastReceiver {
    /**
     * Must be set from outside for onReceive to do anything; while it is null, every broadcast is
     * ignored.
     */
    public ConnectionListener connectionListener;

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        if (connectionListener != null) {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
                if (activeNetwork != null) {
                    if (activeNetwork.getType() != ConnectivityManager.TYPE_WIFI) {
                        switch (activeNetwork.getType()) {
                            case ConnectivityManager.TYPE_MOBILE:
                                break;
                        }
                    }
                }
            }
        }
    }
}
