package hu.alvivia.vonatinfo2.gui.detail;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.AppResources;
import hu.alvivia.vonatinfo2.e.model.TrainEntry;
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
 * Station timetable screen with departures, arrivals and an "all" tab, plus station and date
 * pickers in the list headers. The constructing context must also implement
 * DatePicker.OnDateChangedListener, or the cast below throws ClassCastException.
 */
public final class StationScheduleView extends LinearLayout implements View.OnClickListener {
    private Context context;

    public LinearLayout infoLayout;
    public TextView infoText;

    public ScheduleAdapter adapter;

    public StationScheduleView(Context context, int showMode) {
        super(context);
        this.context = context;

        final Resources res = getResources();
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Attached to this view, so the findViewById calls on this can reach the inflated
        // children.
        inflater.inflate(AppResources.Layouts.station_schedule, this, true);

        final LinearLayout rootLayout = (LinearLayout) findViewById(AppResources.Ids.root_layout);

        trainsList = (PullToRefreshListView) findViewById(AppResources.Ids.trains_list);
        final ScrollVisibilityListener li = new ScrollVisibilityListener(rootLayout);
        trainsList.setOnScrollListener(li);

        arrivalLayout = (TextView) findViewById(AppResources.Ids.arrival_layout);
        departureLayout = (TextView) findViewById(AppResources.Ids.departure);

        // Both headers are inflated with no parent and added in this order, so the picker header
        // sits above the tab bar header.
        View content = inflater.inflate(AppResources.Layouts.station_schedule_list_header, null);
        trainsList.addHeaderView(content);
        View tapbar = inflater.inflate(AppResources.Layouts.station_schedule_list_float_header, null);
        trainsList.addHeaderView(tapbar);

        // infoLayout and stationPicker live in the detached header, so they are looked up in it
        // rather than in this view.
        infoLayout = (LinearLayout) content.findViewById(AppResources.Ids.info_layout);
        stationPicker = (StationPicker) content.findViewById(AppResources.Ids.station_picker);
        stationPicker.setNoNeedAsterisk(true);
        datePicker = (DatePicker) findViewById(AppResources.Ids.date_picker);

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
        floatArrivalLayout = (TextView) tapbar.findViewById(AppResources.Ids.arrival_layout);
        floatDepartureLayout = (TextView) tapbar.findViewById(AppResources.Ids.departure);

        departureButton = (Button) findViewById(AppResources.Ids.button_departure);
        departureButton.setOnClickListener(this);

        arrivalButton = (Button) findViewById(AppResources.Ids.button_arrival);
        arrivalButton.setOnClickListener(this);

        allButton = (Button) findViewById(AppResources.Ids.button_all);
        allButton.setOnClickListener(this);

        infoText = (TextView) findViewById(AppResources.Ids.info_text);

        // The adapter and all three buttons must exist before the initial onClick below, which
        // sets the adapter's show mode and restyles every button.
        adapter = new ScheduleAdapter(getContext());
        trainsList.setAdapter(adapter);
        trainsList.setOnGroupCollapseListener(adapter);
        trainsList.setOnGroupExpandListener(adapter);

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
        setBackgroundColor(context.getResources().getColor(AppResources.Colors.c_white));
    }

    @Override
    public final void onClick(View v) {
        // Show modes passed to the adapter: 1 departures, 0 arrivals, 2 all. These match the
        // showMode values taken by the constructor. A view with any other id changes nothing.
        int id = v.getId();
        if (id == AppResources.Ids.button_departure) {
            adapter.setShowMode(1);
            // Runs after setShowMode, so group expansion is re-evaluated with the new mode already
            // set.
            updateGroupExpansion();
            styleButton(departureButton, true);
            styleButton(arrivalButton, false);
            styleButton(allButton, false);

            arrivalLayout.setVisibility(View.GONE);
            departureLayout.setVisibility(View.VISIBLE);
            floatArrivalLayout.setVisibility(View.GONE);
            floatDepartureLayout.setVisibility(View.VISIBLE);
        } else if (id == AppResources.Ids.button_arrival) {
            adapter.setShowMode(0);
            updateGroupExpansion();
            styleButton(departureButton, false);
            styleButton(arrivalButton, true);
            styleButton(allButton, false);

            arrivalLayout.setVisibility(View.VISIBLE);
            departureLayout.setVisibility(View.GONE);
            floatArrivalLayout.setVisibility(View.VISIBLE);
            floatDepartureLayout.setVisibility(View.GONE);
        } else if (id == AppResources.Ids.button_all) {
            adapter.setShowMode(2);
            updateGroupExpansion();
            styleButton(departureButton, false);
            styleButton(arrivalButton, false);
            styleButton(allButton, true);

            arrivalLayout.setVisibility(View.VISIBLE);
            departureLayout.setVisibility(View.VISIBLE);
            floatArrivalLayout.setVisibility(View.VISIBLE);
            floatDepartureLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Switching station empties the list and hides the info panel, so the previous station's
     * trains are not left on screen.
     */
    public final void setStation(String id, String name) {
        stationPicker.setStation(id, name);
        adapter.updateTrains(new ArrayList<TrainEntry>(), false, null); // remove all

        infoLayout.setVisibility(View.GONE);
    }

    /**
     * Every group must be a TrainEntry, or the cast throws ClassCastException. Entries whose
     * isVisible() is true are collapsed and all others are expanded.
     */
    private void updateGroupExpansion() {
        for (int groupPosition = 0; groupPosition < adapter.getGroupCount(); ++groupPosition) {
            if (((TrainEntry)adapter.getGroup(groupPosition)).isVisible()) {
                trainsList.collapseGroup(groupPosition);
            } else {
                trainsList.expandGroup(groupPosition);
            }
        }
    }

    /**
     * Selected tab: light blue background with black text. Unselected tabs: the lighter blue with
     * gray text.
     */
    private void styleButton(Button b, boolean selected) {
        if (selected) {
            b.setBackgroundColor(context.getResources().getColor(AppResources.Colors.c_blue_light));
            b.setTextColor(ContextCompat.getColor(context, AppResources.Colors.c_black));
        } else {
            b.setBackgroundColor(context.getResources().getColor(AppResources.Colors.c_blue_lightER));
            b.setTextColor(ContextCompat.getColor(context, AppResources.Colors.c_gray3));
        }
    }

    public final String getStationId() {
        return stationPicker.getStationId();
    }

    public final String getStationName() {
        return stationPicker.getStationName();
    }

    /**
     * If there is no date picker, the current time is returned instead.
     */
    public final long getDpDateInMls() {
        return (datePicker != null ? datePicker.getTimeInMillis() : new Date().getTime());
    }

    /**
     * Holds only the adapter's saved state. The station and the picked date are not included.
     */
    public final Bundle getAsBundle() {
        final Bundle b = new Bundle();
        b.putAll(adapter.saveState());
        return b;
    }

    private TextView arrivalLayout;
    private TextView departureLayout;
    private TextView floatArrivalLayout;
    private TextView floatDepartureLayout;

    private Button departureButton;
    private Button arrivalButton;
    private Button allButton;

    public PullToRefreshListView trainsList;
    private StationPicker stationPicker;
    public DatePicker datePicker;
}
