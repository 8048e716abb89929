package hu.alvivia.vonatinfo2.viper.screens.NemzetkoziRouteResult;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v4.widget.DrawerLayout;

import com.google.gson.Gson;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.request.Notice;
import hu.alvivia.vonatinfo2.request.RequestQueue;
import hu.alvivia.vonatinfo2.request.TicketListener;
import hu.alvivia.vonatinfo2.request.tasks.CardPaymentEvent;
import hu.alvivia.vonatinfo2.request.tasks.RouteSearch;
import hu.alvivia.vonatinfo2.request.tasks.SeatReservedEvent;
import hu.alvivia.vonatinfo2.data.help.HelpManager;
import hu.alvivia.vonatinfo2.model.RouteOption;
import hu.alvivia.vonatinfo2.model.RouteRequest;
import hu.alvivia.vonatinfo2.model.route.RouteSegment;
import hu.alvivia.vonatinfo2.util.ActivityLauncher;
import hu.alvivia.vonatinfo2.util.AppSettings;
import hu.alvivia.vonatinfo2.util.BundleKeys;
import hu.alvivia.vonatinfo2.util.DebugLog;
import hu.alvivia.vonatinfo2.util.DialogUtils;
import hu.alvivia.vonatinfo2.util.ReservationSync;
import hu.alvivia.vonatinfo2.util.UserSession;
import hu.alvivia.vonatinfo2.gui.activity.BaseActivity;
import hu.alvivia.vonatinfo2.gui.activity.PassengerAndDataActivity;
import hu.alvivia.vonatinfo2.gui.activity.trip_summary.NemzetkoziTripSummaryActivity;
import hu.alvivia.vonatinfo2.gui.adapter.route.RouteResultAdapter;
import hu.alvivia.vonatinfo2.gui.view.animatedExpandableListView.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Két állomás közt több lehetséges útvonalat mutat.
 *
 * Host Activity for displaying Route search results.
 */
public class NemzetkoziRouteResultActivity extends BaseActivity  implements TicketListener {
    private String fromStation;
    private String fromStationName;
    private String date;
    private String outboundKey = "";
    private String routingVo;
    private String direction = "oda";
    private RouteRequest routing = null;
    private ArrayList<Integer> expandedGroups;
    private int pendingSelectedGroup;

    RouteResultAdapter adapter = null;

    /**
     * Static, so it holds the list of the most recently created instance and is shared through
     * getRouteList(); each onCreate overwrites it.
     */
    public static AnimatedExpandableListView routeList;
    private static long routeTime;

    @Override
    public final boolean onHomeAction() {
        onBackPressed();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nemzetkozi_route_result);

        // Checked on both create and resume, so auto-refresh is switched off whenever VonatInfo is
        // not yet initialized.
        if (!VonatInfo.isInitialized()) {
            VonatInfo.setAutoRefresh(false);
        }

        Intent i = getIntent();
        fromStation = i.getStringExtra(BundleKeys.FROM_STATION);
        
        if (null == fromStation) {
            fromStation = "";
        }

        outboundKey = i.getStringExtra(BundleKeys.OUTBOUND);
        direction = i.getStringExtra(BundleKeys.DIRECTION);
        fromStationName = i.getStringExtra(BundleKeys.FROM_STATION_NAME);
        date = i.getStringExtra(BundleKeys.DATE);

        routingVo = i.getStringExtra(BundleKeys.ROUTING_VO);
        expandedGroups = i.getIntegerArrayListExtra(BundleKeys.EXPANDED_GROUPS);
        // -1 means no group to select; EXPANDED_GROUPS may be absent, in which case nothing is
        // restored.
        pendingSelectedGroup = i.getIntExtra(BundleKeys.SELECTED_GROUP, -1);

        int ttRes;
        // "oda" with a non-empty outbound key gives the outbound title, "vissza" the return title,
        // and any other or null direction the generic offers title.
        if (null != direction) {
            if (direction.equals("oda") && !outboundKey.equals("")) {
                ttRes = R.string.outbound_journey;
            } else if (direction.equals("vissza")) {
                ttRes = R.string.return_journey;
            } else {
                ttRes = R.string.journey_offers;
            }
        } else {
            ttRes = R.string.journey_offers;
        }

        setTitle(getString(ttRes));

        if (null != fromStationName) {
          ((TextView) findViewById(R.id.from_station_name_text)).setText(fromStationName);
        }

        if (null != date) {
          ((TextView) findViewById(R.id.date_text)).setText(date);
        }

        routeList = (AnimatedExpandableListView) findViewById(R.id.route_list);
        routeList.setGroupIndicator(null);
        routeList.setUseLastGroupAnimation(false);
        routeList.setDurationTime(764);
        routeList.setStoreGroupNumber(false);

        setupNavigation();

        //lock navigation drawer
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Display/hide hint button
        final LinearLayout layout = (LinearLayout) findViewById(R.id.hint);
        // A stored profile hides the hint even when the help entry is still enabled; the click
        // listener below is attached either way.
        if (UserSession.hasProfile()) {
            layout.setVisibility(View.GONE);
        }

        // Tapping the hint hides it, disables the "helpRouteResult" help entry and shows the
        // help_enable message.
        if (!HelpManager.isEnabled("helpRouteResult")) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    layout.setVisibility(View.GONE);
                    HelpManager.disable("helpRouteResult");
                    DialogUtils.showMessage(R.string.help_enable, NemzetkoziRouteResultActivity.this);
                }
            });
        }

        UserSession.apply(UserSession.load());

    }

    @Override
    public void onResume() {
        super.onResume();

        if (!VonatInfo.isInitialized()) {
            VonatInfo.setAutoRefresh(false);
        }

        // The search is sent again on every resume, not only on first start.
        loadRouting();
    }

    @Override
    public void onRestart() {
        invalidateOptionsMenu();   // trigger menu recreation
        super.onRestart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.route_result_activity_actions, menu);
        
        sortItem = menu.findItem(R.id.action_sort);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_sort) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.sort);
            builder.setIcon(R.drawable.ic_action_sort_dark);
            List<String> array = new ArrayList<>();
            for (String name: getResources().getStringArray(R.array.strarray_route_result_sort_options)) {
                array.add(name);
            }

            ArrayAdapter<String> adapterLocal = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, array);

            builder.setAdapter(adapterLocal, new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int whichButton) {
                    // adapter stays null until the first completed route search; picking a sort
                    // option before that only closes the dialog.
                    if (adapter != null) {
                        Comparator<RouteOption> c;
                        // whichButton is the position in strarray_route_result_sort_options, so
                        // the array order must match these cases; any position above 4 falls back
                        // to departure order.
                        switch (whichButton) {
                            case 0:
                            default:
                                c = new RouteResultAdapter.RouteOptionComparatorByDeparture(adapter);
                                break;
                            case 1:
                                c = new RouteResultAdapter.RouteOptionComparatorByJourneyTime(adapter);
                                break;
                            case 2:
                                c = new RouteResultAdapter.RouteOptionComparatorByArrival(adapter);
                                break;
                            case 3:
                                c = new RouteResultAdapter.RouteOptionComparatorByTransfer(adapter);
                                break;
                            case 4:
                                c = new RouteResultAdapter.RouteOptionComparatorByJourneyTimeReverse(adapter);
                                break;
                        }

                        Collections.sort(adapter.items, c);
                        adapter.notifyDataSetChanged();
                    }

                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        } else if (id == R.id.item_refresh_tickets) {
            // Refresh tickets menu
            loadRouting();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

        // Reached only from the sort branch, after the dialog is shown.
        return true;
    }

    @Override
    public final void onRequestCompleted(final Notice notice, boolean success) {
        if (null == notice) {
            return;
        }

        // Acts only when both the request and the notice report success; failures are handled in
        // onRequestFinished.
        if (success) {
            if (notice.isSuccessful()) {
                if (notice instanceof RouteSearch) {
                    //Route request
                    RouteSearch routeRequest = (RouteSearch) notice;

                    // The options come from the static getter of RouteSearch, while routeKey and
                    // selectedIndex come from this notice instance.
                    List<RouteOption> routeOptions = RouteSearch.getRouteOptions();
                    
                    if (routeOptions != null) {
                        String routeKey = routeRequest.routeKey;

                        // A fresh adapter is built on every completed search, replacing the one
                        // the sort dialog works on.
                        adapter = new RouteResultAdapter(this, routeOptions, fromStation, routeKey, direction, routeList);
                        routeList.setAdapter(adapter);

                        final int groupCount = adapter.getGroupCount();
                        // Collapse everything first so only the groups opened below end up
                        // expanded.
                        for (int i = 0; i < groupCount; i++) {
                            routeList.collapseGroup(i);
                        }

                        // Open the group chosen by the request if it is in range
                        int groupToOpen = routeRequest.selectedIndex;
                        // A negative or too large selectedIndex opens nothing.
                        if (groupToOpen >= 0 && groupToOpen < groupCount) {
                            routeList.expandGroup(groupToOpen);
                            routeList.setSelectedGroup(groupToOpen);
                        }

                        // restore auto-expanded groups if caller provided hints
                        int adapterGroupCount = adapter.getGroupCount();
                        // Hints from the EXPANDED_GROUPS extra are applied once and then cleared;
                        // out-of-range indices are skipped.
                        if (expandedGroups != null && expandedGroups.size() > 0) {
                            for (Integer g : expandedGroups) {
                                if (g >= 0 && g < adapterGroupCount) routeList.expandGroup(g);
                            }
                            expandedGroups = null;
                        }
                        // restore selected group if present
                        if (pendingSelectedGroup >= 0 && pendingSelectedGroup < adapterGroupCount) {
                            routeList.setSelectedGroup(pendingSelectedGroup);
                            pendingSelectedGroup = -1;
                        }
                    }

                    // Any Vaganyzar?
                    boolean vaganyzarInfo = false;
                    // Scans all options and stops at the first segment whose details code is
                    // "430"; null segments, details or codes are skipped.
                    if (routeOptions != null) {
                        outer:
                        for (RouteOption option : routeOptions) {
                            if (option.getSegments() != null) {
                                for (RouteSegment segment : option.getSegments()) {
                                    if (segment.getDetails() != null) {
                                        String vehicleCode = segment.getDetails().getCode();
                                        if (vehicleCode != null && vehicleCode.equals("430")) {
                                            vaganyzarInfo = true;
                                            break outer;
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Only ever made visible; nothing here hides it again.
                    if (vaganyzarInfo) {
                        findViewById(R.id.vaganyzar_info).setVisibility(View.VISIBLE);
                    }
                }

                // A successful card payment marks tickets as changed before opening the trip
                // summary.
                if (notice instanceof CardPaymentEvent) {
                    AppSettings.setTicketsChanged(true);
                    ActivityLauncher.start(this, NemzetkoziTripSummaryActivity.class, "");
                }
            }
        }
    }

    @Override
    public final void onRequestFinished(final Notice notice, boolean success) {
        // On success only SeatReservedEvent is handled: with a stored profile the reservation flow
        // continues directly, otherwise the passenger data screen opens.
        if (notice != null && success && notice.isSuccessful()) {
            if (notice instanceof SeatReservedEvent) {
                if (UserSession.hasProfile()) {
                    ReservationSync.proceed(this);
                    return;
                }
                ReservationSync.getInstance().open(PassengerAndDataActivity.class, this);
                return;
            }
        } else if (notice != null) {
            // A failed seat reservation does not leave the screen: the last parsed routing is
            // marked repeated and searched again. The flag stays on that object until loadRouting
            // parses a fresh one.
            if (notice instanceof SeatReservedEvent) {
                // Repeat the route search
                routing.setRepeated(true);
                final RouteSearch routeRequester = new RouteSearch(routing);
                RequestQueue.getInstance().send(routeRequester, getString(R.string.routing_in_progress));
                return;
            }
            // Not OK, process error
            onBackPressed();
        }
    }

    /**
     * Parses the routing data and starts the route search.
     **/
    private void loadRouting() {
        // Nothing is sent for a null or empty routingVo. It is set only in onCreate, so a string
        // that fails to parse fails every time and routing stays null.
        if (null != routingVo && routingVo.length() > 0) {
            DebugLog.logDebug("RouteResultActivity.strRoutingVo", routingVo);
            try {
                Gson gson = new Gson();
                routing = gson.fromJson(routingVo, RouteRequest.class);
            } catch (Exception e1) {
                DebugLog.logError("dRGTO", routingVo);
                DebugLog.logException("dRGTO", e1);
            }

            if (null != routing) {
                // prepare() runs on each freshly parsed request before it is sent; every resume
                // and the refresh item go through here.
                routing.prepare();
                final RouteSearch routeRequester = new RouteSearch(routing);
                RequestQueue.getInstance().send(routeRequester, getString(R.string.routing_in_progress));
            }
        }
    }

    @Override
    public final void onRequestMessage(final Notice notice, final String message) {
        // Ignore this message
    }

    public static AnimatedExpandableListView getRouteList() {
        return routeList;
    }

    public static long getRouteTime() {
        return routeTime;
    }

    public static void setRouteTime(long t) {
        routeTime = t;
    }
}
