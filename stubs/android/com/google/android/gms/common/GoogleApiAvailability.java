/*
 * Stand-in for Google Play services (com.google.android.gms:play-services-base), which needs the
 * Play services app that no host here has. It reports the services as available, because every
 * service the app asks for (maps, location) is answered by the stand-ins beside it.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    /** Version code of the client library; callers compare it with the minimum they need. */
    public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 12451000;

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
