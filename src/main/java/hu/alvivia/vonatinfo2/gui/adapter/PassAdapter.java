/*
 * Lets ArrayAdapter inflate and reuse the simple_list_item_2 rows, then overwrites both text views
 * from the certificate. The tap and long-tap listeners are set on the parent ListView from inside
 * getView, and both look the item up by the tapped position. The long-tap dialog is kept in
 * actionHelper so the screen can close it through reset().
 */
package hu.alvivia.vonatinfo2.gui.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.gui.activity.berlet_tok.BerletIgSelectActivity;
import hu.alvivia.vonatinfo2.model.berlet.BerletCreateForm;
import hu.alvivia.vonatinfo2.util.DateUtils2;

import java.util.List;

/**
 * Rows of the pass certificate list: the holder's name and the validity end. A tap selects the
 * certificate (BerletIgSelectActivity.onPassSelected); a long tap offers to delete it.
 */
public class PassAdapter extends ArrayAdapter<BerletCreateForm> {

    /**
     * The open row action: its dialog, and reset() to close it.
     */
    public final ActionHelper actionHelper = new ActionHelper();

    private final Activity activity;

    public PassAdapter(Activity activity, List<BerletCreateForm> passes) {
        // Passing text1 as the field id makes super.getView write the item's toString there;
        // getView overwrites it right after.
        super(activity, android.R.layout.simple_list_item_2, android.R.id.text1, passes);
        this.activity = activity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflation and reuse of convertView are left to ArrayAdapter.
        View row = super.getView(position, convertView, parent);
        final BerletCreateForm pass = getItem(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(pass.name);
        ((TextView) row.findViewById(android.R.id.text2)).setText(
                activity.getString(R.string.ervenyes) + ": " + DateUtils2.formatTime(pass.validUntil, "yyyy.MM.dd."));
        // Listeners can only be attached when the parent is a ListView; each bind replaces them
        // with equal ones, so the latest call wins harmlessly.
        if (parent instanceof ListView) {
            ListView listView = (ListView) parent;
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // On any other activity a tap does nothing.
                    if (activity instanceof BerletIgSelectActivity) {
                        ((BerletIgSelectActivity) activity).onPassSelected(getItem(i));
                    }
                }
            });
            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Returning true consumes the long tap, so no item click follows it.
                    actionHelper.show(getItem(i));
                    return true;
                }
            });
        }
        return row;
    }

    public final class ActionHelper {
        /** Null while no row action is open. */
        public AlertDialog dialog;

        void show(final BerletCreateForm pass) {
            // A new dialog replaces the reference in dialog each time a row is long-tapped.
            dialog = new AlertDialog.Builder(activity)
                    .setTitle(pass.name)
                    .setItems(new String[]{activity.getString(R.string.delete)}, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface d, int which) {
                            // The answer of the check opens the confirmation dialog.
                            BerletIgSelectActivity.checkPassDeletable(pass);
                        }
                    })
                    .create();
            dialog.show();
        }

        /**
         * dialog is cleared after dismissing, so a second reset() does nothing.
         */
        public void reset() {
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    }
}
