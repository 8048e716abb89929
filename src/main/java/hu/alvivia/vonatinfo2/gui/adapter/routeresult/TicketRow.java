/*
 * Builds one ticket package row in the route results, showing the package name and price. It adds
 * a TicketDetailRow for each ticket to a grid that starts collapsed and is toggled by the expand
 * icon. The cart icon starts a purchase: a two-second tap guard, a user data check, offer
 * availability and price checks, then saving the selection as the current order. After that it
 * either sends placed items through OverReservationManager or opens passenger data. The
 * constructor's listeners and the private helpers share the opened flag, the package, the offer
 * and the token.
 */
package hu.alvivia.vonatinfo2.gui.adapter.routeresult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.gui.activity.PassengerAndDataActivity;
import hu.alvivia.vonatinfo2.gui.activity.RouteResultActivity;
import hu.alvivia.vonatinfo2.gui.activity.UserDataProgressBarActivity;
import hu.alvivia.vonatinfo2.model.AppState;
import hu.alvivia.vonatinfo2.model.OrderDetails;
import hu.alvivia.vonatinfo2.model.TicketItem3;
import hu.alvivia.vonatinfo2.model.TicketPackage;
import hu.alvivia.vonatinfo2.model.TrainOffer;
import hu.alvivia.vonatinfo2.util.ActivityLauncher;
import hu.alvivia.vonatinfo2.util.AppConfig;
import hu.alvivia.vonatinfo2.util.DateUtils2;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.OverReservationManager;
import hu.alvivia.vonatinfo2.util.PriceFormatter;
import hu.alvivia.vonatinfo2.util.SessionManager;

import java.util.List;

public final class TicketRow extends RelativeLayout {

    private View bottomLine;
    Context context;
    /**
     * Tracks whether the detail grid is shown; only setOpened changes it, and the expand listener
     * reads it to pick the opposite state.
     */
    boolean opened = false;
    /**
     * Stored as the selected date of the order built in saveSelection.
     */
    String token;
    TicketPackage ticket;
    TrainOffer offer;

    public TicketRow(final Context context, TicketPackage paramTicketPackage, TrainOffer paramTrainOffer, String paramString) {
        super(context);
        this.context = context;
        this.ticket = paramTicketPackage;
        this.offer = paramTrainOffer;
        this.token = paramString;
        LayoutInflater.from(context).inflate(R.layout.route_result_tickets_row, this, true);
        ((LinearLayout) findViewById(R.id.expander_line)).setOnClickListener(new OnClickListener() {
            public final void onClick(View paramView) {
            }
        });
        ((TextView) findViewById(R.id.jegy_tipus)).setText(paramTicketPackage.getPackageName());
        ((TextView) findViewById(R.id.jegyar)).setText(PriceFormatter.formatPrice(paramTicketPackage.getPackagePrice()));
        List<TicketItem3> localList = paramTicketPackage.getTickets();
        final GridLayout localGridLayout = (GridLayout) findViewById(R.id.jegy_reszletek_grid_layout);
        localGridLayout.removeAllViews();
        // Counts rows from 1 so that the row whose count equals the list size is the last; with
        // three tickets only the third hides its separator.
        int i = 1;
        for (TicketItem3 ticketPriceDetails : localList) {
            TicketDetailRow localTicketDetailRow = new TicketDetailRow(context, ticketPriceDetails);
            // A ticket counts as seat-reserved only when its train number is non-null and
            // non-empty; the flag is written on the ticket object after its detail row has been
            // built.
            if ((ticketPriceDetails.getTrainNumber() != null) && (!ticketPriceDetails.getTrainNumber().equals(""))) {
                ticketPriceDetails.setSeatReserved(true);
            } else {
                ticketPriceDetails.setSeatReserved(false);
            }
            // The last detail row has no separator below it.
            if (i == localList.size()) {
                // Takes effect only if that detail row found its separator, which happens only
                // when its offer lookup matched.
                localTicketDetailRow.setBottomSeparateVisibility(8);
            }
            localGridLayout.addView(localTicketDetailRow);
            localGridLayout.invalidate();
            localGridLayout.requestLayout();
            i += 1;
        }
        final ImageView localImageView1 = (ImageView) findViewById(R.id.expand_icon);
        localImageView1.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View paramView) {
                // Open collapses the grid and shows the expand icon; closed does the reverse, so
                // each tap flips the state.
                if (opened) {
                    localGridLayout.setVisibility(8);
                    setOpened(false);
                    localImageView1.setImageResource(R.drawable.ic_action_expand_dark);
                    return;
                }
                localGridLayout.setVisibility(0);
                setOpened(true);
                localImageView1.setImageResource(R.drawable.ic_action_collapse_dark);
            }
        });
        ((ImageView) findViewById(R.id.cart_icon)).setOnClickListener(new OnClickListener() {
            public final void onClick(View paramView) {
                // Ignore repeated taps within two seconds.
                if (System.currentTimeMillis() - RouteResultActivity.getSelectedRouteId() < 2000L) {
                    return;
                }
                RouteResultActivity.setSelectedRouteId(System.currentTimeMillis());
                VonatInfo.checkUserData();
                // While user data is still pending, the user is sent to
                // UserDataProgressBarActivity and none of the offer checks run.
                if (VonatInfo.isUserDataPending()) {
                    Intent localIntent = new Intent(context, UserDataProgressBarActivity.class);
                    AppConfig.debugMode = false;
                    context.startActivity(localIntent);
                    return;
                }
                // The offer is refused when its departure value is below the current Budapest time
                // from DateUtils2 or when it reports no ticket available.
                if (TicketRow.this.offer.getDepartureDateMillis() < DateUtils2.getBudapestUnixSeconds() || !TicketRow.this.offer.isTicketAvailable()) {
                    DialogHelper.showInfoMessageRes(R.string.choose_another_offer, (Activity) context);
                    return;
                }
                // Only a null price or the exact string "0" counts as zero; a value such as "0.0"
                // passes this check.
                if ((TicketRow.this.offer.getPrice() == null) || (TicketRow.this.offer.getPrice().equals("0"))) {
                    DialogHelper.showInfoMessageRes(R.string.zero_price, (Activity) context);
                    return;
                }
                // The selection is saved as the current order before branching, so both paths
                // below see it; the current trip is cleared at the same point.
                TicketRow.this.saveSelection();
                VonatInfo.setCurrentTrip((OrderDetails) null);
                // When buildPlacedItems returns true, the items are sent first; without a valid
                // session, the request is then marked as sent and PassengerAndDataActivity is
                // stored as pending data before login is required.
                if (OverReservationManager.buildPlacedItems(ticket, offer)) {
                    OverReservationManager.sendPlacedItems();
                    if (!SessionManager.hasValidSession()) {
                        OverReservationManager.setRequestSent(true);
                        ActivityLauncher.setPendingData(PassengerAndDataActivity.class);
                        SessionManager.requireLogin(context);
                        return;
                    }
                } else {
                    TicketRow.this.openPassengerData();
                }
            }
        });
        // The row starts collapsed, matching the initial false of opened and the expand icon.
        localGridLayout.setVisibility(8);
        setOpened(false);
        localImageView1.setImageResource(R.drawable.ic_action_expand_dark);
        this.bottomLine = findViewById(R.id.bottom_line);
    }

    /**
     * Wraps the package, the offer and the token in a new AppState and stores it through VonatInfo
     * as the current order.
     */
    private void saveSelection()
    {
        AppState localVonatkeresesData = new AppState();
        localVonatkeresesData.setDeparture(this.ticket);
        localVonatkeresesData.setArrival(this.offer);
        localVonatkeresesData.setSelectedDate(this.token);
        VonatInfo.setCurrentOrder(localVonatkeresesData);
    }

    /**
     * With a valid session, goes straight to PassengerAndDataActivity; otherwise stores it as
     * pending data and asks for login, the same pattern the cart listener uses after sending
     * placed items.
     */
    private void openPassengerData()
    {
        if (!SessionManager.hasValidSession())
        {
            ActivityLauncher.setPendingData(PassengerAndDataActivity.class);
            SessionManager.requireLogin(this.context);
            return;
        }
        Intent localIntent = new Intent(this.context, PassengerAndDataActivity.class);
        this.context.startActivity(localIntent);
    }

    public final void setBottomLineVisibility(int paramInt)
    {
        // Relies on bottomLine, which is assigned at the end of the constructor.
        this.bottomLine.setVisibility(paramInt);
    }

    public final void setOpened(boolean paramBoolean)
    {
        this.opened = paramBoolean;
    }
}
