/*
 * Base for expandable list adapters that stripe their rows and can reveal earlier rows on request.
 * Subclasses call setRowBackground with the context given at construction to colour each row.
 */
package hu.alvivia.vonatinfo2.gui.adapter.routeresult;

import android.content.Context;
import android.view.View;
import android.widget.BaseExpandableListAdapter;

import hu.alvivia.vonatinfo2.R;

public abstract class BaseTrainAdapter extends BaseExpandableListAdapter {
    private Context context;

    BaseTrainAdapter(final Context c) {
        context = c;
    }

    /**
     * Even positions get the first colour and odd ones the second, with a separate pair when land
     * is true. For example, pos 3 with land false gets c_listRowBackground2. Returns the same
     * view.
     */
    protected final View setRowBackground(final View v, final int pos, final boolean land) {
        if (pos % 2 == 0) {
            if (land) {
                v.setBackgroundColor(context.getResources().getColor(R.color.item_background3));
            } else {
                v.setBackgroundColor(context.getResources().getColor(R.color.c_listRowBackground1));
            }
        } else if (land) {
            v.setBackgroundColor(context.getResources().getColor(R.color.item_background4));
        } else {
            v.setBackgroundColor(context.getResources().getColor(R.color.c_listRowBackground2));
        }
        return v;
    }

    /**
     * Reveals one earlier row, if there is one; returns true if it did.
     */
    public abstract boolean revealNext();
}
