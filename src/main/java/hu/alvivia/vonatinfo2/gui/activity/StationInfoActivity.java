/*
 * Shows one station's train schedule and its services as two swipeable pages, and keeps the
 * schedule fresh while the screen is in front. onCreate reads the station, date and expanded-train
 * filter from the intent and sends a StationInfoRequest through RequestManager; later requests
 * come from date changes, a station picked in another screen, and a 20-second timer. Every result
 * comes back through onResult, which fills the schedule list, sets which trains are expanded, and
 * may replace the services page. The favourite menu icon is recalculated from StationQueries
 * whenever the station or its favourite flag changes.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.LinearLayout;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.e.model.TrainEntry;
import hu.alvivia.vonatinfo2.b.dao.StationQueries;
import hu.alvivia.vonatinfo2.gui.adapter.pager.PagerTitleAdapter;
import hu.alvivia.vonatinfo2.gui.adapter.routeresult.ScheduleAdapter;
import hu.alvivia.vonatinfo2.gui.detail.StationScheduleView;
import hu.alvivia.vonatinfo2.gui.detail.StationServiceView;
import hu.alvivia.vonatinfo2.gui.view.picker.DatePicker;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.StationInfoRequest;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

public class StationInfoActivity extends BaseActivity implements RequestCallback, DatePicker.OnDateChangedListener {

    /**
     * Prefixing the keys with the class name keeps these extras apart from other screens' keys in
     * the same intent.
     */
    private static final String EXTRA_PREFIX = StationInfoActivity.class.getSimpleName();
    public static final String EXTRA_ID = EXTRA_PREFIX + ".intent_extra_id";
    public static final String EXTRA_NAME = EXTRA_PREFIX + ".intent_extra_name";
    public static final String EXTRA_DATE = EXTRA_PREFIX + ".intent_extra_date";

    StationScheduleView scheduleView;
    private StationServiceView servicesView;

    /**
     * The station the timer refreshes; onActivityResult replaces it when another station is
     * picked.
     */
    String stationId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_info);
        setTitle(getString(R.string.stations_info));
        setupActionBar();

        ViewPager mPager = (ViewPager) findViewById(R.id.information_viewpagerStation);

        // Get intent and extras
        Intent i = getIntent();
        stationId = i.getStringExtra(EXTRA_ID);
        String name = i.getStringExtra(EXTRA_NAME);
        // A missing date, or a missing display mode, reads as the sentinel -1; a missing date is
        // replaced with the current time further down.
        long date = i.getLongExtra(EXTRA_DATE, -1);
        // The ids of trains to show expanded once the first result arrives; this is null when the
        // caller sent none.
        ArrayList<String> filter = i.getStringArrayListExtra(ScheduleAdapter.EXPANDED_TRAINS_ID);
        int showDataMode = i.getIntExtra(ScheduleAdapter.SHOW_DATA_MODE, -1);

        scheduleView = new StationScheduleView(this, showDataMode);
        servicesView = new StationServiceView(this);

        String[] titles = {getString(R.string.schedule), getString(R.string.services)};
        // The titles and the pages go in by position, so the first title belongs to the schedule
        // page and the second to the services page.
        LinearLayout[] infoPages = {scheduleView, servicesView};

        // Set the ViewPagerAdapter into ViewPager
        mPager.setAdapter(new PagerTitleAdapter(titles, infoPages));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getResources().getString(R.string.stations_info));
        }

        if (date == -1) {
            date = new Date().getTime();
        }

        // This must run before the load, because loadStationWithFilter takes its date from this
        // picker and not from the local variable.
        scheduleView.datePicker.setTimeInMillis(date);
        scheduleView.loadStation(stationId, name);
        loadStationWithFilter(stationId, filter);
    }

    private final Handler handler = new Handler();
    /**
     * The flag is only true between onResume and onPause; refreshStationData checks it so a timer
     * tick that fires late does nothing.
     */
    boolean resumed = false;
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            StationInfoActivity.this.refreshStationData();
        }
    };

    /**
     * Each run schedules the next run, so the refresh repeats every 20 seconds for as long as the
     * activity stays resumed.
     */
    private void refreshStationData() {
        Handler task = handler;
        // This lock is shared with onPause, so clearing the flag and removing callbacks cannot
        // interleave with a tick that is rescheduling itself.
        synchronized (TrainInfoActivity.class) {
            if (resumed) {
                RequestManager.getInstance();
                if (RequestManager.isNetworkAvailable()) {
                    // The picker date is in milliseconds and the request takes seconds; for
                    // example, 1,700,000,000,000 ms becomes 1,700,000,000.
                    StationInfoRequest rq = new StationInfoRequest(stationId, scheduleView.getDpDateInMls() / 1000);
                    // With hasSchedule set, onResult leaves the services page and the current
                    // expansion alone, so a refresh does not collapse trains the user opened.
                    rq.hasSchedule = true;
                    RequestManager.getInstance().execute(rq, null);
                }
                // The next tick is queued even when there is no network, so polling starts again
                // once a connection comes back.
                task.postDelayed(refreshTask, 1000 * 20);
            }
        }
    }

    @Override
    public void onResume() {
        resumed = true;
        // The first refresh comes 20 seconds after resuming; the data loaded in onCreate covers
        // the time before it.
        handler.postDelayed(refreshTask, 1000 * 20);
        super.onResume();
    }

    @Override
    public void onPause() {
        Handler task = handler;
        synchronized (TrainInfoActivity.class) {
            resumed = false;
            task.removeCallbacks(refreshTask);
        }
        super.onPause();
    }

    @Override
    protected void onRestart() {
        // Rebuilding the menu makes onCreateOptionsMenu read the favourite flag again, since
        // another screen may have changed it.
        invalidateOptionsMenu();
        super.onRestart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.station_info_activity_actions, menu);
        favoriteItem = menu.findItem(R.id.action_favorite);
        boolean fav = StationQueries.isFavorite2(scheduleView.getStationId());
        if (fav) {
            favoriteItem.setIcon(R.drawable.ic_action_favorite_orange);
        } else {
            favoriteItem.setIcon(R.drawable.ic_action_favorite_dark);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        // The drawer toggle gets the first chance at the item; the favourite and super branches
        // run only if the toggle does not consume it.
        if (!(drawerToggle != null && drawerToggle.onOptionsItemSelected(item))) {
            if (item.getItemId() == R.id.action_favorite) {

                String stationId = scheduleView.getStationId();
                boolean fav = StationQueries.isFavorite2(stationId);

                // Flips the stored flag, and the icon below is chosen from the new value (!fav):
                // orange means the station is now a favourite.
                StationQueries.updateStationIsFavorite2(stationId, !fav);
                if (favoriteItem != null) {
                    if (!fav) {
                        favoriteItem.setIcon(R.drawable.ic_action_favorite_orange);
                    } else {
                        favoriteItem.setIcon(R.drawable.ic_action_favorite_dark);
                    }
                }
            }else{
                result = super.onOptionsItemSelected(item);
            }
        }

        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 123 carries the chosen station's id and name; any other code or result goes
        // to the base class.
        if (resultCode == RESULT_OK && requestCode == 123) {

            stationId = data.getStringExtra(SearchStationActivity.EXTRA_STATION_ID);
            String stationLabel = data.getStringExtra(SearchStationActivity.EXTRA_STATION_NAME);

            scheduleView.loadStation(stationId, stationLabel);

            boolean fav = StationQueries.isFavorite2(stationId);
            if (favoriteItem != null) {
                if (fav) {
                    favoriteItem.setIcon(R.drawable.ic_action_favorite_orange);
                } else {
                    favoriteItem.setIcon(R.drawable.ic_action_favorite_dark);
                }
            }

            // A newly picked station is loaded with no filter, so no trains are expanded for it.
            loadStationWithFilter(stationId, (ArrayList) null);

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public final void onResult(ApiRequest request, boolean success) {
        if (request != null && success) {
            if (request instanceof StationInfoRequest) {
                StationInfoRequest act = (StationInfoRequest) request;
                StationScheduleView view = scheduleView;
                List<TrainEntry> schedule = act.schedule;
                boolean hasSchedule = act.hasSchedule;
                ArrayList filter = act.filter;
                view.scheduleAdapter.updateTrains(schedule, hasSchedule, filter);

                // With a filter, each group is expanded only if its train id is in the set. For
                // example, with filter {A} and groups A and B, A is expanded and B is collapsed.
                if (filter != null) {
                    // Expand only the trains listed in the filter
                    HashSet expanded = new HashSet<>(filter);
                    ExpandableListAdapter listAdapter = view.trainsList.getExpandableListAdapter();
                    for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                        if (expanded.contains(((TrainEntry) listAdapter.getGroup(i)).getTrainId())) {
                            view.trainsList.expandGroup(i);
                        } else {
                            view.trainsList.collapseGroup(i);
                        }
                    }
                } else if (!hasSchedule) {
                    ExpandableListAdapter listAdapter = view.trainsList.getExpandableListAdapter();
                    for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                        view.trainsList.collapseGroup(i);
                    }
                }

                view.loadingLayout.setVisibility(View.GONE);
                view.trainsList.setVisibility(View.VISIBLE);

                // Only requests without hasSchedule replace the services; these are the initial,
                // date-change and station-pick loads.
                if (!act.hasSchedule) {
                    servicesView.setServiceList(act.services);
                }

            }
        }
    }

    @Override
    public final void onDateChanged(long dateInMillis) {
        StationInfoRequest rq = new StationInfoRequest(scheduleView.getStationId(), dateInMillis / 1000);
        RequestManager.getInstance().execute(rq, getString(R.string.downloading_station_data));
    }

    /**
     * Uses the date currently set in the picker; a null filter means no groups are expanded by id.
     */
    private void loadStationWithFilter(String stationId, ArrayList<String> filter) {
        StationInfoRequest rq = new StationInfoRequest(stationId, scheduleView.getDpDateInMls() / 1000, filter);
        RequestManager.getInstance().execute(rq, getString(R.string.downloading_station_data));
    }
}
