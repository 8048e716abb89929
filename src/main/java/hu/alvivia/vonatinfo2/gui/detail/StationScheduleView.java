package hu.alvivia.vonatinfo2.gui.detail;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.b.dao.StationQueries;
import hu.alvivia.vonatinfo2.model.StringPair;
import hu.alvivia.vonatinfo2.e.model.TrainEntry;
import hu.alvivia.vonatinfo2.util.AppPrefs;
import hu.alvivia.vonatinfo2.gui.activity.MainActivity;
import hu.alvivia.vonatinfo2.gui.adapter.routeresult.ScheduleAdapter;
import hu.alvivia.vonatinfo2.gui.view.PullToRefreshListView;
import hu.alvivia.vonatinfo2.gui.view.picker.DatePicker;
import hu.alvivia.vonatinfo2.gui.view.picker.StationPicker;
import hu.alvivia.vonatinfo2.scroll.ScrollVisibilityListener;
import hu.alvivia.vonatinfo2.util.DateUtils2;
import hu.alvivia.vonatinfo2.util.PrefsStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Station schedule search/detail view.
 * <p>
 * MainActivity's departures page is built by the (Context, Intent, Bundle) constructor, with
 * departure and arrival tabs only. StationInfoActivity's schedule page is built by the
 * (Context, int) constructor: departures, arrivals and an "all" tab, plus station and date pickers
 * in the list headers. For that constructor the constructing context must also implement
 * DatePicker.OnDateChangedListener, or the cast there throws ClassCastException.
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
    private Button allButton;
    private TextView arrivalLayout;
    private TextView departureLayout;
    private TextView arrivalHeader;
    private TextView departureHeader;
    public TextView infoText;
    public PullToRefreshListView trainsList;
    public ScheduleAdapter scheduleAdapter;
    public DatePicker datePicker;
    /**
     * Shown until the first schedule arrives; the screens hide it when a load succeeds.
     */
    public View loadingLayout;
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

        LayoutInflater.from(context).inflate(R.layout.station_schedule, this, true);
        LinearLayout rootLayout = (LinearLayout) findViewById(R.id.root_layout);
        trainsList = (PullToRefreshListView) findViewById(R.id.trains_list);
        trainsList.setOnScrollListener(new ScrollVisibilityListener(rootLayout));
        loadingLayout = findViewById(R.id.progress_bar);
        arrivalLayout = (TextView) findViewById(R.id.arrival_layout);
        departureLayout = (TextView) findViewById(R.id.departure);

        // The first header holds the picker and the info layout. The second holds the arrival and
        // departure column titles, which switch with the tab.
        View headerView = View.inflate(context, R.layout.station_schedule_list_header, null);
        trainsList.addHeaderView(headerView);
        View dateLayout = headerView.findViewById(R.id.date_layout);
        dateLayout.setVisibility(GONE);

        View floatingHeader = View.inflate(context, R.layout.station_schedule_list_float_header, null);
        trainsList.addHeaderView(floatingHeader);
        infoLayout = (LinearLayout) headerView.findViewById(R.id.info_layout);
        stationPicker = (StationPicker) headerView.findViewById(R.id.station_picker);
        stationPicker.setNoNeedAsterisk(true);
        arrivalHeader = (TextView) floatingHeader.findViewById(R.id.arrival_layout);
        departureHeader = (TextView) floatingHeader.findViewById(R.id.departure);

        departureButton = (Button) findViewById(R.id.button_departure);
        departureButton.setOnClickListener(this);
        arrivalButton = (Button) findViewById(R.id.button_arrival);
        arrivalButton.setOnClickListener(this);
        infoText = (TextView) findViewById(R.id.info_text);
        allButton = (Button) findViewById(R.id.button_all);
        allButton.setVisibility(GONE);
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

    public StationScheduleView(Context context, int showMode) {
        super(context);
        this.context = context;

        final Resources res = getResources();
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Attached to this view, so the findViewById calls on this can reach the inflated
        // children.
        inflater.inflate(R.layout.station_schedule, this, true);

        final LinearLayout rootLayout = (LinearLayout) findViewById(R.id.root_layout);

        trainsList = (PullToRefreshListView) findViewById(R.id.trains_list);
        final ScrollVisibilityListener li = new ScrollVisibilityListener(rootLayout);
        trainsList.setOnScrollListener(li);
        loadingLayout = findViewById(R.id.progress_bar);

        arrivalLayout = (TextView) findViewById(R.id.arrival_layout);
        departureLayout = (TextView) findViewById(R.id.departure);

        // Both headers are inflated with no parent and added in this order, so the picker header
        // sits above the tab bar header.
        View headerView = inflater.inflate(R.layout.station_schedule_list_header, null);
        trainsList.addHeaderView(headerView);
        View floatingHeader = inflater.inflate(R.layout.station_schedule_list_float_header, null);
        trainsList.addHeaderView(floatingHeader);

        // infoLayout, stationPicker and datePicker live in the detached header, so they are
        // looked up in it rather than in this view.
        infoLayout = (LinearLayout) headerView.findViewById(R.id.info_layout);
        stationPicker = (StationPicker) headerView.findViewById(R.id.station_picker);
        stationPicker.setNoNeedAsterisk(true);
        datePicker = (DatePicker) headerView.findViewById(R.id.date_picker);

        // Set the borders of the datePicker

        int min = Integer.parseInt(PrefsStore.getValue("BELFOLDI_MAX_ELOVETEL_VISSZA_NEM_BERLET"));
        // min is the number of days the date picker may go back and max the number it may go
        // forward. If either preference is not an integer, parseInt throws and the view is never
        // built.
        int max = Integer.parseInt(PrefsStore.getValue("BELFOLDI_MAX_ELOVETEL_ODA_NEM_BERLET"));

        // Day arithmetic runs on a Budapest calendar, so the bounds move by local calendar days
        // and keep the current time of day.
        Calendar currentCalendar = DateUtils2.newBudapestCalendar();
        currentCalendar.setTimeInMillis(System.currentTimeMillis());

        // Set the minimum date
        currentCalendar.add(Calendar.DATE, -min);
        // With min = 3, the earliest selectable moment is now minus 3 days.
        this.datePicker.setMinDateInMls(currentCalendar.getTimeInMillis());

        // Set the maximum date (overwrite the earlier calculations - that's why min is an addend here)
        currentCalendar.add(Calendar.DATE, min + max);
        // With min = 3 and max = 60, the calendar sits at now - 3 days, and adding 63 moves it to
        // now + 60 days.
        this.datePicker.setMaxDateInMls(currentCalendar.getTimeInMillis());


        this.datePicker.setOnDateChangedListener((DatePicker.OnDateChangedListener) context);

        // The tab bar header has its own arrival and departure labels. onClick switches them
        // together with the pair in the main layout.
        arrivalHeader = (TextView) floatingHeader.findViewById(R.id.arrival_layout);
        departureHeader = (TextView) floatingHeader.findViewById(R.id.departure);

        departureButton = (Button) findViewById(R.id.button_departure);
        departureButton.setOnClickListener(this);

        arrivalButton = (Button) findViewById(R.id.button_arrival);
        arrivalButton.setOnClickListener(this);

        allButton = (Button) findViewById(R.id.button_all);
        allButton.setOnClickListener(this);

        infoText = (TextView) findViewById(R.id.info_text);

        // The adapter and all three buttons must exist before the initial onClick below, which
        // sets the adapter's show mode and restyles every button.
        scheduleAdapter = new ScheduleAdapter(getContext());
        trainsList.setAdapter(scheduleAdapter);
        trainsList.setOnGroupCollapseListener(scheduleAdapter);
        trainsList.setOnGroupExpandListener(scheduleAdapter);

        // Show mode: 0 = arrivals, 2 = all, anything else = departures
        if (Integer.valueOf(0).equals(showMode)) {
            onClick(arrivalButton);
        } else if (Integer.valueOf(2).equals(showMode)) {
            onClick(allButton);
        } else {
            onClick(departureButton);
        }

        // Set some view information
        int scale = (int) (res.getDisplayMetrics().density * 5 + 0.5f);
        // 5 dp of top padding rounded to whole pixels. At density 1.5, 7.5 + 0.5 gives 8 px.
        setPadding(0, scale, 0, 0);

        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        setLayoutParams(layoutParams);
        setOrientation(VERTICAL);
        setBackgroundColor(context.getResources().getColor(R.color.c_white));
    }

    @Override
    public void onClick(View v) {
        // Departure maps to show mode 1, arrival to 0 and all to 2. These match the showMode values
        // taken by the (Context, int) constructor. The chosen button is highlighted, and only its
        // column title is shown (both for all), in the layout and in the floating header. A view
        // with any other id changes nothing.
        int id = v.getId();
        if (id == R.id.button_departure) {
            scheduleAdapter.setShowMode(1);
            // Runs after setShowMode, so group expansion is re-evaluated with the new mode already
            // set.
            updateGroupExpansion();

            styleButton(departureButton, true);
            styleButton(arrivalButton, false);
            styleButton(allButton, false);
            arrivalLayout.setVisibility(GONE);
            departureLayout.setVisibility(VISIBLE);
            arrivalHeader.setVisibility(GONE);
            departureHeader.setVisibility(VISIBLE);
        } else if (id == R.id.button_arrival) {
            scheduleAdapter.setShowMode(0);
            updateGroupExpansion();

            styleButton(departureButton, false);
            styleButton(arrivalButton, true);
            styleButton(allButton, false);
            arrivalLayout.setVisibility(VISIBLE);
            departureLayout.setVisibility(GONE);
            arrivalHeader.setVisibility(VISIBLE);
            departureHeader.setVisibility(GONE);
        } else if (id == R.id.button_all) {
            scheduleAdapter.setShowMode(2);
            updateGroupExpansion();
            styleButton(departureButton, false);
            styleButton(arrivalButton, false);
            styleButton(allButton, true);

            arrivalLayout.setVisibility(VISIBLE);
            departureLayout.setVisibility(VISIBLE);
            arrivalHeader.setVisibility(VISIBLE);
            departureHeader.setVisibility(VISIBLE);
        }
    }

    /**
     * Does nothing unless both values are non-null. Otherwise it sets the picker, empties the
     * train list and hides the info layout. Switching station empties the list and hides the info
     * panel, so the previous station's trains are not left on screen.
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
     * groups the adapter holds right now. Every group must be a TrainEntry, or the cast throws
     * ClassCastException.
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

    /**
     * Selected tab: light blue background with black text. Unselected tabs: the lighter blue with
     * gray text.
     */
    private void styleButton(Button button, boolean selected) {
        if (selected) {
            button.setBackgroundColor(context.getResources().getColor(R.color.c_blue_light));
            button.setTextColor(ContextCompat.getColor(context, R.color.c_black));
        } else {
            button.setBackgroundColor(context.getResources().getColor(R.color.c_blue_lightER));
            button.setTextColor(ContextCompat.getColor(context, R.color.c_gray3));
        }
    }

    public String getStationId() {
        return stationPicker.getStationId();
    }

    public String getStationName() {
        return stationPicker.getStationName();
    }

    /**
     * If there is no date picker, the current time is returned instead.
     */
    public long getDpDateInMls() {
        return (datePicker != null ? datePicker.getTimeInMillis() : new Date().getTime());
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
