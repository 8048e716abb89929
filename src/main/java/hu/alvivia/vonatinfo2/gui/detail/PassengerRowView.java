package hu.alvivia.vonatinfo2.gui.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.AppResources;

/**
 * Row view showing a passenger's name and discounts.
 */
public final class PassengerRowView extends RelativeLayout {

    public RelativeLayout rootLayout;
    public RelativeLayout passengerLine;

    /**
     * Inflates the row layout directly into this view, so the lookups below find its children.
     * rootLayout and passengerLine stay public so callers can adjust them.
     */
    public PassengerRowView(Context context, String name, String discount) {
        super(context);
        LayoutInflater.from(context).inflate(AppResources.Layouts.main_tab_route_utasok_row, this, true);
        rootLayout = (RelativeLayout) findViewById(AppResources.Ids.root_layout);
        passengerLine = (RelativeLayout) findViewById(AppResources.Ids.utasok_vonal);
        TextView nameView = (TextView) findViewById(AppResources.Ids.utasok_nev);
        TextView discountView = (TextView) findViewById(AppResources.Ids.utasok_kedvezmenyek);
        nameView.setText(name);
        discountView.setText(discount);
    }
}
