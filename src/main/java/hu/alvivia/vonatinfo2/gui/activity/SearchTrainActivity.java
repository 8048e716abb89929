/*
 * Lets the user pick a train from a two-page pager: page 0 is the full train search and page 1
 * lists trains near the device. When the stored train-list refresh time is over two hours old,
 * onCreate also requests a fresh list. Page 1 and the refresh action run startLocationSearch:
 * permission check, settings check through LocationHelper, loader and 60-second timeout. The first
 * fix under 500 m accuracy is sent to the server as a TrainListRequest, and onResult fills the
 * nearby list. onResult also stores the refresh time when a TrainListRequest2 finishes. Choosing a
 * train opens TrainInfoActivity or ChatActivity, or returns the train to the caller, and can
 * record it in history.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationSettingsResult;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.TrainDao;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.TrainListRequest;
import hu.alvivia.vonatinfo2.request.TrainListRequest2;
import hu.alvivia.vonatinfo2.gui.adapter.pager.PagerTitleAdapter;
import hu.alvivia.vonatinfo2.gui.detail.NearestTrainsView;
import hu.alvivia.vonatinfo2.gui.detail.TrainSearchView;
import hu.alvivia.vonatinfo2.model.TrainRecord;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.KeyboardUtil;
import hu.alvivia.vonatinfo2.util.LocationHelper;
import hu.alvivia.vonatinfo2.util.PermissionHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SearchTrainActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, RequestCallback, LocationHelper.LocationUpdateListener {
    private static final String TAG = SearchTrainActivity.class.getSimpleName();

    public static final String EXTRA_SET_AS_HISTORICAL = TAG + ".intentExtraSetAsHistorical";
    public static final String EXTRA_START_NEW_SEARCH_WINDOW = TAG + ".intentStartNewSearchWindow";
    public static final String EXTRA_START_TARGET_ACTIVITY = TAG + ".intentStartTargetActivity";
    public static final String EXTRA_SHOW_CHAT = TAG + ".intentShowChat";

    /**
     * Value compared with the EXTRA_START_TARGET_ACTIVITY extra to choose the activity selectTrain
     * opens.
     */
    public static final String START_TRAIN_INFO_ACTIVITY = TAG + ".startTrainInfoActivity";
    public static final String START_CHAT_ACTIVITY = TAG + ".startChatActivity";

    /**
     * Static, so getAllTrainsView returns the view of the most recently created instance even
     * after that instance is destroyed.
     */
    private static TrainSearchView allTrainsView;
    NearestTrainsView nearbyView;
    private ViewPager viewPager;
    /**
     * Only START_TRAIN_INFO_ACTIVITY is checked; any other value, including null, leads to
     * ChatActivity in selectTrain.
     */
    private String targetActivity;

    private boolean setAsHistorical;
    private boolean startNewSearchWindow;

    private final Handler handler = new Handler();
    /**
     * Fires 60 s after startLocationSearch if no accurate fix has produced a server request. It
     * stops updates, shows the error dialog and replaces the loader with the list.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public final void run() {
            LocationHelper.getInstance().stopUpdates();

            DialogHelper.showIconDialog(null,
                    SearchTrainActivity.this.getString(R.string.error_title),
                    SearchTrainActivity.this.getString(R.string.location_unknown_2),
                    SearchTrainActivity.this);

            nearbyView.showTrains();
        }
    };

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_train);
        setTitle(getString(R.string.select_train_title));
        setupActionBar();

        Intent intent = getIntent();
        setAsHistorical = intent.getBooleanExtra(EXTRA_SET_AS_HISTORICAL, false);
        startNewSearchWindow = intent.getBooleanExtra(EXTRA_START_NEW_SEARCH_WINDOW, false);
        targetActivity = intent.getStringExtra(EXTRA_START_TARGET_ACTIVITY);
        boolean showChat = intent.getBooleanExtra(EXTRA_SHOW_CHAT, false);

        // Both page views are created before the adapter, since the page listener, timeout and
        // callbacks use nearbyView.
        allTrainsView = new TrainSearchView(this, showChat);
        nearbyView = new NearestTrainsView(this);

        viewPager = (ViewPager) findViewById(R.id.searchTrain_viewpager);
        viewPager.setAdapter(new PagerTitleAdapter(
                new String[] {getString(R.string.all_trains), getString(R.string.nearby_trains)},
                new LinearLayout[] {allTrainsView, nearbyView}
        ));
        viewPager.setCurrentItem(0);

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // refreshMenuItem stays null until onCreateOptionsMenu runs, so page changes
                // before that only skip the visibility update.
                if (refreshMenuItem != null)
                    refreshMenuItem.setVisible(position != 0);

                if (position == 1)
                    startLocationSearch();
                else {
                    // Leaving the nearby page stops updates, drops the pending timeout and clears
                    // the old results.
                    LocationHelper.getInstance().stopUpdates();
                    handler.removeCallbacks(timeoutRunnable);
                    nearbyView.nearestAdapter.clear();
                }

                // Hidden on every page change, so a keyboard opened on the search page does not
                // stay over the nearby list.
                KeyboardUtil.hideKeyboard(SearchTrainActivity.this);
            }
        });

        // Refresh the train list if the last refresh is older than two hours
        long currentTime = new Date().getTime();
        // With no stored time the default is three hours ago, so a first launch always passes the
        // two-hour check below.
        long lastTrainListRefresh = this.getSharedPreferences(SplashActivity.sharedPrefName, Context.MODE_PRIVATE).getLong(SplashActivity.trainKey, currentTime - 3 * 3600 * 1000);
        // Example: last refresh at T and now T+2h+1ms gives T+7200000 < now, so a refresh starts;
        // at exactly two hours it does not.
        if (lastTrainListRefresh + 2*3600*1000 < currentTime) {
            // Without network the stored time is left unchanged, so the check repeats on the next
            // onCreate.
            if (RequestManager.getInstance().isNetworkAvailable()) {
                TrainListRequest2 trainListRequest2 = new TrainListRequest2();
                RequestManager.getInstance().execute(trainListRequest2, getString(R.string.refresh_train));
            } else
                DialogHelper.showIconDialog(null, null, getString(R.string.no_server_connection), this);
        }

        // Set once here and cleared in onDestroy only if it still points to this instance.
        LocationHelper.getInstance().updateListener = this;
    }

    @Override
    public void onDestroy() {
        LocationHelper.getInstance().stopUpdates();
        handler.removeCallbacks(timeoutRunnable);
        // Checked first so a newer instance that replaced the listener keeps it.
        if (LocationHelper.getInstance().updateListener == this)
            LocationHelper.getInstance().updateListener = null;
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.seartc_train_activity_actions, menu);
        refreshMenuItem = menu.findItem(R.id.action_refresh);
        // The refresh action is visible only while the nearby page is current.
        refreshMenuItem.setVisible(viewPager.getCurrentItem() == 1);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle may consume the item first; refresh is handled only if it does not.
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
            case 1338:
                // Code 1338 must match the request code passed to startResolutionForResult in
                // requestLocationSettings.
                switch (resultCode) {
                    // Location was enabled through the dialog, so updates start under the timeout
                    // already armed.
                    case RESULT_OK:
                        LocationHelper.getInstance().startUpdates(this);
                        break;

                    // Dialog declined: the timeout is cancelled and the list is shown with no
                    // error dialog.
                    default:
                        handler.removeCallbacks(timeoutRunnable);
                        nearbyView.showTrains();
                        break;
                }

            default:
                break;
        }
    }

    @Override
    public final void onLocationResult(final LocationResult locationResult) {
        // Any fix under 500 m stops updates, cancels the timeout and sends the coordinates to the
        // server. The answer arrives later in onResult.
        for (Location location : locationResult.getLocations()) {
            double latitude = location.getLatitude();
            double longitude = location.getLongitude();
            if (location.getAccuracy() < 500.0f) {
                LocationHelper.getInstance().stopUpdates();
                handler.removeCallbacks(timeoutRunnable);

                TrainListRequest trainListRequest = new TrainListRequest(String.valueOf(latitude), String.valueOf(longitude));
                RequestManager.getInstance().execute(trainListRequest, null);
                // Exits after the first accurate fix, so each batch sends at most one request.
                break;
            }
        }
    }

    /**
     * Receives results for both request types. The loader is swapped for the list first, whatever
     * the outcome.
     */
    @Override
    public final void onResult(ApiRequest response, boolean completed) {
        nearbyView.showTrains();

        // A successful TrainListRequest replaces the nearby trains. A successful TrainListRequest2
        // stores the current time so the two-hour check in onCreate restarts. A failed
        // TrainListRequest only cancels any pending timeout.
        if (response != null && completed) {
            if (response instanceof TrainListRequest) {
                TrainListRequest trainListRequest = (TrainListRequest)response;
                nearbyView.setTrains(trainListRequest.trains);
                nearbyView.showTrains();

            } else if (response instanceof TrainListRequest2) {
                SharedPreferences.Editor editor = this.getSharedPreferences(SplashActivity.sharedPrefName, Context.MODE_PRIVATE).edit();
                editor.putLong(SplashActivity.trainKey, new Date().getTime());
                editor.apply();
            }
        } else if (response instanceof TrainListRequest)
            handler.removeCallbacks(timeoutRunnable);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 100 is handled, and only a granted fine-location permission in the first slot
        // restarts the search.
        switch (requestCode ) {
            case 100:
                if (permissions.length > 0 && grantResults.length > 0
                        && permissions[0].equals(Manifest.permission.ACCESS_FINE_LOCATION) && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    startLocationSearch();
                break;
        }
    }

    /**
     * The listener is set on the singleton before checkSettings so the asynchronous result reaches
     * this activity.
     */
    private void requestLocationSettings() {
        LocationHelper.getInstance().settingsListener = new LocationHelper.SettingsListener() {
            @Override
            public final void onSettingsResult(final LocationSettingsResult settingsResult) {
                final Status status = settingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case 0:
                        // Location settings are available.
                        LocationHelper.getInstance().startUpdates(SearchTrainActivity.this);

                        break;
                    case 6:
                        // Location settings are not available, but can be changed through a dialog.
                        try {
                            // The dialog's outcome returns through onActivityResult with request
                            // code 1338.
                            status.startResolutionForResult(SearchTrainActivity.this, 1338);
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
                        // Zero delay runs the timeout handler on the next loop pass, showing the
                        // error dialog at once.
                        handler.postDelayed(timeoutRunnable, 0);
                        Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                }
            }
        };

        LocationHelper.getInstance().checkSettings(this);
    }

    /**
     * Returns early without the permission; a later grant comes back through
     * onRequestPermissionsResult.
     */
    public final void startLocationSearch() {
        if (!PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION))
            return;

        nearbyView.nearestAdapter.clear();

        // Earlier updates stop before a new settings check, so refreshes do not pile up update
        // streams.
        LocationHelper.getInstance().stopUpdates();
        requestLocationSettings();

        nearbyView.showLoading();
        // Any earlier timeout is removed before a new one is posted, so only one 60000 ms timeout
        // is ever pending.
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, 60000);
    }

    /**
     * Either launches the chosen activity with id, name and number, or returns them as RESULT_OK.
     * History is written only when setAsHistorical was requested, and the activity always
     * finishes.
     */
    public final void selectTrain(String id, String name, String number) {
        if (startNewSearchWindow) {
            Intent intent;
            if (START_TRAIN_INFO_ACTIVITY.equals(targetActivity))
                intent = new Intent(this, TrainInfoActivity.class);
            else
                intent = new Intent(this, ChatActivity.class);

            intent.putExtra(VonatInfo.EXTRA_TRAIN_ID, id);
            intent.putExtra(VonatInfo.EXTRA_TRAIN_NAME, name);
            intent.putExtra(VonatInfo.EXTRA_TRAIN_NUMBER, number);

            startActivity(intent);
        } else {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(VonatInfo.EXTRA_TRAIN_ID, id);
            resultIntent.putExtra(VonatInfo.EXTRA_TRAIN_NAME, name);
            resultIntent.putExtra(VonatInfo.EXTRA_TRAIN_NUMBER, number);

            setResult(RESULT_OK, resultIntent);
        }

        if (setAsHistorical)
            saveTrainHistory(number);

        finish();
    }

    /**
     * Gives the chosen train the highest history order and drops every other returned train by
     * one, not below 0. Nothing is written when the number is null or not in the list.
     */
    private void saveTrainHistory(String number) {
        List<TrainRecord> trains = TrainDao.fetchHistoricalOrSpecifiedTrains(number, null, true);
        int foundIndex = -1;
        // The scan runs from the end, so when a number appears twice the later entry is moved.
        if (number != null)
            for (int i = trains.size() - 1; foundIndex == -1 && i >= 0; --i)
                if (number.equals(trains.get(i).getTrainNumber()))
                    foundIndex = i;

        if (foundIndex != -1) {
            // Example with size 3 and [X, Y, Z] with Z chosen: Z gets 3, X gets 2, Y gets 1.
            int historySize = getResources().getInteger(R.integer.parameter_spnr_history_size);
            List<TrainRecord> newTrainList = new ArrayList<>();

            TrainRecord foundTrain = trains.get(foundIndex);
            foundTrain.setHistoryOrder(historySize);
            newTrainList.add(foundTrain);
            trains.remove(foundIndex);

            for (TrainRecord train : trains) {
                if (historySize > 0) historySize--;
                train.setHistoryOrder(historySize);
                newTrainList.add(train);
            }
            // Writes every returned train back, including those whose order did not change.
            TrainDao.updateTrains(newTrainList);
        }
    }

    public static TrainSearchView getAllTrainsView() {
        return allTrainsView;
    }
}
