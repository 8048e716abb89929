/*
 * Shows the local journey offers for a search and lets the user reorder them. onCreate reads the
 * station extra and prepares the expandable list. Every onResume then parses the JSON held in
 * RouteResultKeys.localRoutingVo into a SearchRequest and sends a TravelOfferRequest through
 * RequestManager, whose answers are handled by the RequestCallback methods. onResult builds a
 * RouteResultAdapter from the offers, decides which groups are open and reveals the vaganyzar
 * notice when any ticket stub carries symbol code "430". onDone leaves the screen on failure, and
 * the sort dialog reorders the adapter's routes in place.
 */
package hu.alvivia.vonatinfo2.viper.screens.HelyiRouteResult.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;

import android.support.v4.widget.DrawerLayout;

import com.google.gson.Gson;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.e.model.ServiceDetail;
import hu.alvivia.vonatinfo2.request.TravelOfferRequest;
import hu.alvivia.vonatinfo2.model.SearchRequest;
import hu.alvivia.vonatinfo2.model.TrainOffer;
import hu.alvivia.vonatinfo2.util.Logger;
import hu.alvivia.vonatinfo2.util.RouteResultKeys;
import hu.alvivia.vonatinfo2.gui.activity.BaseActivity;
import hu.alvivia.vonatinfo2.gui.adapter.routeresult.ArrivalTimeComparator;
import hu.alvivia.vonatinfo2.gui.adapter.routeresult.DepartureTimeComparator;
import hu.alvivia.vonatinfo2.gui.adapter.routeresult.DurationComparator;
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
 * Host Activity for displaying Local (Helyi) journey offers.
 */
public class HelyiRouteResultActivity extends BaseActivity implements RequestCallback {
    /**
     * Station extra passed on to each RouteResultAdapter; it is never null after onCreate, because
     * an absent extra becomes "".
     */
    private String fromStation;
    /**
     * Copied from the static RouteResultKeys.localRoutingVo only in onCreate, so a later change to
     * that static is not seen until the activity is created again.
     */
    private String routingVo;
    /**
     * Last successfully parsed request; a failed parse in onResume leaves the previous value here,
     * so the request from an earlier resume is sent again.
     */
    private SearchRequest routing = null;
    /**
     * Never reassigned in this class, so every adapter built here gets "oda".
     */
    private String direction = "oda";
    /**
     * Null until the first successful offer answer; while it is null the sort dialog only closes
     * itself.
     */
    RouteResultAdapter adapter = null;
    /**
     * Group positions to expand once in onResult; after they are applied the list is set to null
     * so later answers do not apply them again.
     */
    private ArrayList<Integer> expandedGroups;
    /**
     * Group to select once in onResult, reset to -1 after use; -1 means no group is to be
     * selected.
     */
    private int pendingSelectedGroup = -1;

    /**
     * Static, so it holds the list of the most recently created instance, which other classes
     * reach through getRouteList.
     */
    public static AnimatedExpandableListView routeList;
    /**
     * Shared by all instances and touched only through the static accessors at the end of the
     * class.
     */
    private static long routeTime;

    @Override
    public final boolean onUpPressed() {
        onBackPressed();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helyi_route_result);

        Intent i = getIntent();
        fromStation = i.getStringExtra(RouteResultKeys.fromToStationsKey);
        
        if (null == fromStation) {
            fromStation = "";
        }

        // Get the routing data (JSON string)
        routingVo = RouteResultKeys.localRoutingVo;

        setTitle(getString(R.string.helyi_ajanlatok_title));

        routeList = (AnimatedExpandableListView) findViewById(R.id.route_list);
        routeList.setGroupIndicator(null);
        routeList.setUseLastGroupAnimation(false);
        routeList.setDurationTime(764);
        routeList.setStoreGroupNumber(false);

        setupActionBar();

        //lock navigation drawer
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null or empty JSON string sends no request and leaves the list as it was.
        if (null != routingVo && routingVo.length() > 0) {
            Logger.logDebug("RouteResultActivity.strRoutingVo", routingVo);
            try {
                Gson gson = new Gson();
                // Runs on every resume, so returning to the screen repeats the search with a newly
                // built request.
                routing = gson.fromJson(routingVo, SearchRequest.class);
            } catch (Exception e1) {
                Logger.logDebug("dRGTO", routingVo);
                Logger.logException("dRGTO", e1);
            }

            if (null != routing) {
                // The language is set again before each send, so a language change takes effect on
                // the next resume.
                routing.setLanguage(VonatInfo.getLanguage2());
                final TravelOfferRequest routeRequester = new TravelOfferRequest(routing);
                RequestManager.getInstance().execute(routeRequester, getString(R.string.routing_in_progress));
            }
        }
    }

    @Override
    public void onRestart() {
        // Makes onCreateOptionsMenu run again when the activity comes back from the stopped state,
        // before the base restart handling.
        invalidateOptionsMenu();   // trigger menu recreation
        super.onRestart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.route_result_activity_actions, menu);

        // Keeps the sort item in the inherited sortItem field.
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

            // The names come straight from the resource array, so whichButton below is the
            // position in that array.
            ArrayAdapter<String> adapterLocal = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, array);

            builder.setAdapter(adapterLocal, new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface dialog, int whichButton) {
                    if (adapter != null) {
                        Comparator c;
                        // Positions map to departure 0, duration 1, arrival 2, transfers 3 and
                        // reversed duration 4, which puts the longest journey first; any other
                        // position falls back to departure order.
                        switch (whichButton) {
                            case 0:
                            default:
                                c = new DepartureTimeComparator(adapter);
                                break;
                            case 1:
                                c = new DurationComparator(adapter);
                                break;
                            case 2:
                                c = new ArrivalTimeComparator(adapter);
                                break;
                            case 3:
                                c = new TransferNumberComparator(adapter);
                                break;
                            case 4:
                                c = Collections.reverseOrder(new DurationComparator(adapter));
                                break;
                        }

                        // Sorts adapter.routes in place; Collections.sort is stable, so offers
                        // that compare equal keep their current order, and the notify call redraws
                        // the list.
                        Collections.sort(adapter.routes, c);
                        adapter.notifyDataSetChanged();
                    }

                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResult(final ApiRequest notice, boolean success) {
        // A null notice is ignored, so neither the list nor the notice changes.
        if (null == notice) {
            return;
        }

        // Acts only when both the request and the notice report success; failures are handled in
        // onDone, which leaves the screen.
        if (success) {
            if (notice.isSuccess()) {
                if (notice instanceof TravelOfferRequest) {
                    //Route request
                    TravelOfferRequest routeRequest = (TravelOfferRequest) notice;

                    // The options come from the static getter of TravelOfferRequest, while
                    // offerHashKey and selectedIndex come from this notice instance.
                    List<TrainOffer> routeOptions = TravelOfferRequest.getTravelOffers();
                    
                    if (routeOptions != null) {
                        String routeKey = routeRequest.offerHashKey;

                        // A new adapter is built for every successful answer and replaces the one
                        // the sort dialog works on.
                        adapter = new RouteResultAdapter(this, routeOptions, fromStation, routeKey, direction);
                        routeList.setAdapter(adapter);

                        final int groupCount = adapter.getGroupCount();
                        // Collapses every group first so that only the groups opened below end up
                        // expanded.
                        for (int i = 0; i < groupCount; i++) {
                            routeList.collapseGroup(i);
                        }

                        // Open the group chosen by the request if it is in range
                        int groupToOpen = routeRequest.selectedIndex;
                        // For example, with 5 groups a selectedIndex of 4 opens and selects the
                        // last group, while 5 or -1 opens nothing.
                        if (groupToOpen >= 0 && groupToOpen < groupCount) {
                            routeList.expandGroup(groupToOpen);
                            routeList.setSelectedGroup(groupToOpen);
                        }

                        // restore expanded groups if any
                        int adapterGroupCount = adapter.getGroupCount();
                        if (expandedGroups != null && expandedGroups.size() > 0) {
                            for (Integer g : expandedGroups) {
                                // Hints outside the current group range are skipped; for example,
                                // a hint of 7 against 5 groups is ignored.
                                if (g >= 0 && g < adapterGroupCount) routeList.expandGroup(g);
                            }
                            expandedGroups = null;
                        }
                        // restore selected group if present
                        if (pendingSelectedGroup >= 0 && pendingSelectedGroup < adapterGroupCount) {
                            // Runs after the request's own selection, so a pending group overrides
                            // the group selected above.
                            routeList.setSelectedGroup(pendingSelectedGroup);
                            pendingSelectedGroup = -1;
                        }
                    }

                    // Any Vaganyzar?
                    boolean vaganyzarInfo = false;
                    // The labelled break stops both loops at the first ticket stub whose symbol
                    // font code is "430"; offers without stubs and stubs without a symbol or code
                    // are skipped.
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

                    // The notice is only ever made visible here, so it stays shown after a later
                    // answer that lacks the code.
                    if (vaganyzarInfo) {
                        findViewById(R.id.vaganyzar_info).setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public final void onDone(final ApiRequest notice, boolean success) {
        // Leaves the screen when a non-null notice reports failure through either flag; a null
        // notice is ignored.
        if (notice != null && (!success || !notice.isSuccess())) {
            // Not OK, process error
            onBackPressed();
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
