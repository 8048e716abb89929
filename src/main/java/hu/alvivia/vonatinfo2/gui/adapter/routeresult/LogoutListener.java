/*
 * Dialog button handler that opens MainActivity from the adapter's context and then ends the
 * session through SessionManager.
 */
package hu.alvivia.vonatinfo2.gui.adapter.routeresult;

import android.content.DialogInterface;
import android.content.Intent;

import hu.alvivia.vonatinfo2.gui.activity.MainActivity;
import hu.alvivia.vonatinfo2.util.SessionManager;

// menupont (kijelentkezes) esetén
final class LogoutListener implements
        android.content.DialogInterface.OnClickListener {
    final RouteListAdapter adapter;

    LogoutListener(RouteListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // startActivity only queues the launch, so the logout below runs before MainActivity
        // actually appears.
        Intent i = new Intent(adapter.context, MainActivity.class);
        adapter.context.startActivity(i);

        SessionManager.logout();
    }
}
