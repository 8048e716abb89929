/*
 * Shows a station's arrivals and departures as an Android expandable list, one group row per train
 * and one detail child row under it. A view can show arrivals only (mode 0), departures only (mode
 * 1) or both (mode 2). updateTrains splits the incoming trains into a hidden and a shown list for
 * each mode. revealNext then moves hidden trains into view one at a time, keeping the three lists
 * in step. Expansion state is kept on each TrainEntry's visible flag, where false means expanded.
 * saveState and updateTrains' expandedTrainsId argument carry that state and the mode across
 * restarts.
 */
package hu.alvivia.vonatinfo2.gui.adapter.routeresult;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.StationQueries;
import hu.alvivia.vonatinfo2.e.model.TrainEntry;
import hu.alvivia.vonatinfo2.e.model.TrainService;
import hu.alvivia.vonatinfo2.gui.activity.MainActivity;
import hu.alvivia.vonatinfo2.gui.activity.MapActivity;
import hu.alvivia.vonatinfo2.gui.activity.StationInfoActivity;
import hu.alvivia.vonatinfo2.gui.activity.TrainInfoActivity;
import hu.alvivia.vonatinfo2.util.DateUtils2;
import hu.alvivia.vonatinfo2.util.RouteSignBinder;
import hu.alvivia.vonatinfo2.util.StatusTextUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Állomásinfó: érkezések/indulások
 * 
 */
public class ScheduleAdapter extends BaseTrainAdapter implements OnClickListener, OnGroupCollapseListener, OnGroupExpandListener {

    private static final String TAG = "f";
    /**
     * Bundle keys used by saveState, so a caller can read the expanded train numbers and the show
     * mode back and pass the list to updateTrains.
     */
    public static final String EXPANDED_TRAINS_ID = TAG + ".expandedTrainsId";
    public static final String SHOW_DATA_MODE = TAG + ".showDataMode";

    private Context context;
    private LayoutInflater inflater;
    // 0: érkezés, 1: indulás, 2: érkezés+indulás
    private int showMode = 2;

    /**
     * Holds all six shown/hidden lists. It is replaced only by clearing and refilling in
     * updateTrains, so references taken through the "shortcut" locals stay valid.
     */
    private TrainLists trains = new TrainLists();

    /**
     * Each mode has a hidden list, ordered as in the source rows, and a shown list. The hidden
     * entries come before the shown ones, and revealNext takes from the end of hidden and puts at
     * the front of shown. Mode 2 holds every train, mode 0 only trains with an arrival and mode 1
     * only trains with a departure, so the same TrainEntry objects appear in several lists.
     */
    final class TrainLists {
        List<TrainEntry> modeZeroShown = new ArrayList<TrainEntry>(); // érkezés
        List<TrainEntry> modeZeroHidden = new ArrayList<TrainEntry>();
        List<TrainEntry> modeOneShown = new ArrayList<TrainEntry>(); // indulás
        List<TrainEntry> modeOneHidden = new ArrayList<TrainEntry>();
        List<TrainEntry> modeTwoShown = new ArrayList<TrainEntry>(); // érkezés+indulás
        List<TrainEntry> modeTwoHidden = new ArrayList<TrainEntry>();

        /**
         * Collects the train numbers of expanded rows, marked by isVisible() == false. Only the
         * shown mode-2 list is scanned, so expanded trains that are still hidden are not reported.
         */
        final ArrayList<String> getExpandedTrainIds() {
            ArrayList<String> expandedTrainsId = new ArrayList<String>();
            for (TrainEntry train : modeTwoShown) {
                if (train != null && !train.isVisible()) {
                    expandedTrainsId.add(train.getTrainNumber());
                }
            }
            return expandedTrainsId;
        }

        /**
         * Used after a mode 0 or mode 1 reveal to move the mode-2 boundary up to and including
         * `train`. It walks back from `firstHiddenTrain`, the last mode-2 hidden entry. It then
         * shifts the other single-direction mode by the number of moved trains that belong to it,
         * so all three lists stay split at the same point in the merged order.
         */
        final void shiftRowsUntil(TrainEntry train, TrainEntry firstHiddenTrain, boolean depart) {
            TrainEntry trainEntry = firstHiddenTrain;
            int visibleRows = 0;
            // Each pass pops the last mode-2 hidden entry onto the front of mode-2 shown, which
            // keeps the original order. The loop also ends when hidden runs out before `train` is
            // found, and then nothing more is moved.
            while (!train.equals(trainEntry) && trainEntry != null) {
                modeTwoShown.add(0, trainEntry);
                modeTwoHidden.remove(modeTwoHidden.size() - 1);

                // When revealing a departure, the moved trains that also have an arrival must
                // later leave mode-0 hidden. When revealing an arrival, the trains with a
                // departure must leave mode-1 hidden.
                if (depart && trainEntry.getHasArrival()) {
                    visibleRows++;
                }
                if (!depart && trainEntry.getHasDeparture()) {
                    visibleRows++;
                }

                if (!modeTwoHidden.isEmpty()) {
                    trainEntry = modeTwoHidden.get(modeTwoHidden.size() - 1);
                } else {
                    trainEntry = null;
                }
            }
            // Reached only when the loop stopped on `train` itself. `train` is moved and counted
            // too, so a train with both arrival and departure also appears in the other mode.
            if (trainEntry != null) {
                modeTwoShown.add(0, trainEntry);
                modeTwoHidden.remove(modeTwoHidden.size() - 1);

                if (depart && trainEntry.getHasArrival()) {
                    visibleRows++;
                }
                if (!depart && trainEntry.getHasDeparture()) {
                    visibleRows++;
                }
            }
            // Example: a mode-0 reveal of A, with mode-2 hidden [A(both), B(dep), C(dep)], moves
            // C, B and A and counts 3. shiftModeOneRows(3) then moves C, B and A out of mode-1
            // hidden, in that order, leaving [A, B, C] at the front of mode-1 shown.
            if (depart) {
                this.shiftModeZeroRows(visibleRows);
            } else {
                this.shiftModeOneRows(visibleRows);
            }
        }

        /**
         * Moves up to `visibleRows` entries from the end of mode-1 hidden to the front of mode-1
         * shown. It stops moving quietly once hidden is empty, so an overcount does no harm. The
         * mode-0 method below does the same for arrivals.
         */
        private void shiftModeOneRows(int visibleRows) {
            for (int i = 0; i < visibleRows; i++) {
                if (!modeOneHidden.isEmpty()) {
                    modeOneShown.add(0, modeOneHidden.get(modeOneHidden.size() - 1));
                    modeOneHidden.remove(modeOneHidden.size() - 1);
                }
            }
        }

        private void shiftModeZeroRows(int visibleRows) {
            for (int i = 0; i < visibleRows; i++) {
                if (!modeZeroHidden.isEmpty()) {
                    modeZeroShown.add(0, modeZeroHidden.get(modeZeroHidden.size() - 1));
                    modeZeroHidden.remove(modeZeroHidden.size() - 1);
                }
            }
        }

        /**
         * Returns the shown entry at the position for the given mode, and null for a mode other
         * than 0, 1 or 2. A position outside the shown list throws IndexOutOfBoundsException from
         * List.get.
         */
        public final TrainEntry getTrain(int groupPosition, int showMode) {
            TrainEntry trainEntry = null;
            switch (showMode) {
            case 0:
                trainEntry = modeZeroShown.get(groupPosition);
                break;
            case 1:
                trainEntry = modeOneShown.get(groupPosition);
                break;
            case 2:
                trainEntry = modeTwoShown.get(groupPosition);
                break;
            }
            return trainEntry;
        }
    }

    public ScheduleAdapter(Context context) {
        super(context);

        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Szétosztja a vonatokat a rejtett és a látható listákra, megőrizve a lenyitott sorokat.
     */
    public final void updateTrains(List<TrainEntry> groupedrows, boolean autoLoad, ArrayList<String> expandedTrainsId) {
        // The lock is the class object, so it is shared by every ScheduleAdapter instance, and
        // revealNext takes the same lock while moving entries.
        synchronized (ScheduleAdapter.class) {

            TrainLists trains = this.trains; // shortcut

            // True when both mode-2 lists are empty, as on the first load. Then the hidden
            // boundary comes from the highlight scan below instead of the previous hidden count.
            boolean doLoad = (trains.modeTwoShown.size() + trains.modeTwoHidden.size() == 0);

            int firstHiddenTrain = -1;
            // On a reload with autoLoad, the same number of leading rows stays hidden as before.
            // If that count is 0, the highlight scan is skipped, because the value is no longer
            // -1, and every row is shown.
            if (!doLoad && autoLoad) {
                firstHiddenTrain = trains.modeTwoHidden.size();
            }

            Set<String> expandedTrains;
            // Without a saved list, the expanded state is taken from the currently shown mode-2
            // trains before the lists are cleared. Expanded trains that were hidden are lost here.
            if (expandedTrainsId == null) {

                expandedTrains = new HashSet<String>();

                for (TrainEntry trainEntry : trains.modeTwoShown) {
                    if (trainEntry != null && !trainEntry.isVisible()) {
                        expandedTrains.add(trainEntry.getTrainNumber());
                    }
                }
            } else {
                expandedTrains = new HashSet<String>(expandedTrainsId);
            }

            trains.modeZeroShown.clear();
            trains.modeZeroHidden.clear();

            trains.modeOneShown.clear();
            trains.modeOneHidden.clear();

            trains.modeTwoShown.clear();
            trains.modeTwoHidden.clear();

            if (groupedrows != null && groupedrows.size() > 0) {
                if (firstHiddenTrain == -1) {
                    // Finds the index of the first row that is not highlighted, and the `== -1`
                    // condition stops at the first match. For example, rows [h, h, n, h] give 2,
                    // so the two leading rows become hidden. If every row is highlighted, the
                    // value stays -1 and everything is shown.
                    for (int i = 0; i < groupedrows.size() && firstHiddenTrain == -1; i++) {
                        if (!groupedrows.get(i).isHighlighted()) {
                            firstHiddenTrain = i;
                        }
                    }
                }

                int groupRow = 0;
                for (TrainEntry trainEntry : groupedrows) {
                    // The visible flag is reset on every incoming entry, false meaning expanded,
                    // so matching is by train number and not by object identity.
                    if (expandedTrains.contains(trainEntry.getTrainNumber())) {
                        trainEntry.setVisible(false);
                    } else {
                        trainEntry.setVisible(true);
                    }

                    // Each train goes into mode-2 hidden or shown, and also into mode 0 and/or
                    // mode 1 according to its arrival/departure flags. All three lists therefore
                    // split at the same source row.
                    if (groupRow < firstHiddenTrain) {
                        trains.modeTwoHidden.add(trainEntry);
                        if (trainEntry.getHasArrival()) {
                            trains.modeZeroHidden.add(trainEntry);
                        }
                        if (trainEntry.getHasDeparture()) {
                            trains.modeOneHidden.add(trainEntry);
                        }
                    } else {
                        trains.modeTwoShown.add(trainEntry);
                        if (trainEntry.getHasArrival()) {
                            trains.modeZeroShown.add(trainEntry);
                        }
                        if (trainEntry.getHasDeparture()) {
                            trains.modeOneShown.add(trainEntry);
                        }
                    }
                    groupRow++;
                }
            }
            this.notifyDataSetChanged();
        }
    }

    @Override
    public final boolean revealNext() {

        TrainLists trains = this.trains; // shortcut

        // Only the list for the current mode decides whether there is anything to reveal. When
        // nothing is hidden in that mode, it returns false without changing anything.
        int revElem = this.showMode;
        boolean hasRevelations;
        switch (revElem) {
        case 0:
            hasRevelations = trains.modeZeroHidden.size() > 0;
            break;
        case 1:
            hasRevelations = trains.modeOneHidden.size() > 0;
            break;
        case 2:
            hasRevelations = trains.modeTwoHidden.size() > 0;
            break;
        default:
            hasRevelations = false;
        }

        if (hasRevelations) {

            synchronized (ScheduleAdapter.class) {

                // Peeks at the last hidden entry of every mode before changing any list. Each may
                // be null when its list is empty, and the mode-2 peek is the starting point for
                // shiftRowsUntil.
                TrainEntry arr = null;
                if (!trains.modeZeroHidden.isEmpty()) {
                    arr = trains.modeZeroHidden.get(trains.modeZeroHidden.size() - 1);
                }
                TrainEntry dep = null;
                if (!trains.modeOneHidden.isEmpty()) {
                    dep = trains.modeOneHidden.get(trains.modeOneHidden.size() - 1);
                }
                TrainEntry arrdep = null;
                if (!trains.modeTwoHidden.isEmpty()) {
                    arrdep = trains.modeTwoHidden.get(trains.modeTwoHidden.size() - 1);
                }

                // In mode 0, arr is non-null because hasRevelations checked that mode-0 hidden is
                // non-empty. shiftRowsUntil then brings mode 2, and through the count mode 1, up
                // to arr.
                switch (revElem) {
                case 0:

                    trains.modeZeroShown.add(0, arr);
                    trains.modeZeroHidden.remove(trains.modeZeroHidden.size() - 1);

                    if (arr != null) {
                        trains.shiftRowsUntil(arr, arrdep, false);
                    }
                    break;
                case 1:

                    trains.modeOneShown.add(0, dep);
                    trains.modeOneHidden.remove(trains.modeOneHidden.size() - 1);

                    if (dep != null) {
                        trains.shiftRowsUntil(dep, arrdep, true);
                    }
                    break;
                case 2:

                    // Reveals exactly one mode-2 train. It is also revealed in mode 0 or mode 1
                    // only if it is that list's last hidden entry. Example: with mode-2 hidden
                    // [A(arr), B(both)], the first call moves B into all three shown lists, and
                    // the next call moves A into mode 2 and mode 0.
                    trains.modeTwoShown.add(0, arrdep);
                    trains.modeTwoHidden.remove(trains.modeTwoHidden.size() - 1);

                    if (arrdep != null) {
                        if (arrdep.equals(arr)) {
                            trains.modeZeroShown.add(0, arr);
                            trains.modeZeroHidden.remove(trains.modeZeroHidden.size() - 1);
                        }
                        if (arrdep.equals(dep)) {
                            trains.modeOneShown.add(0, dep);
                            trains.modeOneHidden.remove(trains.modeOneHidden.size() - 1);
                        }
                    }
                    break;
                }
            }

            // The notify happens outside the lock, after every list move is finished.
            this.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    /**
     * Érkezés-Indulás sort kezelő class
     */
    final class ChildRowHolder implements OnClickListener {
        /**
         * Per-child-row state. `groupPosition` and `train` are rewritten on every bind because the
         * views are recycled. `listView` is the parent passed in when the row was first inflated.
         */
        List<TrainService> services;
        int groupPosition;
        TextView servicesText;
        ImageButton mapButton;
        public ViewGroup listView;
        TrainEntry train;

        @Override
        public final void onClick(View v) {

            // All three clickable views in the child row share this listener, so the view id
            // decides whether to open the map, the services dialog or the train details.
            if (v.getId() == R.id.map_button) {
                Intent intent = new Intent(context, MapActivity.class);
                intent.putExtra(VonatInfo.EXTRA_TRAIN_ID, train.getTrainId());
                intent.putExtra(VonatInfo.EXTRA_TRAIN_NAME, train.getTrainDisplayName());
                intent.putExtra(VonatInfo.EXTRA_TRAIN_NUMBER, train.getTrainNumber());
                context.startActivity(intent);
            }
            else if (v.getId() == R.id.services) {

                // With no services, tapping the services text does nothing. Otherwise each service
                // gets a table row with its font symbol, drawn in the app typeface.
                if (services != null && services.size() > 0) {
                    View view = inflater.inflate(R.layout.dialog_service, null);

                    TableLayout tableLayout = (TableLayout) view.findViewById(R.id.table_layout);
                    for (TrainService i : services) {

                        TableRow tableRow = (TableRow) inflater.inflate(R.layout.dialog_service_row, null);

                        TextView service_icon = (TextView) tableRow.findViewById(R.id.icon);
                        if (i.getSymbol() != null) {
                            service_icon.setText(i.getSymbol().getFontChar());
                        }
                        service_icon.setTypeface(VonatInfo.typeface);

                        TextView service_name = (TextView) tableRow.findViewById(R.id.name);
                        String trn = "";
                        if (i.getRoute() != null) {
                            trn = i.getRoute().getTitle();
                        }
                        // An empty route title shows the plain service name. Otherwise the name
                        // and the italic title are rendered as HTML, with the title on a second
                        // line.
                        if (trn.equals("")) {
                            service_name.setText(i.getName());
                        } else {
                            service_name.setText(VonatInfo.fromHtml(i.getName() + "<br><i>" + trn + "</i>"));
                        }
                        tableLayout.addView(tableRow);
                    }

                    AlertDialog.Builder alert = new AlertDialog.Builder(context);

                    alert.setView(view);
                    alert.setNegativeButton(R.string.button_ok, null);
                    alert.show();
                }
            }
            else if (context instanceof StationInfoActivity) {
                // The train details screen opens only when the context is a StationInfoActivity or
                // a MainActivity. From any other context, a tap that is neither the map nor the
                // services does nothing.
                Intent intent = new Intent(context, TrainInfoActivity.class);
                intent.putExtra(VonatInfo.EXTRA_TRAIN_ID, train.getTrainId());
                intent.putExtra(VonatInfo.EXTRA_TRAIN_NAME, train.getTrainDisplayName());
                intent.putExtra(VonatInfo.EXTRA_TRAIN_NUMBER, train.getTrainNumber());
                context.startActivity(intent);
            }
            else if (context instanceof MainActivity) {
                Intent intent = new Intent(context, TrainInfoActivity.class);
                intent.putExtra(VonatInfo.EXTRA_TRAIN_ID, train.getTrainId());
                intent.putExtra(VonatInfo.EXTRA_TRAIN_NAME, train.getTrainDisplayName());
                intent.putExtra(VonatInfo.EXTRA_TRAIN_NUMBER, train.getTrainNumber());
                context.startActivity(intent);
            }
        }
    }

    /**
     * Caches the group row's views so recycled rows skip findViewById. It is stored as the view's
     * tag.
     */
    final class GroupRowHolder {
        LinearLayout arrivalLayout;
        TextView arrivalScheduleTime, arrivalExpectedTime;
        LinearLayout departureLayout;
        TextView departureScheduleTime, departureExpectedTime;
        TextView platformText;
        TextView trainNameText;
        LinearLayout routeSignLayout;
        TextView routeText, havariaText;
        ImageView havariaIcon;
    }

    @Override
    public final Object getChild(int groupPosition, int childPosition) {
        // Each group has a single child, so childPosition is ignored and the child is the same
        // TrainEntry as the group.
        return this.trains.getTrain(groupPosition, this.showMode);
    }

    @Override
    public final long getChildId(int groupPosition, int childPosition) {
        // One child per group, so a constant id is enough to tell children apart within a group.
        return 0;
    }

    /**
     * visszafejti {@link #getChild(int, int)} visszatérési értékét
     */
    @Override
    public final View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        ChildRowHolder childRowHolder;
        // The holder is created only for a newly inflated row. The three click targets inside the
        // row go to the holder, while a tap on the row itself goes to the adapter's onClick, which
        // collapses the group.
        if (convertView == null) {

            convertView = this.inflater.inflate(R.layout.station_schedule_list_row_child, null);

            childRowHolder = new ChildRowHolder();

            childRowHolder.listView = parent;

            childRowHolder.servicesText = (TextView) convertView.findViewById(R.id.services);
            childRowHolder.servicesText.setTypeface(VonatInfo.typeface);
            childRowHolder.servicesText.setOnClickListener(childRowHolder);
            childRowHolder.mapButton = (ImageButton) convertView.findViewById(R.id.map_button);
            childRowHolder.mapButton.setOnClickListener(childRowHolder);

            View trainButtonInfo = convertView.findViewById(R.id.train_info_button);
            trainButtonInfo.setOnClickListener(childRowHolder);

            convertView.setOnClickListener(this);
            convertView.setTag(childRowHolder);
        } else {
            childRowHolder = (ChildRowHolder) convertView.getTag();
        }
        // recycled rows may belong to another group
        childRowHolder.groupPosition = groupPosition;

        // The second argument is ignored by getChild, so this resolves to the train of
        // groupPosition in the current mode.
        childRowHolder.train = (TrainEntry) this.getChild(groupPosition, this.showMode);
        if (childRowHolder.train != null) {
            if (childRowHolder.train.isRunning()) {
                childRowHolder.mapButton.setVisibility(View.VISIBLE);
            } else {
                childRowHolder.mapButton.setVisibility(View.GONE);
            }

            childRowHolder.services = childRowHolder.train.getServices();

            if (childRowHolder.services != null) {

                StringBuilder services = new StringBuilder();
                for (TrainService i : childRowHolder.services) {
                    if (i.getSymbol() != null) {
                        services.append(i.getSymbol().getFontChar());
                        services.append(" ");
                    }
                }
                childRowHolder.servicesText.setText(services.toString());
            } else {
                childRowHolder.servicesText.setText("");
            }

            // A null train leaves the recycled row's old texts and visibility in place. Otherwise
            // the row goes through the inherited setRowBackground with the train's highlight flag.
            return setRowBackground(convertView, groupPosition, childRowHolder.train.isHighlighted());
        }

        // Without a train the row is returned without setRowBackground.
        return convertView;
    }

    @Override
    public final int getChildrenCount(int groupPosition) {
        // Every train row expands into exactly one detail row.
        return 1;
    }

    @Override
    public final Object getGroup(int groupPosition) {
        return this.trains.getTrain(groupPosition, this.showMode);
    }

    @Override
    public final int getGroupCount() {
        // The group count follows the shown list of the current mode, so hidden trains are not
        // part of the list until revealNext moves them. An unknown mode shows nothing.
        switch (this.showMode) {
        case 0:
            return this.trains.modeZeroShown.size();

        case 1:
            return this.trains.modeOneShown.size();

        case 2:
            return this.trains.modeTwoShown.size();

        }
        return 0;
    }

    @Override
    public final long getGroupId(int groupPosition) {
        // Positions are used as ids, and hasStableIds returns false, because revealNext and
        // updateTrains insert rows at the front and shift positions.
        return groupPosition;
    }

    /**
     * visszafejti {@link #getGroup(int)} visszatérési értékét
     */
    @Override
    public final View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        GroupRowHolder groupRowHolder;
        if (convertView == null) {

            convertView = this.inflater.inflate(R.layout.station_schedule_list_row_parent, null);

            groupRowHolder = new GroupRowHolder();

            groupRowHolder.arrivalLayout = (LinearLayout) convertView.findViewById(R.id.arrival_layout);
            groupRowHolder.arrivalScheduleTime = (TextView) convertView.findViewById(R.id.arrival_schedule_time);
            groupRowHolder.arrivalExpectedTime = (TextView) convertView.findViewById(R.id.arrival_expected_time);
            groupRowHolder.departureLayout = (LinearLayout) convertView.findViewById(R.id.departure_layout);
            groupRowHolder.departureScheduleTime = (TextView) convertView.findViewById(R.id.departure_schedule_time);
            groupRowHolder.departureExpectedTime = (TextView) convertView.findViewById(R.id.departure_expected_time);
            groupRowHolder.platformText = (TextView) convertView.findViewById(R.id.platform);
            groupRowHolder.havariaIcon = (ImageView) convertView.findViewById(R.id.havaria_icon);
            groupRowHolder.trainNameText = (TextView) convertView.findViewById(R.id.train_name);
            groupRowHolder.routeSignLayout = (LinearLayout) convertView.findViewById(R.id.route_sign);
            groupRowHolder.routeText = (TextView) convertView.findViewById(R.id.route);
            groupRowHolder.havariaText = (TextView) convertView.findViewById(R.id.havaria);

            convertView.setTag(groupRowHolder);
        } else {
            groupRowHolder = (GroupRowHolder) convertView.getTag();
        }

        // Assumes the mode is 0, 1 or 2. For any other value getGroup returns null and the calls
        // below would fail.
        TrainEntry trainEntry = (TrainEntry) this.getGroup(groupPosition);

        // The mode only switches which time block is shown. Both time blocks are still filled
        // below, so switching modes needs no rebind of the data.
        switch (this.showMode) {
        case 0:
            groupRowHolder.arrivalLayout.setVisibility(View.VISIBLE);
            groupRowHolder.departureLayout.setVisibility(View.GONE);
            break;
        case 1:
            groupRowHolder.arrivalLayout.setVisibility(View.GONE);
            groupRowHolder.departureLayout.setVisibility(View.VISIBLE);
            break;
        case 2:
            groupRowHolder.arrivalLayout.setVisibility(View.VISIBLE);
            groupRowHolder.departureLayout.setVisibility(View.VISIBLE);
            break;
        }

        groupRowHolder.arrivalScheduleTime.setText(trainEntry.getScheduleArrival());
        groupRowHolder.departureScheduleTime.setText(trainEntry.getScheduleDeparture());
        // StatusTextUtil gets the scheduled, expected and actual time for each direction and fills
        // the expected-time view from them.
        StatusTextUtil.showStatus(context, groupRowHolder.arrivalExpectedTime, trainEntry.getScheduleArrival(), trainEntry.getExpectedArrival(), trainEntry.getActualArrival());
        StatusTextUtil.showStatus(context, groupRowHolder.departureExpectedTime, trainEntry.getScheduleDeparture(), trainEntry.getExpectedDeparture(), trainEntry.getActualDeparture());
        groupRowHolder.platformText.setTypeface(VonatInfo.typeface);
        groupRowHolder.platformText.setText(trainEntry.getCarriage());
        // A disruption counts only when the train object exists and its text is non-empty.
        boolean hasHavaria = trainEntry.getTrain() != null && trainEntry.getTrain().getDisruptionText() != null && !trainEntry.getTrain().getDisruptionText().isEmpty();
        if (hasHavaria) {
            groupRowHolder.havariaText.setText(trainEntry.getTrain().getDisruptionText());
            // Expanded rows show the disruption text in full with the platform. Collapsed rows
            // show only the icon and hide the platform to save space.
            groupRowHolder.havariaText.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
            groupRowHolder.havariaIcon.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
            groupRowHolder.platformText.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        } else {
            groupRowHolder.havariaText.setVisibility(View.GONE);
            groupRowHolder.havariaIcon.setVisibility(View.GONE);
            groupRowHolder.platformText.setVisibility(View.VISIBLE);
        }
        groupRowHolder.trainNameText.setText(trainEntry.getTrainDisplayName());
        groupRowHolder.trainNameText.setTextColor(trainEntry.getColor());
        RouteSignBinder.bindRouteSign(groupRowHolder.routeSignLayout, trainEntry.getTrain() != null ? trainEntry.getTrain().getRouteMarking() : null);
        // Builds a two-line route label. For example, with both stations and both times it reads
        // "H:mm From --" on the first line and "To H:mm" on the second. With only a destination it
        // becomes "-- To", and with only an origin it ends in " --".
        String routeLabel = "";
        if (trainEntry.getRoute() != null) {
            if (trainEntry.getRoute().getDepartureTime() != null) {
                // Route times are stored as numeric strings and parsed with Long.parseLong, so a
                // non-numeric value throws NumberFormatException here.
                routeLabel = "" + DateUtils2.formatTime(Long.parseLong(trainEntry.getRoute().getDepartureTime()), "H:mm");
            }
            if (trainEntry.getRoute().getFromStationCode() != null) {
                HashSet<String> tmp = new HashSet<String>();
                tmp.add(trainEntry.getRoute().getFromStationCode());
                // Each station name is looked up on its own through a single-id set on every bind,
                // and the result map is keyed by that same code.
                routeLabel = routeLabel + " " + (String) StationQueries.fetchNamesByIds(tmp).get(trainEntry.getRoute().getFromStationCode()) + " --";
            }
            // A line break goes between origin and destination only when both exist.
            if (trainEntry.getRoute().getToStationCode() != null && trainEntry.getRoute().getFromStationCode() != null) {
                routeLabel = routeLabel + "\n";
            }
            if (trainEntry.getRoute().getToStationCode() != null && trainEntry.getRoute().getFromStationCode() == null) {
                routeLabel = routeLabel + "-- ";
            }
            if (trainEntry.getRoute().getToStationCode() != null) {
                HashSet<String> tmp = new HashSet<String>();
                tmp.add(trainEntry.getRoute().getToStationCode());
                routeLabel = routeLabel + (String) StationQueries.fetchNamesByIds(tmp).get(trainEntry.getRoute().getToStationCode());
            }
            if (trainEntry.getRoute().getArrivalTime() != null) {
                routeLabel = routeLabel + " " + DateUtils2.formatTime(Long.parseLong(trainEntry.getRoute().getArrivalTime()), "H:mm");
            }
        }
        groupRowHolder.routeText.setText(routeLabel);

        // The inherited setRowBackground returns the view to display for the group, styled by the
        // train's highlight flag.
        return setRowBackground(convertView, groupPosition, trainEntry.isHighlighted());
    }

    @Override
    public final boolean hasStableIds() {
        return false;
    }

    @Override
    public final boolean isChildSelectable(int groupPosition, int childPosition) {
        // The child row must be selectable so its click listeners and the collapse-on-tap work.
        return true;

    }

    @Override
    public final void onGroupCollapse(int groupPosition) {

        switch (this.showMode) {
        case 0:

            // A position past the end of the shown list is ignored. This can happen when the lists
            // were rebuilt while the list view still held the old group.
            if (groupPosition >= this.trains.modeZeroShown.size()) {
                break;
            }

            TrainEntry arrTrain = this.trains.modeZeroShown.get(groupPosition);
            arrTrain.setVisible(true);

            break;

        case 1:

            if (groupPosition >= this.trains.modeOneShown.size()) {
                break;
            }

            TrainEntry depTrain = this.trains.modeOneShown.get(groupPosition);
            depTrain.setVisible(true);

            break;

        case 2:

            if (groupPosition >= this.trains.modeTwoShown.size()) {
                break;
            }

            TrainEntry trainEntry = this.trains.modeTwoShown.get(groupPosition);
            trainEntry.setVisible(true);

            break;
        }
    }

    @Override
    public final void onGroupExpand(int groupPosition) {

        switch (this.showMode) {
        case 0:

            // groupPosition must be a valid index in the current mode's shown list. Expanding
            // marks the train by setting visible to false, which is what getExpandedTrainIds and
            // updateTrains look for.
            TrainEntry arrTrain = this.trains.modeZeroShown.get(groupPosition);
            arrTrain.setVisible(false);
            break;

        case 1:

            TrainEntry depTrain = this.trains.modeOneShown.get(groupPosition);
            depTrain.setVisible(false);
            break;

        case 2:

            TrainEntry trainEntry = this.trains.modeTwoShown.get(groupPosition);
            trainEntry.setVisible(false);

            break;
        }
    }

    /**
     * Collapses the group of the clicked child row.
     */
    @Override
    public final void onClick(View view) {
        // The tag on a child row's root view is its ChildRowHolder, set in getChildView. The cast
        // assumes the listener is attached only there and that the stored parent is an
        // ExpandableListView.
        ChildRowHolder childRowHolder = (ChildRowHolder) view.getTag();
        ((ExpandableListView) childRowHolder.listView).collapseGroup(childRowHolder.groupPosition);
    }

    public final void setShowMode(int showMode) {
        // Redraws only on a real change. The lists for every mode are already built, so switching
        // needs no rebuild.
        if (this.showMode != showMode) {
            this.showMode = showMode;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Saves the expanded train numbers and the current mode. The list can be passed back to
     * updateTrains as expandedTrainsId, and the mode to setShowMode.
     */
    public final Bundle saveState() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(EXPANDED_TRAINS_ID, this.trains.getExpandedTrainIds());
        bundle.putInt(SHOW_DATA_MODE, this.showMode);
        return bundle;
    }
}
