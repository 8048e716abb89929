/*
 * Shows the list of bookable extra services for an international ticket purchase in a collapsible
 * panel, and keeps track of which ones the user has checked. refreshServices builds a
 * TicketOptionAdapter from the service table. It drops items that fail
 * RouteSearchLayout.hasMatchingPassenger against the chosen passenger types, and items that a
 * restricted route condition names, then re-applies earlier choices. refreshCarClasses then
 * enables or disables items against the selected car class, sub class and group, and checks some
 * default items. Both methods read state from the enclosing NemzetkoziVasarlasView three parents
 * up, so this view must be attached there before either runs. Checked items live in addedSeats,
 * which setCarClassChecked keeps in step with each item's selectable flag; their count shows in
 * the count text while the panel is collapsed.
 */
package hu.alvivia.vonatinfo2.viper.screens.NemzetkoziVasarlas.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.gui.detail.RouteSearchLayout;
import hu.alvivia.vonatinfo2.b.dao.PassengerTypeDao;
import hu.alvivia.vonatinfo2.b.dao.ServiceTable;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.TicketOptionAdapter;
import hu.alvivia.vonatinfo2.model.PassengerTypeVO;
import hu.alvivia.vonatinfo2.model.RouteCondition;
import hu.alvivia.vonatinfo2.model.Service;
import hu.alvivia.vonatinfo2.model.TicketVO;
import hu.alvivia.vonatinfo2.util.DefaultPassengerTypes;
import hu.alvivia.vonatinfo2.gui.detail.RouteRadioGroup;
import hu.alvivia.vonatinfo2.gui.detail.ViewAnimations;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NemzetkoziSzolgaltatasokView extends LinearLayout implements TicketOptionAdapter.Listener {
    /**
     * Car class currently chosen; empty means none, and refreshCarClasses then takes the wagon
     * class of the first changeable, enabled service.
     */
    public String selectedCarClass = "";
    public String selectedGroup = "";
    /**
     * Wagon class picked through a surcharge item; once it is set, refreshCarClasses matches plain
     * items against it instead of selectedCarClass.
     */
    public String selectedSubClass = "";
    public LinearLayout expandableGrid;
    public LinearLayout expander;
    public LinearLayout gridParent;
    /**
     * Group ids gathered from the filtered list; entries are only ever added, so ids from earlier
     * rebuilds stay.
     */
    public List<String> groupIds;
    /**
     * Items the user has checked, without duplicates; setCarClassChecked adds and removes entries,
     * and refreshServices re-applies them after each rebuild.
     */
    public List<Service> addedSeats;
    public TextView countText;
    public TicketOptionAdapter adapter;
    public RecyclerView recyclerView;
    /**
     * True while the panel is open; the count text stays empty in that state, and the adapter is
     * built with the opposite flag.
     */
    public Boolean expanded = false;
    /**
     * Set by expandImmediately so the next expander click opens without scrolling the parent; the
     * delayed handler resets it.
     */
    boolean instantClose = false;
    /**
     * All services from the service table, loaded once and reused; refreshServices flips their
     * enabled flags in place, so these flags carry over between rebuilds.
     */
    public List<Service> seatItems;
    private Context context;

    /**
     * Static, so every instance shares it; refreshServices clears it and refills it from
     * passengers that have a positive quantity and a type.
     */
    public static List<PassengerTypeVO> passengerTypes;

    /**
     * Inflates the layout into this view, wires the expander click handler, and creates the empty
     * groupIds and addedSeats lists; the handler reads addedSeats, so the list must exist before
     * any click.
     */
    public NemzetkoziSzolgaltatasokView(final Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        this.context = context;

        LayoutInflater.from(context).inflate(R.layout.view_nemzetkoz_szolgaltatasok, this, true);

        recyclerView = findViewById(R.id.szolgaltatasokView);

        recyclerView.setLayoutFrozen(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));

        gridParent = findViewById(R.id.szolgaltatasok_parent_gridview);
        countText = findViewById(R.id.darab_text);
        countText.setText("");
        expandableGrid = findViewById(R.id.szolgaltatasok_expandable_gridview);
        expander = findViewById(R.id.szolgaltatasok_expander);
        expander.setClickable(true);

        expander.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                final NemzetkoziSzolgaltatasokView owner = NemzetkoziSzolgaltatasokView.this;
                // The purchase screen sits three parents up; the cast fails if this view is placed
                // anywhere else.
                final NemzetkoziVasarlasView parent = (NemzetkoziVasarlasView) owner.getParent().getParent().getParent();


                // The delay doubles, from 382 to 764 ms, when a closed panel opens while the
                // parent has active filters; postDelayed takes milliseconds.
                boolean shouldExpandParent = (!owner.expanded && parent.hasActiveFilters());
                int expandDelay = shouldExpandParent ? 764 : 382;

                // Collapsed with nothing selected: no animation and no delay
                if (owner.expanded || owner.addedSeats.size() != 0) {
                    ViewAnimations.collapse(owner.gridParent);
                } else {
                    expandDelay = 0;
                }

                // Toggle the expanded state
                owner.expanded = !owner.expanded;

                // Rebuild the list once the animation is over
                (new Handler()).postDelayed(new Runnable() {
                    public final void run() {
                        // Reload the services
                        owner.refreshCarClasses(true);

                        // Remove all views from the parent
                        owner.gridParent.removeAllViews();

                        // Add the expandable grid view to the parent
                        owner.gridParent.addView(owner.expandableGrid, 0);

                        if (NemzetkoziSzolgaltatasokView.this.instantClose) {
                            // Opened from code: show it without scrolling
                            NemzetkoziSzolgaltatasokView.this.instantClose = false;
                            ViewAnimations.expandAndScroll(owner.gridParent, null);
                        } else {
                            ViewAnimations.expandAndScroll(owner.gridParent, parent.scrollView);
                            // Scroll down the parent's scroll view to show the expanded content
                            parent.scrollView.smoothScrollBy(0, owner.gridParent.getHeight());
                        }

                        // Set the darab text with the count of added seats
                        owner.setDarabText(owner.addedSeats.size());
                    }
                }, expandDelay);
            }
        });

        groupIds = new ArrayList<>();
        addedSeats = new ArrayList<>();
    }

    /**
     * The expander click toggles the panel, so this opens it only when it is collapsed; the flag
     * makes the handler skip the parent scroll.
     */
    public final void expandImmediately() {
        this.instantClose = true;
        this.expander.performClick();
    }

    /**
     * After reset, expanded reads true, so the next expander click takes the collapse branch with
     * the short delay and sets expanded to false before it re-adds the grid.
     */
    public final void reset() {
        this.gridParent.removeAllViews();
        ViewAnimations.collapse(this.gridParent);
        this.expanded = true;
    }


    /**
     * Rebuilds the adapter only when modelChanged is true or no adapter exists; the panel size,
     * the one-time initialized step and the count text are handled on every call.
     */
    public final void refreshServices(boolean modelChanged) {

        // parent view
        final NemzetkoziVasarlasView parent = (NemzetkoziVasarlasView) getParent().getParent().getParent();
        expander.setVisibility(View.VISIBLE);

        // Dropping the adapter here forces the rebuild below.
        if (modelChanged) {
            adapter = null;
        }

        if (this.adapter == null) {

            List<PassengerTypeVO> types = PassengerTypeDao.loadPassengerTypes();
            // Service rows are read only the first time; later rebuilds reuse the same objects
            // together with their flags.
            if (this.seatItems == null) {
                this.seatItems = ServiceTable.getAllServices();
            }
            if (passengerTypes == null) {
                passengerTypes = new ArrayList<>();
            } else {
                passengerTypes.clear();
            }

            // Passengers with zero quantity or no type add nothing, and a type id absent from the
            // DAO list is skipped; two passengers of the same type add that type twice.
            for (TicketVO p : parent.passengers) {
                if (p.getQuantity() > 0 && p.getType() != null) {
                    PassengerTypeVO type = findPassengerType(types, p.getType());
                    if (type != null) {
                        passengerTypes.add(type);
                    }
                }
            }


            List<Service> filteredList = new ArrayList<>();

            // Starts from every distinct service, re-enabled, so exclusions from an earlier
            // rebuild are undone before the checks below.
            for (Service item : this.seatItems) {
                if (!filteredList.contains(item)) {
                    item.setEnabled(true);
                    filteredList.add(item);
                }
            }

            // Items that fail the passenger check are disabled, unchecked and removed from the
            // list; unchecking also removes them from addedSeats.
            for (Service seat : this.seatItems) {
                if (!RouteSearchLayout.hasMatchingPassenger(seat, passengerTypes)) {
                    seat.setEnabled(false);
                    this.setCarClassChecked(seat, false);
                    filteredList.remove(seat);
                }
            }

            // Route conditions come from the parent's search-conditions adapter; only restricted
            // ones exclude services.
            List<RouteCondition> conditions = parent.searchConditionsView.adapter.items;


            for (RouteCondition cond : conditions) {
                if (cond.isRestricted()) {
                    List<String> idlistak = cond.getServices();

                    if (idlistak != null) {
                        for (String idlista : idlistak) {

                            if (idlista != null) {
                                // Each entry is a space-separated list of service numbers, so an
                                // entry "a b" is looked up as "a" and then as "b"; numbers with no
                                // matching item are skipped.
                                for (String id : idlista.split(" ")) {
                                    Service item = RouteSearchLayout.findCarClassByNumber(this.seatItems, id);
                                    if (item == null) {
                                        continue;
                                    }
                                    item.setEnabled(false);
                                    // A restricted surcharge item that is tied to a car class also
                                    // clears the chosen sub class.
                                    if (item.getSurcharge()) {

                                        if (!item.getFromWagonClass().equals("")) {
                                            setKivalasztottKocsiosztalyFelar("");
                                        }
                                    }
                                    this.setCarClassChecked(item, false);
                                    filteredList.remove(item);
                                }
                            }
                        }
                    }
                }
            }


            // Group ids are kept in first-seen order, each once as judged by
            // DefaultPassengerTypes.containsGroup.
            for (Service item : filteredList) {
                if (!DefaultPassengerTypes.containsGroup(item.getGroupId(), this.groupIds)) {
                    this.groupIds.add(item.getGroupId());
                }
            }

            List<RouteRadioGroup> groups = new ArrayList<>();

            for (String id : this.groupIds) {
                List<Service> list = new ArrayList<>();
                RouteRadioGroup rgv = new RouteRadioGroup(context);
                rgv.setGroupID(id);
                List<Service> seats = DefaultPassengerTypes.seatsOfGroup(id, this.seatItems);

                for (Service item : seats) {
                    list.add(item);
                }


                rgv.setRadioButtons(list);
                groups.add(rgv);
            }

            // The adapter receives only the filtered items; the third argument is true while the
            // panel is collapsed.
            this.adapter = new TicketOptionAdapter(filteredList, this, !expanded);

            // Re-applies earlier choices. A plain item with a wagon class, or a surcharge item's
            // from-class, becomes the car class when the adapter allows it, and a change of class
            // clears the sub class. For example, a surcharge item with from-class X and wagon
            // class Y sets the car class to X and the sub class to Y. Other cases go to
            // expandCarClassesFor.
            if (addedSeats != null && addedSeats.size() > 0) {
                for (Service item : addedSeats) {
                    if (!item.getSurcharge() || item.getFromWagonClass().equals("")) {
                        if (!item.getSurcharge()) {
                            if (!item.getWagonClass().equals("")) {
                                if (adapter.isGroupSelectable(item.getWagonClass())) {
                                    if (!getKivalasztottKocsiosztaly().equals(item.getWagonClass())) {
                                        setKivalasztottKocsiosztalyFelar("");
                                    }
                                    setKivalasztottKocsiosztaly(item.getWagonClass());
                                } else {
                                    expandCarClassesFor(item.getGroupId());
                                }
                            } else {
                                expandCarClassesFor(item.getGroupId());
                            }
                        } else {
                            expandCarClassesFor(item.getGroupId());
                        }
                    } else {
                        if (adapter.isGroupSelectable(item.getFromWagonClass())) {
                            if (!getKivalasztottKocsiosztaly().equals(item.getFromWagonClass())) {
                                setKivalasztottKocsiosztalyFelar("");
                            }
                            setKivalasztottKocsiosztaly(item.getFromWagonClass());
                        } else {
                            expandCarClassesFor(item.getGroupId());
                        }
                        setKivalasztottKocsiosztalyFelar(item.getWagonClass());
                    }
                }
            }

            this.recyclerView.setAdapter(this.adapter);
        }

        // While collapsed, the panel is sized to its content; this is skipped during the one-time
        // step below.
        if (!this.expanded && !parent.initialized) {
            ViewAnimations.resizeToContent(this.gridParent);
        }

        // The activity sets initialized after the passengers change; it is cleared here, so the
        // collapse and the re-expand 100 ms later run only once.
        if (parent.initialized) {
            parent.initialized = false;
            ViewAnimations.collapse(this.gridParent);
            (new Handler()).postDelayed(new Runnable() {
                public final void run() {
                    final NemzetkoziSzolgaltatasokView owner = NemzetkoziSzolgaltatasokView.this;

                    owner.gridParent.removeAllViews();
                    owner.gridParent.addView(NemzetkoziSzolgaltatasokView.this.expandableGrid, 0);
                    ViewAnimations.expandAndScroll(owner.gridParent, null);
                }
            }, 100L);
        }


        // The count is refreshed on every call, even when no rebuild happened.
        this.setDarabText(this.addedSeats.size());

    }


    /**
     * Order matters: pick the car class, set availability by sub class and car class, auto-select
     * special coach items, hand the class to the adapter, then refresh through
     * refreshServices(false), which rebuilds only if no adapter exists.
     */
    public final void refreshCarClasses(boolean reload) {

        // Rebuilds first when nothing is loaded or reload is true; with reload false and data
        // present, the current adapter is kept.
        if (this.seatItems == null || reload) {
            refreshServices(reload);
        }
        // Null becomes "" so the equals calls below cannot fail.
        if (this.selectedCarClass == null) {
            this.selectedCarClass = "";
        }
        if (this.adapter != null) {
            TicketOptionAdapter adapter = this.adapter;
            // A class that the adapter no longer allows is dropped together with its group.
            if (!adapter.isGroupSelectable(selectedCarClass)) {
                this.selectedCarClass = "";
                this.selectedGroup = "";
            }
        }
        // With no class chosen, the first service in table order that is changeable and enabled
        // supplies both the class and the group.
        if (this.selectedCarClass.equals("") && this.seatItems != null) {
            for (Service sgs : this.seatItems) {
                if (sgs.getChangeable() && sgs.getEnabled()) {
                    this.selectedCarClass = sgs.getWagonClass();
                    this.selectedGroup = sgs.getGroupId();
                    break;
                }
            }
        }
        if (this.adapter != null) {
            for (int i = 0; i < this.adapter.getItemCount(); ++i) {
                Service seat = this.adapter.items.get(i);
                String subClass = seat.getWagonClass();
                String carClass = seat.getFromWagonClass();
                // Plain, non-default items with a wagon class stay enabled only on a match:
                // against selectedCarClass when no sub class is set and the item has no
                // from-class, otherwise against selectedSubClass; a mismatch also unchecks them.
                if (!seat.getSurcharge() && !seat.getDefaultValue() && !subClass.equals("")) {
                    if (this.selectedSubClass.equals("") && carClass.equals("")) {
                        if (!subClass.equals(this.selectedCarClass)) {
                            seat.setEnabled(false);
                            this.setCarClassChecked(seat, false);
                        } else {
                            seat.setEnabled(true);
                        }
                    } else if (!subClass.equals(this.selectedSubClass)) {
                        seat.setEnabled(false);
                        this.setCarClassChecked(seat, false);
                    } else {
                        seat.setEnabled(true);
                    }
                }
                // Either match is enough here: an item whose class differs but whose group equals
                // selectedGroup stays enabled, even if the step above disabled it.
                if (!subClass.equals("")) {
                    if (!subClass.equals(this.selectedCarClass) && !seat.getGroupId().equals(this.selectedGroup)) {
                        seat.setEnabled(false);
                        this.setCarClassChecked(seat, false);
                    } else {
                        seat.setEnabled(true);
                    }
                }
            }
        }
        if (this.adapter != null) {
            TicketOptionAdapter adapter = this.adapter;

            for (Service seat : adapter.items) {
                boolean isCoachClass = seat.getSurcharge();
                // Changeable default surcharge items that are not yet checked and match both the
                // selected group and the car class get checked, unless addedSeats already holds an
                // item of that group and class.
                if (seat.getChangeable() && isCoachClass && seat.getDefaultValue() && seat.getGroupId().equals(this.selectedGroup) && !seat.getSelectable() && seat.getWagonClass().equals(this.selectedCarClass)) {

                    boolean found = false;
                    for (Service ni : this.addedSeats) {
                        if (ni.getGroupId().equals(seat.getGroupId()) && ni.getWagonClass().equals(this.selectedCarClass)) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        this.setCarClassChecked(seat, true);
                    }
                }
            }
        }
        if (this.adapter != null) {
            for (int i = 0; i < this.adapter.getItemCount(); ++i) {
                Service sgs = this.adapter.items.get(i);
                boolean isCoachClass = sgs.getSurcharge();
                // Every enabled default surcharge item of this kind is checked when its group has
                // no entry in addedSeats; checking one adds it, so a later item of the same group
                // is skipped.
                if (sgs.getChangeable() && isCoachClass && sgs.getDefaultValue() && sgs.getEnabled() && !sgs.getSelectable()) {
                    boolean found = false;
                    for (Service ni : this.addedSeats) {
                        if (ni.getGroupId().equals(sgs.getGroupId())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        this.setCarClassChecked(sgs, true);
                    }
                }
            }
            TicketOptionAdapter adapter = this.adapter;
            adapter.deselectOtherGroups(this.getKivalasztottKocsiosztaly());
        }
        // Also re-runs the resize, the count update and, if pending, the one-time initialized
        // step.
        refreshServices(false);
    }

    public String getKivalasztottKocsiosztaly() {
        return this.selectedCarClass;
    }



    /**
     * Null and "" are ignored, so the class cannot be cleared through this setter;
     * refreshCarClasses writes the field directly instead.
     */
    public void setKivalasztottKocsiosztaly(String carClass) {
        if (carClass != null && !carClass.equals("")) {
            this.selectedCarClass = carClass;
        }
    }

    /**
     * Unlike the car class setter, this accepts "", which clears the sub class.
     */
    public void setKivalasztottKocsiosztalyFelar(String subClass) {
        this.selectedSubClass = subClass;
    }


    /**
     * Gets a list of passenger types for the added passengers.
     *
     * @return The list of passenger types for the added passengers.
     */
    public static List<PassengerTypeVO> getPassengerTypesForAddedPassengers() {
        // Returns the shared static list itself, so callers see later refills; it is null before
        // the first rebuild.
        return passengerTypes;
    }

    public final void expandCarClassesFor(String groupId) {
        if (adapter == null) {
            return;
        }
        List<Service> paddleListItems = this.seatsInGroup(groupId);
        Iterator iterator = paddleListItems.iterator();

        while (iterator.hasNext()) {
            Service seat = (Service) iterator.next();
            boolean selected = seat.getSelectable();
            seat.setSelectable(selected);
        }

    }

    /**
     * Collects adapter items with the given group id, in adapter order, or an empty list when
     * there is no adapter; items left out of the filtered list are never found here.
     */
    private List<Service> seatsInGroup(String groupId) {
        List<Service> list = new ArrayList<>();
        if (this.adapter == null) {
            return list;
        } else {

            TicketOptionAdapter adapter = this.adapter;
            Iterator iterator = adapter.items.iterator();

            while (iterator.hasNext()) {
                Service seat = (Service) iterator.next();
                if (seat.getGroupId().equals(groupId)) {
                    list.add(seat);
                }
            }

            return list;
        }
    }

    /**
     * An item already present, judged by Service.equals, is not added again, so addedSeats holds
     * no duplicates.
     */
    private void addSelectedSeat(Service seat) {
        if (!this.addedSeats.contains(seat)) {
            this.addedSeats.add(seat);
        }

    }

    private void removeSelectedSeat(Service seat) {
        this.addedSeats.remove(seat);
    }

    /**
     * Checking an item first unchecks the other checked adapter items of its group, radio-button
     * style; unchecking removes it. Either way the selectable flag ends up equal to the checked
     * state.
     */
    public final void setCarClassChecked(Service seat, boolean selected) {

        if (selected) {
            this.clearGroupSelection(seat.getGroupId());
            this.addSelectedSeat(seat);
        } else {
            this.removeSelectedSeat(seat);
        }

        seat.setSelectable(selected);
    }

    /**
     * Unchecks each adapter item of the group whose selectable flag is set, without a reload; the
     * do-while skips items that are not set.
     */
    private void clearGroupSelection(String groupId) {
        List<Service> items = this.seatsInGroup(groupId);
        Iterator iterator = items.iterator();

        while (true) {
            Service item;
            do {
                if (!iterator.hasNext()) {
                    return;
                }

                item = (Service) iterator.next();
            } while (!item.getSelectable());

            this.unsetCarClass(item, false);
        }
    }

    /**
     * Passing true rebuilds the adapter through refreshCarClasses.
     */
    public final void unsetCarClass(Service item, boolean shouldReload) {
        this.setCarClassChecked(item, false);
        if (shouldReload) {
            this.refreshCarClasses(true);
        }
    }

    /**
     * Finds a passenger type by its ID in the given list of passenger types.
     *
     * @param types        The list of passenger types.
     * @param passengerTyp The ID of the passenger type to find.
     * @return The passenger type with the specified ID, or null if not found.
     */
    private static PassengerTypeVO findPassengerType(List<PassengerTypeVO> types, int passengerTyp) {

        for (PassengerTypeVO type : types) {
            if (type.getId() == passengerTyp) {
                return type;
            }
        }

        return null;
    }

    /**
     * For 3 items on a collapsed panel this shows "3 " followed by the count word; zero items or
     * an open panel clear the text.
     */
    public void setDarabText(int db) {

        if (db == 0 || expanded) {
            this.countText.setText("");
        } else {
            String str = db + " " + this.context.getString(R.string.darab);

            this.countText.setText(str);
        }
    }

    /**
     * Lets the adapter reach the panel container through the Listener interface.
     */
    @Override
    public LinearLayout getServicesGridParent() {
        return gridParent;
    }

    @Override
    public LinearLayout getServicesExpandable() {
        return expandableGrid;
    }
}
