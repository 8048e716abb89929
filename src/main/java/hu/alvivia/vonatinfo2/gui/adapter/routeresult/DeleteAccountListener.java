/*
 * Dialog button handler that opens the account-removal progress screen from the adapter's context.
 * The no-history flag keeps that screen out of the back stack once it is left.
 */
package hu.alvivia.vonatinfo2.gui.adapter.routeresult;

import android.content.DialogInterface;
import android.content.Intent;

import hu.alvivia.vonatinfo2.gui.activity.UnregProgressBarActivity;

// menupont (VIM-fiok torlese) esetén
final class DeleteAccountListener implements
        android.content.DialogInterface.OnClickListener {
    final RouteListAdapter adapter;

    DeleteAccountListener(RouteListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(adapter.context,
                UnregProgressBarActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        adapter.context.startActivity(i);
    }
}
