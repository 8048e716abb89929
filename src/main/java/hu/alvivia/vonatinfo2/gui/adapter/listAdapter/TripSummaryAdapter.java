/*
 * Fills the trip summary list with one row per TicketItem3: ticket name, route and quantity with
 * discount, then optional car class, train number and seat lines, then validity and value.
 * Optional lines are hidden with View.GONE when their data is null or empty, so recycled rows do
 * not show stale text in them.
 */
package hu.alvivia.vonatinfo2.gui.adapter.listAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.model.SeatPosition;
import hu.alvivia.vonatinfo2.model.TicketItem3;
import hu.alvivia.vonatinfo2.util.DateUtils2;
import hu.alvivia.vonatinfo2.util.PriceFormatter;

import java.util.List;

public final class TripSummaryAdapter extends RecyclerView.Adapter {

    private List<TicketItem3> items;
    private Context context;

    public TripSummaryAdapter(Context context, List<TicketItem3> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.trip_summary_adapter_row, parent, false);
        return new SummaryRowHolder(view);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SummaryRowHolder viewHolder = (SummaryRowHolder) holder;
        TicketItem3 item = items.get(position);
        if (item != null) {
            viewHolder.ticketTypeView.setText(item.getName());
            viewHolder.routeView.setText(item.getRoute().getTitle());
            // The discount name is appended only when it differs from the ticket name. A quantity
            // of 2 gives 2, a space, the darab string, a space and the discount.
            viewHolder.discountView.setText(item.getQuantity() + " " + context.getString(R.string.darab) + " " +
                    (!(item.getName().equals(item.getDiscount())) ? item.getDiscount() : ""));
            if ((item.getDecodedServiceId() != null) && (!(item.getDecodedServiceId().equals("")))) {
                // A decoded service id such as 2 reads as 2, a dot, a space and the car-class
                // string.
                viewHolder.carClassView.setText(item.getDecodedServiceId() + ". " + context.getString(R.string.kocsiosztaly_kisbetu));
                viewHolder.carClassView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.carClassView.setVisibility(View.GONE);
            }
            if ((item.getTrainNumber() != null) && (!(item.getTrainNumber().equals("")))) {
                // trim drops the trailing space that the concatenation adds.
                viewHolder.trainTypeView.setText((context.getString(R.string.train_number) + ": " + item.getTrainNumber() + " ").trim());
                viewHolder.trainTypeView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.trainTypeView.setVisibility(View.GONE);
            }
            String helyjegyek = "";
            List<SeatPosition> list = item.getSelectedSeats();
            if (list != null) {
                // Each seat gives one line with its wagon number. The seat number is added only
                // when present, and the placement only after a seat number, e.g. wagon 5, seat 23,
                // then the placement in parentheses.
                for (SeatPosition sp : list) {
                    helyjegyek += context.getString(R.string.wagon) + ": " + sp.getCarNumber();
                    if ((sp.getPositionNumber() != null) && (!(sp.getPositionNumber().isEmpty()))) {
                        helyjegyek += " " + context.getString(R.string.seat) + ": " + sp.getPositionNumber();
                        if ((sp.getPlacement() != null) && (!(sp.getPlacement().equals("")))) {
                            helyjegyek += " (" + sp.getPlacement() + ")";
                        }
                    }
                    helyjegyek += "\n";
                }
            }
            // A null or empty seat list leaves the text empty and hides the view; otherwise trim
            // removes the last newline.
            if (!(helyjegyek.equals(""))) {
                viewHolder.seatView.setText((helyjegyek).trim());
                viewHolder.seatView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.seatView.setVisibility(View.GONE);
            }
            // Both validity ends use the same pattern, giving a label line followed by a from - to
            // range.
            viewHolder.validityView.setText(context.getString(R.string.valid) + ':' + '\n' +
                    DateUtils2.formatTime(item.getValidFrom(), "yyyy.MM.dd. HH:mm") +
                    " - " + DateUtils2.formatTime(item.getValidTo(), "yyyy.MM.dd. HH:mm"));
            // getDiscountRate is cast to int, dropping any fraction, and shown in bold through an
            // HTML string.
            viewHolder.amountView.setText(VonatInfo.fromHtml(context.getString(R.string.value) + ": <b>" +
                    PriceFormatter.formatPrice((int) item.getDiscountRate()) + "</b>"));
        }
    }

    /**
     * Looks up the row's eight text views once so that binding can reuse them.
     */
    protected final class SummaryRowHolder extends RecyclerView.ViewHolder {

        private TextView ticketTypeView;
        private TextView discountView;
        private TextView carClassView;
        private TextView routeView;
        private TextView trainTypeView;
        private TextView seatView;
        private TextView validityView;
        private TextView amountView;

        public SummaryRowHolder(View view) {
            super(view);
            ticketTypeView = (TextView) view.findViewById(R.id.ticket_type);
            discountView = (TextView) view.findViewById(R.id.kedvezmeny);
            carClassView = (TextView) view.findViewById(R.id.kocsiosztaly);
            routeView = (TextView) view.findViewById(R.id.viszonylat);
            trainTypeView = (TextView) view.findViewById(R.id.vonat_nem);
            seatView = (TextView) view.findViewById(R.id.helyjegyek);
            validityView = (TextView) view.findViewById(R.id.ervenyesseg);
            amountView = (TextView) view.findViewById(R.id.osszeg);
        }
    }
}
