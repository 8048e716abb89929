/*
 * Lists plain strings using the platform's single-choice row layout, which draws a radio-style
 * marker beside each item.
 */
package hu.alvivia.vonatinfo2.gui.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

public final class SingleChoiceAdapter extends ArrayAdapter<String> {

    public SingleChoiceAdapter(final Context context, final String[] items) {
        super(context, android.R.layout.simple_list_item_single_choice, items);
    }

}
