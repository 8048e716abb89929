/*
 * Lets the user pick a station from two pager pages, a searchable list of all stations and a list
 * of stations near the current position. The pick either opens station info or is returned to the
 * caller. Selecting the nearby page, or tapping refresh, runs startLocationSearch. That method
 * checks the permission, installs a settings listener on the shared LocationHelper through
 * requestLocationSettings and posts a one-minute timeout. Settings success, or an accepted
 * resolution dialog, starts updates, and onLocationResult fills the list from a fix under 500 m
 * accuracy and cancels the timeout. returnStation logs the pick, rewrites the stored history order
 * and finishes the activity.
 */
package hu.alvivia.vonatinfo2.gui.activity.search_station;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.model.LatLng;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.b.dao.StationQueries;
import hu.alvivia.vonatinfo2.model.Station;
import hu.alvivia.vonatinfo2.util.Analytics2;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.LocationHelper;
import hu.alvivia.vonatinfo2.util.PermissionHelper;
import hu.alvivia.vonatinfo2.gui.activity.BaseActivity;
import hu.alvivia.vonatinfo2.gui.activity.StationInfoActivity;
import hu.alvivia.vonatinfo2.gui.adapter.pager.PagerTitleAdapter;
import hu.alvivia.vonatinfo2.gui.detail.StationSearchView;
import hu.alvivia.vonatinfo2.gui.detail.NearestStationsView;

import java.util.ArrayList;
import java.util.List;

public class NemzetkoziSearchStationActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, LocationHelper.LocationUpdateListener {
    /**
     * TAG comes from SearchStationActivity's simple name, so every extra key below carries that
     * prefix rather than this class's name; callers must use these constants to read the result.
     */
    private static final String TAG = SearchStationActivity.class.getSimpleName();
    public static final String EXTRA_STATION_ID =                       TAG + ".intentExtraStationId";
    public static final String EXTRA_STATION_NAME =                     TAG + ".intentExtraStationName";
    public static final String EXTRA_CALLER_ID =                        TAG + ".intentCallerId";
    public static final String EXTRA_START_NEW_SEARCH_WINDOW =          TAG + ".intentStartNewSearchWindow";
    public static final String EXTRA_NO_ASTERISK =                      TAG + ".intentExtraNoAsterisk";
    public static final String EXTRA_STATIONS_FILTER =                  TAG + ".intentExtraStationsFilter";
    public static final String EXTRA_SESSION_VALUE =                    TAG + ".intentExtraSessionValue";
    /**
     * Read from EXTRA_NO_ASTERISK with a default of true and passed unchanged to the all-stations
     * page.
     */
    private boolean showAsterisk;
    private boolean filterStations;
    /**
     * Echoed back under EXTRA_CALLER_ID in the result so the caller can match the answer to its
     * request; it is -1 when the starting intent carried none.
     */
    private int callerId;
    /**
     * When true, a pick opens StationInfoActivity instead of setting a result for the caller.
     */
    private boolean startNewSearchWindow;
    /**
     * The nearby page; the location callback, the timeout and the settings outcome all move it
     * between its loading and list states.
     */
    NearestStationsView stationList;
    /**
     * Holds the latest delivered location whatever its accuracy, and is used as the route start in
     * onStartNavigationClick.
     */
    private Location lastLocation;
    private ViewPager viewPager;
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that creates
     * the activity and the timeout runs there.
     */
    private final Handler handler = new Handler();
    /**
     * Ends a search that produced no fix under 500 m in time, or ends it at once when settings
     * cannot be fixed: it stops updates, shows an error dialog and takes the list out of its
     * loading state.
     */
    private Runnable locationTimeoutRunnable = new Runnable() {
        @Override
        public final void run() {
            LocationHelper.getInstance().stopUpdates();
            DialogHelper.showIconDialog(null, getString(R.string.error_title), getString(R.string.location_unknown), NemzetkoziSearchStationActivity.this);
            stationList.showStations();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_station);
        setTitle(getString(R.string.select_station_title));
        // The action bar is hidden in landscape here, and onConfigurationChanged keeps it in step
        // on later rotations.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getDelegate().getSupportActionBar().hide();
        }
        setupActionBar();

        filterStations = getIntent().getBooleanExtra(EXTRA_STATIONS_FILTER, false);
        showAsterisk = getIntent().getBooleanExtra(EXTRA_NO_ASTERISK, true);
        callerId = getIntent().getIntExtra(EXTRA_CALLER_ID, -1);
        startNewSearchWindow = getIntent().getBooleanExtra(EXTRA_START_NEW_SEARCH_WINDOW, false);

         //TODO egyertelmusiteni, hogy itt az oldalakat definialom, nev+kontent
        viewPager = (ViewPager)findViewById(R.id.search_station_viewpager);
        // Titles and pages are index-aligned: index 0 is all stations and index 1 is nearby, and
        // the page listener below relies on 1 meaning nearby.
        final String[] titles = new String[]{
                getString(R.string.all_stations),
                getString(R.string.nearby_stations)
        };
        final StationSearchView allStationsPage = new StationSearchView(
                this,
                showAsterisk
        );
        // the nearby list is created and handed to the adapter as the second page
        stationList = new NearestStationsView(
                this
        );
        viewPager.setAdapter(
                new PagerTitleAdapter(
                        titles,
                        new LinearLayout[]{
                                allStationsPage,
                                stationList
                        }
                )
        );
        // The page is set before the listener is added, so onPageSelected does not fire for it and
        // no location lookup starts until the user moves to page 1.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public final void onPageSelected(final int position) {
                // refreshMenuItem stays null until onCreateOptionsMenu runs, which can be after the
                // first page change.
                if (refreshMenuItem != null) {
                    refreshMenuItem.setVisible(position != 0);
                }

                // Entering the nearby page starts a fresh search. Leaving it stops updates, drops
                // the pending timeout and empties the list, so neither a late result nor the
                // timeout dialog appears on the all-stations page.
                if (position == 1) {
                    startLocationSearch();
                } else {
                    LocationHelper.getInstance().stopUpdates();
                    handler.removeCallbacks(locationTimeoutRunnable);
                    stationList.nearestAdapter.clear();
                }
            }
        });
        // This is a plain field assignment on the shared LocationHelper, so it replaces whatever
        // listener was registered before.
        LocationHelper.getInstance().updateListener = this;
    }

    @Override
    public void onDestroy() {
        // Updates and the timeout are cancelled so neither calls into the destroyed activity. The
        // update listener is cleared only if it still points here, because another activity may
        // have replaced it in the meantime.
        LocationHelper.getInstance().stopUpdates();
        handler.removeCallbacks(locationTimeoutRunnable);
        if (LocationHelper.getInstance().updateListener == this) {
            LocationHelper.getInstance().updateListener = null;
        }
        // The settings listener is cleared without such a check.
        LocationHelper.getInstance().settingsListener = null;
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Mirrors the landscape check in onCreate.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getDelegate().getSupportActionBar().hide();
        } else {
            getDelegate().getSupportActionBar().show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.seartc_train_activity_actions, menu);

        refreshMenuItem = menu.findItem(R.id.action_refresh);
        // The menu may be created after the user has already swiped, so visibility follows the
        // current page rather than assuming page 0.
        refreshMenuItem.setVisible(viewPager.getCurrentItem() == 1);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        if (id == R.id.action_refresh) {
            // Refresh reruns the whole search, including the permission check, the settings check
            // and a new timeout.
            startLocationSearch();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // result of the location settings resolution dialog
            case 1337:
                switch (resultCode) {
                    // The timeout posted by startLocationSearch is still pending, so if no
                    // accurate fix arrives the timeout dialog still ends the search.
                    case Activity.RESULT_OK:
                        // All required changes were successfully made
                        LocationHelper.getInstance().startUpdates(this);
                        break;
                    default:
                        // The user was asked to change settings, but chose not to
                        handler.removeCallbacks(locationTimeoutRunnable);
                        stationList.showStations();
                        break;
                }

                break;
        }
    }

    @Override
    public final void onLocationResult(final LocationResult locationResult) {
        // Each location overwrites lastLocation, and only those under 500 m trigger the query. For
        // example, with a batch of 800 m then 120 m, the first is only stored and the second fills
        // the list. The loop does not stop after a match, so a later accurate location in the same
        // batch queries again and replaces the list.
        for (Location location : locationResult.getLocations()) {
            lastLocation = location;
            if (location.getAccuracy() < 500) {
                LocationHelper.getInstance().stopUpdates();
                handler.removeCallbacks(locationTimeoutRunnable);
                stationList.setStations(StationQueries.fetchNearStations2(location.getLatitude(), location.getLongitude()));
                stationList.showStations();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // location permission request
            case 100: {
                // Only the first permission and result are examined. A denial does nothing
                // further, and any request code other than 100 is ignored.
                if (permissions.length > 0 && grantResults.length > 0
                        && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        //Permission Granted
                        startLocationSearch();
                    }
                }
            }
            break;
        }
    }

    private void requestLocationSettings() {
        // Each search installs a new listener, so only the latest search's settings callback takes
        // effect; checkSettings delivers its answer through this field.
        LocationHelper.getInstance().settingsListener = new LocationHelper.SettingsListener() {
            @Override
            public final void onSettingsResult(final LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        //All location settings are satisfied. The client can initialize location requests here.
                        LocationHelper.getInstance().startUpdates(NemzetkoziSearchStationActivity.this);
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                            status.startResolutionForResult(
                                    NemzetkoziSearchStationActivity.this,
                                    1337
                            );
                        } catch (final IntentSender.SendIntentException e) {
                            // Ignore the error.
                            Log.i(TAG, "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        // Location settings are inconsistent, and cannot be fixed here. Dialog not created.
                        //TODO egy hasonló okosabb hibaüzenetet irni, hogy ráugorjon a settingsre helyi tudatra vall
                        handler.removeCallbacks(locationTimeoutRunnable);
                        handler.postDelayed(locationTimeoutRunnable, 0);
                        Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        };
        // This must follow the listener assignment above, because the result is reported to
        // settingsListener.
        LocationHelper.getInstance().checkSettings(this);
    }

    public final void startLocationSearch() {
        // When checkPermission returns false nothing more happens here; a grant arriving in
        // onRequestPermissionsResult calls this method again.
        if (PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Stations and updates from an earlier search are cleared before the new settings
            // check, so results from two searches do not mix.
            stationList.nearestAdapter.clear();
            LocationHelper.getInstance().stopUpdates();
            requestLocationSettings();
            stationList.showLoading();

            // 60 * 1000 ms is one minute. A timeout still queued from an earlier call is
            // removed here, so a refresh within a minute leaves only one posted.
            handler.removeCallbacks(locationTimeoutRunnable);
            handler.postDelayed(locationTimeoutRunnable, 60 * 1000);
        }
    }

    @SuppressWarnings("MethodWithMultipleReturnPoints")
    public final void returnStation(final String stationId, final String stationName) {
        if (startNewSearchWindow) {
            final Intent stationInfoIntent = new Intent(this, StationInfoActivity.class);
            stationInfoIntent.putExtra(StationInfoActivity.EXTRA_ID, stationId);
            stationInfoIntent.putExtra(StationInfoActivity.EXTRA_NAME, stationName);
            startActivity(stationInfoIntent);
        } else {
            final Intent returnIntent = new Intent();
            // The caller receives its own id back, along with the chosen station's id and name.
            returnIntent.putExtra(EXTRA_CALLER_ID, callerId);
            returnIntent.putExtra(EXTRA_STATION_ID, stationId);
            returnIntent.putExtra(EXTRA_STATION_NAME, stationName);
            setResult(Activity.RESULT_OK, returnIntent);
        }
        // Logging, history update and finish run in both branches.
        Analytics2.logStationSelected(stationId, stationName);

        saveStationHistory(stationId);
        finish();
    }

    //TODO merges with SearchStationActivity.saveStationHistory
    private void saveStationHistory(final String stationId) {
        // The list is scanned from the end and stops at the first match, so if the id appears
        // twice the later index wins.
        final List<Station> historyIds = StationQueries.fetchHistoryOrStation(stationId);
        int itemIndex = -1;
        for (int i = historyIds.size() - 1; itemIndex == -1 && i >= 0; i--) {
            if (stationId != null && stationId.equals(historyIds.get(i).getStationId())) {
                itemIndex = i;
            }
        }
        // The top priority comes from an integer resource, and every other station gets one less
        // than the station before it.
        int currentPriority = getResources().getInteger(
                R.integer.parameter_spnr_history_size
        );
        final List<Station> newHistoryIds = new ArrayList<>();

        // the selected station moves to the top, the others keep their order with decreasing priority
        final Station foundItem = historyIds.get(itemIndex);
        foundItem.setHistoryOrder(currentPriority);
        newHistoryIds.add(foundItem);
        historyIds.remove(itemIndex);
        for (final Station item : historyIds) {
            // Priority stops at zero. For example, with a resource value of 2, picked station B
            // and others A, C, D, E, the result is B=2, A=1, C=0, D=0, E=0.
            currentPriority = currentPriority > 0 ? currentPriority - 1 : currentPriority;
            item.setHistoryOrder(currentPriority);
            newHistoryIds.add(item);
        }
        // The reordered list is written back in one call, picked station first.
        StationQueries.updateStations2(newHistoryIds);
    }

    public void onStartNavigationClick(final View view) {
        // Only views tagged with a LatLng react. The route runs from lastLocation to the tagged
        // coordinates as a maps URL opened with ACTION_VIEW. Request code 0 has no case in
        // onActivityResult.
        if (view.getTag() instanceof LatLng) {
            final LatLng lating = (LatLng) view.getTag();

            final Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(
                  "http://maps.google.com/maps?" +
                    "saddr=" + lastLocation.getLatitude() + "," + lastLocation.getLongitude() +
                    "&daddr=" + lating.latitude + "," + lating.longitude
                    )
            );
            startActivityForResult(intent, 0);
        }
    }
}
