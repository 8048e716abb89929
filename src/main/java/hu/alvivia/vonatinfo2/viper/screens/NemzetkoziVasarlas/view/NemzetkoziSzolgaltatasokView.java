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
import hu.alvivia.vonatinfo2.data.store.PassengerTypeLoader;
import hu.alvivia.vonatinfo2.data.store.SeatItemLoader;
import hu.alvivia.vonatinfo2.model.Passenger;
import hu.alvivia.vonatinfo2.model.PassengerType;
import hu.alvivia.vonatinfo2.model.SearchCondition;
import hu.alvivia.vonatinfo2.model.SeatItem;
import hu.alvivia.vonatinfo2.util.DefaultPassengerTypes;
import hu.alvivia.vonatinfo2.util.UserSession;
import hu.alvivia.vonatinfo2.gui.widget.RadioGroupView;
import hu.alvivia.vonatinfo2.gui.widget.ViewAnimator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NemzetkoziSzolgaltatasokView extends LinearLayout {
    public String selectedCarClass = "";
    public String selectedGroup = "";
    public String selectedSubClass = "";
    public LinearLayout expandableGrid;
    public LinearLayout expander;
    public LinearLayout gridParent;
    public List<String> groupIds;
    public List<SeatItem> addedSeats;
    public TextView countText;
    public CoachAdapter adapter;
    public RecyclerView recyclerView;
    public Boolean expanded = false;
    boolean instantClose = false;
    public List<SeatItem> seatItems;
    private Context context;

    public static List<PassengerType> passengerTypes;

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
                // This assumes the view sits exactly three levels below a NemzetkoziVasarlasView;
                // any other nesting throws ClassCastException here.
                final NemzetkoziVasarlasView parent = (NemzetkoziVasarlasView) owner.getParent().getParent().getParent();


                // When expanding with active filters the rebuild waits twice as long: 764 ms
                // instead of 382 ms.
                boolean shouldExpandParent = (!owner.expanded && parent.hasActiveFilters());
                int expandDelay = shouldExpandParent ? 764 : 382;

                // Collapsed with nothing selected: no animation and no delay
                if (owner.expanded || owner.addedSeats.size() != 0) {
                    ViewAnimator.collapse(owner.gridParent);
                } else {
                    expandDelay = 0;
                }

                // Toggle the expanded state
                owner.expanded = !owner.expanded;

                // Rebuild the list once the animation is over
                (new Handler()).postDelayed(new Runnable() {
                    public final void run() {
                        // Reload the services
                        owner.updateSelections(true);

                        // Remove all views from the parent
                        owner.gridParent.removeAllViews();

                        // Add the expandable grid view to the parent
                        owner.gridParent.addView(owner.expandableGrid, 0);

                        // The flag is set only by expandImmediately and is reset here, so it
                        // affects just one click.
                        if (NemzetkoziSzolgaltatasokView.this.instantClose) {
                            // Opened from code: show it without scrolling
                            NemzetkoziSzolgaltatasokView.this.instantClose = false;
                            ViewAnimator.expand(owner.gridParent, null);
                        } else {
                            ViewAnimator.expand(owner.gridParent, parent.scrollView);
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
     * Reuses the expander click path; the one-shot flag makes the expansion skip scrolling the
     * parent.
     */
    public final void expandImmediately() {
        this.instantClose = true;
        this.expander.performClick();
    }

    /**
     * Marking the view expanded makes the next expander click take the animated path and toggle
     * the flag back to false.
     */
    public final void reset() {
        this.gridParent.removeAllViews();
        ViewAnimator.collapse(this.gridParent);
        this.expanded = true;
    }


    /**
     * The adapter is rebuilt only when modelChanged is true or none exists; otherwise this only
     * adjusts visibility and the count text.
     */
    public final void reloadServices(boolean modelChanged) {

        // parent view
        final NemzetkoziVasarlasView parent = (NemzetkoziVasarlasView) getParent().getParent().getParent();
        expander.setVisibility(View.VISIBLE);

        if (modelChanged) {
            adapter = null;
        }

        if (this.adapter == null) {

            List<PassengerType> types = PassengerTypeLoader.loadPassengerTypes(UserSession.getUser());
            // Seats are loaded once and reused; their available and selected flags are rewritten
            // on every rebuild.
            if (this.seatItems == null) {
                this.seatItems = SeatItemLoader.loadSeats(UserSession.getUser());
            }
            // The static list is cleared in place rather than replaced, so earlier references from
            // getPassengerTypesForAddedPassengers see the new content.
            if (passengerTypes == null) {
                passengerTypes = new ArrayList<>();
            } else {
                passengerTypes.clear();
            }

            for (Passenger p : parent.passengers) {
                if (p.getQuantity() > 0 && p.getTypeId() != null) {
                    PassengerType type = findPassengerType(types, p.getTypeId());
                    if (type != null) {
                        passengerTypes.add(type);
                    }
                }
            }


            List<SeatItem> filteredList = new ArrayList<>();

            // Duplicates are dropped through equals, and every kept item starts out available
            // before the filters below narrow the list.
            for (SeatItem item : this.seatItems) {
                if (!filteredList.contains(item)) {
                    item.setAvailable(true);
                    filteredList.add(item);
                }
            }

            // Seats allowed for none of the chosen passenger types are disabled and deselected, so
            // addedSeats cannot keep them.
            for (SeatItem seat : this.seatItems) {
                if (!DefaultPassengerTypes.containsSeat(seat, passengerTypes)) {
                    seat.setAvailable(false);
                    this.setSeatSelected(seat, false);
                    filteredList.remove(seat);
                }
            }

            // Each active condition holds space-separated seat ids. Unknown ids are skipped, and
            // matching seats are disabled, deselected and dropped from the list.
            List<SearchCondition> conditions = parent.searchConditionsView.searchData.conditions;


            for (SearchCondition cond : conditions) {
                if (cond.isActive()) {
                    List<String> idlistak = cond.getIdLists();

                    if (idlistak != null) {
                        for (String idlista : idlistak) {

                            if (idlista != null) {
                                for (String id : idlista.split(" ")) {
                                    SeatItem item = DefaultPassengerTypes.findSeat(this.seatItems, id);
                                    if (item == null) {
                                        continue;
                                    }
                                    item.setAvailable(false);
                                    if (item.isCoachClass()) {

                                        if (!item.getCarClass().equals("")) {
                                            setKivalasztottKocsiosztalyFelar("");
                                        }
                                    }
                                    this.setSeatSelected(item, false);
                                    filteredList.remove(item);
                                }
                            }
                        }
                    }
                }
            }


            // Nothing here clears groupIds, so groups build up across rebuilds; containsGroup only
            // keeps out duplicates.
            for (SeatItem item : filteredList) {
                if (!DefaultPassengerTypes.containsGroup(item.getGroupId(), this.groupIds)) {
                    this.groupIds.add(item.getGroupId());
                }
            }

            List<RadioGroupView> groups = new ArrayList<>();

            for (String id : this.groupIds) {
                List<SeatItem> list = new ArrayList<>();
                RadioGroupView rgv = new RadioGroupView(context);
                rgv.setGroupID(id);
                List<SeatItem> seats = DefaultPassengerTypes.seatsOfGroup(id, this.seatItems);

                for (SeatItem item : seats) {
                    list.add(item);
                }


                rgv.setRadioButtons(list);
                groups.add(rgv);
            }

            this.adapter = new CoachAdapter(filteredList, parent, !expanded);

            // This restores the class choice from seats added earlier. A coach-class seat with a
            // car class sets that class and takes its sub class as the surcharge; other seats use
            // their sub class. Changing the class clears the surcharge first. Classes the adapter
            // lacks only refresh the group.
            if (addedSeats != null && addedSeats.size() > 0) {
                for (SeatItem item : addedSeats) {
                    if (!item.isCoachClass() || item.getCarClass().equals("")) {
                        if (!item.isCoachClass()) {
                            if (!item.getSubClass().equals("")) {
                                if (adapter.hasCarClass(item.getSubClass())) {
                                    if (!getKivalasztottKocsiosztaly().equals(item.getSubClass())) {
                                        setKivalasztottKocsiosztalyFelar("");
                                    }
                                    setKivalasztottKocsiosztaly(item.getSubClass());
                                } else {
                                    refreshGroup(item.getGroupId());
                                }
                            } else {
                                refreshGroup(item.getGroupId());
                            }
                        } else {
                            refreshGroup(item.getGroupId());
                        }
                    } else {
                        if (adapter.hasCarClass(item.getCarClass())) {
                            if (!getKivalasztottKocsiosztaly().equals(item.getCarClass())) {
                                setKivalasztottKocsiosztalyFelar("");
                            }
                            setKivalasztottKocsiosztaly(item.getCarClass());
                        } else {
                            refreshGroup(item.getGroupId());
                        }
                        setKivalasztottKocsiosztalyFelar(item.getSubClass());
                    }
                }
            }

            this.recyclerView.setAdapter(this.adapter);
        }

        // Hide the grid while collapsed, unless the parent has just initialized.
        if (!this.expanded && !parent.initialized) {
            ViewAnimator.hide(this.gridParent);
        }

        // parent.initialized is a one-shot flag, set after a passenger result in the activity. It
        // is consumed here: collapse, then after 100 ms re-add the grid and expand without
        // scrolling.
        if (parent.initialized) {
            parent.initialized = false;
            ViewAnimator.collapse(this.gridParent);
            (new Handler()).postDelayed(new Runnable() {
                public final void run() {
                    final NemzetkoziSzolgaltatasokView owner = NemzetkoziSzolgaltatasokView.this;

                    owner.gridParent.removeAllViews();
                    owner.gridParent.addView(NemzetkoziSzolgaltatasokView.this.expandableGrid, 0);
                    ViewAnimator.expand(owner.gridParent, null);
                }
            }, 100L);
        }


        this.setDarabText(this.addedSeats.size());

    }


    /**
     * Order matters: pick the car class, set availability by sub class and car class, auto-select
     * special coach items, hand the class to the adapter, then refresh through
     * reloadServices(false), which rebuilds only if no adapter exists.
     */
    public final void updateSelections(boolean reload) {

        if (this.seatItems == null || reload) {
            reloadServices(reload);
        }
        if (this.selectedCarClass == null) {
            this.selectedCarClass = "";
        }
        if (this.adapter != null) {
            CoachAdapter adapter = this.adapter;
            // Drop a class the current adapter does not offer.
            if (!adapter.hasCarClass(selectedCarClass)) {
                this.selectedCarClass = "";
                this.selectedGroup = "";
            }
        }
        // Fallback: use the first enabled and available seat. The class stays "" if there is none.
        if (this.selectedCarClass.equals("") && this.seatItems != null) {
            for (SeatItem sgs : this.seatItems) {
                if (sgs.isEnabled() && sgs.isAvailable()) {
                    this.selectedCarClass = sgs.getSubClass();
                    this.selectedGroup = sgs.getGroupId();
                    break;
                }
            }
        }
        if (this.adapter != null) {
            for (int i = 0; i < this.adapter.getItemCount(); ++i) {
                SeatItem seat = this.adapter.items.get(i);
                String subClass = seat.getSubClass();
                String carClass = seat.getCarClass();
                // Without a chosen surcharge sub class, and with no car class on the seat, the
                // seat must match the car class; otherwise it must match the surcharge sub class.
                if (!seat.isCoachClass() && !seat.isSpecial() && !subClass.equals("")) {
                    if (this.selectedSubClass.equals("") && carClass.equals("")) {
                        if (!subClass.equals(this.selectedCarClass)) {
                            seat.setAvailable(false);
                            this.setSeatSelected(seat, false);
                        } else {
                            seat.setAvailable(true);
                        }
                    } else if (!subClass.equals(this.selectedSubClass)) {
                        seat.setAvailable(false);
                        this.setSeatSelected(seat, false);
                    } else {
                        seat.setAvailable(true);
                    }
                }
                // This pass runs after the previous one and decides the final state: any seat with
                // a sub class stays available if it matches the car class or belongs to the
                // selected group.
                if (!subClass.equals("")) {
                    if (!subClass.equals(this.selectedCarClass) && !seat.getGroupId().equals(this.selectedGroup)) {
                        seat.setAvailable(false);
                        this.setSeatSelected(seat, false);
                    } else {
                        seat.setAvailable(true);
                    }
                }
            }
        }
        if (this.adapter != null) {
            CoachAdapter adapter = this.adapter;

            // Auto-select special coach items of the selected group and class, unless addedSeats
            // already holds a seat of that group with that sub class.
            for (SeatItem seat : adapter.items) {
                boolean isCoachClass = seat.isCoachClass();
                if (seat.isEnabled() && isCoachClass && seat.isSpecial() && seat.getGroupId().equals(this.selectedGroup) && !seat.isSelected() && seat.getSubClass().equals(this.selectedCarClass)) {

                    boolean found = false;
                    for (SeatItem ni : this.addedSeats) {
                        if (ni.getGroupId().equals(seat.getGroupId()) && ni.getSubClass().equals(this.selectedCarClass)) {
                            found = true;
                            break;
                        }
                    }

                    if (!found) {
                        this.setSeatSelected(seat, true);
                    }
                }
            }
        }
        if (this.adapter != null) {
            // Then auto-select any remaining available special coach item whose group has nothing
            // added yet.
            for (int i = 0; i < this.adapter.getItemCount(); ++i) {
                SeatItem sgs = this.adapter.items.get(i);
                boolean isCoachClass = sgs.isCoachClass();
                if (sgs.isEnabled() && isCoachClass && sgs.isSpecial() && sgs.isAvailable() && !sgs.isSelected()) {
                    boolean found = false;
                    for (SeatItem ni : this.addedSeats) {
                        if (ni.getGroupId().equals(sgs.getGroupId())) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        this.setSeatSelected(sgs, true);
                    }
                }
            }
            CoachAdapter adapter = this.adapter;
            adapter.selectCarClass(this.getKivalasztottKocsiosztaly());
        }
        reloadServices(false);
    }

    public String getKivalasztottKocsiosztaly() {
        return this.selectedCarClass;
    }



    /**
     * Null and "" are ignored, so the class cannot be cleared through this setter;
     * updateSelections writes the field directly instead.
     */
    public void setKivalasztottKocsiosztaly(String carClass) {
        if (carClass != null && !carClass.equals("")) {
            this.selectedCarClass = carClass;
        }
    }

    public void setKivalasztottKocsiosztalyFelar(String subClass) {
        this.selectedSubClass = subClass;
    }


    /**
     * Gets a list of passenger types for the added passengers.
     *
     * @return The list of passenger types for the added passengers.
     */
    public static List<PassengerType> getPassengerTypesForAddedPassengers() {
        return passengerTypes;
    }

    public final void refreshGroup(String groupId) {
        if (adapter == null) {
            return;
        }
        List<SeatItem> paddleListItems = this.seatsInGroup(groupId);
        Iterator iterator = paddleListItems.iterator();

        while (iterator.hasNext()) {
            SeatItem seat = (SeatItem) iterator.next();
            boolean selected = seat.isSelected();
            seat.setSelected(selected);
        }

    }

    private List<SeatItem> seatsInGroup(String groupId) {
        List<SeatItem> list = new ArrayList<>();
        if (this.adapter == null) {
            return list;
        } else {

            CoachAdapter adapter = this.adapter;
            Iterator iterator = adapter.items.iterator();

            while (iterator.hasNext()) {
                SeatItem seat = (SeatItem) iterator.next();
                if (seat.getGroupId().equals(groupId)) {
                    list.add(seat);
                }
            }

            return list;
        }
    }

    /**
     * Keeps addedSeats free of duplicates.
     */
    private void addSelectedSeat(SeatItem seat) {
        if (!this.addedSeats.contains(seat)) {
            this.addedSeats.add(seat);
        }

    }

    private void removeSelectedSeat(SeatItem seat) {
        this.addedSeats.remove(seat);
    }

    /**
     * Selecting first clears the rest of the group, so at most one adapter item per group is
     * selected; addedSeats follows every selected flag change made here.
     */
    public final void setSeatSelected(SeatItem seat, boolean selected) {

        if (selected) {
            this.clearGroupSelection(seat.getGroupId());
            this.addSelectedSeat(seat);
        } else {
            this.removeSelectedSeat(seat);
        }

        seat.setSelected(selected);
    }

    /**
     * This touches only adapter items; seats filtered out of the adapter keep their flags.
     */
    private void clearGroupSelection(String groupId) {
        List<SeatItem> items = this.seatsInGroup(groupId);
        Iterator iterator = items.iterator();

        while (true) {
            SeatItem item;
            do {
                if (!iterator.hasNext()) {
                    return;
                }

                item = (SeatItem) iterator.next();
            } while (!item.isSelected());

            this.unselectSeat(item, false);
        }
    }

    /**
     * Passing true rebuilds the adapter through updateSelections.
     */
    public final void unselectSeat(SeatItem item, boolean shouldReload) {
        this.setSeatSelected(item, false);
        if (shouldReload) {
            this.updateSelections(true);
        }
    }

    /**
     * Finds a passenger type by its ID in the given list of passenger types.
     *
     * @param types        The list of passenger types.
     * @param passengerTyp The ID of the passenger type to find.
     * @return The passenger type with the specified ID, or null if not found.
     */
    private static PassengerType findPassengerType(List<PassengerType> types, int passengerTyp) {

        for (PassengerType type : types) {
            if (type.getId() == passengerTyp) {
                return type;
            }
        }

        return null;
    }

    /**
     * The count is hidden when it is zero or while expanded. For example, 3 shows as "3 " followed
     * by the darab string.
     */
    public void setDarabText(int db) {

        if (db == 0 || expanded) {
            this.countText.setText("");
        } else {
            String str = db + " " + this.context.getString(R.string.darab);

            this.countText.setText(str);
        }
    }
}
