/*
 * Stand-in for Google Play services (com.google.android.gms:play-services-base), which needs the
 * Play services app that no host here has. The outcome of a call made through a GoogleApiClient.
 */
package com.google.android.gms.common.api;

public interface Result {
    Status getStatus();
}
