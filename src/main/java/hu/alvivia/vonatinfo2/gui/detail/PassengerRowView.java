/*
 * Inflates one passenger row into itself and fills its two text views with the name and discount
 * strings passed to the constructor. The root layout and the line layout are kept in public fields
 * for callers to reach after construction.
 */
package hu.alvivia.vonatinfo2.gui.detail;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;

/**
 * Row view showing a passenger's name and discounts.
 */
public final class PassengerRowView extends RelativeLayout {

    public RelativeLayout rootLayout;
    public RelativeLayout passengerLine;

    public PassengerRowView(Context context, String name, String discount) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.main_tab_route_utasok_row, this, true);
        rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
        passengerLine = (RelativeLayout) findViewById(R.id.utasok_vonal);
        TextView nameView = (TextView) findViewById(R.id.utasok_nev);
        TextView discountView = (TextView) findViewById(R.id.utasok_kedvezmenyek);
        nameView.setText(name);
        discountView.setText(discount);
    }
}
