/*
 * Binds the list of Service options for a ticket: in passenger mode as name rows with a discount
 * area, otherwise as radio buttons whose clicks go to OptionClickListener. The Listener is the
 * owning form, which OptionClickListener and RefreshPanelRunnable reach through the
 * package-visible listener field. lastUpdateTime is shared with OptionClickListener to throttle
 * panel rebuilds. isGroupSelectable and deselectOtherGroups work over the item order, treating
 * consecutive items with the same group id as one group.
 */
package hu.alvivia.vonatinfo2.gui.adapter.listAdapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.model.Service;

import java.util.ArrayList;
import java.util.List;

public final class TicketOptionAdapter extends RecyclerView.Adapter {

    /**
     * The form that owns the services panel: RouteSearchLayout, or the services view of the
     * international purchase form. OptionClickListener and RefreshPanelRunnable call it.
     */
    public interface Listener {
        String getKivalasztottKocsiosztaly();
        void setKivalasztottKocsiosztaly(String carClass);
        void setKivalasztottKocsiosztalyFelar(String subClass);
        void unsetCarClass(Service carClass, boolean refresh);
        void expandCarClassesFor(String groupID);
        void setCarClassChecked(Service carClass, boolean checked);
        void refreshCarClasses(boolean forced);
        void refreshServices(boolean forced);
        LinearLayout getServicesGridParent();
        LinearLayout getServicesExpandable();
    }

    public List<Service> items;
    Listener listener;

    /**
     * Time in milliseconds of the last posted panel rebuild; 0 lets the first click post one.
     */
    long lastUpdateTime = 0;
    /**
     * Fixed at construction; it picks both the row layout and which holder fields exist.
     */
    boolean passengerMode;

    public TicketOptionAdapter(List<Service> elemek, Listener listener, boolean passengerMode) {
        this.listener = listener;
        this.items = elemek;
        this.passengerMode = passengerMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (passengerMode) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.discount_for_passenger, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_tab_route_szolgaltatasok_row, parent, false);
        }
        return new OptionRowHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        OptionRowHolder viewHolder = (OptionRowHolder) holder;
        Service item = items.get(position);

        if (passengerMode) {
            viewHolder.nameView.setText(item.getName());
            viewHolder.discountLayout.setVisibility(item.getSelectable() ? View.VISIBLE : View.GONE);
            viewHolder.headerLine.setVisibility(item.getSelectable() ? View.VISIBLE : View.GONE);
        } else {
            // The radio id carries the service id that OptionClickListener checks. The checked,
            // enabled and visible states mirror selectable, changeable and enabled, and a fresh
            // listener ties this item to the reused button.
            viewHolder.radioButton.setId(item.getServiceId());
            viewHolder.radioButton.setText(item.getName());
            viewHolder.radioButton.setChecked(item.getSelectable());
            viewHolder.radioButton.setEnabled(item.getChangeable());

            viewHolder.radioButton.setVisibility(item.getEnabled() ? View.VISIBLE : View.GONE);

            viewHolder.radioButton.setOnClickListener(new OptionClickListener(this, item));
        }
    }

    /**
     * First makes every enabled item changeable again and gathers the distinct non-empty wagon
     * classes. Then, for each class other than groupId that isGroupSelectable rejects, it marks
     * all enabled items of that class as not changeable.
     */
    public void deselectOtherGroups(String groupId) {
        List<String> groupList = new ArrayList<>();
        for (Service item : items) {
            if (item.getEnabled()) {
                if (!item.getChangeable()) {
                    item.setChangeable(true);
                }
                if (!item.getWagonClass().equals("") && !(groupList.contains(item.getWagonClass()))) {
                    groupList.add(item.getWagonClass());
                }
            }
        }
        for (String carClass : groupList) {
            if (!(carClass.equals(groupId)) &&
                    !isGroupSelectable(carClass)) {
                for (Service item : items) {
                    if (item.getEnabled() && !item.getWagonClass().equals("") && item.getWagonClass().equals(carClass)) {
                        item.setChangeable(false);
                    }
                }
            }
        }
    }

    /**
     * Walks the enabled non-surcharge items in list order and requires each run of one group id to
     * contain an item with this wagon class. It returns false at the first run that lacks one;
     * null or an empty list gives true. Example: runs A with classes 1 and 2 and B with class 1
     * give true for 1 and false for 2.
     */
    public boolean isGroupSelectable(String groupId) {
        if (groupId == null) {
            return true;
        }
        boolean selectable = true;
        String groupName = "";
        for (Service item : items) {
            if (!(item.getSurcharge()) && item.getEnabled()) {
                if (!(item.getGroupId().equals(groupName))) {
                    if (!selectable) {
                        return false;
                    }
                    selectable = false;
                    groupName = item.getGroupId();
                }
                if (item.getWagonClass().equals(groupId)) {
                    selectable = true;
                }
            }
        }
        return selectable;
    }

    public int countItems() {
        return items.size();
    }

    @Override
    public int getItemCount() {
        return countItems();
    }

    /**
     * Only the views of the current mode are looked up; the others stay null.
     */
    protected final class OptionRowHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private LinearLayout discountLayout;
        private View headerLine;
        private RadioButton radioButton;

        public OptionRowHolder(View itemView) {
            super(itemView);
            if (passengerMode) {
                nameView = (TextView)itemView.findViewById(R.id.child_name);
                discountLayout = (LinearLayout)itemView.findViewById(R.id.dfp_layout);
                headerLine = itemView.findViewById(R.id.header_line_1dp);
            } else {
                radioButton = (RadioButton) itemView.findViewById(R.id.radio_button);
            }
        }
    }
}
