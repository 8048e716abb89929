/*
 * Shows orders as RecyclerView rows with a route name and the first word of the date, coloured by
 * the state of the order's ticket items. Because getItemViewType returns the position, every
 * position gets its own view type, and onCreateViewHolder passes that position on to the holder.
 * The holder's constructor loads the order's passenger tickets and ticket items through
 * TicketDaoKt and picks the background once. onBindViewHolder then fills in the texts and stores
 * the order in the holder. A row tap hands that order, its position, the enabled flag and the item
 * count to the listener.
 */
package hu.alvivia.vonatinfo2.gui.adapter.listAdapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.b.dao.TicketDaoKt;
import hu.alvivia.vonatinfo2.model.Order2;
import hu.alvivia.vonatinfo2.model.PassengerTicket2;
import hu.alvivia.vonatinfo2.model.TicketItem3;
import hu.alvivia.vonatinfo2.util.DateUtils2;

import java.util.List;

/**
 * A jegyvásárlások listájának adaptere. A sorok háttérszíne a vásárlás jegyeinek
 * visszatérítési és érvényességi állapotától függ.
 */
public final class TicketListAdapter extends RecyclerView.Adapter<TicketListAdapter.TicketViewHolder> {
    private LayoutInflater inflater;
    Context context;
    /**
     * A lista elemei.
     */
    List<Order2> items;
    /**
     * A kattintáskor a listenernek továbbadott jelző.
     */
    boolean enabled;
    /**
     * Egy listaelemre kattintáskor hívódik.
     */
    public interface OnItemClickListener {
        void onItemClick(Order2 i, int position, boolean enabledTranz, int itemCount);
    }
    /**
     * Optional; taps are ignored while it is null.
     */
    public OnItemClickListener listener;

    public final class TicketViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set in onBindViewHolder and passed to the listener on a tap.
         */
        private Order2 ticket;
        private TextView routeText;
        private TextView dateText;

        public TicketViewHolder(View itemView, int position) {
            super(itemView);
            routeText = (TextView) itemView.findViewById(R.id.viszonylat);
            dateText = (TextView) itemView.findViewById(R.id.date);
            // The order is read by the position received as view type, so the colour is worked out
            // when the holder is created, not on each bind.
            Order2 i = items.get(position);
            int defaultColor = 0;
            if(i!=null){
                String ignoreColor = "";
                int modulo = position % 2;
                // páros és páratlan sorok alapszíne
                if(modulo == 0){
                    defaultColor = ContextCompat.getColor(context, R.color.c_listRowBackground1);
                }else{
                    defaultColor = ContextCompat.getColor(context, R.color.c_listRowBackground2);
                }

                // Three passes go over the same passenger tickets: the first counts all ticket
                // items, the second counts those pending refund or refunded, and the third picks
                // the colour state.
                List<PassengerTicket2> passTickets = TicketDaoKt.fetchAllDetails2(i.getId());
                int sizeOfTicketItems= 0;
                int sizeOfTicketItemsWithisNullOrIsNotNull = 0;
                for(PassengerTicket2 s : passTickets){
                    List<TicketItem3> ticketItems = TicketDaoKt.fetchAllOrders2(s.getId());
                    for(@SuppressWarnings("unused") TicketItem3 t : ticketItems){
                        sizeOfTicketItems++;
                    }
                }
                for(PassengerTicket2 j : passTickets){
                    List<TicketItem3> nTicketItems = TicketDaoKt.fetchAllOrders2(j.getId());
                    for(TicketItem3 ot : nTicketItems){
                        // visszatérítésre előjegyzett vagy visszatérített tételek száma
                        if(ot.getStatus().equalsIgnoreCase("VisszateritesreElojegyezve") || ot.getStatus().equalsIgnoreCase("Visszateritett")){
                            sizeOfTicketItemsWithisNullOrIsNotNull++;
                        }
                    }
                }
                // ignoreColor is overwritten for each item, so only the state computed for the
                // last ticket item counts. Example: 3 items with 1 refunded and the last still
                // valid give one_ok; all 3 refunded give zero_ok; a last item that expired before
                // today gives zero_ok whatever the refunds.
                for(PassengerTicket2 j : passTickets){
                    List<TicketItem3> oTicketItems = TicketDaoKt.fetchAllOrders2(j.getId());
                    for(TicketItem3 x : oTicketItems){
                        // getValidTo is in seconds: it is compared with Budapest unix seconds and
                        // multiplied by 1000L for DateUtils.isToday, which takes milliseconds, so
                        // an item that ran out earlier today still counts as valid.
                        if(DateUtils2.getBudapestUnixSeconds() > x.getValidTo() && !DateUtils.isToday(x.getValidTo() * 1000L)){
                            // lejárt, és nem ma volt érvényes
                            ignoreColor = "zero_ok";
                        }else{
                            if(sizeOfTicketItemsWithisNullOrIsNotNull == 0){
                                ignoreColor = "all_ok";
                            }else{
                                if(sizeOfTicketItemsWithisNullOrIsNotNull == sizeOfTicketItems){
                                    ignoreColor = "zero_ok";
                                }else{
                                    ignoreColor = "one_ok";
                                }
                            }
                        }
                    }
                }
                // An order with no ticket items keeps the empty state, matches no branch and keeps
                // the plain striped colour chosen above.
                if(ignoreColor.equals("all_ok") && modulo == 0){
                    defaultColor = ContextCompat.getColor(context, R.color.c_ticketlist_all_ok_even);
                }else if(ignoreColor.equals("all_ok") && modulo != 0){
                    defaultColor = ContextCompat.getColor(context, R.color.c_ticketlist_all_ok_odd);
                }else if(ignoreColor.equals("zero_ok") && modulo == 0){
                    defaultColor = ContextCompat.getColor(context, R.color.c_ticketlist_zero_ok_even);
                }else if(ignoreColor.equals("zero_ok") && modulo != 0){
                    defaultColor = ContextCompat.getColor(context, R.color.c_ticketlist_zero_ok_odd);
                }else if(ignoreColor.equals("one_ok") && modulo == 0){
                    defaultColor = ContextCompat.getColor(context, R.color.c_ticketlist_one_ok_even);
                }else if(ignoreColor.equals("one_ok") && modulo != 0){
                    defaultColor = ContextCompat.getColor(context, R.color.c_ticketlist_one_ok_odd);
                }
            }
            // A null order leaves defaultColor at 0, which is a fully transparent colour.
            itemView.setBackground(new ColorDrawable(defaultColor));
            itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        // getAdapterPosition is read at tap time, so it follows later moves;
                        // ticket is whatever onBindViewHolder last stored.
                        listener.onItemClick(ticket, getAdapterPosition(), enabled, getItemCount());
                    }
                }
            });
        }
    }

    public TicketListAdapter(Context context, List<Order2> items, boolean enabled) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.items = items;
        this.enabled = enabled;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public TicketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The position passed is the view type, which equals the position being bound.
        return new TicketViewHolder(inflater.inflate(R.layout.activity_jegyek_row, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(TicketViewHolder holder, int position) {
        Order2 i = items.get(position);
        String dn = i.getName();
        holder.routeText.setText(dn);
        // a dátumból csak az első szóközig tartó rész jelenik meg
        String[] nameParts = i.getDate().split(" ");
        holder.dateText.setText(nameParts[0]);
        holder.ticket = i;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is never reused for another position,
        // and the position reaches onCreateViewHolder as the viewType.
        return position;
    }
}
