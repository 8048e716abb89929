/*
 * Google Map support fragment that, once its hosting activity has been created, sends a local
 * broadcast so that other receivers in the app can start working with the map.
 */
package hu.alvivia.vonatinfo2.gui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A térkép nézet
 */
public class MapFragment extends SupportMapFragment {

    /**
     * TAG is also the prefix of the broadcast action name, so changing it changes the action that
     * receivers must listen for.
     */
    private static final String TAG = "MapFragment";

    /**
     * Ilyen akcióra küldünk Broadcast-et a GoogleMap létrejöttekor
     */
    public static final String ACTION_GOOGLE_MAP_FRAGMENT_CREATED = TAG + "google_map_fragment_created";

    public MapFragment() {
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The broadcast is sent only after super.onActivityCreated returns. It stays inside this
        // app's process. Receivers must register for exactly ACTION_GOOGLE_MAP_FRAGMENT_CREATED.
        Intent mapCreatedIntent = new Intent(ACTION_GOOGLE_MAP_FRAGMENT_CREATED);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(mapCreatedIntent);
    }
}
