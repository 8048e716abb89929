/*
 * Lists every item of one stored order with its price and shows the total of those prices. The
 * order index comes from the intent, and nothing is filled in when no order is found for it.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.TicketDaoKt;
import hu.alvivia.vonatinfo2.model.Order2;
import hu.alvivia.vonatinfo2.model.TicketDocument;
import hu.alvivia.vonatinfo2.model.TicketItem3;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.TripSummaryAdapter;
import hu.alvivia.vonatinfo2.util.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

public class JegyekReszletekActivity extends BaseActivity {
    private static final String ACTIVITY_TAG = JegyekReszletekActivity.class.getSimpleName();
    public static final String TICKET_KEY = "." + "ticket" + "_" + ACTIVITY_TAG;
    public static final String INDEX_KEY = "." + "index" + "_" + ACTIVITY_TAG;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jegyek_reszletek);
        setTitle(getString(R.string.details));
        setupActionBar();
        // Zero when the intent has no TICKET_KEY extra.
        final int ticketIndex = getIntent().getIntExtra(TICKET_KEY, 0);
        Order2 ticket = TicketDaoKt.getTicket(VonatInfo.getSessionToken(), ticketIndex);
        if (ticket != null) {

            List<TicketItem3> ticketItemList = new ArrayList<TicketItem3>();
            int sum = 0;
            // The items of every ticket of the order; the ticket's detail row id is kept in quantity.
            for (TicketDocument detail : ticket.getItems()) {
                for (TicketItem3 item : TicketDaoKt.fetchAllOrders2(detail.getQuantity())) {
                    // Each row counts once. The parsed price is stored as the discount rate, and
                    // its whole part is added to the sum: a price of 1250.9 adds 1250. A price
                    // that is not a number makes parseFloat throw.
                    item.setQuantity(1);
                    item.setDiscountRate(Float.parseFloat(item.getPrice()));
                    sum += (int) item.getDiscountRate();
                    ticketItemList.add(item);
                }
            }
            // The label and the total formatted by PriceFormatter are shown together.
            String sz = getString(R.string.activity_trip_summary_osszeg) + ": " + PriceFormatter.formatPrice(sum);
            ((TextView) findViewById(R.id.price_summ)).setText(sz);

            TripSummaryAdapter adapter = new TripSummaryAdapter(JegyekReszletekActivity.this, ticketItemList);
            ((RecyclerView) findViewById(R.id.ticket_details_list)).setAdapter(adapter);
            ((RecyclerView) findViewById(R.id.ticket_details_list)).setLayoutManager(new LinearLayoutManager(getBaseContext()));
        }


    }

    @Override
    public final boolean onUpPressed() {
        // Up navigation behaves exactly like the back button.
        onBackPressed();
        return true;
    }


}
