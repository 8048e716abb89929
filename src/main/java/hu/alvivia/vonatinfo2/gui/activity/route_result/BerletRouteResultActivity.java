/*
 * Shows route offers for a search in an expandable list and moves on toward booking. onCreate
 * copies the intent extras into fields and builds the header, list and help hint; onResume then
 * parses the stored search JSON and requests offers again on every resume. onResult rebuilds the
 * adapter from the static offer list, reapplies the expansion and selection passed in the intent
 * once, and may reveal the vaganyzar_info notice, while the sort menu reorders the adapter's list
 * in place. onDone turns a seat reservation outcome into passenger data entry, a login, or a fresh
 * uncached search, and backs out on other failures.
 */
package hu.alvivia.vonatinfo2.gui.activity.route_result;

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
import hu.alvivia.vonatinfo2.gui.adapter.routeresult.RouteResultAdapter;
import hu.alvivia.vonatinfo2.gui.view.animatedExpandableListView.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Lists route offers loaded by a TravelOfferRequest built from SearchRequest JSON passed in the
 * intent. It then handles the seat reservation and invoice data results that follow.
 */
public class BerletRouteResultActivity extends BaseActivity implements RequestCallback {

    /**
     * Parsed from routingVo in onResume; onDone reuses it to repeat the search with caching off
     * after a failed seat reservation.
     */
    private SearchRequest routing = null;
    /**
     * Null until the first offers arrive, and the sort dialog does nothing while it is null; each
     * offer result replaces it.
     */
    RouteResultAdapter adapter = null;

    private String toStation = "";
    /**
     * Overwritten in onCreate by an intent extra, which may be null; "oda" and "vissza" pick the
     * title, and the value is passed on to the adapter.
     */
    private String direction = "oda";
    private String fromStationId;

    private String fromStationName;
    private String date;
    private String time;

    /**
     * The search as SearchRequest JSON; a missing or empty value means no offers are requested.
     */
    private String routingVo;
    /**
     * Index of the group to scroll to, -1 for none; reset after its first use.
     */
    private int groupToSelect;
    /**
     * Groups to expand on the first offer result; set to null afterwards so later reloads do not
     * reapply them.
     */
    private ArrayList<Integer> groupsToExpand;

    /**
     * Static and exposed through getRouteList, so it holds the list view of the most recently
     * created instance until that instance is destroyed.
     */
    public static AnimatedExpandableListView routeList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_result);
        VonatInfo.setResumeFlag(false);

        Intent intent = getIntent();

        fromStationId = intent.getStringExtra(RouteResultKeys.routeKey);
        toStation = intent.getStringExtra(RouteResultKeys.routeReturnKey);
        direction = intent.getStringExtra(RouteResultKeys.routeModeKey);

        fromStationName = intent.getStringExtra(RouteResultKeys.fromToStationsKey);
        date = intent.getStringExtra(RouteResultKeys.dateKey);
        routingVo = intent.getStringExtra(RouteResultKeys.routingVOKey);

        groupsToExpand = intent.getIntegerArrayListExtra(RouteResultKeys.listOfOpenItemKey);
        groupToSelect = intent.getIntExtra(RouteResultKeys.firstVisibleItemIndexKey, -1);
        time = intent.getStringExtra(RouteResultKeys.timeKey);

        // For example, direction "oda" with a non-empty return station gives the outbound title,
        // "vissza" gives the return title, and "oda" without a return station or a null direction
        // keeps the generic offers title.
        int journeyLabel = R.string.journey_offers;
        if (direction != null) {
            if (direction.equals("oda") && toStation != null && !toStation.equals("")) {
                journeyLabel = R.string.outbound_journey;
            } else if (direction.equals("vissza")) {
                journeyLabel = R.string.return_journey;
            }
        }
        setTitle(getString(journeyLabel));

        if (fromStationName != null) {
            TextView fromText = (TextView) findViewById(R.id.from_station_name_text);
            fromText.setText(fromStationName);
        }

        String dateStr = date + " " + time;
        TextView dateText = (TextView) findViewById(R.id.date_text);
        dateText.setText(dateStr);

        findViewById(R.id.vagany_erkezo_indulo_szoveg).setVisibility(View.GONE);
        routeList = (AnimatedExpandableListView) findViewById(R.id.route_list);
        routeList.setGroupIndicator(null);
        routeList.setUseLastGroupAnimation(false);
        routeList.setDurationTime(764);
        routeList.setStoreGroupNumber(false);
        setupActionBar();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Locking the drawer closed stops it being opened by swipe on this screen.
        drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        final LinearLayout helpLayout = (LinearLayout) findViewById(R.id.hint);
        helpLayout.setVisibility(View.GONE);
        // The hint shows only while it is active; tapping it hides it, marks it passive so it
        // stays hidden on later visits, and shows a message.
        if (HelpForPassengerDao.isHelpActive("helpRouteResult")) {
            helpLayout.setVisibility(View.VISIBLE);
            helpLayout.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    helpLayout.setVisibility(View.GONE);
                    HelpForPassengerDao.setHintPassive( "helpRouteResult");
                    DialogHelper.showInfoMessageRes(R.string.help_enable, BerletRouteResultActivity.this);
                }
            });
        } else {
            helpLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reassigned on every resume because routeList is static and may have been set or cleared
        // by another instance in the meantime.
        routeList = (AnimatedExpandableListView) findViewById(R.id.route_list);
        VonatInfo.setResumeFlag(false);
        if (routingVo != null && routingVo.length() > 0) {
            Logger.logDebug("RouteResultActivity.strRoutingVo", routingVo);
            // A parse failure is only logged; routing keeps its previous value, so after a failed
            // first parse it stays null and no request is sent.
            try {
                Gson gson = new Gson();
                routing = gson.fromJson(routingVo, SearchRequest.class);
            } catch (Exception e) {
                Logger.logDebug("dRGTO", routingVo);
                Logger.logException("dRGTO", e);
            }

            if (routing != null) {
                // A new request is sent on each resume, so coming back to this screen reloads the
                // offers.
                TravelOfferRequest request = new TravelOfferRequest(routing);
                RequestManager.getInstance().execute(request, getString(R.string.routing_in_progress));
            }
        }
    }

    @Override
    public void onRestart() {
         invalidateOptionsMenu();
         super.onRestart();
     }


    /**
     * The up button behaves like back.
     */
    @Override
    public final boolean onUpPressed() {
        onBackPressed();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.route_result_activity_actions, menu);
        sortItem = menu.findItem(R.id.action_sort);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// The tapped position picks the comparator: 1 duration, 2 departure, 3 arrival, 4 price,
    	// and 0 or any other position the number of transfers.
    	if (item.getItemId() == R.id.action_sort) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.sort);
            builder.setIcon(R.drawable.ic_action_sort_dark);
            ArrayAdapter<String> sortOptions = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
            getResources().getStringArray(R.array.strarray_route_result_sort_options));

            builder.setAdapter(sortOptions, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (adapter != null) {
                    	// The adapter's own list is sorted in place, so notifyDataSetChanged is
                    	// enough to redraw it.
                    	List<TrainOffer> items = adapter.routes;
                		Comparator<TrainOffer> cmp;
                		switch (which) {
     	                	case 1:
     	                		cmp = new Comparator<TrainOffer>() {
     	                			public int compare (TrainOffer item1, TrainOffer item2) {
     	                				// Pairs with a missing value compare as equal, leaving
     	                				// their order to the sort.
     	                				if (item1.getDuration() == null || item2.getDuration() == null) {
     	                					return 0;
     	                				}
     	                				// Ascending, so the shortest journey comes first.
     	                				return item1.getDuration().compareTo(item2.getDuration());
     	                			}
     	                		};
     	                		break;
     	                	case 2:
     	                		cmp = new Comparator<TrainOffer>() {
     	                			public int compare (TrainOffer item1, TrainOffer item2) {
     	                				if (item1.getDepartureDateMillis() == null || item2.getDepartureDateMillis() == null) {
     	                					return 0;
     	                				}
     	                				// Earliest departure first; case 3 does the same for
     	                				// arrival.
     	                				return item1.getDepartureDateMillis().compareTo(item2.getDepartureDateMillis());
     	                			}
     	                		};
     	                		break;
     	                	case 3:
     	                		cmp = new Comparator<TrainOffer>() {
     	                			public int compare (TrainOffer item1, TrainOffer item2) {
     	                				if (item1.getArrivalDateMillis() == null || item2.getArrivalDateMillis() == null) {
     	                					return 0;
     	                				}
     	                				return item1.getArrivalDateMillis().compareTo(item2.getArrivalDateMillis());
     	                			}
     	                		};
     	                		break;
     	                	case 4:
     	                		cmp = new Comparator<TrainOffer>() {
     	                			public int compare (TrainOffer item1, TrainOffer item2) {
     	                				if (item1.getPrice() == null || item2.getPrice() == null) {
     	                					return 0;
     	                				}
     	                				// The prices are compared as numbers, so the cheaper
     	                				// option sorts first. For example, 1250 against 1000
     	                				// puts the second item ahead.
     	                				return Double.compare(Double.parseDouble(item1.getPrice()), Double.parseDouble(item2.getPrice()));
     	                			}
     	                		};
     	                		break;
     	                	default:
                    		    cmp = new Comparator<TrainOffer>() {
                    		    	public int compare (TrainOffer item1, TrainOffer item2) {
                    		    		if (item1.getTransferNumber() == null || item2.getTransferNumber() == null) {
                    		    			return 0;
                    		    		}
                    		    		// Transfer counts are strings parsed as integers; for
                    		    		// example "2" against "0" gives 2, so the direct offer
                    		    		// sorts ahead.
                    		    		return Integer.parseInt(item1.getTransferNumber())-Integer.parseInt(item2.getTransferNumber());
	                             }
                    		   };
                	}
                	Collections.sort(items,cmp);
                	adapter.notifyDataSetChanged();
                }
                // The dialog closes whether or not there was anything to sort.
                dialog.dismiss();
            }

            });

            AlertDialog alert = builder.create();
            alert.show();
            return true;
       } else {
        return super.onOptionsItemSelected(item);
       }
    }

    @Override
    public final void onResult(ApiRequest request, boolean success) {
        // Only successful requests are handled here. Failures reach onDone.
        if (request != null && success && request.isSuccess()) {
            if (request instanceof TravelOfferRequest) {
                TravelOfferRequest rr = (TravelOfferRequest) request;
                // The options come from a static getter on TravelOfferRequest, not from the
                // request instance.
                List<TrainOffer> routeOptions = TravelOfferRequest.getTravelOffers();
                if (routeOptions != null) {
                    // The request's offerHashKey is handed to the adapter as the routing id.
                    String routingId = rr.offerHashKey;
                    adapter = new RouteResultAdapter(this, routeOptions, fromStationId, routingId, direction);
                    routeList.setAdapter(adapter);

                    // Collapse all groups
                    int count = adapter.getGroupCount();
                    for (int i = 0; i < count; i++) {
                        routeList.collapseGroup(i);
                    }

                    // Expand the preselected group
                    int selected = rr.selectedIndex;
                    // Negative or too large indexes from the request are skipped.
                    if (selected >= 0 && selected < count) {
                        routeList.expandGroup(selected);
                        routeList.setSelectedGroup(selected);
                    }

                    int routeCount = adapter.getGroupCount();
                    // The intent's expansion state is applied on top of the request's selection,
                    // so both can be open; indexes outside 0 to routeCount-1 are ignored.
                    if (groupsToExpand != null && groupsToExpand.size() > 0) {
                        for (int routeToExpand : groupsToExpand) {
                            if (routeToExpand >= 0 && routeToExpand < routeCount) {
                                routeList.expandGroup(routeToExpand);
                            }
                        }
                        groupsToExpand = null;
                    }
                    // Scrolls to the group passed in the intent, overriding the selection made
                    // above, then clears it so later reloads use only the request's index.
                    if (groupToSelect >= 0 && groupToSelect < routeCount) {
                        routeList.setSelectedGroup(groupToSelect);
                        groupToSelect = -1;
                    }

                    // If only one row, expand it
                    if (adapter.routes.size() == 1) {
                        routeList.expandGroup(0);
                    }
                }
                if (routeOptions != null) {

                    boolean vaganyzar = false;
					// The search stops at the first ticket stub whose symbol code is "430". This
					// class only ever makes vaganyzar_info visible and never hides it again.
					for (TrainOffer ro:routeOptions) {
                		if (ro.getTicketStubs()!=null) {
                    		for (ServiceDetail rs:ro.getTicketStubs()) {
                                if (rs.getSymbol() != null) {
                                    String transportCode = rs.getSymbol().getFontCode();
                                    if (transportCode != null && transportCode.equals("430")) {
                    					vaganyzar = true;
                    					break;
                    				}
                    			}
                    		}
                    		// Leaves the outer loop too once a match is found in this offer's
                    		// stubs.
                    		if (vaganyzar){
                    			break;
                    		}
                		}
                	}
                	if (vaganyzar){
						findViewById(R.id.vaganyzar_info).setVisibility(View.VISIBLE);
					}
				}
            }

            if (request instanceof InvoiceDataRequest) {
                // The purchase is marked as in progress before the trip summary opens.
                PaymentPoller.setBusy(true);
                Navigator.openBill(this, TripSummaryActivity.class, "");
            }
        }
    }

    @Override
    public final void onDone(ApiRequest request, boolean success) {
        // Only successful seat reservations lead anywhere here; other successful requests do
        // nothing in this method.
        if (request != null && success && request.isSuccess()) {
            if (request instanceof SeatReservationRequest) {
                // Logged-in users go straight to passenger data entry, while others log in first
                // with it queued.
                if (SessionManager.isLoggedIn()) {
                    startActivity(new Intent(this, PassengerAndDataActivity.class));
                } else {
					ActivityLauncher.setPendingData(PassengerAndDataActivity.class);
					SessionManager.requireLogin(this);
                }
            }
        } else if (request != null) {
            if (request instanceof SeatReservationRequest) {
                // Request the routing again with a forced refresh
                routing.setNoCache(true);
                // Its result is handled by onResult's TravelOfferRequest branch, like the request
                // sent from onResume.
                TravelOfferRequest request1 = new TravelOfferRequest(routing);
                RequestManager.getInstance().execute(request1, getString(R.string.routing_in_progress));
            } else {
                // Every other failure, including a failed offer search, leaves the screen.
                this.onBackPressed();
            }
        }
    }


    @Override
    protected void onDestroy() {
        // The static field is cleared only while it still refers to this instance's list, so a
        // newer instance's list is not dropped.
        if (routeList == findViewById(R.id.route_list)) {
            routeList = null;
        }
        super.onDestroy();
    }

    /**
     * Returns null before any instance has set up its list or after the owning instance was
     * destroyed.
     */
    public static AnimatedExpandableListView getRouteList() {
        return routeList;
    }



}
