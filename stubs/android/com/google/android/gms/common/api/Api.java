/*
 * Stand-in for Google Play services (com.google.android.gms:play-services-base), which needs the
 * Play services app that no host here has. Names one service that a GoogleApiClient is built for.
 */
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {
    /** Options given when a service is added to a client. */
    public interface ApiOptions {
        /** For services that take no options. */
        interface NoOptions extends ApiOptions {
        }
    }

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
