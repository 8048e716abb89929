/*
 * Shows the route offers for a journey as an expandable list and reacts to the results of queued
 * requests. onCreate reads the intent extras: station names, date, direction, routing JSON,
 * previously expanded groups and a pending selection. It sets the title and header and configures
 * the list. Each onResume calls requestRoutes, which parses the JSON into a RoutingVo and queues a
 * RouteRequest. Results come back through the TicketListener callbacks: onTaskSucceeded builds the
 * adapter and restores expansion and selection, while onTaskFailed either continues a seat
 * reservation or retries routing. The sort menu reorders the adapter's items in place.
 */
package hu.alvivia.vonatinfo2.gui.activity.route_result;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v4.widget.DrawerLayout;

import com.google.gson.Gson;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.task.Notice;
import hu.alvivia.vonatinfo2.task.RequestQueue;
import hu.alvivia.vonatinfo2.task.TicketListener;
import hu.alvivia.vonatinfo2.task.request.CardPaymentEvent;
import hu.alvivia.vonatinfo2.task.request.RouteRequest;
import hu.alvivia.vonatinfo2.task.request.SeatReservedEvent;
import hu.alvivia.vonatinfo2.storage.prefs.HelpManager;
import hu.alvivia.vonatinfo2.model.route.RouteSegment;
import hu.alvivia.vonatinfo2.model.RouteOffer;
import hu.alvivia.vonatinfo2.model.RoutingVo;
import hu.alvivia.vonatinfo2.util.ActivityLauncher;
import hu.alvivia.vonatinfo2.util.AppSettings;
import hu.alvivia.vonatinfo2.util.BundleKeys;
import hu.alvivia.vonatinfo2.util.DebugLog;
import hu.alvivia.vonatinfo2.util.DialogUtils;
import hu.alvivia.vonatinfo2.util.ReservationSync;
import hu.alvivia.vonatinfo2.util.UserSession;
import hu.alvivia.vonatinfo2.gui.activity.BaseActivity;
import hu.alvivia.vonatinfo2.gui.activity.PassengerAndDataActivity;
import hu.alvivia.vonatinfo2.gui.activity.trip_summary.TripSummaryActivity;
import hu.alvivia.vonatinfo2.gui.adapter.route.RouteResultAdapter2;
import hu.alvivia.vonatinfo2.gui.view.animatedExpandableListView.AnimatedExpandableListView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RouteResultActivity extends BaseActivity implements TicketListener {
    /**
     * Static, so it is shared by every instance; each onCreate overwrites it, and getRouteListView
     * returns whichever list was assigned last.
     */
    public static AnimatedExpandableListView routeListView;
    private String destinationName;
    private String fromStationName;
    private String dateText;
    private RoutingVo routingResult = null;
    private String routingJson;
    RouteResultAdapter2 adapter = null;
    private String viaStation = "";
    /**
     * These defaults are replaced in onCreate by the intent extras, which are null when the caller
     * did not put them.
     */
    private String journeyDirection = "oda";
    // Persist selected/expanded groups
    private java.util.ArrayList<Integer> selectedGroups;
    /**
     * A value of -1 means no pending selection; it is applied at most once, after the first
     * successful route result.
     */
    private int pendingSelectedGroup;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_result);

        if (!VonatInfo.isInitialized()) {
            VonatInfo.initialize(false);
        }
        Intent intent = getIntent();
        destinationName = intent.getStringExtra(BundleKeys.DESTINATION);
        viaStation = intent.getStringExtra(BundleKeys.VIA);
        journeyDirection = intent.getStringExtra(BundleKeys.JOURNEY_DIRECTION);
        fromStationName = intent.getStringExtra(BundleKeys.FROM_STATION);
        dateText = intent.getStringExtra(BundleKeys.DATE);
        routingJson = intent.getStringExtra(BundleKeys.ROUTING_JSON);
        //옵션: 이전 선택/펼침 그룹 및 예비 선택 인덱스 복원
        selectedGroups = intent.getIntegerArrayListExtra(BundleKeys.SELECTED_GROUPS);
        // Both restore values are optional: a missing list stays null and a missing index falls
        // back to -1.
        pendingSelectedGroup = intent.getIntExtra(BundleKeys.PENDING_GROUP, -1);

        // Title choice: "oda" with a non-empty via station gives outbound_journey. "oda" with a
        // null or empty via falls into the else branch, which only reacts to "vissza", so it keeps
        // journey_offers. A null direction also keeps journey_offers.
        int titleResId = R.string.journey_offers;
        if (journeyDirection != null) {
            if (journeyDirection.equals("oda") && viaStation != null && !viaStation.equals("")) {
                titleResId = R.string.outbound_journey;
            } else {
                if (journeyDirection.equals("vissza")) {
                    titleResId = R.string.return_journey;
                }
            }
        }
        setTitle(getString(titleResId));
        if (fromStationName != null) {
            ((TextView) findViewById(R.id.from_station_name_text)).setText(fromStationName);
        }
        if (dateText != null) {
            ((TextView) findViewById(R.id.date_text)).setText(dateText);
        }

        // Stored in the static field, so getRouteListView returns this list from now on.
        routeListView = findViewById(R.id.route_list);
        routeListView.setGroupIndicator(null);
        routeListView.setUseLastGroupAnimation(false);
        routeListView.setDurationTime(764);
        routeListView.setStoreGroupNumber(false);

        initRouteList();

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // Locked closed, so this screen's drawer cannot be opened by a swipe.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        final LinearLayout hint = (LinearLayout) findViewById(R.id.hint);
        // Logged-in users never see the hint. For the others it depends on the help check below,
        // and when the hint is shown a tap hides it, marks it seen and shows a message.
        if (UserSession.isLoggedIn()) {
            hint.setVisibility(View.GONE);
        }

        if(!HelpManager.isShown("helpRouteResult")) {
            hint.setVisibility(View.GONE);
        } else {
            hint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hint.setVisibility(View.GONE);
                    HelpManager.markSeen("helpRouteResult");
                    DialogUtils.showMessage(R.string.help_enable, RouteResultActivity.this);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!VonatInfo.isInitialized()) {
            VonatInfo.initialize(false);
        }

        // Routes are requested on every resume rather than in onCreate, so the first start and
        // every return to this screen both queue a fresh RouteRequest.
        requestRoutes();
    }

    @Override
    public void onRestart() {
        // Forces onCreateOptionsMenu to run again, so the menu is rebuilt when the activity comes
        // back.
        invalidateOptionsMenu();
        super.onRestart();
    }

    @Override
    public final boolean navigateUp() {
        // The up arrow behaves exactly like the back button.
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu;
        // this adds items to the action bar if it is present.
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.route_result_activity_actions, menu);

        sortMenuItem = menu.findItem(R.id.action_sort);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_sort) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.sort);
            builder.setIcon(R.drawable.ic_action_sort_dark);
            // Row labels come from a string array, and the tapped row's index picks the comparator
            // below.
            ArrayAdapter<String> sortOptions = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.strarray_route_result_sort_options));
            builder.setAdapter(sortOptions, new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int index) {
                        Comparator comparator;
                        // Before the first successful result there is no adapter, so a choice only
                        // closes the dialog.
                        if (adapter != null) {
                            List items = adapter.items;
                            // The default branch covers index 0 and any index above 4.
                            switch (index) {
                                default: {
                                    comparator = new RouteResultAdapter2.FirstOptionComparator(adapter);
                                    break;
                                }

                                case 1: {
                                    comparator = new RouteResultAdapter2.SecondOptionComparator(adapter);
                                    break;
                                }

                                case 2: {
                                    comparator = new RouteResultAdapter2.ThirdOptionComparator(adapter);
                                    break;
                                }

                                case 3: {
                                    comparator = new RouteResultAdapter2.FourthOptionComparator(adapter);
                                    break;
                                }

                                case 4: {
                                    comparator = new RouteResultAdapter2.FifthOptionComparator(adapter);
                                    break;
                                }
                            }

                            // Sorts the adapter's own list in place (raw types), then notifies the
                            // adapter so the list redraws in the new order.
                            Collections.sort(items, comparator);

                            adapter.notifyDataSetChanged();
                        }
                        dialog.dismiss();
                    }
                }
            );
            AlertDialog dialog = builder.create();
            dialog.show();

            return true;
        }

        if (id == R.id.item_refresh_tickets) {
            // Queues the same routing request again, just as onResume does.
            requestRoutes();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public static AnimatedExpandableListView getRouteListView() {
        return routeListView;
    }
    
    @Override
    public void onTaskMessage(Notice notice, String message) {
        // Üres implementáció a TicketListener interfésznek
    }

    @Override
    public final void onTaskSucceeded(Notice notice, boolean success) {
        // All three conditions must hold; for a null, unsuccessful or invalid notice nothing
        // happens.
        if (notice != null && success && notice.isValid()) {
            if (notice instanceof RouteRequest) {
                RouteRequest event = (RouteRequest) notice;

                // The offers are read through a static getter on RouteRequest, not from the event
                // instance.
                List<RouteOffer> items = RouteRequest.getRouteOptions();
                if (items != null) {
                    // A new adapter is built on every success, replacing the previous one, so any
                    // earlier sort order is lost.
                    this.adapter = new RouteResultAdapter2(RouteResultActivity.this,
                            items, destinationName, event.routeId, journeyDirection, routeListView);
                    routeListView.setAdapter(adapter);

                    final int groupCount = adapter.getGroupCount();

                    // Alapértelmezés: minden csoport összecsukva
                    for (int g = 0; g < groupCount; g++) {
                        routeListView.collapseGroup(g);
                    }

                    // Ha a motor üres/kijelöltnek megadta az alapértelmezett indexet, azt nyissuk ki és jelöljük ki
                    int base = event.defaultGroup;
                    // Only in-range indices are used: with 5 groups, defaultGroup 4 is expanded
                    // and selected, while 5 or -1 is ignored.
                    if (base >= 0 && base < groupCount) {
                        routeListView.expandGroup(base);
                        routeListView.setSelectedGroup(base);
                    }

                    // Re-expand previously expanded groups
                    int maxIndex = adapter.getGroupCount();
                    // Restores expansion once and then drops the list, so later refreshes do not
                    // re-expand. With 5 groups, [1, 7] expands only group 1.
                    if (selectedGroups != null && selectedGroups.size() > 0) {
                        for (Integer gi : selectedGroups) {
                            if (gi >= 0 && gi < maxIndex) {
                                routeListView.expandGroup(gi);
                            }
                        }
                        selectedGroups = null;
                    }
                    // Re-select previously selected group if provided
                    if (pendingSelectedGroup >= 0 && pendingSelectedGroup < maxIndex) {
                        routeListView.setSelectedGroup(pendingSelectedGroup);
                        pendingSelectedGroup = -1;
                    }
                }

                // The labelled break leaves both loops at the first segment whose train number is
                // "430". Offers without segments, segments without a train and null numbers are
                // skipped.
                boolean hasVaganyzar = false;
                if (items != null) {
                    ALLOFFERS:
                    for (RouteOffer child : items) {
                        if (child.getSegments() != null) {
                            for (RouteSegment cs : child.getSegments()) {
                                if (cs.getTrain() != null) {
                                    String trainNumber = cs.getTrain().getNumber();
                                    if (trainNumber != null) {
                                        if (trainNumber.equals("430")) {
                                            hasVaganyzar = true;
                                            break ALLOFFERS;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                if (hasVaganyzar) {
                    // The notice is only switched to visible here; nothing in this class hides it
                    // again.
                    findViewById(R.id.vaganyzar_info).setVisibility(View.VISIBLE);
                }
            }

            if (notice instanceof CardPaymentEvent) {
                // The pending flag is set before TripSummaryActivity is launched with an empty
                // extra.
                AppSettings.setTripSummaryPending(true);
                ActivityLauncher.startActivity(this, TripSummaryActivity.class, "");
            }
        }
    }

    @Override
    public final void onTaskFailed(Notice notice, boolean success) {
        // A valid, successful SeatReservedEvent continues the reservation: logged-in users go
        // straight to booking, and the others are sent to PassengerAndDataActivity.
        if (notice != null && success && notice.isValid()) {
            if (notice instanceof SeatReservedEvent) {
                if (UserSession.isLoggedIn()) {
                    ReservationSync.startBooking(this);
                } else {
                    ReservationSync.getInstance().proceedTo(PassengerAndDataActivity.class, this);
                }
            }
        } else {
            // Any other non-null notice ends up here. A SeatReservedEvent re-queues routing with
            // the retry flag set on the last parsed RoutingVo; every other notice type closes the
            // screen as back would.
            if (notice != null) {
                if (notice instanceof SeatReservedEvent) {
                    routingResult.setRetry(true);

                    RouteRequest event = new RouteRequest(routingResult);

                    RequestQueue.getInstance().add(event, getString(R.string.routing_in_progress));
                } else {
                    onBackPressed();
                }
            }
        }
    }

    /**
     * Static, so one value is shared by all instances and is reached only through the two
     * accessors below.
     */
    private static long refreshTime = 0;

    public static long getRefreshTime() {
        return refreshTime;
    }

    public static void setRefreshTime(long refreshTime) {
        RouteResultActivity.refreshTime = refreshTime;
    }

    private void requestRoutes() {
        // Only request routes when routing parameters were passed in
        if (routingJson != null && routingJson.length() > 0) {
            DebugLog.info("RouteResultActivity.strRoutingVo", routingJson);
            try {
                // If parsing throws, the error and the JSON are logged and routingResult keeps its
                // earlier value, which is null on the first call.
                routingResult = new Gson().fromJson(routingJson, RoutingVo.class);
            } catch (Exception e) {
                DebugLog.error("dRGTO", routingJson);
                DebugLog.error("dRGTO", e);
            }
            if (routingResult != null) {
                // The offset is converted by BundleKeys.toMillis and stored as the refresh time;
                // multiplying by 1L does not change the value.
                if (routingResult.getTimeOffset() != null) {
                    int min = routingResult.getTimeOffset();
                    long millis = BundleKeys.toMillis(min);
                    routingResult.setRefreshTime(1L * millis);
                }
                // The request runs through the shared queue with a progress message, and its
                // outcome comes back through onTaskSucceeded or onTaskFailed.
                RouteRequest event = new RouteRequest(routingResult);
                RequestQueue.getInstance().add(event, getString(R.string.routing_in_progress));
            }
        }
    }
}
