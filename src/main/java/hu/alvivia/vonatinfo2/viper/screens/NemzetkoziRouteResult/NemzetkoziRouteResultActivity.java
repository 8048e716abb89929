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
import hu.alvivia.vonatinfo2.b.dao.HelpForPassengerDao;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.e.model.ServiceDetail;
import hu.alvivia.vonatinfo2.model.SearchRequest;
import hu.alvivia.vonatinfo2.model.TrainOffer;
import hu.alvivia.vonatinfo2.request.InvoiceDataRequest;
import hu.alvivia.vonatinfo2.request.SeatReservationRequest;
import hu.alvivia.vonatinfo2.request.TravelOfferRequest;
import hu.alvivia.vonatinfo2.util.ActivityLauncher;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.Logger;
import hu.alvivia.vonatinfo2.util.Navigator;
import hu.alvivia.vonatinfo2.util.PaymentPoller;
import hu.alvivia.vonatinfo2.util.RouteResultKeys;
import hu.alvivia.vonatinfo2.util.SessionManager;
import hu.alvivia.vonatinfo2.gui.activity.BaseActivity;
import hu.alvivia.vonatinfo2.gui.activity.PassengerAndDataActivity;
import hu.alvivia.vonatinfo2.gui.activity.TripSummaryActivity;
import hu.alvivia.vonatinfo2.gui.adapter.routeresult.ArrivalTimeComparator;
import hu.alvivia.vonatinfo2.gui.adapter.routeresult.DepartureTimeComparator;
import hu.alvivia.vonatinfo2.gui.adapter.routeresult.DurationComparator;
import hu.alvivia.vonatinfo2.gui.adapter.routeresult.PriceComparator;
import hu.alvivia.vonatinfo2.gui.adapter.routeresult.RouteResultAdapter;
import hu.alvivia.vonatinfo2.gui.adapter.routeresult.TransferNumberComparator;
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
public class NemzetkoziRouteResultActivity extends BaseActivity  implements RequestCallback {
    private String fromStation;
    private String fromStationName;
    private String date;
    private String outboundKey = "";
    private String routingVo;
    private String direction = "oda";
    private SearchRequest routing = null;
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
    public final boolean onUpPressed() {
        onBackPressed();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nemzetkozi_route_result);

        // Checked on both create and resume, so the resume flag is switched off whenever it is not
        // set.
        if (!VonatInfo.getResumeFlag()) {
            VonatInfo.setResumeFlag(false);
        }

        Intent i = getIntent();
        fromStation = i.getStringExtra(RouteResultKeys.routeKey);
        
        if (null == fromStation) {
            fromStation = "";
        }

        outboundKey = i.getStringExtra(RouteResultKeys.routeReturnKey);
        direction = i.getStringExtra(RouteResultKeys.routeModeKey);
        fromStationName = i.getStringExtra(RouteResultKeys.fromToStationsKey);
        date = i.getStringExtra(RouteResultKeys.dateKey);

        routingVo = i.getStringExtra(RouteResultKeys.routingVOKey);
        expandedGroups = i.getIntegerArrayListExtra(RouteResultKeys.listOfOpenItemKey);
        // -1 means no group to select; listOfOpenItemKey may be absent, in which case nothing is
        // restored.
        pendingSelectedGroup = i.getIntExtra(RouteResultKeys.firstVisibleItemIndexKey, -1);

        int ttRes;
        // "oda" with a non-empty outbound key gives the outbound title, "vissza" the return title,
        // and any other or null direction the generic offers title.
        if (null != direction) {
            if (direction.equals("oda") && null != outboundKey && !outboundKey.equals("")) {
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

        setupActionBar();

        //lock navigation drawer
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        // Display/hide hint button
        final LinearLayout layout = (LinearLayout) findViewById(R.id.hint);
        // Being logged in hides the hint even when the help entry is still enabled; the click
        // listener below is attached either way.
        if (SessionManager.isLoggedIn()) {
            layout.setVisibility(View.GONE);
        }

        // Tapping the hint hides it, disables the "helpRouteResult" help entry and shows the
        // help_enable message.
        if (!HelpForPassengerDao.isHelpActive("helpRouteResult")) {
            layout.setVisibility(View.GONE);
        } else {
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    layout.setVisibility(View.GONE);
                    HelpForPassengerDao.setHintPassive("helpRouteResult");
                    DialogHelper.showInfoMessageRes(R.string.help_enable, NemzetkoziRouteResultActivity.this);
                }
            });
        }

        VonatInfo.setSessionToken(VonatInfo.getSessionToken());

    }

    @Override
    public void onResume() {
        super.onResume();

        if (!VonatInfo.getResumeFlag()) {
            VonatInfo.setResumeFlag(false);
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
                        Comparator c;
                        // whichButton is the position in strarray_route_result_sort_options
                        // (departure, arrival, duration, transfers, price), so the array order
                        // must match these cases; any position above 4 falls back to departure
                        // order.
                        switch (whichButton) {
                            case 0:
                            default:
                                c = new DepartureTimeComparator(adapter);
                                break;
                            case 1:
                                c = new ArrivalTimeComparator(adapter);
                                break;
                            case 2:
                                c = new DurationComparator(adapter);
                                break;
                            case 3:
                                c = new TransferNumberComparator(adapter);
                                break;
                            case 4:
                                c = new PriceComparator(adapter);
                                break;
                        }

                        Collections.sort(adapter.routes, c);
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
    public final void onResult(final ApiRequest notice, boolean success) {
        if (null == notice) {
            return;
        }

        // Acts only when both the request and the notice report success; failures are handled in
        // onDone.
        if (success) {
            if (notice.isSuccess()) {
                if (notice instanceof TravelOfferRequest) {
                    //Route request
                    TravelOfferRequest routeRequest = (TravelOfferRequest) notice;

                    // The options come from the static getter of TravelOfferRequest, while the
                    // offer hash key and selectedIndex come from this notice instance.
                    List<TrainOffer> routeOptions = TravelOfferRequest.getTravelOffers();
                    
                    if (routeOptions != null) {
                        String routeKey = routeRequest.offerHashKey;

                        // A fresh adapter is built on every completed search, replacing the one
                        // the sort dialog works on.
                        adapter = new RouteResultAdapter(this, routeOptions, fromStation, routeKey, direction);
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
                    // Scans all options and stops at the first ticket stub whose symbol code is
                    // "430"; null stubs, symbols or codes are skipped.
                    if (routeOptions != null) {
                        outer:
                        for (TrainOffer option : routeOptions) {
                            if (option.getTicketStubs() != null) {
                                for (ServiceDetail segment : option.getTicketStubs()) {
                                    if (segment.getSymbol() != null) {
                                        String vehicleCode = segment.getSymbol().getFontCode();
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

                // A successful invoice data answer marks the purchase as in progress before opening
                // the trip summary.
                if (notice instanceof InvoiceDataRequest) {
                    PaymentPoller.setBusy(true);
                    Navigator.openBill(this, TripSummaryActivity.class, "");
                }
            }
        }
    }

    @Override
    public final void onDone(final ApiRequest notice, boolean success) {
        // On success only the seat reservation is handled: when logged in the passenger data
        // screen opens directly, otherwise it is queued to open after the login screen.
        if (notice != null && success && notice.isSuccess()) {
            if (notice instanceof SeatReservationRequest) {
                if (SessionManager.isLoggedIn()) {
                    startActivity(new Intent(this, PassengerAndDataActivity.class));
                    return;
                }
                ActivityLauncher.setPendingData(PassengerAndDataActivity.class);
                SessionManager.requireLogin(this);
                return;
            }
        } else if (notice != null) {
            // A failed seat reservation does not leave the screen: the last parsed routing is
            // marked to bypass the cache and searched again. The flag stays on that object until
            // loadRouting parses a fresh one.
            if (notice instanceof SeatReservationRequest) {
                // Repeat the route search
                routing.setNoCache(true);
                final TravelOfferRequest routeRequester = new TravelOfferRequest(routing);
                RequestManager.getInstance().execute(routeRequester, getString(R.string.routing_in_progress));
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
            Logger.logDebug("RouteResultActivity.strRoutingVo", routingVo);
            try {
                Gson gson = new Gson();
                routing = gson.fromJson(routingVo, SearchRequest.class);
            } catch (Exception e1) {
                Logger.logDebug("dRGTO", routingVo);
                Logger.logException("dRGTO", e1);
            }

            if (null != routing) {
                // Each freshly parsed request gets the current language before it is sent; every
                // resume and the refresh item go through here.
                routing.setLanguage(VonatInfo.getLanguage2());
                final TravelOfferRequest routeRequester = new TravelOfferRequest(routing);
                RequestManager.getInstance().execute(routeRequester, getString(R.string.routing_in_progress));
            }
        }
    }

    @Override
    public final void onFailure(final ApiRequest notice, final String message) {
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
