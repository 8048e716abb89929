/*
 * Stand-in for Google Play services (com.google.android.gms:play-services-base), which needs the
 * Play services app that no host here has. A client for the services added to it. The stand-in
 * services run in this process, so the client only keeps the context they work in.
 */
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    private final Context context;

    GoogleApiClient(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** There is no service process to bind to, so there is nothing to wait for. */
    public void connect() {
    }

    /** Nothing was bound, so there is nothing to release. */
    public void disconnect() {
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** The stand-in services need no set-up per client. */
        public Builder addApi(Api<? extends Api.ApiOptions.NoOptions> api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }
}
