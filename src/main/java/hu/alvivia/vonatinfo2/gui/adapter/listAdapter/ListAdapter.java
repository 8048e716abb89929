/*
 * Feeds a RecyclerView with simple_list_item_1 rows showing each partner's name. On every bind the
 * row gets a new PartnerLinkClickListener built from the holder, the shared listener and that
 * row's link, so a recycled row reports its current item.
 */
package hu.alvivia.vonatinfo2.gui.adapter.listAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.model.PartnerLink;

import java.util.List;

/**
 * A mobilfizetési partnerek (szolgáltatók) listájának adaptere. Egy sorra kattintva a listener
 * megkapja a sor {@link PartnerLink} elemét.
 */
public final class ListAdapter extends RecyclerView.Adapter<ListAdapter.ViewHolder> {
    /**
     * Egy listaelemre kattintáskor hívódik.
     */
    public interface OnItemClickListener {
        void onItemClick(PartnerLink item);
    }

    private final LayoutInflater inflater;
    /**
     * The adapter keeps the caller's list and does not copy it.
     */
    private final List<PartnerLink> items;
    private final OnItemClickListener listener;

    public ListAdapter(Context context, List<PartnerLink> items, OnItemClickListener listener) {
        this.inflater = LayoutInflater.from(context);
        // Kept by reference, so after changing the list the caller must call a notify method for
        // the RecyclerView to show it.
        this.items = items;
        this.listener = listener;
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;

        ViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        return new ViewHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PartnerLink link = items.get(position);
        holder.nameText.setText(link.getName());
        // Replaced on every bind, so a recycled holder never reports the link it showed earlier.
        holder.itemView.setOnClickListener(new PartnerLinkClickListener(holder, listener, link));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so onBindViewHolder is never called with it.
        return items == null ? 0 : items.size();
    }
}
