package hu.alvivia.vonatinfo2.gui.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.AppResources;
import hu.alvivia.vonatinfo2.b.dao.StationQueries;
import hu.alvivia.vonatinfo2.model.StringPair;
import hu.alvivia.vonatinfo2.e.model.TrainEntry;
import hu.alvivia.vonatinfo2.util.AppPrefs;
import hu.alvivia.vonatinfo2.gui.activity.MainActivity;
import hu.alvivia.vonatinfo2.gui.adapter.routeresult.ScheduleAdapter;
import hu.alvivia.vonatinfo2.gui.view.PullToRefreshListView;
import hu.alvivia.vonatinfo2.gui.view.picker.StationPicker;
import hu.alvivia.vonatinfo2.scroll.ScrollVisibilityListener;

import java.util.ArrayList;

/**
 * Station schedule search/detail view.
 */
public class StationScheduleView extends LinearLayout implements View.OnClickListener {

    public static final String TAG = "e";

    // ##############################
    // #             VIEWS          #
    // ##############################
    public LinearLayout infoLayout;
    public StationPicker stationPicker;
    private Button departureButton;
    private Button arrivalButton;
    private TextView arrivalLayout;
    private TextView departureLayout;
    private TextView arrivalHeader;
    private TextView departureHeader;
    public TextView infoText;
    public PullToRefreshListView trainsList;
    public ScheduleAdapter scheduleAdapter;
    private Context context;

    /**
     * Reads the station id, station name and default tab from the intent, builds the list with two
     * headers, selects a tab and loads a station. Last of all, it restores the picker's id from
     * bundle when one was saved.
     */
    public StationScheduleView(Context context, Intent intent, Bundle bundle) {
        super(context);
        this.context = context;
        String stationID = intent.getStringExtra(MainActivity.stationIdExtra);
        String stationName = intent.getStringExtra(MainActivity.stationNameExtra);
        int defaultTab = intent.getIntExtra(ScheduleAdapter.SHOW_DATA_MODE, -1);

        LayoutInflater.from(context).inflate(AppResources.Layouts.station_schedule, this, true);
        LinearLayout rootLayout = (LinearLayout) findViewById(AppResources.Ids.root_layout);
        trainsList = (PullToRefreshListView) findViewById(AppResources.Ids.trains_list);
        trainsList.setOnScrollListener(new ScrollVisibilityListener(rootLayout));
        arrivalLayout = (TextView) findViewById(AppResources.Ids.arrival_layout);
        departureLayout = (TextView) findViewById(AppResources.Ids.departure);

        // The first header holds the picker and the info layout. The second holds the arrival and
        // departure column titles, which switch with the tab.
        View headerView = View.inflate(context, AppResources.Layouts.station_schedule_list_header, null);
        trainsList.addHeaderView(headerView);
        View dateLayout = headerView.findViewById(AppResources.Ids.date_layout);
        dateLayout.setVisibility(GONE);

        View floatingHeader = View.inflate(context, AppResources.Layouts.station_schedule_list_float_header, null);
        trainsList.addHeaderView(floatingHeader);
        infoLayout = (LinearLayout) headerView.findViewById(AppResources.Ids.info_layout);
        stationPicker = (StationPicker) headerView.findViewById(AppResources.Ids.station_picker);
        stationPicker.setNoNeedAsterisk(true);
        arrivalHeader = (TextView) floatingHeader.findViewById(AppResources.Ids.arrival_layout);
        departureHeader = (TextView) floatingHeader.findViewById(AppResources.Ids.departure);

        departureButton = (Button) findViewById(AppResources.Ids.button_departure);
        departureButton.setOnClickListener(this);
        arrivalButton = (Button) findViewById(AppResources.Ids.button_arrival);
        arrivalButton.setOnClickListener(this);
        infoText = (TextView) findViewById(AppResources.Ids.info_text);
        View btnAll = findViewById(AppResources.Ids.button_all);
        btnAll.setVisibility(GONE);
        // The adapter must exist before the onClick call below, which sets its show mode and walks
        // its groups.
        scheduleAdapter = new ScheduleAdapter(context);
        trainsList.setAdapter(scheduleAdapter);
        trainsList.setOnGroupCollapseListener(scheduleAdapter);
        trainsList.setOnGroupExpandListener(scheduleAdapter);

        // Only an explicit 0 selects arrivals. A missing extra (-1) or any other value selects
        // departures.
        if (Integer.valueOf(0).equals(defaultTab)) {
            onClick(arrivalButton);
        } else {
            onClick(departureButton);
        }

        // Without both extras, falls back to the station saved in AppPrefs. When an id is found by
        // the saved name, the saved pair is rewritten with that id and read back, so the loaded id
        // matches the name.
        if (stationID != null && stationName != null) {
            loadStation(stationID, stationName);
        } else {
            StringPair savedSchedule = AppPrefs.getStationSchedule();
            String anyID = StationQueries.findStationIdByName(savedSchedule.secondary);

            if (!anyID.equals("")) {
                AppPrefs.setStationSchedule(anyID, savedSchedule.secondary);
                savedSchedule = AppPrefs.getStationSchedule();
            }

            loadStation(savedSchedule.primary, savedSchedule.secondary);
        }

        // This key must match the one built in getAsBundle. A value of -1 means nothing was
        // stored.
        if (bundle != null) {
            int result = bundle.getInt(TAG + ".spic." + stationPicker.getTag(), -1);
            if (result != -1) {
                stationPicker.setUnicId(result);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Departure maps to show mode 1 and arrival to 0. The chosen button is highlighted, and
        // only its column title is shown, both in the layout and in the floating header.
        int id = v.getId();
        if (id == AppResources.Ids.button_departure) {
            scheduleAdapter.setShowMode(1);
            updateGroupExpansion();

            styleButton(departureButton, true);
            styleButton(arrivalButton, false);
            arrivalLayout.setVisibility(GONE);
            departureLayout.setVisibility(VISIBLE);
            arrivalHeader.setVisibility(GONE);
            departureHeader.setVisibility(VISIBLE);
        } else if (id == AppResources.Ids.button_arrival) {
            scheduleAdapter.setShowMode(0);
            updateGroupExpansion();

            styleButton(departureButton, false);
            styleButton(arrivalButton, true);
            arrivalLayout.setVisibility(VISIBLE);
            departureLayout.setVisibility(GONE);
            arrivalHeader.setVisibility(VISIBLE);
            departureHeader.setVisibility(GONE);
        }
    }

    /**
     * Does nothing unless both values are non-null. Otherwise it sets the picker, empties the
     * train list and hides the info layout.
     */
    public final void loadStation(String stationID, String stationName) {
        if (stationID != null && stationName != null) {
            stationPicker.setStation(stationID, stationName);
            scheduleAdapter.updateTrains(new ArrayList<>(), false, null);
            infoLayout.setVisibility(GONE);
        }
    }

    /**
     * Collapses every group whose entry is visible and expands every other group, covering the
     * groups the adapter holds right now.
     */
    private void updateGroupExpansion() {
        for (int i = 0; i < scheduleAdapter.getGroupCount(); i++) {
            TrainEntry trainEntry = (TrainEntry) scheduleAdapter.getGroup(i);
            if (trainEntry.isVisible()) {
                trainsList.collapseGroup(i);
            } else {
                trainsList.expandGroup(i);
            }
        }
    }

    private void styleButton(Button button, boolean selected) {
        if (selected) {
            button.setBackgroundColor(context.getResources().getColor(AppResources.Colors.c_blue_light));
            button.setTextColor(ContextCompat.getColor(context, AppResources.Colors.c_black));
        } else {
            button.setBackgroundColor(context.getResources().getColor(AppResources.Colors.c_blue_lightER));
            button.setTextColor(ContextCompat.getColor(context, AppResources.Colors.c_gray3));
        }
    }

    public String getStationId() {
        return stationPicker.getStationId();
    }

    public String getStationName() {
        return stationPicker.getStationName();
    }

    /**
     * Combines the adapter's saved state with the picker's unique id, under the key the
     * constructor reads back.
     */
    public Bundle getAsBundle() {
        Bundle bundle = new Bundle();
        bundle.putAll(scheduleAdapter.saveState());

        if (stationPicker != null) {
            bundle.putInt(TAG + ".spic." + stationPicker.getTag(), stationPicker.getUniqueId());
        }

        return bundle;
    }
}
