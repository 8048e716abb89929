/*
 * Shows one train on three swiping pages (locomotive specifications, schedule and services), which
 * onCreate builds and hands to an InfinitePagerAdapter. Data arrives asynchronously. loadTrain,
 * the one-minute refreshTask and the page listener pass TrainInfoRequest or LocomotiveInfoRequest
 * objects to RequestManager, and the answers come back through onResult or onFailure, which write
 * into the page views. The trainNumber field is the shared key: the history dialog and
 * onActivityResult replace it and reload, so later refreshes and locomotive requests follow the
 * new train. The refresh loop runs only between onResume and onPause, guarded by the resumed flag
 * under a class-level lock.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.LocomotiveInfoRequest;
import hu.alvivia.vonatinfo2.request.TrainInfoRequest;
import hu.alvivia.vonatinfo2.e.model.RollingStock;
import hu.alvivia.vonatinfo2.e.model.TrainPeriod;
import hu.alvivia.vonatinfo2.e.model.TrainSchedule;
import hu.alvivia.vonatinfo2.b.dao.StationQueries;
import hu.alvivia.vonatinfo2.b.dao.TrainDao;
import hu.alvivia.vonatinfo2.gui.adapter.pager.InfinitePagerAdapter;
import hu.alvivia.vonatinfo2.gui.detail.TrainInformationView;
import hu.alvivia.vonatinfo2.gui.detail.TrainScheduleView;
import hu.alvivia.vonatinfo2.gui.detail.TrainServiceView;
import hu.alvivia.vonatinfo2.util.DialogHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TrainInfoActivity extends BaseActivity implements RequestCallback {

    /**
     * Id used for every train and locomotive request. It is replaced by onActivityResult and the
     * period dialog, and read
     * by the refresh task and the page listener.
     */
    String trainNumber = null;

    // the activity is resumed
    boolean resumed = false;
    /**
     * Becomes true once a locomotive response arrives for which hasResult("M", "510") is false.
     * While it is true, the page listener stops asking for locomotive data again. onActivityResult
     * clears it so the next train gets its own locomotive request.
     */
    boolean showLocomotive = false;

    // handler for the refresh task
    private final Handler refreshHandler = new Handler();

    private ViewPager viewPager;
    /**
     * Index 0, 1 and 2 of the pager: locomotive specifications, schedule and services, matching
     * the titles and views arrays built in onCreate.
     */
    private TrainInformationView specificationsView;
    private TrainScheduleView infoView;
    private TrainServiceView servicesView;

    /**
     * Schedule versions from the last full train response, taken from messagesList. Refresh
     * responses leave it unchanged. The history button reads it, and while it is null or empty the
     * button shows an error dialog.
     */
    List<TrainPeriod> schedules;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set view
        setContentView(R.layout.activity_train_info);
        setTitle(getString(R.string.trains_info));
        setupActionBar();
        viewPager = (ViewPager)findViewById(R.id.train_viewpager);

        /*
         * get extras
         */
        Intent contentIntent = getIntent();
        // The three extras are read under these names and passed to infoView.setTrain in the same
        // order. Only trainNumber is kept as a field and used for requests.
        trainNumber = contentIntent.getStringExtra(VonatInfo.EXTRA_TRAIN_ID);
        String trainId = contentIntent.getStringExtra(VonatInfo.EXTRA_TRAIN_NAME);
        String train = contentIntent.getStringExtra(VonatInfo.EXTRA_TRAIN_NUMBER);

        /*
         * setup viewpager
         */
        String[] titles = new String[3];
        // titles and views are parallel arrays: slot i of each describes the same page, and the
        // adapter receives both together.
        View[] views = new View[3];

        // locomotive info
        specificationsView = new TrainInformationView(this);
        titles[0] = getString(R.string.specifications);
        views[0] = specificationsView;

        // train info
        infoView = new TrainScheduleView(this);
        infoView.setOnShowHistoryButtonClickListener(new TrainScheduleView.ShowHistoryListener() {
            @Override
            public void onShowHistoryClick() {
                // The null check covers both no full response yet and a response whose
                // messagesList was null.
                if (schedules != null && schedules.size() > 0) {
                    ArrayList<Spanned> items = new ArrayList<Spanned>();
                    // Null entries are skipped for both lists at once, so periods and items stay
                    // aligned. The index that the dialog's click handler receives therefore picks
                    // the same period whose text was shown.
                    final ArrayList<TrainPeriod> periods = new ArrayList<TrainPeriod>();
                    for (TrainPeriod scheduleItem : schedules) {
                        if (scheduleItem != null) {
                            periods.add(scheduleItem);
                            // Boolean.TRUE.equals also treats a null isCurrent as not current.
                            // Only the current version is rendered in bold.
                            if (Boolean.TRUE.equals(scheduleItem.isCurrent())) {
                                items.add(VonatInfo.fromHtml("<b>" + scheduleItem.getName() + "<br>" + scheduleItem.getPeriod() + "</b>"));
                            } else {
                                items.add(VonatInfo.fromHtml(scheduleItem.getName() + "<br>" + scheduleItem.getPeriod()));
                            }
                        }
                    }
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(TrainInfoActivity.this);
                    alertBuilder.setTitle(R.string.schedule_versions_title);
                    ArrayAdapter<Spanned> adapter = new ArrayAdapter<Spanned>(TrainInfoActivity.this, android.R.layout.simple_list_item_1, items);
                    alertBuilder.setAdapter(adapter, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Selecting a version changes the shared key, so the next refresh and
                            // locomotive request use that version's train id as well as this
                            // immediate reload.
                            trainNumber = periods.get(which).getTrainId();
                            loadTrain(trainNumber);
                            dialog.dismiss();
                        }
                    });
                    alertBuilder.create().show();
                } else {
                    DialogHelper.showIconDialog(null, getString(R.string.error), getString(R.string.earlier_version_not_available), TrainInfoActivity.this);
                }
            }
        });
        titles[1] = getString(R.string.schedule_2);
        views[1] = infoView;

        // train services info
        servicesView = new TrainServiceView(this);
        titles[2] = getString(R.string.services);
        views[2] = servicesView;

        // set up infinite paging
        viewPager.setAdapter(new InfinitePagerAdapter(titles, views));
        // Starts far from zero so the user can swipe both ways. Under the position % 3 mapping the
        // page listener assumes, 100000 % 3 = 1, which opens on the schedule page.
        viewPager.setCurrentItem(100000);

        if(getSupportActionBar() != null) {
            this.getSupportActionBar().setTitle(this.getResources().getString(R.string.trains_info));
        }

        // show the known train identifiers until the data arrives
        infoView.setTrain(trainNumber, trainId, train);

        // send request
        loadTrain(trainNumber);

        /*
         * Add a page change listener.
         */
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Skipped once locomotive data has been shown, or when no train id is known. Every
                // later swipe onto the locomotive page would otherwise send another download.
                if (showLocomotive || trainNumber == null) {
                    return;
                }

                // With the infinite adapter the page index repeats every 3 positions. For example,
                // positions 99999 and 100002 are both page 0.
                if (position % 3 == 0) {
                    // locomotive info page is selected
                    LocomotiveInfoRequest locomotiveInfoRequest = new LocomotiveInfoRequest(trainNumber);
                    RequestManager.getInstance().execute(locomotiveInfoRequest, getString(R.string.downloading_locomotive_data));
                }
            }
        });
    }

    @Override
    public void onResume() {
        // on resume, start the refresh task
        resumed = true;
        // The first refresh comes 60 seconds after resuming. There is no immediate reload on
        // resume.
        refreshHandler.postDelayed(refreshTask, 60000L);

        super.onResume();
    }

    @Override
    public void onPause() {
        // on pause, stop the refresh task
        synchronized (TrainInfoActivity.class) {
            // Clearing the flag and removing pending callbacks under the same lock that
            // refreshTask uses means a run already inside its synchronized block either finishes
            // its reschedule before the removal or sees resumed as false and stops.
            resumed = false;
            refreshHandler.removeCallbacks(refreshTask);
        }

        super.onPause();
    }

    @Override
    protected void onRestart() {
        // Forces onCreateOptionsMenu to run again, so the favorite icon is recomputed from
        // TrainDao after returning to this activity.
        this.invalidateOptionsMenu();
        super.onRestart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.train_info_activity_actions, menu);

        favoriteItem = menu.findItem(R.id.action_favorite);
        // The favorite state is keyed by the number currently displayed in the schedule view, not
        // by the trainNumber field.
        boolean isFavorite = TrainDao.isFavorite3(infoView.getTrainNumber());
        if (isFavorite) {
            favoriteItem.setIcon(R.drawable.ic_action_favorite_orange);
        } else {
            favoriteItem.setIcon(R.drawable.ic_action_favorite_dark);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle != null && drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == R.id.action_favorite) {
            String number = infoView.getTrainNumber();
            // The current state is read first and its negation written, so each tap toggles it.
            // The icon then shows the new state: orange when the train has just become a favorite,
            // dark when it was removed.
            boolean isFavorite = TrainDao.isFavorite3(number);
            TrainDao.setFavorite(number, !isFavorite);
            if (favoriteItem != null) {
                if (!isFavorite) {
                    favoriteItem.setIcon(R.drawable.ic_action_favorite_orange);
                } else {
                    favoriteItem.setIcon(R.drawable.ic_action_favorite_dark);
                }
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only the result of request code 124 with RESULT_OK switches the train. Any other result
        // is passed to the base class.
        if (resultCode == RESULT_OK && requestCode == 124) {
            trainNumber = intent.getStringExtra(VonatInfo.EXTRA_TRAIN_ID);
            String trainId = intent.getStringExtra(VonatInfo.EXTRA_TRAIN_NAME);
            String train = intent.getStringExtra(VonatInfo.EXTRA_TRAIN_NUMBER);
            // Reset so the locomotive page downloads data for the new train when it is next
            // selected.
            showLocomotive = false;
            infoView.setTrain(trainNumber, trainId, train);

            // set the favorite icon for the new train
            boolean isFavorite = TrainDao.isFavorite3(train);
            if (favoriteItem != null) {
                if (isFavorite) favoriteItem.setIcon(R.drawable.ic_action_favorite_orange);
                else favoriteItem.setIcon(R.drawable.ic_action_favorite_dark);
            }

            // send request for train info
            loadTrain(trainNumber);
        } else {
            super.onActivityResult(requestCode, resultCode, intent);
        }
    }

    /**
     * Refreshes the train data every minute while the activity is resumed.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // Runs on the handler's thread. The resumed check and the reschedule sit in one
            // synchronized block so onPause cannot remove the callback between them.
            final Handler h = refreshHandler;
            synchronized (TrainInfoActivity.class) {
                if (resumed) {
                    // Without a network the request is skipped, but the task still reschedules
                    // itself, so refreshing resumes when the connection returns.
                    if (RequestManager.getInstance().isNetworkAvailable()) {
                        TrainInfoRequest trainRequest = new TrainInfoRequest(trainNumber);
                        // Marks the request as a refresh. onResult passes this flag to setStops
                        // and skips rebuilding train types, services and schedule versions. No
                        // progress message is given, unlike loadTrain.
                        trainRequest.hasAlert = true;
                        RequestManager.getInstance().execute(trainRequest, null);
                    }

                    // reschedule
                    h.postDelayed(refreshTask, 60000L);
                }
            }
        }
    };
    /////
    // request and callback management
    ////

    /**
     * Sends a request to get train info.
     *
     * @param trainNumber ID of the train
     */
    final void loadTrain(String trainNumber) {
        // Every load goes through RequestManager with a progress message. The data is applied
        // later in onResult, not here.
        TrainInfoRequest request = new TrainInfoRequest(trainNumber);
        RequestManager.getInstance().execute(request, getString(R.string.downloading_train_data));
    }

    /**
     * Called when data is received.
     *
     * @param data request object, contains received data
     * @param success the data is only processed when true
     */
    @Override
    final public void onResult(final ApiRequest data, final boolean success) {
        // Failed or missing results are ignored here and the views keep their previous content.
        // Failures go to onFailure instead.
        if (data == null || !success) {
            return;
        }
        if (data instanceof TrainInfoRequest) {
            /////
            // read data from request object
            /////

            TrainInfoRequest trainInfo = (TrainInfoRequest) data;

            // TrainSchedule
            TrainScheduleView scheduleView = infoView;
            List<TrainSchedule> schedule = trainInfo.schedule;
            // The refresh flag travels back on the request object, so the same request decides how
            // much of the screen is rebuilt.
            boolean fallback = trainInfo.hasAlert;
            // look up missing station names by their codes
            for (TrainSchedule stop : schedule) {
                // Only stops whose station name is null or empty are looked up. Each lookup builds
                // a one-element id set and reads the name back from the returned map by that id.
                // If the id is missing from the map, the name becomes null.
                if (stop.getStationName() != null && !stop.getStationName().equals("")) {
                    continue;
                }
                HashSet<String> codes = new HashSet<String>();
                codes.add(stop.getStationId());
                stop.setStationName((String) StationQueries.fetchNamesByIds(codes).get(stop.getStationId()));
            }
            scheduleView.adapter.setStops(schedule, fallback);

            // header/delay/havaria info
            String delayReason = trainInfo.trainNumber;
            Integer delay = trainInfo.trainId;
            String havaria = trainInfo.routeText;
            String uzletiInfo = trainInfo.routeNote;
            // The delay banner appears only for more than 5 minutes, and "%1" in the text is
            // replaced by the minute count. The colour is yellow up to 14, orange up to 60 and red
            // beyond that: 20 minutes gives orange and 75 gives red.
            if (delay != null && delay.intValue() > 5) {
                scheduleView.delayText.setVisibility(View.VISIBLE);
                scheduleView.delayText.setText(scheduleView.context.getString(R.string.current_delay).replace("%1", String.valueOf(delay)));
                if (delay.intValue() <= 5) {
                    scheduleView.delayText.setBackgroundColor(scheduleView.context.getResources().getColor(R.color.train_delay_green));
                } else if (delay.intValue() <= 14) {
                    scheduleView.delayText.setBackgroundColor(scheduleView.context.getResources().getColor(R.color.train_delay_yellow));
                } else if (delay.intValue() <= 60) {
                    scheduleView.delayText.setBackgroundColor(scheduleView.context.getResources().getColor(R.color.train_delay_orange));
                } else {
                    scheduleView.delayText.setBackgroundColor(scheduleView.context.getResources().getColor(R.color.train_delay_red));
                }
            } else {
                scheduleView.delayText.setVisibility(View.GONE);
            }
            // Each optional text (delay reason, havaria, uzletiInfo) is shown only when non-empty
            // and hidden otherwise. Values left over from the previous response therefore never
            // linger.
            if (delayReason != null && !"".equals(delayReason)) {
                scheduleView.delayReasonText.setVisibility(View.VISIBLE);
                scheduleView.delayReasonText.setText(delayReason);
            } else {
                scheduleView.delayReasonText.setVisibility(View.GONE);
            }
            if (havaria != null && !"".equals(havaria)) {
                scheduleView.havariaInfo.setVisibility(View.VISIBLE);
                scheduleView.havariaInfo.setText(havaria);
            } else {
                scheduleView.havariaInfo.setVisibility(View.GONE);
            }
            if (uzletiInfo != null && !"".equals(uzletiInfo)) {
                scheduleView.uzletiInfo.setVisibility(View.VISIBLE);
                scheduleView.uzletiInfo.setText(uzletiInfo);
            } else {
                scheduleView.uzletiInfo.setVisibility(View.GONE);
            }
            // The map button is visible only while the response reports the train as active.
            if (trainInfo.active) {
                scheduleView.mapButton.setVisibility(View.VISIBLE);
            } else {
                scheduleView.mapButton.setVisibility(View.GONE);
            }

            // Only full loads with stop data rebuild train types, services and the schedule
            // versions. Refresh responses, which have hasAlert set, update only the stops and the
            // header texts above.
            if (!trainInfo.hasAlert && trainInfo.stops != null) {
                // TrainType
                infoView.setTrainTypes(trainInfo.stops, trainInfo.routeSign);

                // Services, train constraints
                servicesView.setServiceList(trainInfo.services);
                servicesView.setDirectWagons(trainInfo.details);
                servicesView.setConstraints(trainInfo.relatedTrains);

                // Train period info
                schedules = trainInfo.messagesList;
            }

        } else if (data instanceof LocomotiveInfoRequest) {
            /////
            // read data from LocomotiveRequest
            /////
            LocomotiveInfoRequest locomotiveInfo = (LocomotiveInfoRequest) data;

            // The flag is recomputed on every locomotive response, so a response for which
            // hasResult("M", "510") is true turns it false and lets the page listener ask again
            // later.
            showLocomotive = !locomotiveInfo.hasResult("M", "510");
            if (showLocomotive) {
                TrainInformationView locomotiveView = specificationsView;
                RollingStock locomotive = locomotiveInfo.locomotive;
                if (locomotive != null) {
                    Bitmap image = locomotive.getBitmap();
                    // A missing bitmap leaves the image view as it was. Rows are still filled from
                    // the other fields.
                    if (image != null) {
                        locomotiveView.locomotiveImage.setImageBitmap(image);
                        locomotiveView.locomotiveImage.setVisibility(View.VISIBLE);
                    }
                    // Each setRow call receives the section layout, the row view, the label view,
                    // the value and a unit suffix. For the UIC row, empty strings are passed for
                    // the label and the suffix.
                    TrainInformationView.setRow(locomotiveView.uicLayout, locomotiveView.uic, "", locomotive.getUic(), "");
                    TrainInformationView.setRow(locomotiveView.generalInfoLayout, locomotiveView.manufacturer, locomotiveView.manufacturerText, locomotive.getManufacturer(), "");
                    TrainInformationView.setRow(locomotiveView.generalInfoLayout, locomotiveView.manufacturing, locomotiveView.manufacturingText, locomotive.getInProduction(), "");
                    TrainInformationView.setRow(locomotiveView.generalInfoLayout, locomotiveView.manufactured, locomotiveView.manufacturedText, locomotive.getProduced(), "");
                    TrainInformationView.setRow(locomotiveView.generalInfoLayout, locomotiveView.wheelbaseSystem, locomotiveView.wheelbaseSystemText, locomotive.getAxleArrangement(), "");
                    // Numeric values are turned into text with String.valueOf and followed by a
                    // space and the unit string resource. A gauge of 1435, for example, becomes
                    // "1435" plus that suffix.
                    TrainInformationView.setRow(locomotiveView.generalInfoLayout, locomotiveView.track, locomotiveView.trackText, String.valueOf(locomotive.getGauge()), " " + locomotiveView.getContext().getString(R.string.mm));
                    TrainInformationView.setRow(locomotiveView.generalInfoLayout, locomotiveView.maxSpeed, locomotiveView.maxSpeedText, String.valueOf(locomotive.getMaxSpeed()),
                            " " + locomotiveView.getContext().getString(R.string.km_h_2));
                    TrainInformationView.setRow(locomotiveView.specificationsLayout, locomotiveView.bumperLength, locomotiveView.lengthText, String.valueOf(locomotive.getBufferLength()), " " + locomotiveView.getContext().getString(R.string.mm));
                    TrainInformationView.setRow(locomotiveView.specificationsLayout, locomotiveView.height, locomotiveView.heightText, String.valueOf(locomotive.getHeight()), " " + locomotiveView.getContext().getString(R.string.mm));
                    TrainInformationView.setRow(locomotiveView.specificationsLayout, locomotiveView.width, locomotiveView.widthText, String.valueOf(locomotive.getWidth()), " " + locomotiveView.getContext().getString(R.string.mm));
                    TrainInformationView.setRow(locomotiveView.specificationsLayout, locomotiveView.pivotDistance, locomotiveView.pivotDistanceText, String.valueOf(locomotive.getPivotDistance()), " " + locomotiveView.getContext().getString(R.string.mm));
                    TrainInformationView.setRow(locomotiveView.specificationsLayout, locomotiveView.wheelbaseWithinBogie, locomotiveView.wheelbaseWithinBogieText, String.valueOf(locomotive.getAxleLoad()), " " + locomotiveView.getContext().getString(R.string.mm));
                    TrainInformationView.setRow(locomotiveView.specificationsLayout, locomotiveView.wheelbase, locomotiveView.wheelbaseText, String.valueOf(locomotive.getAxles()), " " + locomotiveView.getContext().getString(R.string.mm));
                    TrainInformationView.setRow(locomotiveView.specificationsLayout, locomotiveView.weight, locomotiveView.weightText, String.valueOf(locomotive.getWeight()), " " + locomotiveView.getContext().getString(R.string.t));
                    TrainInformationView.setRow(locomotiveView.specificationsLayout, locomotiveView.powerTransmission, locomotiveView.powerTransmissionText, locomotive.getPowerTransmission(), "");
                    TrainInformationView.setRow(locomotiveView.specificationsLayout, locomotiveView.performance, locomotiveView.performanceText, locomotive.getPower(), " " + locomotiveView.getContext().getString(R.string.kW));
                    TrainInformationView.setRow(locomotiveView.motorCarLayout, locomotiveView.engineType, locomotiveView.engineTypeText, locomotive.getMotorType(), "");
                    TrainInformationView.setRow(locomotiveView.motorCarLayout, locomotiveView.wheelDiameter, locomotiveView.wheelDiameterText, String.valueOf(locomotive.getWheelDiameter()), " " + locomotiveView.getContext().getString(R.string.mm));
                    TrainInformationView.setRow(locomotiveView.motorCarLayout, locomotiveView.seats, locomotiveView.seatsText, locomotive.getSeats(), "");
                    TrainInformationView.setRow(locomotiveView.motorCarLayout, locomotiveView.classes, locomotiveView.classesText, locomotive.getClasses(), "");
                    TrainInformationView.setRow(locomotiveView.motorCarLayout, locomotiveView.mode, locomotiveView.modeText, locomotive.getOperatingMode(), "");
                }
            }

        }
    }

    /**
     * Called when a request has failed.
     */
    @Override
    public final void onFailure(ApiRequest data, String message) {
        if (data instanceof LocomotiveInfoRequest) {
            LocomotiveInfoRequest locomotiveInfo = (LocomotiveInfoRequest) data;
            // A failed locomotive request with this result sends the pager back to the start
            // position, which moves the user off the locomotive page. All other failures are
            // ignored here.
            if (locomotiveInfo.hasResult("M", "510")) {
                viewPager.setCurrentItem(100000);
            }
        }
    }
}
