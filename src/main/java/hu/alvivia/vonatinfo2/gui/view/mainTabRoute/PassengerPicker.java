/*
 * Shows a summary of the passengers chosen for a route search and opens PassengersActivity to edit
 * them. refresh reloads all ticket entries from PassengerStore, adds one PassengerRowView to the
 * grid for each entry with a positive quantity, and totals those quantities into the "capita"
 * text. Clicking the expander or any row first notifies the optional PassengerClickListener and
 * marks the "helpUtvonaltervezes" help passive. It then starts PassengersActivity for result with
 * request code 501, which requires the context to be an Activity.
 */
package hu.alvivia.vonatinfo2.gui.view.mainTabRoute;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.b.dao.HelpForPassengerDao;
import hu.alvivia.vonatinfo2.b.dao.PassengerStore;
import hu.alvivia.vonatinfo2.gui.activity.PassengersActivity;
import hu.alvivia.vonatinfo2.gui.detail.PassengerRowView;
import hu.alvivia.vonatinfo2.model.Discount;
import hu.alvivia.vonatinfo2.model.TicketVO;

import java.util.List;

public class PassengerPicker extends LinearLayout {

    /**
     * Null until refresh first runs; afterwards it holds every fetched entry, including those with
     * zero quantity.
     */
    public List<TicketVO> passengers;
    private Context context;
    private GridLayout gridView;
    private LinearLayout expander;
    private LinearLayout showHideLayout;
    private TextView infoText;
    private boolean hasPassengers = false;
    /**
     * Sum of quantities from the last refresh; 0 before the first call.
     */
    private Integer totalQuantity = 0;
    private PassengerClickListener listener;
    private Intent passengersIntent;

    private PassengerPicker(Context context, AttributeSet attrs, byte dummy) {
        super(context, attrs, 0);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.passenger_picker, this);

        // The hint view stays visible only while the "helpUtvonaltervezes" help is active when the
        // view is built.
        if (!HelpForPassengerDao.isHelpActive("helpUtvonaltervezes")) {
            findViewById(R.id.passenger_hint).setVisibility(GONE);
        }

        showHideLayout = (LinearLayout) findViewById(R.id.utasok_showhide);
        gridView = (GridLayout) findViewById(R.id.utasok_grid_view);
        expander = (LinearLayout) findViewById(R.id.utasok_expander);
        infoText = (TextView) findViewById(R.id.text_info_utasok);

        expander.setClickable(true);
        expander.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (listener != null) {
                    listener.onPassengerClicked();
                }
                HelpForPassengerDao.setHintPassive("helpUtvonaltervezes");
                passengersIntent = new Intent(PassengerPicker.this.context, PassengersActivity.class);
                ((Activity) PassengerPicker.this.context).startActivityForResult(passengersIntent, 501);
            }
        });
    }

    public PassengerPicker(Context context, AttributeSet attrs) {
        this(context, attrs, (byte) 0);
    }

    public final void refresh() {
        // Totals and flags are reset before reloading, so repeated refresh calls do not add to the
        // previous sum.
        hasPassengers = false;
        totalQuantity = 0;
        passengers = PassengerStore.fetchAllPassengers2(true);
        gridView.removeAllViews();
        PassengerRowView passengerRow = null;
        for (TicketVO passengerOrTicketVO : passengers) {
            if (passengerOrTicketVO.getQuantity() > 0) {
                hasPassengers = true;
                Integer cnt = passengerOrTicketVO.getQuantity();
                totalQuantity += cnt;
                String descriptionPassenger = cnt + " " + passengerOrTicketVO.getName();
                List<Discount> discounts = passengerOrTicketVO.getDiscounts();

                String descriptionDiscounts = "";
                if (discounts != null) {
                    String discountRows = "";
                    // Each name is prepended along with a trailing newline, which reverses the
                    // list order: discounts A then B give "B\nA\n".
                    for (int i = 0; i < discounts.size(); i++) {
                        discountRows = discounts.get(i).getName() + "\n" + discountRows;
                    }
                    // Strips the final newline, turning "B\nA\n" into "B\nA". A string of two
                    // characters or fewer, such as a one-letter name plus its newline, keeps the
                    // newline. An empty or null list gives "".
                    if (discountRows.length() > 2) {
                        descriptionDiscounts = discountRows.substring(0, discountRows.length() - 1);
                    } else descriptionDiscounts = discountRows;
                }
                passengerRow = new PassengerRowView(context, descriptionPassenger, descriptionDiscounts);
                passengerRow.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onPassengerClicked();
                        }
                        HelpForPassengerDao.setHintPassive("helpUtvonaltervezes");
                        Intent passengersIntent = new Intent(context, PassengersActivity.class);
                        ((Activity) context).startActivityForResult(passengersIntent, 501);
                    }
                });
                gridView.addView(passengerRow);
                gridView.invalidate();
                gridView.requestLayout();
            }
        }
        updateInfoText();
        // passengerRow still points at the last row added, and it stays null when no entry has a
        // positive quantity, so nothing is removed in that case.
        if (passengerRow != null) {
            //remove last line to get rid of final line feed / splitter
            passengerRow.rootLayout.removeView(passengerRow.passengerLine);
        }
    }


    private void updateInfoText() {
        // With no passengers counted, the label is cleared instead of showing a zero count.
        if (totalQuantity == 0) {
            infoText.setText("");
            return;
        }

        // For example, a total of 3 shows as 3, a space and the R.string.capita text.
        String infoTextStr = totalQuantity + " " + context.getString(R.string.capita);

        infoText.setText(infoTextStr);
    }

    public LinearLayout getUtasokShowHide() {
        return showHideLayout;
    }

    public LinearLayout getUtasokExpander() {
        return expander;
    }

    public int getShowQuantitiyAllTicket() {
        return totalQuantity;
    }

    /**
     * True when the last refresh found at least one entry with a positive quantity.
     */
    public boolean getVanUtas() {
        return hasPassengers;
    }

    /**
     * Null is allowed; both click paths check for it before calling.
     */
    public void setOnPassengerClickListener(PassengerClickListener listener) {
        this.listener = listener;
    }

    public interface PassengerClickListener {
        void onPassengerClicked();
    }

}
