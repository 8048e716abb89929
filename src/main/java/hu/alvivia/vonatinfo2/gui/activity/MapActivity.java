/*
 * Shows live train positions as markers on a Google map, with header, speed and station panels for
 * the selected train. onCreate binds the views and registers a local receiver. When MapFragment
 * announces it was created, registerMapCallback asks for the map, and onMapReady sets it up,
 * starts a background thread that draws railway lines from an asset and sends the first
 * TrainListRequest. Request results are handled in onResult by request type: train lists sync
 * markers in the shared MarkerManager, RouteRequest results draw route lines, and
 * TrainRouteRequest results fill the station panel. While resumed, a handler re-sends the train
 * list every 20 seconds, and that runnable and onResult lock on MapActivity.class.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.RouteRequest;
import hu.alvivia.vonatinfo2.request.TrainListRequest;
import hu.alvivia.vonatinfo2.request.TrainRouteRequest;
import hu.alvivia.vonatinfo2.e.model.Train2;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.Logger;
import hu.alvivia.vonatinfo2.util.MarkerManager;
import hu.alvivia.vonatinfo2.util.PermissionHelper;
import hu.alvivia.vonatinfo2.util.RouteSignBinder;
import hu.alvivia.vonatinfo2.gui.fragment.MapFragment;
import hu.alvivia.vonatinfo2.gui.view.descript.DescriptImageButton;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Implements the map listeners and RequestCallback itself, so taps, camera moves and request
 * results are all handled on this one instance and share its fields.
 */
public class MapActivity extends BaseActivity implements GoogleMap.OnCameraChangeListener,
		GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener, OnMapReadyCallback, RequestCallback {

	public final static String TAG = MapActivity.class.getSimpleName();
	/**
	 * Intent extra key. When present, its string goes into TrainListRequest.toStation and later
	 * into RouteRequest.sectionsJson, and it takes precedence over EXTRA_TRAIN_ID.
	 */
	public final static String INTENT_EXTRA_TRAIN_STAGES = TAG + ".intentExtraTrainStages";

	/**
	 * Half-transparent colours (alpha 127 of 255) for the asset railway lines: red for a line
	 * closed by a "0" row, green for one closed by "00".
	 */
	static final int COLOR_RED = Color.argb(127, 102, 0, 0);
	static final int COLOR_GREEN = Color.argb(127, 0, 127, 14);

	/**
	 * Preference file and keys that remember whether the speed/delay detail and the next-station
	 * table are expanded. Both read as true (expanded) when absent.
	 */
	public final static String PREF_NAME = TAG + "_sharPref";
	final static String PREF_SPEED_VISIBLE = TAG + "_left";
	final static String PREF_NEXT_STATION_VISIBLE = TAG + "_right";

	private TextView trainNameView;
	private TextView trainRouteView;
	private TextView speedView;
	private TextView delayView;

	private TextView firstStationNameView;
	private TextView firstStationTimeView;
	private TextView secondStationNameView;
	private TextView secondStationTimeView;
	
	private LinearLayout routeSignLayout;

	TextView infoTextView;
	private LinearLayout headerLayout;
	private LinearLayout nextStationLayout;
	private RelativeLayout footerLayout;
	private RelativeLayout speedAndDelayLayout;
	RelativeLayout speedAndDelayDetailLayout;
	private DescriptImageButton trackingButton;
	
	ImageView speedAndDelayArrow;
	ImageView nextStationArrow;
	TableLayout nextStationTable;

	/**
	 * Marker registry shared by the refresh, tap and camera callbacks. markersById, idsByMarker
	 * and trainsById must stay in step, and it also holds the selected train's id, info, label and
	 * marker plus the tracking flag isSelected.
	 */
	MarkerManager mapObjects;
			
	/**
	 * Holds the polylines of the route currently shown, not train markers. removeLines removes
	 * each one from the map and empties the list.
	 */
	private List<Polyline> markers = new ArrayList<Polyline>();

	/**
	 * Null until onMapReady runs. Code that can run earlier, such as the refresh runnable and
	 * onResult, checks it first.
	 */
	GoogleMap googleMap = null; 
	/**
	 * Fixed box from (46,16) to (49,23), built in the constructor. It limits the camera target in
	 * onMapReady and filters the start location in getStartLocation.
	 */
	private LatLngBounds cameraBounds;
	/**
	 * Epoch millis of the last TrainRouteRequest sent from a refresh. It throttles those requests
	 * to at most one per 59 seconds.
	 */
	private long lastRefreshTime = 0;

	/**
	 * Set in onResume and cleared in onPause under the class lock, so the runnable stops
	 * re-posting itself once the activity is paused.
	 */
	private boolean resumed = false;
	private final Handler refreshHandler = new Handler();
	/**
	 * Every 20 s while resumed, sends a TrainListRequest when the map exists and the network is
	 * available. It re-posts itself even when it sent nothing, so polling picks up once the map or
	 * the network appears.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			synchronized (MapActivity.class) {
				if (resumed) {
					if (googleMap != null) {
						if (RequestManager.getInstance().isNetworkAvailable()) {
							TrainListRequest request = new TrainListRequest();
							// The selected train id travels in travelDate. onResult reads
							// that field as the refresh case.
							request.travelDate = mapObjects.selectedTrainId;
							RequestManager.getInstance().execute(request, null);
						}
					}
					refreshHandler.postDelayed(refreshRunnable, 20000L);
				}
			}
		}
	};

	/**
	 * Waits for MapFragment's created broadcast. Only after it arrives is the map requested,
	 * through registerMapCallback.
	 */
	private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			registerMapCallback();
		}
	};

	public MapActivity() {
		// Built here so that getStartLocation and onMapReady can use the bounds without a null
		// check.
		cameraBounds = new LatLngBounds(new LatLng(46, 16), new LatLng(49, 23));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getString(R.string.map_title));
		// The map UI is built only when Play services report SUCCESS and the library's version
		// constant reaches the given code. Otherwise, or if any setup step throws, the empty
		// layout replaces it. In the else branch the receiver is never registered, so the map is
		// never requested.
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS && GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE >= 4323000) {
			try {
				setContentView(R.layout.activity_map);
				// initialize the maps API with the activity context
				MapsInitializer.initialize(this);

				speedAndDelayLayout = (RelativeLayout) findViewById(R.id.speed_and_delay_layout);
				speedAndDelayDetailLayout = (RelativeLayout) findViewById(R.id.speed_and_delay_layout2);
				// The summary panel and its detail panel share the same toggle. It hides the
				// detail and shows the arrow, or the reverse, and stores the new state under
				// PREF_SPEED_VISIBLE so that onCreate can restore it.
				speedAndDelayLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						final SharedPreferences.Editor editor = getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit();
						if (speedAndDelayDetailLayout.getVisibility() == View.VISIBLE) {
							speedAndDelayDetailLayout.setVisibility(View.GONE);
							speedAndDelayArrow.setVisibility(View.VISIBLE);
							editor.putBoolean(PREF_SPEED_VISIBLE, false);
						} else {
							speedAndDelayDetailLayout.setVisibility(View.VISIBLE);
							speedAndDelayArrow.setVisibility(View.GONE);
							editor.putBoolean(PREF_SPEED_VISIBLE, true);
						}
						editor.apply();
					}
				});
				speedAndDelayDetailLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						final SharedPreferences.Editor editor = getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit();
						if (speedAndDelayDetailLayout.getVisibility() == View.VISIBLE) {
							speedAndDelayDetailLayout.setVisibility(View.GONE);
							speedAndDelayArrow.setVisibility(View.VISIBLE);
							editor.putBoolean(PREF_SPEED_VISIBLE, false);
						} else {
							speedAndDelayDetailLayout.setVisibility(View.VISIBLE);
							speedAndDelayArrow.setVisibility(View.GONE);
							editor.putBoolean(PREF_SPEED_VISIBLE, true);
						}
						editor.apply();
					}
				});

				trackingButton = (DescriptImageButton) findViewById(R.id.train_tracking_button);
				// Flips tracking. When tracking turns on and a marker is selected, the camera
				// centres on the marker, and the marker is then set to the camera target so that
				// onCameraChange finds the two positions equal and leaves tracking on.
				trackingButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MarkerManager objects = mapObjects;
						GoogleMap map = googleMap;
						objects.isSelected ^= true;
						if (objects.selectedMarker != null && objects.isSelected) {
							map.moveCamera(CameraUpdateFactory.newLatLng(objects.selectedMarker.getPosition()));
							objects.selectedMarker.setPosition(map.getCameraPosition().target);
						}
						updateTrackingButton();
					}
				});

				mapObjects = new MarkerManager();
				
				trainNameView = (TextView) findViewById(R.id.train_name);
				trainRouteView = (TextView) findViewById(R.id.train_route);
				speedView = (TextView) findViewById(R.id.speed_value);
				delayView = (TextView) findViewById(R.id.delay_value);
				routeSignLayout = (LinearLayout) findViewById(R.id.route_sign);
				firstStationTimeView = (TextView) findViewById(R.id.first_station_time);
				firstStationNameView = (TextView) findViewById(R.id.first_station_name);
				secondStationTimeView = (TextView) findViewById(R.id.second_station_time);
				secondStationNameView = (TextView) findViewById(R.id.second_station_name);
				infoTextView = (TextView) findViewById(R.id.info_text);
				headerLayout = (LinearLayout) findViewById(R.id.header_layout);
				nextStationLayout = (LinearLayout) findViewById(R.id.next_station_layout);
				nextStationTable = (TableLayout) findViewById(R.id.next_station_table_layout);
				footerLayout = (RelativeLayout) findViewById(R.id.footer_layout);
				speedAndDelayArrow = (ImageView) findViewById(R.id.speed_and_delay_arrow);
				nextStationArrow = (ImageView) findViewById(R.id.next_station_arrow);

				// Registered only here. registerMapCallback unregisters and nulls it on the first
				// broadcast, and onDestroy unregisters it only if that never happened.
				IntentFilter filter = new IntentFilter(MapFragment.ACTION_GOOGLE_MAP_FRAGMENT_CREATED);
				LocalBroadcastManager.getInstance(this).registerReceiver(stateReceiver, filter);

				// Restores both panels' expanded state. The default of true means both start
				// expanded on first run.
				final SharedPreferences settings = getSharedPreferences(PREF_NAME, MODE_PRIVATE);
				if (settings.getBoolean(PREF_SPEED_VISIBLE, true)) {
					speedAndDelayDetailLayout.setVisibility(View.VISIBLE);
					speedAndDelayArrow.setVisibility(View.GONE);
				} else {
					speedAndDelayDetailLayout.setVisibility(View.GONE);
					speedAndDelayArrow.setVisibility(View.VISIBLE);
				}
				if (settings.getBoolean(PREF_NEXT_STATION_VISIBLE, true)) {
					nextStationTable.setVisibility(View.VISIBLE);
					nextStationArrow.setVisibility(View.GONE);
				} else {
					nextStationTable.setVisibility(View.GONE);
					nextStationArrow.setVisibility(View.VISIBLE);
				}

				((DescriptImageButton) findViewById(R.id.train_info_button)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MapActivity.this, TrainInfoActivity.class);
						intent.putExtra(VonatInfo.EXTRA_TRAIN_ID, mapObjects.selectedTrainId);
						intent.putExtra(VonatInfo.EXTRA_TRAIN_NAME, mapObjects.selectedInfo);
						intent.putExtra(VonatInfo.EXTRA_TRAIN_NUMBER, mapObjects.selectedLabel);
						startActivity(intent);
					}
				});

				((DescriptImageButton) findViewById(R.id.chat_button)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MapActivity.this, ChatActivity.class);
						intent.putExtra(VonatInfo.EXTRA_TRAIN_ID, mapObjects.selectedTrainId);
						intent.putExtra(VonatInfo.EXTRA_TRAIN_NAME, mapObjects.selectedInfo);
						intent.putExtra(VonatInfo.EXTRA_TRAIN_NUMBER, mapObjects.selectedLabel);
						startActivity(intent);
					}
				});
				((LinearLayout) findViewById(R.id.next_station_layout)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						final SharedPreferences.Editor editor = getSharedPreferences(PREF_NAME, MODE_PRIVATE).edit();
						if (nextStationTable.getVisibility() == View.VISIBLE) {
							nextStationTable.setVisibility(View.GONE);
							nextStationArrow.setVisibility(View.VISIBLE);
							editor.putBoolean(PREF_NEXT_STATION_VISIBLE, false);
						} else {
							nextStationTable.setVisibility(View.VISIBLE);
							nextStationArrow.setVisibility(View.GONE);
							editor.putBoolean(PREF_NEXT_STATION_VISIBLE, true);
						}
						editor.apply();
					}
				});
				((RelativeLayout) findViewById(R.id.footer_layout)).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogHelper.showIconDialog(null, "", "" + infoTextView.getText(), MapActivity.this);
					}
				});
			} catch (Exception ex) {
				Logger.logException(TAG, ex);
				setContentView(R.layout.activity_map_empty);
			}
		} else {
			setContentView(R.layout.activity_map_empty);
		}
		// Runs on every path, including the empty-layout fallbacks.
		setupActionBar();
	}

	@Override
	public void onResume() {
		// Set before posting, so the first run 20 s later finds resumed true and keeps the cycle
		// going.
		resumed = true;
		refreshHandler.postDelayed(refreshRunnable, 20000L);
		super.onResume();
	}

	@Override
	public void onPause() {
		// Uses the same lock as refreshRunnable. A run either finishes before this block, and its
		// re-post is removed here, or runs after it, sees resumed false and does not re-post.
		synchronized (MapActivity.class) {
			resumed = false;
			refreshHandler.removeCallbacks(refreshRunnable);
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// stateReceiver is null once the map was requested, so this unregisters it only when the
		// fragment broadcast never arrived.
		if (stateReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.map_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle gets the first chance at the item. Only items it does not consume
		// reach the legend check or the base class.
		boolean consumed = drawerToggle != null && drawerToggle.onOptionsItemSelected(item);

		if (!consumed) {
			// The information action shows a legend dialog inflated from dialog_map_info, with an
			// OK button that only dismisses it.
			if (item.getItemId() == R.id.action_information) {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setTitle(R.string.legend);
				View viewLayout = (View) this.getLayoutInflater().inflate(R.layout.dialog_map_info, null);
				dialogBuilder.setView(viewLayout);
				dialogBuilder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog dialog = dialogBuilder.create();
				dialog.show();

				consumed = true;
			} else {
				consumed = super.onOptionsItemSelected(item);
			}
		}
		return consumed;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only request code 100 with the first permission granted triggers a new location lookup,
		// and the camera moves to it as at the start.
		if (requestCode == 100) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && googleMap != null) {
				googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(getStartLocation(), 12.0f));
			}
		}
	}

	@Override
	public final void onResult(ApiRequest request, boolean result) {
		// Null or failed requests are ignored. The whole dispatch runs under the class lock that
		// the refresh runnable also takes.
		if (request != null && result) {
			synchronized (MapActivity.class) {
				// First syncs the markers, then chooses a follow-up by which field carries data:
				// fromStation (train id from the intent), travelDate (a refresh) or toStation (a
				// stage list).
				if (request instanceof TrainListRequest) {
					TrainListRequest requestGetTrainList = (TrainListRequest) request;
					
					// refresh map objects(trains)
					if (googleMap != null && requestGetTrainList != null && requestGetTrainList.trains != null) {
						MarkerManager objects = mapObjects;
						List<Train2> trains = requestGetTrainList.trains;
						GoogleMap map = googleMap;
						// An empty registry means first load. Each train gets a flat,
						// centre-anchored, rotated marker with an unselected icon, and a failure
						// on one train is logged and that train skipped.
						if (objects.markersById.isEmpty()) {
							for (Train2 train : trains) {
								try {
									MarkerOptions options = new MarkerOptions();
									options.anchor(0.5f, 0.5f);
									options.flat(true);
									options.position(new LatLng(train.getGpsLat(), train.getGpsLon()));
									options.icon(objects.getIcon(train.getDelay(), train.getRouteLine(), train.isVisible(), false));
									options.rotation(train.getHeading());
									objects.register(train.getTrainId(), train, map.addMarker(options));
								} catch (Exception ex) {
									Logger.logException("MapObjectSet.add1", ex);
								}
							}
						} else {
							// ids of trains that are no longer in the list
							Set<String> removedIds = new TreeSet<>(objects.markersById.keySet());
							for (Train2 train : trains) {
								try {
									Marker trainMarker = objects.markersById.get(train.getTrainId());
									if (trainMarker != null) {
										Train2 knownTrain = objects.trainsById.get(train.getTrainId());
										// The icon is rebuilt only when delay, route line or
										// visibility differ from the stored train. The selected
										// flag keeps the highlighted icon on the selected train.
										if (train.isChanged(knownTrain.getDelay(), knownTrain.getRouteLine(), knownTrain.isVisible())) {
											trainMarker.setIcon(objects.getIcon(train.getDelay(), train.getRouteLine(), train.isVisible(),
													knownTrain.getTrainId().equals(objects.selectedTrainId)));
										}
										// The stored Train2 is updated in place, so trainsById
										// keeps the same instance. Position and heading are
										// refreshed on every pass whether or not the icon changed.
										knownTrain.copyFrom(train);
										trainMarker.setPosition(new LatLng(train.getGpsLat().doubleValue(), train.getGpsLon().doubleValue()));
										float heading = train.getHeading();
										trainMarker.setRotation(heading);
										removedIds.remove(train.getTrainId());
										continue;
									}
									// An id not yet known gets a new marker, created the same way
									// as on first load.
									MarkerOptions options = new MarkerOptions();
									options.anchor(0.5f, 0.5f);
									options.flat(true);
									options.position(new LatLng(train.getGpsLat(), train.getGpsLon()));
									options.icon(objects.getIcon(train.getDelay(), train.getRouteLine(), train.isVisible(), false));
									options.rotation(train.getHeading());
									objects.register(train.getTrainId(), train, map.addMarker(options));
								} catch (Exception ex) {
									Logger.logException("MapObjectSet.add2", ex);
								}
							}
							// Each leftover id is dropped from all three MarkerManager maps and
							// its marker removed from the map. For the selected id,
							// updateSelectedIcon is called before that.
							for (String removedId : removedIds) {
								if (removedId.equals(objects.selectedTrainId)) {
									objects.updateSelectedIcon();
								}
								if (removedId != null) {
									Marker removedMarker = objects.markersById.get(removedId);
									objects.markersById.remove(removedId);
									objects.idsByMarker.remove(removedMarker);
									objects.trainsById.remove(removedId);
									removedMarker.remove();
								}
							}
							// While tracking, the camera follows the selected marker after every
							// refresh. The marker is then set to the camera target so that
							// onCameraChange does not treat the move as a user pan.
							if (objects.selectedMarker != null && objects.isSelected) {
								try {
									map.moveCamera(CameraUpdateFactory.newLatLng(objects.selectedMarker.getPosition()));
									objects.selectedMarker.setPosition(map.getCameraPosition().target);
								} catch (Exception ex) {
									Logger.logException("MapObjectSet.add3", ex);
								}
							}
						}
					}
	
					// display initial data and zoom-in to the centered train
					String trainId = requestGetTrainList.fromStation; 	// Ha intentbe volt adva, akkor fromStation mezobe jon a trainId
					String travelDate = requestGetTrainList.travelDate; // Frissiteskor a travelDate mezobe jon a trainId
					Marker marker = null;
					if (trainId != null) { // Intentbe jon a trainId
						MarkerManager objects = mapObjects;
						if (trainId != null && objects.markersById != null) {
							marker = objects.markersById.get(trainId);
						}
						// Only an id found among the markers moves the camera and selects the
						// train as a tap would. An unknown id leaves the map as it is.
						if (marker != null) {							
							CameraUpdate camUpd = CameraUpdateFactory.newLatLng(marker.getPosition()); 
							if (googleMap != null) {
								googleMap.moveCamera(camUpd);
							}							
							onMarkerClick(marker);
						}
					} else	if (travelDate != null) { // frissites
						MarkerManager objects = mapObjects;
						Train2 train;
						if (travelDate != null && objects.trainsById != null) {
							train = objects.trainsById.get(travelDate);
						} else {
							train = null;
						}
						// Speed and delay update on every refresh, but the route request waits
						// until 59 s have passed. With 20 s polling and lastRefreshTime starting
						// at 0, the first refresh sends, the ones at +20 s and +40 s skip, and the
						// one at +60 s sends again.
						if (train != null) {
							showTrainSpeed(train); // ez csak, hogy a sebesseg kiirodjon
																																		
							long curTime = new Date().getTime(); // elkuldjuk a kerest, ha 59sec mar eltelt 																						
							if (lastRefreshTime + 59000L <= curTime) {
								lastRefreshTime = curTime;
								TrainRouteRequest routeRequest = new TrainRouteRequest(travelDate);
								RequestManager.getInstance().execute(routeRequest, null);
							}
							
						}
					} else if (requestGetTrainList.toStation != null) {
						RouteRequest requestGetLine = new RouteRequest();
						requestGetLine.sectionsJson = requestGetTrainList.toStation;
						RequestManager.getInstance().execute(requestGetLine, null);
					}
				} else if (request instanceof RouteRequest) {
					handleLineResponse((RouteRequest) request);
				} else if (request instanceof TrainRouteRequest) {
					// The response is applied only if it is for the currently selected train, so a
					// late answer for a previously selected train cannot overwrite the panels.
					TrainRouteRequest trainRouteRequest = (TrainRouteRequest) request;
					
					String trainId = trainRouteRequest.trainId;
					if (trainId != null && trainId.equals(mapObjects.selectedTrainId)) {
						
						// train type
						String trainType = trainRouteRequest.trainType;
						// The train type is shown only when it is non-empty. Otherwise
						// infoTextView stays as onMarkerClick left it.
						if (trainType != null && trainType.length() > 0) {
							infoTextView.setText(trainType);
							infoTextView.setVisibility(View.VISIBLE);
						}
	
						// stations
						String startStation = trainRouteRequest.startStation;
						String startTime = trainRouteRequest.startTime;
						// The station rows need both a start station and a start time, and the
						// layout is hidden otherwise. startDelay and endDelay are used directly as
						// text colours, with c_black when null.
						if (startStation != null && startTime != null) {
							nextStationLayout.setVisibility(View.VISIBLE);
	
							firstStationNameView.setText(startStation);
							firstStationTimeView.setText(startTime);
							if (trainRouteRequest.startDelay != null) {
								firstStationTimeView.setTextColor(trainRouteRequest.startDelay);
							} else {
								firstStationTimeView.setTextColor(ContextCompat.getColor(this, R.color.c_black));
							}
	
							String endStation = trainRouteRequest.endStation;
							if (endStation != null) {
								secondStationNameView.setText(endStation);
							}
	
							String endTime = trainRouteRequest.endTime;
							if (endTime != null) {
								secondStationTimeView.setText(endTime);
								if (trainRouteRequest.endDelay != null) {
									secondStationTimeView.setTextColor(trainRouteRequest.endDelay);
								} else {
									secondStationTimeView.setTextColor(ContextCompat.getColor(this, R.color.c_black));
								}
							}
	
							// The second row is hidden only when both end station and end time are
							// missing. If just one is present, the other keeps its earlier text.
							if (endStation == null && endTime == null) {
								secondStationTimeView.setVisibility(View.GONE);
								secondStationNameView.setVisibility(View.GONE);
							} else {
								secondStationTimeView.setVisibility(View.VISIBLE);
								secondStationNameView.setVisibility(View.VISIBLE);
							}
							
							//route sign
							RouteSignBinder.bindRouteSign(routeSignLayout, trainRouteRequest.train.getRouteMarking());
						} else {
							nextStationLayout.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}

	@Override
	public final void onMapReady(GoogleMap googleMap) {
		this.googleMap = googleMap;
		// clear() removes anything already on the map before the asset lines and train markers are
		// added. The camera starts at getStartLocation at zoom 12.
		googleMap.setMapType(4);
		googleMap.setTrafficEnabled(false);
		googleMap.clear();
		googleMap.setIndoorEnabled(false);
		googleMap.getUiSettings().setZoomControlsEnabled(true);

		CameraUpdate camUpd = CameraUpdateFactory.newLatLngZoom(getStartLocation(), 12.0f);
		googleMap.moveCamera(camUpd);
		googleMap.getUiSettings().setZoomControlsEnabled(false);
		
		googleMap.setMapType(3);
		UiSettings settings = googleMap.getUiSettings();
		settings.setRotateGesturesEnabled(false);
		LatLngBounds bounds = cameraBounds;
		// Only the camera target is bounded. The zoom floor is enforced separately in
		// onCameraChange.
		googleMap.setLatLngBoundsForCameraTarget(bounds); // korlatozza a terkepelest

		googleMap.setOnCameraChangeListener(this);
		googleMap.setOnMarkerClickListener(this);
		googleMap.setOnMapClickListener(this);

		googleMap.setBuildingsEnabled(false);

		// loads the railway lines from the assets and draws them on the map
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				InputStream is = null;
				try {
					is = getAssets().open("mav.txt");
				} catch (IOException ex) {
				}

				if (is != null) {
					BufferedReader reader = null;
					try {
						reader = new BufferedReader(new InputStreamReader(is, "UTF8"));
					} catch (UnsupportedEncodingException ex) {
					}

					if (reader != null) {
						String str = null;
						PolylineOptions vonal = new PolylineOptions();
						// The half width is read from a fresh PolylineOptions, so every drawn line
						// uses the same width.
						float halfStroke = vonal.getWidth() / 2;
						double firstCoord = 0.0;
						boolean latOrLon = false;
						try {
							while (true) {
								str = reader.readLine();
								if (str == null) {
									break;
								}
								if ("0".equals(str) || "00".equals(str)) {
									if ("0".equals(str)) {
										vonal.color(COLOR_RED);
									} else {
										vonal.color(COLOR_GREEN);
									}
									vonal.width(halfStroke);
									// A final reference to the finished options is captured for
									// the UI thread, and vonal is replaced right after, so later
									// rows cannot change the posted line. Polylines are added on
									// the UI thread because map objects must be changed there.
									final PolylineOptions vonal2 = vonal;
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											if (MapActivity.this.googleMap != null) {
												MapActivity.this.googleMap.addPolyline(vonal2);
											}
										}
									});
									vonal = new PolylineOptions();
									latOrLon = false;
								} else {
									// A row that is not a number throws here. The outer catch then
									// ends the whole read silently, and lines already posted stay
									// on the map.
									Double d = Double.valueOf(str);
									if (latOrLon == false) {
										firstCoord = d;
									} else {
										vonal.add(new LatLng(d, firstCoord));
									}
									latOrLon = !latOrLon;
								}
							}
						} catch (Exception ex) {
						}
					}
					// The stream is closed once reading ends, even if the reader could not be
					// created.
					try {
						is.close();
					} catch (IOException ex) {
					}
				}
			}
		};
		Thread th = new Thread(runnable);
		th.start();
		
		// first data flow
		TrainListRequest request = new TrainListRequest();
		// The stage extra wins over EXTRA_TRAIN_ID. Only one of toStation and fromStation is set,
		// and that field selects the branch in onResult.
		String trainIds = getIntent().getStringExtra(INTENT_EXTRA_TRAIN_STAGES);
		if (trainIds != null) {
			request.toStation = trainIds;
		} else {
			request.fromStation = getIntent().getStringExtra(VonatInfo.EXTRA_TRAIN_ID);
		}	
		RequestManager.getInstance().execute(request, null);
	}

	@Override
	public final void onCameraChange(CameraPosition camPos) {
		// Zooming out below 6.26 snaps the camera to the start location at exactly 6.26. That move
		// fires this callback again with a zoom that is not below the floor, so it does not loop.
		if (camPos.zoom < 6.26F) {
			CameraUpdate camUpd = CameraUpdateFactory.newLatLngZoom(getStartLocation(), 6.26f);
			googleMap.animateCamera(camUpd);
		} else {
			// While tracking, any camera move that leaves the target away from the selected
			// marker, such as a user pan, turns tracking off. Moves made by tracking itself set
			// the marker to the target first, so they return early.
			boolean trainSelected = mapObjects.selectedMarker != null;
			if (trainSelected && mapObjects.isSelected) {
				LatLng selectedMarkerPos = mapObjects.selectedMarker.getPosition();
				if (selectedMarkerPos != null && selectedMarkerPos.equals(googleMap.getCameraPosition().target)) {
					return;
				}
				mapObjects.isSelected = false;
				updateTrackingButton();
			}
		}
	}

	/**
	 * Removes the drawn route shapes from the map.
	 */
	private void removeLines() {
		// Null entries are skipped, and the list is emptied in any case.
		for (Polyline marker : markers) {
			if (marker != null) {
				marker.remove();
			}
		}
		markers.clear();
	}

	@Override
	public final void onMapClick(LatLng point) {
		// A tap on empty map clears the route lines, calls updateSelectedIcon and hides all four
		// panels.
		if (markers != null) {
			removeLines();
		}
		mapObjects.updateSelectedIcon();
		headerLayout.setVisibility(View.GONE);
		nextStationLayout.setVisibility(View.GONE);
		footerLayout.setVisibility(View.GONE);
		speedAndDelayLayout.setVisibility(View.GONE);
	}

	@Override
	public final boolean onMarkerClick(Marker marker) {		
		// Tapping the already selected marker changes nothing.
		if (!(marker != null && marker.equals(mapObjects.selectedMarker))) {
			// a tavolsagot/idot/fo allomast jelrol torli
			if (markers != null) {
				removeLines();
			}
			
			// a mapobject-ben beallitja a markert kiirashoz
			String selectedTrainId = (marker != null ? mapObjects.idsByMarker.get(marker) : null);
			Train2 selectedTrain = (selectedTrainId != null ? mapObjects.trainsById.get(selectedTrainId) : null);
			if (selectedTrain != null) {
				mapObjects.updateSelectedIcon();
				mapObjects.selectedTrainId = selectedTrainId;
				mapObjects.selectedInfo = selectedTrain.getDisplayName();
				mapObjects.selectedLabel = selectedTrain.getTrainNumber();
				mapObjects.selectedMarker = marker;
				marker.setIcon(mapObjects.getIcon(selectedTrain.getDelay(), selectedTrain.getRouteLine(), selectedTrain.isVisible(), true));
				mapObjects.selectedMarker.setPosition(mapObjects.selectedMarker.getPosition());
			}							
						
			// headert es lenyiloket tolti
			if (selectedTrain != null) {
				mapObjects.isSelected = true;
				updateTrackingButton();
				
				// The RouteRequest's answer goes through handleLineResponse, which draws the lines
				// and sends the TrainRouteRequest that fills the station panel. The fields below
				// are cleared so the previous train's texts do not show until then.
				RouteRequest request = new RouteRequest();
				request.trainId = selectedTrain.getTrainId();
				RequestManager.getInstance().execute(request, null);

				trainNameView.setText(selectedTrain.getDisplayName());
				trainRouteView.setText(selectedTrain.getRoute().getTitle());
				showTrainSpeed(selectedTrain);

				infoTextView.setVisibility(View.GONE);
				firstStationNameView.setText("");
				firstStationTimeView.setText("");
				secondStationNameView.setText("");
				secondStationTimeView.setText("");
				routeSignLayout.setVisibility(View.GONE);

				headerLayout.setVisibility(View.VISIBLE);
				nextStationLayout.setVisibility(View.VISIBLE);
				footerLayout.setVisibility(View.VISIBLE);
				speedAndDelayLayout.setVisibility(View.VISIBLE);
			} 
		}
		
		// Returning true consumes the tap, so the map's default marker behaviour, such as the info
		// window, does not run.
		return true;
	}

	/**
	 * Unregisters and nulls the receiver first, so onDestroy does not unregister it a second time.
	 * The map fragment hands its map to this activity once the map exists.
	 */
	private synchronized void registerMapCallback() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(stateReceiver);
		stateReceiver = null;
		SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
		// onMapReady receives the map from this call, and this is the only place that requests it.
		mapFragment.getMapAsync(this);
	}

	/**
	 * Begins with a fixed default. With fine-location permission it takes the newer of the GPS and
	 * network last-known fixes by getTime, or whichever one exists. A result outside cameraBounds
	 * is replaced by a second fixed point: a fix at latitude 52.5 is above the 46–49 range, so it
	 * is replaced.
	 */
	private LatLng getStartLocation() {
		LatLng res = new LatLng(47.4719, 19.0503);

		Location gpsLocation = null;
		Location networkLocation = null;

		boolean useLocation = false;
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		if (PermissionHelper.checkPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
			useLocation = true;
			gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		if (useLocation) {
			if (gpsLocation != null && networkLocation != null) {
				if (gpsLocation.getTime() >= networkLocation.getTime()) {
					res = new LatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude());
				} else {
					res = new LatLng(networkLocation.getLatitude(), networkLocation.getLongitude());
				}

			} else if (gpsLocation != null) {
				res = new LatLng(gpsLocation.getLatitude(), gpsLocation.getLongitude());
			} else if (networkLocation != null) {
				res = new LatLng(networkLocation.getLatitude(), networkLocation.getLongitude());
			}
		}

		if (!cameraBounds.contains(res)) {
			res = new LatLng(47.498056, 19.04);
		}

		return res;
	}

	/**
	 * Two cases. For the selected train it sends the TrainRouteRequest for the panel and replaces
	 * the lines without moving the camera. For any other id it acts only when bounds are present:
	 * it animates the camera to them with zero padding, then replaces the lines.
	 */
	private void handleLineResponse(RouteRequest response) {
		List<PolylineOptions> lines = response.lines;

		String trainId = response.trainId;
		if (trainId != null && trainId.equals(mapObjects.selectedTrainId)) {
			TrainRouteRequest routeRequest = new TrainRouteRequest(response.trainId);
			RequestManager.getInstance().execute(routeRequest, null);

			removeLines();
			if (lines != null) {
				for (PolylineOptions line : lines) {
					if (googleMap != null) {
						Polyline shape = googleMap.addPolyline(line);
						markers.add(shape);
					}
				}
			}
		} else {
			if (response.bounds != null) {
				if (googleMap != null) {
					try {
						googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(response.bounds, 0));
					} catch (Exception ex) {
						Logger.logException("handleRequestGetLine", ex);
					}
				}
				removeLines();
				if (lines != null) {
					for (PolylineOptions line : lines) {
						if (googleMap != null) {
							Polyline shape = googleMap.addPolyline(line);
							markers.add(shape);
						}
					}
				}
			}
		}
	}

	/**
	 * A null speed or delay is shown as "-" instead of a number with its unit.
	 */
	private void showTrainSpeed(Train2 train) {
		Integer speed = train.getSpeed();
		if (speed != null) {
			speedView.setText(speed + " " + getString(R.string.km_h));
		} else {
			speedView.setText("-");
		}

		Integer delay = train.getDelay();
		if (delay != null) {
			delayView.setText(delay + " " + getString(R.string.activityMap_minute));
		} else {
			delayView.setText("-");
		}
	}
	
	/**
	 * Shows the icon for the current isSelected value. It must be called after every change to
	 * that flag, which the tap, camera and tracking-button handlers do.
	 */
	final void updateTrackingButton() {
		if (mapObjects.isSelected) {
			trackingButton.setImageResource(R.drawable.ic_tracking_on);
		} else {
			trackingButton.setImageResource(R.drawable.ic_tracking_off);
		}
	}
}
