/*
 * Receives an opened link's Uri with its tag, and a close notice.
 */
package hu.alvivia.vonatinfo2.callback;

import android.net.Uri;

public interface UriCallback {
    void onLink(final Uri uri, final String tag);

    void onClose();
}
