/*
 * Stand-in for Google Play services (com.google.android.gms:play-services-base), which needs the
 * Play services app that no host here has. A status code of a call. The real Status may carry a
 * dialog that lets the user fix the problem; the stand-in services have no such dialog, so their
 * statuses carry none.
 */
package com.google.android.gms.common.api;

import android.app.Activity;
import android.content.IntentSender;

public final class Status implements Result {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    /**
     * Would show the dialog that resolves this status, with its outcome coming back to
     * onActivityResult under requestCode. There is no such dialog here, so nothing is started.
     */
    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
    }

    @Override
    public Status getStatus() {
        return this;
    }
}
