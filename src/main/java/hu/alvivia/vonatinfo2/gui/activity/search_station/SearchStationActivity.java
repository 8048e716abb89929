/*
 * Lets the user choose a station from a pager holding a searchable list of all stations and a list
 * of nearby stations, then opens station info or hands the choice back to the caller. The nearby
 * page and the refresh item both call startLocationSearch. That method checks the permission, sets
 * a settings listener on the shared LocationHelper via requestLocationSettings and posts a
 * one-minute timeout. Satisfied settings, or an accepted resolution dialog, start location
 * updates. onLocationResult then takes a fix under 500 m, drops stations whose domestic flag is
 * "false" and shows the rest. returnStation logs the choice, rewrites the stored history
 * priorities and finishes.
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
import java.util.Iterator;
import java.util.List;

public class SearchStationActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, LocationHelper.LocationUpdateListener {
    /**
     * The extra keys below are all prefixed with this simple name, and callers must use the same
     * constants to read the result.
     */
    private static final String TAG = SearchStationActivity.class.getSimpleName();
    public static final String EXTRA_STATION_ID =                       TAG + ".intentExtraStationId";
    public static final String EXTRA_STATION_NAME =                     TAG + ".intentExtraStationName";
    public static final String EXTRA_CALLER_ID =                        TAG + ".intentCallerId";
    public static final String EXTRA_START_NEW_SEARCH_WINDOW =          TAG + ".intentStartNewSearchWindow";
    public static final String EXTRA_NO_ASTERISK =                      TAG + ".intentExtraNoAsterisk";
    public static final String EXTRA_STATIONS_FILTER =                  TAG + ".intentExtraStationsFilter";
    /**
     * Taken from EXTRA_NO_ASTERISK with default true and given as-is to the all-stations page.
     */
    private boolean showAsterisk;
    private boolean filterStations;
    /**
     * Returned under EXTRA_CALLER_ID so the starting screen can tell which request is answered; -1
     * if the intent had no value.
     */
    private int callerId;
    /**
     * If set, a choice opens StationInfoActivity rather than setting a result.
     */
    private boolean startNewSearchWindow;
    /**
     * Assigned inline while the adapter's page array is built; later driven by location results,
     * the timeout and the settings outcome.
     */
    NearestStationsView stationList;
    /**
     * Latest location received, accurate or not; it is the route start for navigation.
     */
    private Location lastLocation;
    private ViewPager viewPager;
    /**
     * The no-argument Handler binds to the creating thread's looper, so posted timeouts run on
     * that thread.
     */
    private final Handler handler = new Handler();
    /**
     * Runs when a search gets no fix under 500 m within a minute, or immediately when settings
     * cannot be changed: it stops updates, shows an error dialog and leaves the loading state.
     */
    private Runnable locationTimeoutRunnable = new Runnable() {
        @Override
        public final void run() {
            LocationHelper.getInstance().stopUpdates();
            DialogHelper.showIconDialog(null, getString(R.string.error_title), getString(R.string.location_unknown), SearchStationActivity.this);
            stationList.showStations();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_station);
        setTitle(getString(R.string.select_station_title));
        // Landscape hides the action bar at start, and onConfigurationChanged repeats the rule on
        // rotation.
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
        // The title array and the page array are matched by index: 0 is all stations and 1 is
        // nearby, which the page listener depends on.
        viewPager.setAdapter(
                new PagerTitleAdapter(
                        new String[] {
                                getString(R.string.all_stations),
                                getString(R.string.nearby_stations)
                        },
                        new LinearLayout[] {
                                new StationSearchView(
                                        this,
                                        showAsterisk
                                ),
                                stationList = new NearestStationsView(
                                        this
                                )
                        }
                )
        );
        // The first page is set before the listener exists, so no onPageSelected call and no
        // location search happens at start.
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public final void onPageSelected(final int position) {
                // refreshMenuItem is null until the options menu has been created.
                if (refreshMenuItem != null) {
                    refreshMenuItem.setVisible(position != 0);
                }

                // Page 1 triggers a new search. Any other page stops updates, cancels the pending
                // timeout and clears the nearby list, so no late list or error dialog shows up
                // there.
                if (position == 1) {
                    startLocationSearch();
                } else {
                    LocationHelper.getInstance().stopUpdates();
                    handler.removeCallbacks(locationTimeoutRunnable);
                    stationList.nearestAdapter.clear();
                }
            }
        });
        // Overwrites any listener previously set on the shared LocationHelper.
        LocationHelper.getInstance().updateListener = this;
    }

    @Override
    public void onDestroy() {
        // Stopping updates and the timeout keeps them from reaching the destroyed activity. The
        // listener is nulled only while it is still this instance, since another activity may have
        // taken the slot.
        LocationHelper.getInstance().stopUpdates();
        handler.removeCallbacks(locationTimeoutRunnable);
        if (LocationHelper.getInstance().updateListener == this) {
            LocationHelper.getInstance().updateListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Same landscape rule as in onCreate.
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
        // The user may already be on page 1 when the menu is built, so visibility is taken from
        // the current page.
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
            // Refresh repeats the full search: permission check, settings check and a new
            // one-minute timeout.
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
                    // The timeout started in startLocationSearch is still queued, so a missing fix
                    // still ends in the error dialog.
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
        // Every location is kept in lastLocation, but only accuracy under 500 m is used. For
        // example, with 900 m then 50 m in one batch, only the second loads stations. Matching
        // does not break the loop, so another accurate location later in the batch runs the query
        // again.
        for (Location location : locationResult.getLocations()) {
            lastLocation = location;
            if (location.getAccuracy() < 500) {
                LocationHelper.getInstance().stopUpdates();
                handler.removeCallbacks(locationTimeoutRunnable);
                final List<Station> stations = StationQueries.fetchNearStations2(location.getLatitude(), location.getLongitude());
                // stations flagged not domestic ("false") are left out of this list
                final Iterator<Station> iterator = stations.iterator();
                // The iterator's own remove is used so the list can shrink while it is walked. A
                // null flag, or any value other than "false" ignoring case, keeps the station.
                while (iterator.hasNext()) {
                    final String domesticFlag = iterator.next().getDomestic();
                    if (domesticFlag != null && domesticFlag.equalsIgnoreCase("false")) {
                        iterator.remove();
                    }
                }
                stationList.setStations(stations);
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
                // Only the first entry is checked. Denial or any other request code leads to no
                // action.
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
        // The listener is replaced on every search, so only the newest one handles the settings
        // answer delivered by checkSettings.
        LocationHelper.getInstance().settingsListener = new LocationHelper.SettingsListener() {
            @Override
            public final void onSettingsResult(final LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        //All location settings are satisfied. The client can initialize location requests here.
                        LocationHelper.getInstance().startUpdates(SearchStationActivity.this);
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        // Location settings are not satisfied. But could be fixed by showing the user a dialog.
                        try {
                            // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                            status.startResolutionForResult(
                                    SearchStationActivity.this,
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
        // This has to come after the listener is set, because the settings result is handed to
        // settingsListener.
        LocationHelper.getInstance().checkSettings(this);
    }

    public final void startLocationSearch() {
        // Without the permission the method returns having done nothing; a later grant in
        // onRequestPermissionsResult calls it again.
        if (PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Results and updates from any earlier search are dropped before the new one begins.
            stationList.nearestAdapter.clear();
            LocationHelper.getInstance().stopUpdates();
            requestLocationSettings();
            stationList.showLoading();

            // 60 * 1000 ms is one minute. Earlier timeouts are removed here, so only one is
            // queued at a time.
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
            // The caller gets its id back, together with the station id and name.
            returnIntent.putExtra(EXTRA_CALLER_ID, callerId);
            returnIntent.putExtra(EXTRA_STATION_ID, stationId);
            returnIntent.putExtra(EXTRA_STATION_NAME, stationName);
            setResult(Activity.RESULT_OK, returnIntent);
        }
        // Analytics, history and finish run whichever branch was taken.
        Analytics2.logStationSelected(stationId, stationName);

        saveStationHistory(stationId);
        finish();
    }

    private void saveStationHistory(final String stationId) {
        // The scan runs from the last element backwards and ends at the first hit, so with a
        // duplicate id the higher index is used.
        final List<Station> historyIds = StationQueries.fetchHistoryOrStation(stationId);
        int itemIndex = -1;
        for (int i = historyIds.size() - 1; itemIndex == -1 && i >= 0; i--) {
            if (stationId != null && stationId.equals(historyIds.get(i).getStationId())) {
                itemIndex = i;
            }
        }
        // The chosen station gets this resource value as its priority, and each remaining station
        // gets one less than the previous.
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
            // Priority never drops below zero. For example, with value 3, choice C and others A,
            // B, D, E, the result is C=3, A=2, B=1, D=0, E=0.
            currentPriority = currentPriority > 0 ? currentPriority - 1 : currentPriority;
            item.setHistoryOrder(currentPriority);
            newHistoryIds.add(item);
        }
        // The whole reordered list is stored in a single call, chosen station first.
        StationQueries.updateStations2(newHistoryIds);
    }

    public void onStartNavigationClick(final View view) {
        // Only a view whose tag is a LatLng starts navigation. The maps URL goes from lastLocation
        // to the tag's coordinates and is opened with ACTION_VIEW. Request code 0 is not handled
        // in onActivityResult.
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
