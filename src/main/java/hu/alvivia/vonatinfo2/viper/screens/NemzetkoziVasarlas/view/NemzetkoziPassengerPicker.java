/*
 * Builds the passenger summary for the international purchase form. refreshPassengers reads the
 * stored passenger types, falling back to default types when none are stored, and adds one row for
 * each type with a positive quantity, listing its discounts and adding up the head count. A click
 * on the expander or on any row notifies an optional PassengerClickListener and then the presenter
 * of the hosting NemzetkoziVasarlasActivity, so the view must be inflated with that activity as
 * its context. Getters expose the total and whether any passenger is selected.
 */
package hu.alvivia.vonatinfo2.viper.screens.NemzetkoziVasarlas.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.b.dao.HelpForPassengerDao;
import hu.alvivia.vonatinfo2.b.dao.PassengerStore;
import hu.alvivia.vonatinfo2.gui.detail.PassengerRowView;
import hu.alvivia.vonatinfo2.gui.view.vasarlasTab.passenger_picker.PassengerPicker;
import hu.alvivia.vonatinfo2.model.Discount;
import hu.alvivia.vonatinfo2.model.TicketVO;
import hu.alvivia.vonatinfo2.util.CollectionUtils;
import hu.alvivia.vonatinfo2.util.DefaultPassengerTypes;

import java.util.List;

public class NemzetkoziPassengerPicker extends LinearLayout {


    protected PassengerPicker.PassengerClickListener passengerStatusListener;
    /**
     * Set by refreshPassengers when any passenger type has a positive quantity.
     */
    protected boolean vanUtasAKeresesben = false;
    protected Context context;
    protected LinearLayout utasokShowHide;
    protected GridLayout utasokGridView;
    protected LinearLayout utasokExpander;
    protected TextView infoUtasok;
    protected TextView utasokFejlec;
    /**
     * Sum of quantities over all types, recomputed on every refresh.
     */
    protected Integer showQuantitiyAllTicket = 0;
    public List<TicketVO> passengerTypes;

    public NemzetkoziPassengerPicker(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    private void init(final Context context) {

        this.context = context;
        LayoutInflater.from(context).inflate(
                R.layout.nemzetkozi_passenger_picker, this);
        // The hint stays visible only while the helpUtvonaltervezes help entry is active.
        if (!HelpForPassengerDao.isHelpActive("helpUtvonaltervezes")) {
            findViewById(R.id.passenger_hint).setVisibility(GONE);
        }
        utasokShowHide = findViewById(R.id.utasok_showhide);

        utasokGridView = findViewById(R.id.utasok_grid_view);

        utasokExpander = findViewById(R.id.utasok_expander);
        infoUtasok = findViewById(R.id.text_info_utasok);
        utasokFejlec = findViewById(R.id.utasok_fejlec);
        utasokExpander.setClickable(true);
        utasokExpander.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is optional; the presenter is always told, through a cast of
                // context that throws if the view is not hosted in NemzetkoziVasarlasActivity.
                if (passengerStatusListener != null) {
                    passengerStatusListener.onPassengerClick();
                }
                ((NemzetkoziVasarlasActivity) context).presenter.onPassengersClicked();
            }
        });

    }

    public final void refreshPassengers() {

        // Counters are reset and the grid emptied so that repeated calls rebuild the summary
        // instead of appending to it.
        vanUtasAKeresesben = false;
        showQuantitiyAllTicket = 0;
        passengerTypes = PassengerStore.fetchAllPassengers2(true);
        utasokGridView.removeAllViews();


        if (CollectionUtils.isEmpty(passengerTypes)) {
            passengerTypes = DefaultPassengerTypes.create(context, false);
        }

        // Ends up holding the last row added, or null if no type has a positive quantity.
        PassengerRowView item = null;
        for (TicketVO temp : passengerTypes) {
            // Types with zero quantity get no row; for example, quantities 2, 0 and 1 give two
            // rows and a total of 3.
            if (temp.getQuantity() > 0) {
                vanUtasAKeresesben = true;
                int quantity = temp.getQuantity();
                showQuantitiyAllTicket += quantity;
                // A quantity of 2 and a type name X give the label "2 X".
                String ptype = quantity + " " + temp.getName();
                String listPassengers = "";
                List<Discount> passengers = temp.getDiscounts();
                if (passengers != null) {
                    String ports2 = "";
                    for (int i = 0; i < passengers.size(); i++) {
                        // Discount names are prepended, so [A, B] becomes "B\nA\n", listed in
                        // reverse.
                        ports2 = passengers.get(i).getName() + "\n" + ports2;
                    }
                    // Drops the trailing newline, so "B\nA\n" becomes "B\nA"; a string of two
                    // characters or fewer is left as it is, and a type with no discount list gets
                    // an empty text.
                    listPassengers = (ports2.length() > 2) ? ports2.substring(0,
                            ports2.length() - 1) : ports2;

                }
                item = new PassengerRowView(context, ptype, listPassengers);
                // Each row repeats the expander's click handling, so tapping a row has the same
                // effect as tapping the expander.
                item.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (passengerStatusListener != null) {
                            passengerStatusListener.onPassengerClick();
                        }
                        ((NemzetkoziVasarlasActivity) context).presenter.onPassengersClicked();
                    }
                });
                utasokGridView.addView(item);
                utasokGridView.invalidate();
                utasokGridView.requestLayout();
            }
        }
        // With the example total of 3 this shows "3 " followed by the capita string resource; a
        // zero total clears the text.
        if (showQuantitiyAllTicket == 0) {
            infoUtasok.setText("");
        } else {
            String capita = showQuantitiyAllTicket + " " +
                    context.getString(R.string.capita);
            infoUtasok.setText(capita);
        }

        // the last item needs no separator
        if (item != null) {
            item.rootLayout.removeView(item.passengerLine);
        }
    }

    public LinearLayout getUtasokShowHide() {
        return utasokShowHide;
    }

    public LinearLayout getUtasokExpander() {
        return utasokExpander;
    }

    public int getShowQuantitiyAllTicket() {
        return showQuantitiyAllTicket;
    }

    public boolean getVanUtas() {
        return vanUtasAKeresesben;
    }

    public void setOnPassengerClickListener(PassengerPicker.PassengerClickListener listener) {
        passengerStatusListener = listener;
    }

    public void setFelirat(String stationName) {
        utasokFejlec.setText(stationName);
    }

}
