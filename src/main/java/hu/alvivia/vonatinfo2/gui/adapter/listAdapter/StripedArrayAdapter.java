/*
 * Base list adapter that alternates row background colours by position; subclasses call
 * setRowBackground from their own getView.
 */
package hu.alvivia.vonatinfo2.gui.adapter.listAdapter;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;

import hu.alvivia.vonatinfo2.R;

import java.util.List;

public class StripedArrayAdapter<T> extends ArrayAdapter<T>
{
    private Context context;

    public StripedArrayAdapter(Context context, int resource, List<T> objects)
    {
        super(context, resource, objects);
        this.context = context;
    }

    /**
     * Even positions get c_listRowBackground1 and odd positions get c_listRowBackground2, so
     * position 0 takes the first colour and position 3 the second; the same view is returned so a
     * caller can return it directly.
     */
    protected final View setRowBackground(View v, int position)
    {
        if (position % 2 == 0)
            v.setBackgroundColor(context.getResources().getColor(R.color.c_listRowBackground1));
        else
            v.setBackgroundColor(context.getResources().getColor(R.color.c_listRowBackground2));
        return v;
    }
}
