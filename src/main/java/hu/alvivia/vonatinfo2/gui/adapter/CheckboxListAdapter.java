/*
 * Shows a multiple-choice list of text items whose check states live in one boolean array indexed
 * by item position. Tapping a row flips that entry and its check mark. When the dialog this
 * adapter listens to reports a button press, the whole array is handed to the registered listener,
 * if one is set.
 */
package hu.alvivia.vonatinfo2.gui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.ArrayList;

public final class CheckboxListAdapter extends ArrayAdapter<CharSequence> implements
        DialogInterface.OnClickListener {
    public interface SelectionListener {
        void onSelectionChanged(boolean[] selected);
    }

    /**
     * This is the caller's own array, not a copy, so every toggle is visible to the caller. Its
     * length must cover every item position, or getView throws.
     */
    public boolean[] checked;
    public ArrayList<String> labels;
    public CheckboxListAdapter.SelectionListener listener;

    public CheckboxListAdapter(Context ctx, CharSequence[] items,
            boolean[] initialChecked, ArrayList<String> labels) {
        super(ctx, android.R.layout.simple_list_item_multiple_choice, items);

        checked = initialChecked;
        this.labels = labels;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);

        if (view instanceof CheckedTextView) {
            CheckedTextView ctv = (CheckedTextView) view;

            // The row may be recycled from another position, so the check mark and position tag
            // are set again on every bind.
            ctv.setChecked(checked[position]);
            ctv.setTag(position);

            ctv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v instanceof CheckedTextView) {
                        CheckedTextView ctv = (CheckedTextView) v;
                        int pos = (Integer) ctv.getTag();

                        checked[pos] = !checked[pos];
                        ctv.setChecked(checked[pos]);
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (listener != null) {
            listener.onSelectionChanged(checked);
        }
    }
}
