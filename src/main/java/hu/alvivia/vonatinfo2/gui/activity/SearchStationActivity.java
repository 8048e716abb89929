/*
 * Lets the user pick a station from a two-page pager: page 0 shows the full station search and
 * page 1 lists stations near the device. Selecting page 1 or the refresh action calls
 * startLocationSearch. That method checks the permission, asks LocationHelper to check location
 * settings, shows a loader and arms a 60-second timeout. The first fix reported with under 500 m
 * accuracy fills the nearby list and cancels the timeout. The shared LocationHelper singleton
 * holds this activity as its update listener from onCreate to onDestroy. Choosing a station either
 * opens StationInfoActivity or returns the station to the caller, then moves it to the top of the
 * history and finishes.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.maps.model.LatLng;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.b.dao.StationQueries;
import hu.alvivia.vonatinfo2.gui.adapter.pager.PagerTitleAdapter;
import hu.alvivia.vonatinfo2.gui.detail.NearestStationsView;
import hu.alvivia.vonatinfo2.gui.detail.StationSearchView;
import hu.alvivia.vonatinfo2.model.Station;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.LocationHelper;
import hu.alvivia.vonatinfo2.util.PermissionHelper;

import java.util.ArrayList;
import java.util.List;

public class SearchStationActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, LocationHelper.LocationUpdateListener {
    private static final String TAG = SearchStationActivity.class.getSimpleName();

    /**
     * Extra keys are prefixed with the class's simple name, so they read the same for callers and
     * for the result Intent built in selectStation.
     */
    public static final String EXTRA_STATION_ID  = TAG + ".intentExtraStationId";
    public static final String EXTRA_STATION_NAME = TAG + ".intentExtraStationName";
    public static final String EXTRA_CALLER_ID = TAG + ".intentCallerId";
    public static final String EXTRA_START_NEW_SEARCH_WINDOW = TAG + ".intentStartNewSearchWindow";
    public static final String EXTRA_NO_ASTERISK = TAG + ".intentExtraNoAsterisk";

    private ViewPager viewPager;

    /**
     * Read from the launching Intent (default -1) and copied back unchanged into the result
     * Intent, so the caller gets back the value it sent.
     */
    private int callerId;
    private boolean noAsterisk;
    private boolean startNewSearchWindow;
    /**
     * Page 1 of the pager; it is also used by the timeout, the settings callbacks and
     * onLocationResult to switch between loading and list display.
     */
    NearestStationsView nearbyView;

    private final Handler handler = new Handler();
    /**
     * Runs 60 s after startLocationSearch if no accurate fix has arrived. It stops updates, shows
     * the location-unknown dialog and leaves the loader for the (possibly empty) station list.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public final void run() {
            LocationHelper.getInstance().stopUpdates();
            DialogHelper.showIconDialog(null,
                    SearchStationActivity.this.getString(R.string.error_title),
                    SearchStationActivity.this.getString(R.string.location_unknown),
                    SearchStationActivity.this);

            nearbyView.showStations();
        }
    };

    // Last reported location; used as the start point for navigation.
    private Location lastLocation;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_station);
        setTitle(getString(R.string.select_station_title));
        setupActionBar();

        // Defaults to true when the extra is absent, and is passed only to the all-stations page.
        noAsterisk = getIntent().getBooleanExtra(EXTRA_NO_ASTERISK, true);
        callerId = getIntent().getIntExtra(EXTRA_CALLER_ID, -1);
        startNewSearchWindow = getIntent().getBooleanExtra(EXTRA_START_NEW_SEARCH_WINDOW, false);
        viewPager = (ViewPager) findViewById(R.id.search_station_viewpager);

        // nearbyView is assigned inside the array literal, so it is set before the page listener,
        // the timeout or any location callback can touch it.
        viewPager.setAdapter(new PagerTitleAdapter(
                new String[] {getString(R.string.all_stations), getString(R.string.nearby_stations)},
                new LinearLayout[] {new StationSearchView(this, noAsterisk), (nearbyView = new NearestStationsView(this))}
        ));
        viewPager.setCurrentItem(0);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int selectedPage) {
                // The menu item exists only after onCreateOptionsMenu, which can run after the
                // first page change, hence the null check.
                if (refreshMenuItem != null)
                    refreshMenuItem.setVisible(selectedPage != 0);

                if (selectedPage == 1)
                    startLocationSearch();
                else {
                    // Leaving the nearby page cancels the whole search: updates stop, the pending
                    // timeout is dropped and stale results are cleared.
                    LocationHelper.getInstance().stopUpdates();
                    handler.removeCallbacks(timeoutRunnable);
                    nearbyView.nearestAdapter.clear();
                }
            }
        });

        // Registers for fixes once per activity; the listener stays set while the user switches
        // pages, and only stopUpdates/startUpdates control whether fixes arrive.
        LocationHelper.getInstance().updateListener = this;
    }

    @Override
    public void onDestroy() {
        // Stop updates and the timeout before teardown so no callback runs against a destroyed
        // activity.
        LocationHelper.getInstance().stopUpdates();
        handler.removeCallbacks(timeoutRunnable);
        // Cleared only if still pointing here, so a newer instance that already registered itself
        // is not unhooked.
        if (LocationHelper.getInstance().updateListener == this)
            LocationHelper.getInstance().updateListener = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.seartc_train_activity_actions, menu);
        refreshMenuItem = menu.findItem(R.id.action_refresh);
        // Refresh is shown only while the nearby page is current, matching the page listener.
        refreshMenuItem.setVisible(viewPager.getCurrentItem() == 1);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets first claim on the item; only if it does not consume it is
        // refresh checked.
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item))
            return true;

        if (item.getItemId() == R.id.action_refresh) {
            startLocationSearch();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Result of the location settings dialog
            case 1337:
                // Code 1337 must match the request code passed to startResolutionForResult in
                // requestLocationSettings.
                switch (resultCode) {
                    // The user enabled location in the dialog, so updates start; the timeout armed
                    // in startLocationSearch keeps running.
                    case RESULT_OK:
                        LocationHelper.getInstance().startUpdates(this);
                        break;

                    // The dialog was declined: the timeout is cancelled and the list is shown
                    // without the error dialog.
                    default:
                        handler.removeCallbacks(timeoutRunnable);
                        nearbyView.showStations();
                        break;
                }

            default:
                break;
        }
    }

    @Override
    public final void onLocationResult(final LocationResult locationResult) {
        // All fixes in the batch are processed with no early exit, so if several are accurate the
        // list is rebuilt for each and the last one wins.
        for (Location location : locationResult.getLocations()) {
            // Stored for every fix, accurate or not, so navigation uses the latest reported
            // position.
            lastLocation = location;
            if (location.getAccuracy() < 500.0f) {
                LocationHelper.getInstance().stopUpdates();
                handler.removeCallbacks(timeoutRunnable);

                // A fix counts as good only when its accuracy radius is strictly under 500 m; e.g.
                // 499 m triggers the query, 500 m keeps waiting.
                nearbyView.setStations(StationQueries.fetchNearStations2(location.getLatitude(), location.getLongitude()));
                nearbyView.showStations();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 100:
                // The search restarts only when the first requested permission is fine location
                // and it was granted; any other result leaves the page as it is.
                if (permissions.length > 0 && grantResults.length > 0
                        && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startLocationSearch();
                break;
        }
    }

    /**
     * Installs a fresh settings listener on the singleton and then triggers the check; the
     * listener must be set first so the asynchronous result reaches this activity.
     */
    private void requestLocationSettings() {
        LocationHelper.getInstance().settingsListener = new LocationHelper.SettingsListener() {
            @Override
            public final void onSettingsResult(final LocationSettingsResult settingsResult) {
                final Status status = settingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case 0:
                        // Location settings are available.
                        LocationHelper.getInstance().startUpdates(SearchStationActivity.this);

                        break;
                    case 6:
                        // Location settings are not available, but can be changed through a dialog.
                        try {
                            // Opens the system dialog; its outcome comes back through
                            // onActivityResult with the same request code.
                            status.startResolutionForResult(SearchStationActivity.this, 1337);
                        } catch (IntentSender.SendIntentException ignored) {
                            Log.i(TAG, "PendingIntent unable to execute request.");
                        }
                        break;

                    case 8502:
                        /*
                        * Location settings are not available, and cannot be fixed here. Dialog
                        * cannot created.
                        * */
                        handler.removeCallbacks(timeoutRunnable);
                        // Posting with zero delay runs the timeout handler on the next loop pass,
                        // so the user sees the location-unknown dialog at once.
                        handler.postDelayed(timeoutRunnable, 0);
                        Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                }
            }
        };

        LocationHelper.getInstance().checkSettings(this);
    }

    /**
     * Without the permission it returns before clearing or arming anything; the grant path
     * re-enters through onRequestPermissionsResult.
     */
    public final void startLocationSearch() {
        if (!PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION))
            return;

        nearbyView.nearestAdapter.clear();

        // Any earlier search is stopped and its timeout removed first, so repeated refreshes never
        // stack several timeouts or update streams.
        LocationHelper.getInstance().stopUpdates();
        handler.removeCallbacks(timeoutRunnable);
        requestLocationSettings();

        nearbyView.showLoading();
        // 60000 ms gives the full settings, dialog and fix sequence one minute before the timeout
        // fires.
        handler.postDelayed(timeoutRunnable, 60000);
    }

    /**
     * With startNewSearchWindow set it opens station info on top; otherwise it returns the id,
     * name and callerId as RESULT_OK. In both cases the activity finishes.
     */
    public final void selectStation(String stationId, String stationName) {
        if (startNewSearchWindow) {
            Intent intent = new Intent(this, StationInfoActivity.class);
            intent.putExtra(StationInfoActivity.EXTRA_ID, stationId);
            intent.putExtra(StationInfoActivity.EXTRA_NAME, stationName);
            startActivity(intent);
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(EXTRA_CALLER_ID, callerId);
            resultIntent.putExtra(EXTRA_STATION_ID, stationId);
            resultIntent.putExtra(EXTRA_STATION_NAME, stationName);

            setResult(RESULT_OK, resultIntent);
        }

        saveStationHistory(stationId);

        finish();
    }

    /**
     * Reorders history so the chosen station gets the highest order value and every other returned
     * station drops by one. Nothing is written if the id is not in the list.
     */
    private void saveStationHistory(String stationId) {
        List<Station> stations = StationQueries.fetchHistoryOrStation(stationId);
        int foundIndex = -1;
        // Scans from the end, so if the id appears more than once the last match is moved.
        for (int i = stations.size() - 1; foundIndex == -1 && i >= 0; --i)
            if (stationId != null && stationId.equals(stations.get(i).getStationId()))
                foundIndex = i;

        if (foundIndex == -1)
            return;

        // Example with size 5 and list [A, B, C] with B chosen: B gets 5, A gets 4, C gets 3.
        // Beyond five others the value stays at 0 and never goes negative.
        int historySize = getResources().getInteger(R.integer.parameter_spnr_history_size);
        List<Station> newStationList = new ArrayList<>();

        Station foundStation = stations.get(foundIndex);
        foundStation.setHistoryOrder(historySize);
        newStationList.add(foundStation);

        stations.remove(foundIndex);

        for (Station station : stations) {
            if (historySize > 0) historySize--;
            station.setHistoryOrder(historySize);
            newStationList.add(station);
        }

        // Writes back the found station and every other station from the query, each with its new
        // order.
        StationQueries.updateStations2(newStationList);
    }

    /**
     * The tapped view's tag must be a LatLng destination; other tags are ignored. The route starts
     * from lastLocation.
     */
    public void onStartNavigationClick(View view) {
        if (!(view.getTag() instanceof LatLng))
            return;

        LatLng loc = (LatLng)view.getTag();

        final Intent googleIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://maps.google.com/maps"+"?saddr="+lastLocation.getLatitude()+","+lastLocation.getLongitude()+"&daddr="+loc.latitude+","+loc.longitude));
        startActivityForResult(googleIntent, 0);
    }
}
