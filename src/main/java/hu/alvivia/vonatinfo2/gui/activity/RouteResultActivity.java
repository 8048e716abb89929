/*
 * Shows the journey offers for one route search. onCreate reads the intent extras: the header
 * texts, the JSON-serialised SearchRequest, and the group indexes to re-expand and re-select. Each
 * onResume turns the JSON back into a request and submits a TravelOfferRequest through
 * RequestManager. The RequestCallback methods then act on the outcome: onResult binds the offers
 * to the expandable list and restores its state, and onDone reacts to seat reservation requests.
 * The static routeList field is shared across instances, so onDestroy clears it only when it still
 * points at this activity's own view.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.HelpForPassengerDao;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.e.model.ServiceDetail;
import hu.alvivia.vonatinfo2.gui.adapter.routeresult.ArrivalTimeComparator;
import hu.alvivia.vonatinfo2.gui.adapter.routeresult.DepartureTimeComparator;
import hu.alvivia.vonatinfo2.gui.adapter.routeresult.DurationComparator;
import hu.alvivia.vonatinfo2.gui.adapter.routeresult.PriceComparator;
import hu.alvivia.vonatinfo2.gui.adapter.routeresult.RouteResultAdapter;
import hu.alvivia.vonatinfo2.gui.adapter.routeresult.TransferNumberComparator;
import hu.alvivia.vonatinfo2.gui.view.animatedExpandableListView.AnimatedExpandableListView;
import hu.alvivia.vonatinfo2.model.SearchRequest;
import hu.alvivia.vonatinfo2.model.TrainOffer;
import hu.alvivia.vonatinfo2.request.SeatReservationRequest;
import hu.alvivia.vonatinfo2.request.TravelOfferRequest;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.Logger;
import hu.alvivia.vonatinfo2.util.RouteResultKeys;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Útvonalkeresés eredményeit megjelenítő oldal.
 */
public class RouteResultActivity extends BaseActivity implements RequestCallback {
	
	/**
	 * Kept static, so the value lives across instances and is read and written only through the
	 * static accessors at the bottom of the class.
	 */
	private static long selectedRouteId;
	/**
	 * Reassigned in onCreate and onResume and nulled in onDestroy, always from this activity's
	 * layout.
	 */
	public static AnimatedExpandableListView routeList;
	RouteResultAdapter adapter = null;
	/**
	 * Group indexes to re-expand, taken from the intent; onResult uses them once and then sets the
	 * field to null, so later results do not expand them again.
	 */
	private ArrayList<Integer> expandedGroups; 
	/**
	 * A value of -1 means no group to select; onResult resets it to -1 after applying it once.
	 */
	private int selectedGroupIndex;
	private String laststation;
	private String via = "";
	private String dateText;
	private String fromStationName;
	/**
	 * Each onResume deserialises this JSON again and resubmits it, so coming back to the screen
	 * reloads the offers.
	 */
	private String routingVoJson;
	/**
	 * Set in onResume and reused by onDone to repeat the search with caching turned off.
	 */
	private SearchRequest searchRequest = null;
	/**
	 * Compared against "oda" and "vissza" when choosing the title.
	 */
	private String direction = "oda";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_result);
		
		if (!VonatInfo.getResumeFlag()) {
			VonatInfo.setResumeFlag(false);
		}

		Intent intent = getIntent();
		laststation = intent.getStringExtra(RouteResultKeys.routeKey);
		via = intent.getStringExtra(RouteResultKeys.routeReturnKey);
		direction = intent.getStringExtra(RouteResultKeys.routeModeKey); 
		fromStationName = intent.getStringExtra(RouteResultKeys.fromToStationsKey);
		dateText = intent.getStringExtra(RouteResultKeys.dateKey);
		routingVoJson = intent.getStringExtra(RouteResultKeys.routingVOKey);
		expandedGroups = intent.getIntegerArrayListExtra(RouteResultKeys.listOfOpenItemKey);
		// Defaults to -1 when the extra is absent, which matches the "nothing selected" value
		// checked in onResult.
		selectedGroupIndex = intent.getIntExtra(RouteResultKeys.firstVisibleItemIndexKey, -1);
		
		// Title
		int actionbarTitleId = R.string.journey_offers;
		// The title is chosen from direction. "oda" with a non-empty via gives the outbound title,
		// "vissza" gives the return title, and anything else, including a null direction, keeps
		// the generic journey offers title.
		if (direction != null)
		{
			if (direction.equals("oda") && !via.equals(""))
			{
				actionbarTitleId = R.string.outbound_journey;				
			}
			else if (direction.equals("vissza"))
			{
				actionbarTitleId = R.string.return_journey;
			}
		}
		
		setTitle(getString(actionbarTitleId));
			
		if(fromStationName != null)
			((TextView) findViewById(R.id.from_station_name_text)).setText(fromStationName);

		if(dateText != null)
			((TextView) findViewById(R.id.date_text)).setText(dateText);
		
		routeList = (AnimatedExpandableListView) findViewById(R.id.route_list); 
		// The group indicator is removed, and the animation and group-number options are set for
		// the custom expandable list.
		routeList.setGroupIndicator(null);
		routeList.setUseLastGroupAnimation(false);
		routeList.setDurationTime(764);
		routeList.setStoreGroupNumber(false);
		
		setupActionBar();

		((DrawerLayout) findViewById(R.id.drawer_layout)).setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		
		// Declared final because the click listener below refers to it.
		final LinearLayout hint  = ((LinearLayout) findViewById(R.id.hint));

		// Ha nem kell megjeleníteni a segédet, akkor rejtsük el a segédet
		if (!HelpForPassengerDao.isHelpActive("helpRouteResult")){
			// The hint is hidden when help for the "helpRouteResult" key is not active.
			hint.setVisibility(View.GONE);
		} else {
			hint.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hint.setVisibility(View.GONE);
					// Marks the hint passive under the same key that is checked above, then tells
					// the user how help can be turned back on.
					HelpForPassengerDao.setHintPassive("helpRouteResult");
					DialogHelper.showInfoMessageRes(R.string.help_enable, RouteResultActivity.this);

				}
			});
		}


	}

	@Override
	public void onResume() {
		super.onResume();
		// Looked up again because onDestroy of another instance may have nulled the shared static
		// field.
		routeList = (AnimatedExpandableListView) findViewById(R.id.route_list);
		if (!VonatInfo.getResumeFlag()) {
			VonatInfo.setResumeFlag(false);
		}
		// No request is sent when the extra is missing or empty.
		if(routingVoJson != null && routingVoJson.length() > 0){
			Logger.logDebug("RouteResultActivity.strRoutingVo", routingVoJson);

			searchRequest = new Gson().fromJson(routingVoJson, SearchRequest.class);

		    TravelOfferRequest request = new TravelOfferRequest(searchRequest);

			// The progress text is shown while the request runs; this activity implements
			// RequestCallback, whose onResult and onDone handle the outcome.
			RequestManager.getInstance().execute(request, getString(R.string.routing_in_progress));
		}
	}

	@Override
	protected void onRestart() {
		// Invalidating the menu here makes it be prepared again when the activity comes back to
		// the foreground.
		invalidateOptionsMenu();	// calls onPrepareOptionsMenu()
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		// The reference is cleared only when it is this activity's view, so a list set up by a
		// newer instance is left in place.
		if (routeList == findViewById(R.id.route_list)) {
			routeList = null;
		}
		super.onDestroy();
	}

	@Override
	public final boolean onUpPressed(){
		onBackPressed();
		return true;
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

		if(item.getItemId() == R.id.action_sort) {
			String[] sortItems;

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.sort);
			builder.setIcon(R.drawable.ic_action_sort_dark);
			sortItems = getResources().getStringArray(R.array.strarray_route_result_sort_options);

			ArrayAdapter<String> adapterList = new ArrayAdapter<String>
			(this, android.R.layout.simple_list_item_1, sortItems);

			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(adapter != null) {
						// The adapter's own list is sorted in place, so notifyDataSetChanged is
						// enough to redraw it in the new order. The chosen index maps as follows:
						// 1 is arrival time, 2 is duration, 3 is transfer count and 4 is price.
						// Index 0, or any other value, sorts by departure time.
						List<TrainOffer> list = adapter.routes;
						// A választott rendezési szempont szerinti sorba rendezés
						switch(which) {
							case 1:
								Collections.sort(list, new ArrivalTimeComparator(adapter));
								break;
							case 2:
								Collections.sort(list, new DurationComparator(adapter));
								break;
							case 3:
								Collections.sort(list, new TransferNumberComparator(adapter));
								break;
							case 4:
								Collections.sort(list, new PriceComparator(adapter));
								break;
							default:
								Collections.sort(list, new DepartureTimeComparator(adapter));
								break;
						}
						adapter.notifyDataSetChanged();
					}
					dialog.dismiss();
				}
			};

			builder.setAdapter(adapterList, dialogClickListener);
			builder.create().show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void onResult(ApiRequest request, boolean stillBusy) {
	    // Only successful results that arrive while stillBusy is true are used, and only those of
	    // a TravelOfferRequest.
	    if (request != null && stillBusy) {
	        if (request.isSuccess()) {
	    		if (request instanceof TravelOfferRequest) {
	    			TravelOfferRequest travelOfferRequest = (TravelOfferRequest) request;

	    			// The offers come from a static getter on TravelOfferRequest, not from the
	    			// request instance.
	    			List<TrainOffer> routes = TravelOfferRequest.getTravelOffers();
	    			if (routes != null) {

	    				adapter = new RouteResultAdapter(this, routes, laststation, travelOfferRequest.offerHashKey, direction);
		    			routeList.setAdapter(adapter);

		    			/* a felírat kijelölésének eltávolítása és csak a valóban kijelölt elem kijelölése */
	    				int groupCount = adapter.getGroupCount();
		    			// Every group is collapsed first, so that only the request's selectedIndex
		    			// is expanded, and only when it falls inside the new result count.
		    			for (int i = 0; i < groupCount; i++) {
		    				routeList.collapseGroup(i);
		    			}
						if (travelOfferRequest.selectedIndex >= 0 && travelOfferRequest.selectedIndex < groupCount) {
							routeList.expandGroup(travelOfferRequest.selectedIndex);
							routeList.setSelectedGroup(travelOfferRequest.selectedIndex);
						}
		    			
		    			/* 
		    			 * toleráns a paraméterekkel (pl. megváltozott hosszúságú eredménylista)
		    			 *  */
						int resultListLength = adapter.getGroupCount();
		    			// Saved indexes are checked against the current result length, because the
		    			// list can change between searches. For example, with saved indexes [2, 7]
		    			// and 5 results, only group 2 is expanded.
		    			if (expandedGroups != null && expandedGroups.size() > 0) {
			    			for (Integer indexOfGroupToExpand : expandedGroups) {
			    				if (indexOfGroupToExpand >= 0 && indexOfGroupToExpand < resultListLength) {
			    					routeList.expandGroup(indexOfGroupToExpand);
			    				}
			    			}
			    			expandedGroups = null;
		    			}
		    			if (selectedGroupIndex >= 0 && selectedGroupIndex < resultListLength) {
			    			routeList.setSelectedGroup(selectedGroupIndex);
			    			selectedGroupIndex = -1;
		    			}

	    			}
		    		/*
		    		 * Ha valamelyik járatrészletben vágányzár szimbólum szerepel
		    		 */
		    		boolean isVonaganyzar = false;
					// The offers are scanned for any ticket stub whose symbol font code is "430".
					// When one is found, the notice is made visible. It is never hidden again
					// here.
					if (routes != null) {
						for (TrainOffer e : routes) {
							if (e.getTicketStubs() != null) {
								for (ServiceDetail f : e.getTicketStubs()) {
									if (f.getSymbol() != null) {
										String symbol__code = f.getSymbol().getFontCode();
										if (symbol__code != null && symbol__code.equals("430")) {
											isVonaganyzar = true;
											break;
										}
									}
								}
							}
						}
					}
					if (isVonaganyzar) {
						findViewById(R.id.vaganyzar_info).setVisibility(View.VISIBLE);
					}

		    	}
	    	}
	    }
	}

	@Override
	public final void onDone(ApiRequest request, boolean stopped) {
	    // When a seat reservation finished and succeeded, the passenger data page opens next.
	    if (request != null && stopped
	            && request.isSuccess()) {
	    	if(request instanceof SeatReservationRequest) {
				// Sikeres foglalás után az utasadatok oldala következik
				Intent intent = new Intent(this, PassengerAndDataActivity.class);
				startActivity(intent);		
			}
	    } else if (request != null) { // volt hiba
	    	if (request instanceof SeatReservationRequest) { // Frissítve kérjük újra az útvonalat
								searchRequest.setNoCache(true);
								TravelOfferRequest rrequest = new TravelOfferRequest(searchRequest);
								RequestManager.getInstance().execute(rrequest, getString(R.string.routing_in_progress));
	    		return;
	    	}

	    	// hiba esetén visszalép, ha hiba történt
	    	onBackPressed();
	    }
	}

	/**
	 * Intentionally empty: the error paths of this class run in onDone.
	 */
	@Override
	public final void onFailure(ApiRequest request, String status) {}
	
	/**
	 * Returns the static value stored by setSelectedRouteId, which is shared by all instances.
	 */
	public static long getSelectedRouteId() {
		return selectedRouteId;
	}

	public static void setSelectedRouteId(long selectedRouteId) {
		RouteResultActivity.selectedRouteId = selectedRouteId;
	}
}
