/*
 * Builds the route-search form as a LinearLayout. It holds station pickers for departure,
 * destination and any number of via stations, a date/time picker, a passenger picker, and two
 * collapsible sections that list search conditions and service options. A simple/advanced mode
 * flag, persisted in shared preferences, decides which sections show, together with a per-item
 * visibility table edited in a dialog. The condition and service lists are rebuilt into fresh
 * adapters by refreshConditions and refreshServices. refreshCarClasses then keeps one checked
 * option per group and keeps surcharge options in line with the selected class. The search button
 * validates input and sends a JSON SearchRequest to RouteResultActivity, and the same form values
 * can be saved as a named route, kept as last-search defaults, or round-tripped through a Bundle
 * and reapplied by applySavedValues.
 */
package hu.alvivia.vonatinfo2.gui.detail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.tag.DbCodeTag;
import hu.alvivia.vonatinfo2.database.DatabaseHelper;
import hu.alvivia.vonatinfo2.b.dao.HelpForPassengerDao;
import hu.alvivia.vonatinfo2.b.dao.PassengerStore;
import hu.alvivia.vonatinfo2.b.dao.PassengerTypeDao;
import hu.alvivia.vonatinfo2.b.dao.RouteConditionDao;
import hu.alvivia.vonatinfo2.b.dao.RoutePropertyDao;
import hu.alvivia.vonatinfo2.b.dao.ServiceTable;
import hu.alvivia.vonatinfo2.b.dao.SimpleSearchDao;
import hu.alvivia.vonatinfo2.b.dao.StationQueries;
import hu.alvivia.vonatinfo2.model.Discount;
import hu.alvivia.vonatinfo2.model.Passenger2;
import hu.alvivia.vonatinfo2.model.PassengerTypeVO;
import hu.alvivia.vonatinfo2.model.RouteCondition;
import hu.alvivia.vonatinfo2.model.RouteValue;
import hu.alvivia.vonatinfo2.model.SearchCriterion;
import hu.alvivia.vonatinfo2.model.SearchRequest;
import hu.alvivia.vonatinfo2.model.Service;
import hu.alvivia.vonatinfo2.model.StationWait;
import hu.alvivia.vonatinfo2.model.TicketVO;
import hu.alvivia.vonatinfo2.gui.activity.RouteResultActivity;
import hu.alvivia.vonatinfo2.gui.adapter.CheckboxListAdapter;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.RouteFilterAdapter;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.TicketOptionAdapter;
import hu.alvivia.vonatinfo2.gui.view.CheckBoxView;
import hu.alvivia.vonatinfo2.gui.view.ClearableEditText;
import hu.alvivia.vonatinfo2.gui.view.descript.DescriptImageButton;
import hu.alvivia.vonatinfo2.gui.view.mainTabRoute.DateTimePicker;
import hu.alvivia.vonatinfo2.gui.view.mainTabRoute.PassengerPicker;
import hu.alvivia.vonatinfo2.gui.view.mainTabRoute.UpperButtonsStrip;
import hu.alvivia.vonatinfo2.gui.view.picker.StationPicker;
import hu.alvivia.vonatinfo2.util.AppPrefs;
import hu.alvivia.vonatinfo2.util.DateUtils2;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.JsonUtils;
import hu.alvivia.vonatinfo2.util.RouteResultKeys;
import hu.alvivia.vonatinfo2.util.TicketState;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Acts as its own click listener for the save, search, swap and via-delete buttons, and is passed
 * as the callback object to both the condition adapter and the service adapter.
 */
public class RouteSearchLayout extends LinearLayout implements View.OnClickListener,
        TicketOptionAdapter.Listener, RouteFilterAdapter.FilterManager {
    /**
     * Prefix for every key written by getAsBundle; restoreFromSavedState strips it together with
     * the following dot, so "b.VIA1" becomes the route value code "VIA1".
     */
    public static final String PREF_PREFIX = "b";
    private static final String simpleSearchPrefKey = PREF_PREFIX + ".sharPrefSimpleSearch";
    public static final String sharedPrefName = RouteSearchLayout.class.getSimpleName() + "_sharPrefName";
    /**
     * Static, so the Bundle given to the most recently constructed instance is what hasSavedState,
     * restoreFromSavedState and restoreViaPickerIds read.
     */
    public static Bundle savedState;

    public Context context;

    public DateTimePicker dateTimePicker;
    public PassengerPicker passengerPicker;

    private ScrollView scrollView;
    private LinearLayout viaStationsLayout;

    private LinearLayout viaLayout;

    private LinearLayout conditionsShowHide;
    private RecyclerView conditionsRecycler ;
    private LinearLayout conditionsGridParent;
    private LinearLayout conditionsExpandable;
    private LinearLayout conditionsExpander;
    private LinearLayout servicesShowHide;
    private RecyclerView servicesRecycler ;
    public LinearLayout servicesGridParent;
    public LinearLayout servicesExpandable;
    private LinearLayout servicesExpander;

    private TextView servicesCountText;
    private TextView conditionsCountText;

    public StationPicker fromPicker;
    public StationPicker toPicker;

    /**
     * Maps each picker's unique id to the picker, via pickers included; resetViaPickers rebuilds
     * it and a via row's delete button removes its entry.
     */
    public SparseArray<StationPicker> pickersById = new SparseArray<>();
    /**
     * Via pickers in creation order; collectRouteValues numbers the filled ones VIA1, VIA2 and so
     * on, and getAsBundle uses their list index in the unique-id keys.
     */
    private List<StationPicker> viaPickers = new ArrayList<>();

    /**
     * Holds service group ids, not station ids: refreshServices appends each group once, and the
     * search request sends, for every group listed here, the services whose selectable flag is
     * set.
     */
    private List<String> viaStationIds;
    /**
     * Set by collapseIfOpen just before it clicks an open expander, so the delayed expand started
     * by that click does not scroll the page; the click handler clears it after use.
     */
    private boolean conditionsAutoExpand = false;
    private boolean servicesAutoExpand = false;

    private String requiredFieldPrefix;

    /**
     * Every DbCodeTag that applySavedValues either sets from a saved value or resets: one checkbox
     * per route condition, followed by the arriving/departing picker.
     */
    public List<DbCodeTag> searchCheckables = new ArrayList<>();
    private List<CheckBoxView> conditionCheckboxes = new ArrayList<>();

    private CheckboxListAdapter simpleSearchDialogAdapter;
    /**
     * Static and shared: true means simple mode and false means advanced mode; the constructor
     * reads it from shared preferences, and expandServicesSection and collapseServicesSection
     * rewrite both the field and the stored value.
     */
    public static boolean simpleSearchEnabled = false;

    /**
     * Set by restoreFromSavedState when the saved Bundle holds any prefixed key other than the
     * date; if it stays false, the constructor falls back to the last-search values.
     */
    private boolean hasSavedConditions;

    public RouteFilterAdapter conditionsAdapter;
    public TicketOptionAdapter servicesAdapter;

    private Boolean conditionsExpanded = false;
    private Boolean servicesExpanded = false;
    /**
     * When true, the next refreshServices collapses the services container, re-expands it 100 ms
     * later and clears the flag.
     */
    public Boolean servicesPendingReveal = false;

    private MenuItem menuItem;
    /**
     * Static list of checked services shared by every instance; the constructor replaces it with
     * an empty list, and setCarClassChecked adds and removes entries without creating duplicates.
     */
    public static List<Service> checkedServices;
    public static List<PassengerTypeVO> passengerTypes;
    public List<TicketVO> fares;
    public List<Service> carClasses;
    /**
     * Main class used by the class rules in refreshCarClasses, which turn null into "" and may
     * fill it from a default service; surcharge options whose from-class differs from it are
     * disabled and unchecked.
     */
    public String selectedCarClass = "";
    /**
     * Class that surcharge options must match when it is set or when the option has a from-class;
     * an empty value makes options without a from-class compare against selectedCarClass instead.
     */
    public String selectedCarClassHalf = "";
    private boolean hasExtraConditions;
    private UpperButtonsStrip upperButtonsStrip;
    /**
     * Conditions the user has chosen, kept free of duplicate ids by addCheckedCondition; passed as
     * the restriction list when the conditions section is rebuilt in its closed form.
     */
    public List<RouteCondition> checkedConditions;

    public RouteSearchLayout(Context context, Bundle savedState) {
        super(context);
        this.context = context;

        // Stored statically before anything else so that hasSavedState and restoreViaPickerIds,
        // called later in this constructor, can read it.
        RouteSearchLayout.savedState = savedState;

        LayoutInflater.from(this.context).inflate(R.layout.main_tab_route, this, true);

        viaStationIds = new ArrayList<>();
        // Because checkedServices is static, this reset makes every new form start with no
        // services checked, whatever an earlier instance had selected.
        checkedServices = new ArrayList<>();
        // Validation messages are this text plus a space followed by the missing field's name; see
        // validateSearchInput.
        requiredFieldPrefix = this.context.getString(R.string.field_required) + " ";

        scrollView = (ScrollView) findViewById(R.id.scroll_view);

        SharedPreferences sharedPref = this.context.getSharedPreferences(RouteSearchLayout.sharedPrefName, Context.MODE_PRIVATE);
        simpleSearchEnabled = sharedPref.getBoolean(simpleSearchPrefKey, false);

        upperButtonsStrip = (UpperButtonsStrip) findViewById(R.id.upper_buttons_strip);
        // Each button switches the mode through the methods below, which rebuild the conditions
        // adapter themselves; the following unforced refreshAll then reapplies visibility, counts
        // and class rules to the adapters that already exist.
        upperButtonsStrip.setUpperButtonsClickListener(new UpperButtonsStrip.ButtonsClickListener() {
            @Override
            public void onSimpleSearchClicked() {
                expandServicesSection();
                refreshAll(false);
            }

            @Override
            public void onAdvancedSearchClicked() {
                collapseServicesSection();
                refreshAll(false);
            }
        });

        dateTimePicker = (DateTimePicker) findViewById(R.id.date_time_picker);
        passengerPicker = (PassengerPicker) findViewById(R.id.passenger_picker);

        // Opening the passenger list first closes whichever of the conditions or services sections
        // is open.
        passengerPicker.setOnPassengerClickListener(new PassengerPicker.PassengerClickListener() {
            @Override
            public void onPassengerClicked() {
                collapseIfOpen();
            }
        });

        // Both hints depend on the same help flag, which is turned off after the first successful
        // search.
        if (!HelpForPassengerDao.isHelpActive("helpUtvonaltervezes")) {
            findViewById(R.id.searchHint).setVisibility(GONE);
        }
        if (!HelpForPassengerDao.isHelpActive("helpUtvonaltervezes")) {
            findViewById(R.id.serviceHint).setVisibility(GONE);
        }

        conditionsShowHide = (LinearLayout) findViewById(R.id.kerfelt_showhide);
        conditionsRecycler = (RecyclerView)findViewById(R.id.feltetelekView);
        conditionsRecycler.setHasFixedSize(true);
        // The frozen list does not scroll on its own inside the ScrollView; its visible size comes
        // from the parent container that ViewAnimations collapses and expands.
        conditionsRecycler.setLayoutFrozen(true);
        conditionsRecycler.setLayoutManager(new LinearLayoutManager(this.context));
        conditionsGridParent = (LinearLayout) findViewById(R.id.kerfelt_parent_gridview);
        conditionsCountText = (TextView) findViewById(R.id.kerfelt_darab);
        conditionsCountText.setText("");
        conditionsExpandable = (LinearLayout) findViewById(R.id.kerfelt_expandable_gridview);
        conditionsExpander = (LinearLayout) findViewById(R.id.kerfelt_expander);
        conditionsExpander.setClickable(true);
        conditionsExpander.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View expander) {
                // Opening while the other section is open makes collapseIfOpen close that one
                // first, and the delay doubles to 764 ms instead of 382. Example: services open
                // and the user taps conditions, so hasScrolled is true and the rebuild waits 764
                // ms.
                boolean hasScrolled = (!conditionsExpanded && collapseIfOpen());
                int delay = hasScrolled ? 764 : 382;

                // The flag is flipped before the check. Opening with no selected condition skips
                // the collapse animation and rebuilds at once with delay 0; every other case
                // collapses the container first and rebuilds after the delay.
                conditionsExpanded = !conditionsExpanded;
                if (conditionsExpanded && conditionsAdapter.getSelectedItems().size() == 0) {
                    delay = 0;
                } else {
                    ViewAnimations.collapse(conditionsGridParent);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // An open section shows the full condition list with no restriction, while
                        // a closed one shows only the selected conditions, so the closed section
                        // works as a summary of the choices.
                        if (conditionsExpanded) {
                            refreshConditions(true, null);
                        } else {
                            refreshConditions(true, conditionsAdapter.getSelectedItems());
                        }

                        // The container is emptied and the expandable view reattached at index 0,
                        // so it has exactly one child before the expand animation measures it.
                        conditionsGridParent.removeAllViews();
                        conditionsGridParent.addView(conditionsExpandable, 0);

                        // A tap by the user expands the container and scrolls by its height; a tap
                        // issued by collapseIfOpen expands without scrolling and clears the flag.
                        if (!conditionsAutoExpand) {
                            ViewAnimations.expandAndScroll(conditionsGridParent, scrollView);
                            scrollView.smoothScrollBy(0, conditionsGridParent.getHeight());
                        } else {
                            conditionsAutoExpand = false;
                            ViewAnimations.expandAndScroll(conditionsGridParent, null);
                        }

                        // setKeresesiFeltetelekDarab blanks the label while the section is open,
                        // so a count appears only in the closed state.
                        setKeresesiFeltetelekDarab(conditionsAdapter.getSelectedItems().size());
                    }
                }, delay);
            }
        });
        // checkedConditions and the condition checkboxes must exist before setSearchSettings below
        // reads conditionCheckboxes to build the entries of the visibility dialog.
        checkedConditions = new ArrayList<>();
        buildConditionCheckboxes();

        servicesShowHide = (LinearLayout) findViewById(R.id.szolgaltatasok_showhide);

        servicesRecycler = (RecyclerView)findViewById(R.id.szolgaltatasokView);
        servicesRecycler.setLayoutFrozen(true);
        servicesRecycler.setLayoutManager(new LinearLayoutManager(this.context));
        servicesExpander = (LinearLayout) findViewById(R.id.szolgaltatasok_expander);
        servicesGridParent = (LinearLayout) findViewById(R.id.szolgaltatasok_parent_gridview);
        servicesCountText = (TextView) findViewById(R.id.szolgaltatasok_darab);
        servicesCountText.setText("");
        servicesExpandable = (LinearLayout) findViewById(R.id.szolgaltatasok_expandable_gridview);

        servicesExpander = (LinearLayout) findViewById(R.id.szolgaltatasok_expander);
        servicesExpander.setClickable(true);
        servicesExpander.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View expander) {

                // Same delay rule as the conditions section, except that the immediate case
                // depends on the static checkedServices list being empty.
                boolean hasScrolled = (!servicesExpanded && collapseIfOpen());
                int delay = hasScrolled ? 764 : 382;

                servicesExpanded = !servicesExpanded;

                if (servicesExpanded && checkedServices.size() == 0) {
                    delay = 0;
                } else {
                    ViewAnimations.collapse(servicesGridParent);
                }

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The forced refresh rebuilds the services adapter and reapplies the class
                        // rules whether the section is opening or closing, unlike the conditions
                        // handler, which picks its list by state.
                        refreshCarClasses(true);

                        servicesGridParent.removeAllViews();
                        servicesGridParent.addView(servicesExpandable, 0);

                        if (!servicesAutoExpand) {
                            ViewAnimations.expandAndScroll(servicesGridParent, scrollView);
                            scrollView.smoothScrollBy(0, servicesGridParent.getHeight());
                        } else {
                            servicesAutoExpand = false;
                            ViewAnimations.expandAndScroll(servicesGridParent, null);
                        }

                        setSzolgaltatasokDarab(checkedServices.size());
                    }
                }, delay);
            }
        });

        // This class handles all three buttons in onClick, which dispatches on the view id.
        findViewById(R.id.save_route_button).setOnClickListener(this);
        findViewById(R.id.search_button).setOnClickListener(this);
        findViewById(R.id.switch_stations_button).setOnClickListener(this);

        viaStationsLayout = (LinearLayout) findViewById(R.id.stations_layout);
        viaLayout = (LinearLayout) findViewById(R.id.station_layout_via_2);
        // Builds the visibility-dialog adapter without showing the dialog. It must run after
        // viaLayout is found, because that view's tag is one of the dialog entries, and before
        // refreshAll, because isConditionChecked reads simpleSearchDialogAdapter.
        setSearchSettings(false);

        fromPicker = (StationPicker) findViewById(R.id.from_picker);
        fromPicker.setHint(getResources().getString(R.string.departure_with_question_mark));
        toPicker = (StationPicker) findViewById(R.id.to_picker);
        toPicker.setHint(getResources().getString(R.string.to_with_question_mark));

        // The arriving/departing picker joins the condition checkboxes in searchCheckables, so
        // saved values restore it too; from and to are registered in the id map before any via
        // picker.
        searchCheckables.add(dateTimePicker.getArrivingDepartingPicker());
        pickersById.append(fromPicker.getUniqueId(), fromPicker);
        pickersById.append(toPicker.getUniqueId(), toPicker);

        // The form starts with one empty via row; applySavedValues fills the last row and appends
        // a new one for each stored via station.
        addViaPicker();

        // Fares are loaded before the first refresh because refreshServices iterates fares;
        // loadFares also makes sure there is a full-fare passenger when none has a quantity.
        loadFares();
        passengerPicker.refresh();

        // First forced build; conditionsAdapter is still null here, so refreshAll passes no
        // restriction list.
        refreshAll( true );

        // The stored mode is applied once the adapters exist, because both mode methods rebuild
        // the conditions adapter and resize its container.
        if (simpleSearchEnabled) {
            expandServicesSection();
        } else {
            collapseServicesSection();
        }

        hasSavedConditions = false;
        // A saved instance Bundle takes priority; the last search values are applied only when
        // nothing was restored from it.
        if (hasSavedState()) {
            restoreFromSavedState();
        }

        if (!hasSavedConditions) {
            buildDefaultConditions();
        }

        // Whatever the earlier steps opened, the form starts with both sections in their closed
        // state.
        collapseAllSections();
    }

    @Override
    public void onClick(final View clickedView) {
        int id = clickedView.getId();

        // The delete button's tag is read as the via picker it belongs to; the row leaves the
        // layout, the id map and the via list, so later VIAn numbering and bundle indexes no
        // longer include it.
        if (id == R.id.delete_button) {
            StationPicker picker = (StationPicker) clickedView.getTag();
            viaStationsLayout.removeView(picker);
            pickersById.remove(picker.getUniqueId());
            viaPickers.remove(picker);
        }

        // Saving a route uses the same validation as searching before asking for a name.
        if (id == R.id.save_route_button) {
            boolean success = validateSearchInput();
            if (success) {
                showSaveRouteDialog(null);
            }
        }

        if (id == R.id.search_button) {
            boolean success = validateSearchInput();
            if (success) {
                // Route id -1 marks values not tied to a stored route; they are kept as the last
                // search and fed back later through buildDefaultConditions.
                int routeIdToBeModified = -1;
                AppPrefs.saveLastSearchValues( collectRouteValues(routeIdToBeModified), context);

                SearchRequest routeQueryVO = new SearchRequest();

                routeQueryVO.setDepartureStationId(fromPicker.getStationId());
                routeQueryVO.setDestinationStationId(toPicker.getStationId());

                // Date and time come from separate pickers and are merged on a Budapest calendar;
                // the request gets whole seconds since the epoch, so milliseconds are divided by
                // 1000.
                Calendar calendar = DateUtils2.newBudapestCalendar();
                calendar.setTimeInMillis( dateTimePicker.getDatePicker().getTimeInMillis() );
                calendar.set(Calendar.HOUR_OF_DAY, dateTimePicker.getFromTimePicker().getHourOfDay());
                calendar.set(Calendar.MINUTE, dateTimePicker.getFromTimePicker().getMinute());

                routeQueryVO.setDate( calendar.getTimeInMillis() / 1000L );

                String departingCode = dateTimePicker.getArrivingDepartingPicker().getValue();
                // The departure flag is true only for the code "DEPARTING"; any other code sends
                // false.
                boolean isDeparting = "DEPARTING".equals(departingCode);
                routeQueryVO.setDepartureTimeFlag( isDeparting );

                // Builds a "year.month.day" text with a zero-padded month and day. Calendar.MONTH
                // counts from zero, so month index 2 becomes "03", and day 7 becomes "07".
                String year = String.valueOf(calendar.get(Calendar.YEAR));
                String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
                if (month.length() == 1) {
                    month = "0".concat(month);
                }
                String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
                if (day.length() == 1) {
                    day = "0".concat(day);
                }
                String utazasDatuma = year + "." + month + "." + day;
                VonatInfo.setPendingSearch(utazasDatuma);

                List<Passenger2> passengers2 = new ArrayList<>();
                // Fares are read from the store again, since the passenger picker may have changed
                // them after loadFares. Only fares with a positive quantity become request
                // passengers, each carrying its type code and its discount identifiers as strings.
                fares = PassengerStore.fetchAllPassengers2(false);
                for (TicketVO ticketVO : fares) {
                    Passenger2 passenger2 = new Passenger2();

                    ArrayList<String> discountList = new ArrayList<>();
                    List<Discount> discounts = ticketVO.getDiscounts();

                    if (ticketVO.getQuantity() > 0) {
                        int quantity = ticketVO.getQuantity();
                        passenger2.setOnlyWithSurcharge(false);
                        passenger2.setDisabled(false);
                        passenger2.setQuantity((long) quantity);
                        passenger2.setPassengerType(PassengerTypeDao.getPassengerCodeById2(ticketVO.getType()));

                        if (discounts != null) {
                            for (int i = 0; i < discounts.size(); i++) {
                                discountList.add(String.valueOf(discounts.get(i).getIdentifier()));
                            }
                        }

                        passenger2.setDiscounts(discountList);
                        passengers2.add(passenger2);
                    }
                }

                routeQueryVO.setPassengers(passengers2);
                VonatInfo.setTicketList(passengers2);

                //Szolgáltatások:
                ArrayList<String> serviceIds = new ArrayList<>();
                // For every group id gathered by refreshServices, each service of that group with
                // its selectable flag set is sent; setCarClassChecked keeps that flag equal to the
                // checked state.
                for (String groupID : this.viaStationIds) {
                    for (Service service : carClassesOfGroup(groupID)) {
                        if (service.getSelectable()) {
                            serviceIds.add(String.valueOf(service.getServiceId()));
                        }
                    }
                }

                routeQueryVO.setServices(serviceIds);

                List<SearchCriterion> conditionList = new ArrayList<>() ;

                // Only restricted conditions from the current adapter are sent; while the section
                // is closed, that adapter lists just the selected conditions.
                for (RouteCondition anotherSearchCondition : conditionsAdapter.items) {
                    if (anotherSearchCondition.isRestricted()) {
                        SearchCriterion searchCriterion = new SearchCriterion();
                        searchCriterion.setValue(anotherSearchCondition.getValue());
                        searchCriterion.setCode(anotherSearchCondition.getCode());
                        conditionList.add(searchCriterion);
                    }
                }

                routeQueryVO.setSearchCriteria(conditionList);

                List<StationWait> stationList = new ArrayList<>();
                // Via pickers without a station are skipped, and affectedStations stays unset when
                // none remains.
                for (StationPicker stationPicker : viaPickers) {
                    if (stationPicker.getStationId() != null) {
                        StationWait station = new StationWait();
                        station.setStationUic(stationPicker.getStationId());
                        stationList.add(station);
                    }
                }

                if (stationList.size() > 0) {
                    routeQueryVO.setAffectedStations(stationList);
                }

                routeQueryVO.setLanguage(VonatInfo.getLanguage2());
                routeQueryVO.setUaId(DeviceIdUtil.getDeviceId());

                Intent intent = new Intent(context, RouteResultActivity.class);

                // The whole request travels as JSON in one extra; display texts for both
                // directions and the date/time text go alongside for the result screen.
                Gson gson = new Gson();
                String json = gson.toJson(routeQueryVO);
                intent.putExtra(RouteResultKeys.routingVOKey, json);
                intent.putExtra(RouteResultKeys.fromToStationsKey, fromPicker.getStationName() + " - " + toPicker.getStationName());
                intent.putExtra(RouteResultKeys.toFromStationsKey, toPicker.getStationName() + " - " + fromPicker.getStationName());
                intent.putExtra(RouteResultKeys.dateKey, dateTimePicker.getDatePicker().getTimeStr() + " " + dateTimePicker.getFromTimePicker().getText());

                TicketState.setTicketCode(fromPicker.getStationName() + " - " + toPicker.getStationName());

                // Names are read from the via layout's children in screen order; both route texts
                // skip empty names.
                ArrayList<String> viaNameList = getViaStationNames();
                intent.putExtra(RouteResultKeys.routeKey, buildViaRouteText(viaNameList));
                intent.putExtra(RouteResultKeys.routeReturnKey, buildReverseRouteText(viaNameList));

                // The first successful search turns the route-planning help hint off for good.
                HelpForPassengerDao.setHintPassive("helpUtvonaltervezes");

                this.context.startActivity(intent);
            }
        }

        if (id == R.id.switch_stations_button) {
            swapStations();
        }
    }

    /**
     * Creates one checkbox per route condition, preset to the condition's default. The "orc_" + id
     * tag is the same key that refreshConditions uses to query the visibility dialog, so the two
     * must stay in step. Each checkbox toggles itself on click and is registered both for value
     * restore and for the dialog entries.
     */
    private void buildConditionCheckboxes() {
        List<RouteCondition> list = RouteConditionDao.fetchOtherRouteConditions();

        for (RouteCondition anotherSearchCondition : list) {
            final CheckBoxView checkBox = new CheckBoxView(context);
            checkBox.setCheckBoxStr(anotherSearchCondition.getName());
            checkBox.setChecked(anotherSearchCondition.isDefaultValue());
            checkBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkBox.setChecked(!checkBox.checked);
                }
            });
            checkBox.setTag("orc_" + anotherSearchCondition.getSearchConditionId());
            searchCheckables.add(checkBox);
            conditionCheckboxes.add(checkBox);
        }
    }

    public static boolean hasSavedState() {
        return savedState != null;
    }

    /**
     * Takes every key starting with the prefix except the date and strips the prefix and dot. Only
     * String values become route values, but any such key sets hasSavedConditions, including the
     * int picker-id keys. The values are applied with route id -1, which skips station validation,
     * and the picker ids are restored afterwards, once the via rows exist.
     */
    private void restoreFromSavedState() {
        HashMap<String, RouteValue> values = new HashMap<>();
        for (String key : savedState.keySet()) {
            if (key.startsWith(PREF_PREFIX) && !(PREF_PREFIX + ".DATE").equals(key)) {
                String suffix = key.substring(PREF_PREFIX.length() + 1);
                Object oValue = savedState.get(key);
                if (oValue instanceof String) {
                    values.put(suffix, new RouteValue(1, suffix, (String) oValue));
                }
                hasSavedConditions = true;
            }
        }
        applySavedValues(values, -1);
        restoreViaPickerIds();
    }

    /**
     * Turns each last-search entry into a route value keyed by its code, converting the stored
     * value to text, and applies them with route id -1 so no station validation runs.
     */
    private void buildDefaultConditions() {
        HashMap<String, RouteValue> values = new HashMap<>();
        Map<String, ?> defaultValues = AppPrefs.getLastSearchValues();
        for (String code : defaultValues.keySet()) {
            values.put(code, new RouteValue(-1, code, defaultValues.get(code) + ""));
         }
        applySavedValues(values, -1);
    }

    /**
     * Empties and collapses both containers, then marks both sections as open so that
     * collapseIfOpen clicks each expander; the click handlers flip the flags back to false and,
     * after their delay, rebuild each section in its closed, summary form.
     */
    public final void collapseAllSections() {

        conditionsGridParent.removeAllViews();
        ViewAnimations.collapse(conditionsGridParent);
        conditionsExpanded = false;

        servicesGridParent.removeAllViews();
        ViewAnimations.collapse(servicesGridParent);
        servicesExpanded = false;

        conditionsExpanded = true;
        servicesExpanded = true;
        collapseIfOpen();
    }

    /**
     * Renames the first fare whose name is the old or the divided full-fare text to the current
     * full-fare name and stores it; the loop stops after that single match.
     */
    private void applyFullFare( List<TicketVO> fares ) {
        for (TicketVO ticketVO : fares) {
            String oldDbName = context.getString(R.string.full_fare_old);
            String dividedDbName = context.getString(R.string.full_fare_divided);
            if (ticketVO.getName().equals(oldDbName) || ticketVO.getName().equals(dividedDbName)) {
                String name = context.getString(R.string.full_fare);
                ticketVO.setName(name);
                PassengerStore.updatePassenger(ticketVO, false);
                break;
            }
        }
    }

    /**
     * Either renames the full-fare entry when some passenger is already selected, marks an
     * existing full-fare entry with quantity 1, or inserts a new full-fare passenger, so the form
     * never starts without a passenger.
     */
    public final void loadFares() {
        boolean noPassengers = true;

        fares = PassengerStore.fetchAllPassengers2(false);

        String fullFareDbName = context.getString(R.string.full_fare);
        String fullFareDividedName = context.getString(R.string.full_fare_divided);

        boolean fullFareExists = false;
        // The label lets the loop stop at the first fare with a positive quantity; fullFareExists
        // only matters when no such fare exists, and in that case the whole list has been scanned.
        main:
        for (TicketVO ticketVO : fares) {
            if (ticketVO.getQuantity() > 0) {
                noPassengers = false;
                applyFullFare( fares );
                break main;
            }
            if (ticketVO.getName().equals(fullFareDbName) || ticketVO.getName().equals(fullFareDividedName)) {
                fullFareExists = true;
            }
        }

        if (noPassengers) {
            // With no selected passenger, the first full-fare entry gets quantity 1 and is marked
            // checked; otherwise a new full-fare passenger is built with the default type when one
            // exists, no discounts, and the id returned by the insert, and it is appended to
            // fares.
            if (fullFareExists) {
                for (TicketVO ticketVO : fares) {
                    if (ticketVO.getName().equals(fullFareDbName) || ticketVO.getName().equals(fullFareDividedName)) {
                        ticketVO.setQuantity(1);
                        ticketVO.setChecked(true);
                        PassengerStore.updatePassenger(ticketVO, false);
                        break;
                    }
                }
            } else {
                TicketVO passengerVO = new TicketVO();
                String name = context.getString(R.string.full_fare);
                passengerVO.setName(name);

                PassengerTypeVO defaultType = PassengerTypeDao.getDefaultPassengerType();
                if (defaultType != null) {
                    passengerVO.setType(defaultType.getId());
                }

                passengerVO.setQuantity(1);
                passengerVO.setChecked(true);
                passengerVO.setDiscounts(new ArrayList<Discount>());
                int newPassengerID = PassengerStore.insertPassenger2(passengerVO);
                passengerVO.setId(newPassengerID);
                fares.add(passengerVO);
            }
        }
    }

    /**
     * The count shows only while the section is closed and the count is positive; for example 2
     * gives "2 " plus the localized suffix, and 0 gives an empty label.
     */
    public void setSzolgaltatasokDarab(int checkedTicketCount) {
        if (checkedTicketCount == 0 ||  servicesExpanded) {
            servicesCountText.setText("");
        } else {
            String extra = " " + context.getString(R.string.darab);
            servicesCountText.setText(checkedTicketCount + extra);
        }
    }

    /**
     * Same rule as the services count: a positive number while closed gives "n " plus the suffix,
     * anything else an empty label.
     */
    public void setKeresesiFeltetelekDarab(int number) {
        if (number != 0 && !conditionsExpanded) {
            String extra = " " + context.getString(R.string.darab);
            conditionsCountText.setText(number + extra);
        } else {
            conditionsCountText.setText("");
        }
    }

    /**
     * Returns the static list that refreshServices fills with one passenger type per fare with a
     * positive quantity; it is null before the first rebuild.
     */
    public static List<PassengerTypeVO> getPassengerTypesForAddedPassengers() {
        return passengerTypes;
    }

    /**
     * Rebuilds the service list when forced or when no adapter exists. It enables every service,
     * disables those no selected passenger type may use or that a restricted condition names,
     * records the service groups, builds the adapter and then reapplies the class choices implied
     * by the checked services. Without a rebuild it only resizes the container and updates the
     * count.
     */
    public final void refreshServices(boolean forced) {

        servicesExpander.setVisibility(VISIBLE);

        if (forced) {
            servicesAdapter = null;
        }
        if (servicesAdapter == null) {
            List<PassengerTypeVO> types = PassengerTypeDao.loadPassengerTypes();
            // The full service list is loaded once and cached; the same Service objects are reused
            // across rebuilds, so their enabled and selectable flags carry over.
            if (carClasses == null) {
                carClasses = ServiceTable.getAllServices();
            }

            // The static passengerTypes list is created when null and otherwise cleared through
            // the reference returned by the getter, then refilled with one type per fare with a
            // positive quantity; a type id not found among the loaded types adds null.
            List<PassengerTypeVO> normalPassengers = getPassengerTypesForAddedPassengers();
            if (normalPassengers == null) {
                passengerTypes = new ArrayList<>();
            } else {
                normalPassengers.clear();
            }

            for (TicketVO passenger : fares) {
                if (passenger.getQuantity() > 0) {
                    PassengerTypeVO passengerType = findPassengerTypeById(types, passenger.getType());
                    passengerTypes.add(passengerType);
                }
            }

            //Szolgáltatások szururese kezdodik
            List<Service> checkedServiceList = new ArrayList<>();
            // contains relies on Service.equals, so a service equal to an earlier one is listed
            // only once; every service starts enabled here.
            for (Service carClass : carClasses) {
                if (!checkedServiceList.contains(carClass)) {
                    carClass.setEnabled( true );
                    checkedServiceList.add(carClass);
                }
            }

            // Services whose allowed passenger-type codes match none of the selected passengers
            // are disabled, unchecked and dropped; with no selected passenger, every service is
            // dropped.
            for (Service carClass : carClasses) {
                boolean show = hasMatchingPassenger(carClass, passengerTypes);
                if (!show) {
                    carClass.setEnabled( false );
                    setCarClassChecked(carClass, false);
                    checkedServiceList.remove(carClass);
                }
            }

            // Each restricted condition may list services as strings of space-separated
            // sold-service ids. Every match is disabled, unchecked and dropped, and a matched
            // surcharge tied to a from-class also clears the surcharge class. Example: the entry
            // "12 15" removes the services whose sold id is 12 or 15.
            for (RouteCondition anotherSearchCondition : conditionsAdapter.items) {
                if (anotherSearchCondition.isRestricted()) {
                    List<String> codeList = anotherSearchCondition.getServices();
                    if (codeList != null) {
                        for (String code : codeList) {
                            if(code != null) {
                                String[] codes = code.split(" ");

                                for (String svcCode : codes) {
                                    Service carClass = findCarClassByNumber(carClasses, svcCode);
                                    if (carClass != null) {
                                        carClass.setEnabled(false);
                                        if ((carClass.getSurcharge()) && !carClass.getFromWagonClass().equals("")) {
                                            setKivalasztottKocsiosztalyFelar("");
                                        }
                                        setCarClassChecked(carClass, false);
                                        checkedServiceList.remove(carClass);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // The group id of each remaining service is appended once to viaStationIds, which the
            // search later walks to collect checked services.
            for (Service carClass : checkedServiceList) {
                if (!hasGroupId(carClass.getGroupId())) {
                    viaStationIds.add(carClass.getGroupId());
                }
            }

            final List<RouteRadioGroup> viaStations = new ArrayList<>();
            for (String viaStationId : viaStationIds) {
                final RouteRadioGroup viaStation = new RouteRadioGroup(context);
                viaStation.setGroupID(viaStationId);

                List<Service> carClasses = new ArrayList<>();
                for (Service carClass : carClassesOfGroup(viaStationId)) {
                    carClasses.add(carClass);
                }
                viaStation.setRadioButtons(carClasses);
                viaStations.add(viaStation);
            }

            // The adapter lists only the services that survived the filters; its third argument is
            // true while the section is closed.
            servicesAdapter = new TicketOptionAdapter(checkedServiceList, this, !servicesExpanded);

            // Derives the selected classes from the checked services. A surcharge with a
            // from-class makes that class the main selection when the adapter reports its group
            // selectable, clearing the surcharge class if the main class changes, and it sets the
            // surcharge class to its own class in either case. A plain service with a class does
            // the same for the main class, and every other service goes to expandCarClassesFor.
            if (checkedServices != null && checkedServices.size() > 0) {
                for(Service checkedService:checkedServices) {

                    if (checkedService.getSurcharge() && !checkedService.getFromWagonClass().equals("")) {

                        boolean isGroupSelectable = servicesAdapter.isGroupSelectable(checkedService.getFromWagonClass());

                        if (isGroupSelectable) {
                            if (!getKivalasztottKocsiosztaly().equals(checkedService.getFromWagonClass())) {
                                setKivalasztottKocsiosztalyFelar("");
                            }

                            setKivalasztottKocsiosztaly(checkedService.getFromWagonClass());

                        } else {
                            expandCarClassesFor(checkedService.getGroupId());
                        }

                        setKivalasztottKocsiosztalyFelar(checkedService.getWagonClass());

                    } else if (!checkedService.getSurcharge() && !checkedService.getWagonClass().equals("") && servicesAdapter.isGroupSelectable(checkedService.getWagonClass())) {

                            if (!getKivalasztottKocsiosztaly().equals(checkedService.getWagonClass())) {
                                setKivalasztottKocsiosztalyFelar("");
                            }
                            setKivalasztottKocsiosztaly(checkedService.getWagonClass());

                    } else {
                        expandCarClassesFor(checkedService.getGroupId());
                    }

                }
            }

            servicesRecycler.setAdapter(servicesAdapter);
        }

        // Without a pending reveal, a closed section is resized to fit its content; a pending
        // reveal instead collapses the container and re-expands it with the rebuilt view after 100
        // ms.
        if (!servicesExpanded && !servicesPendingReveal) {
            ViewAnimations.resizeToContent(servicesGridParent);
        }

        if (servicesPendingReveal) {
            servicesPendingReveal = false;
            ViewAnimations.collapse(servicesGridParent);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    servicesGridParent.removeAllViews();
                    servicesGridParent.addView(servicesExpandable, 0);
                    ViewAnimations.expandAndScroll(servicesGridParent, null);
                }
            }, 100);
        }

        setSzolgaltatasokDarab(checkedServices.size());
    }

    /**
     * Checking is exclusive within a group: other selectable services that the adapter lists in
     * the same group are unchecked first, then this one is added to checkedServices. The
     * selectable flag always mirrors the checked state; the unchecking path passes refresh false,
     * so it does not re-enter refreshCarClasses.
     */
    public final void setCarClassChecked(Service carClass, boolean checked) {

        if (checked) {
            uncheckCarClassesFor(carClass.getGroupId());
            addServiceClass(carClass);
        } else {
            removeServiceClass(carClass);
        }
        carClass.setSelectable( checked );
    }

    /**
     * Applies the class rules to the current adapter. It settles the main class, disables
     * surcharge options that do not fit the selected classes, auto-checks the service of the
     * selected class and any default service in groups with nothing checked, lets the adapter
     * deselect other groups, and then does an unforced refreshServices for the resize and the
     * count.
     */
    public final void refreshCarClasses(boolean forced) {

        if (carClasses == null || forced) {
            refreshServices(forced);
        }
        // The main class is never null after this point; a class whose group the adapter does not
        // report as selectable is dropped, and an empty class is filled from the first enabled
        // default non-surcharge service.
        if (selectedCarClass == null) {
            selectedCarClass = "";
        }

        if (servicesAdapter != null && !servicesAdapter.isGroupSelectable(selectedCarClass)) {
            selectedCarClass = "";
        }

        if (selectedCarClass.equals("") && carClasses != null) {
            for (Service carClass : carClasses) {
                if (carClass.getEnabled() && carClass.getDefaultValue() && !carClass.getSurcharge()) {
                    selectedCarClass = carClass.getWagonClass();
                    break;
                }
            }
        }
        if (servicesAdapter != null) {

        for (int i = 0; i < servicesAdapter.countItems(); i++) {
                Service carClass = servicesAdapter.items.get(i);
                String kocsiosztaly = carClass.getWagonClass();
                String kivalasztottKocsiosztaly = carClass.getFromWagonClass();
                boolean surcharge = carClass.getSurcharge();

            // A surcharge option with a class but no from-class is compared with selectedCarClass
            // while selectedCarClassHalf is empty; otherwise it is compared with
            // selectedCarClassHalf. A mismatch disables and unchecks it. Example: main "2", half
            // "", and an option of class "1" without from-class ends up disabled and unchecked.
            if (surcharge && !kocsiosztaly.equals("")) {
                if (selectedCarClassHalf.equals("") && kivalasztottKocsiosztaly.equals("")) {
                    if (!kocsiosztaly.equals(selectedCarClass)) {
                            carClass.setEnabled(false);
                            setCarClassChecked(carClass, false);
                    } else {
                            carClass.setEnabled( true );
                        }
                    } else {
                    if (!kocsiosztaly.equals(selectedCarClassHalf)) {
                            carClass.setEnabled(false);
                            setCarClassChecked(carClass, false);
                    } else {
                            carClass.setEnabled( true );
                        }
                    }
                }

                // A surcharge option tied to a from-class is additionally enabled only when that
                // from-class equals the main class, and is disabled and unchecked otherwise.
                if (surcharge && !kivalasztottKocsiosztaly.equals("")) {
                    if (!kivalasztottKocsiosztaly.equals(selectedCarClass)) {
                        carClass.setEnabled(false);
                        setCarClassChecked(carClass, false);
                    } else {
                        carClass.setEnabled( true );
                    }
                }
            }
        }

        if (servicesAdapter != null) {
            for (int i = 0; i < servicesAdapter.countItems(); i++) {
                boolean correct = false;
                Service carClass = servicesAdapter.items.get(i);
                String kocsiosztaly = carClass.getWagonClass();
                boolean surcharge = carClass.getSurcharge();
                // An enabled, unchecked, non-surcharge service of the selected class is checked
                // unless a checked service in its group already has that class.
                if (carClass.getEnabled() && !surcharge && !carClass.getSelectable() && kocsiosztaly.equals(selectedCarClass)) {
                    for (Service checkedCarClass : checkedServices) {
                        if (checkedCarClass.getGroupId().equals(carClass.getGroupId()) && checkedCarClass.getWagonClass().equals(selectedCarClass)) {
                            correct = true;
                            break;
                        }
                    }
                    if (!correct) {
                        setCarClassChecked(carClass, true);
                    }
                }
            }

            for (int i = 0; i < servicesAdapter.countItems(); i++) {
                boolean correct = false;
                Service carClass = servicesAdapter.items.get(i);
                boolean surcharge = carClass.getSurcharge();
                // Then any enabled, unchecked, non-surcharge default service is checked if its
                // group has no checked service at all, so each group with a usable default ends up
                // with one choice.
                if (carClass.getEnabled() && !surcharge && carClass.getDefaultValue() && !carClass.getSelectable()) {
                    for (Service checkedCarClass : checkedServices) {
                        if (checkedCarClass.getGroupId().equals(carClass.getGroupId())) {
                            correct = true;
                            break;
                        }
                    }
                    if (!correct) {
                        setCarClassChecked(carClass, true);
                    }
                }
            }

        // The adapter deselects groups other than the main class; the unforced refreshServices
        // that follows only resizes and updates the count, since the adapter already exists.
        servicesAdapter.deselectOtherGroups(getKivalasztottKocsiosztaly());
        }

        refreshServices(false);
    }

    /**
     * Unchecks one service and, when asked, reruns the full class rules with a forced rebuild;
     * setCarClassChecked passes false here to avoid that loop.
     */
    public final void unsetCarClass(Service carClass, boolean refresh) {
        setCarClassChecked(carClass, false);
        if (refresh) {
            refreshCarClasses(true);
        }
    }

    public final void expandCarClassesFor(String groupID) {
        // Does nothing before the services adapter exists.
        if (servicesAdapter == null) {
            return;
        }

        List<Service> carClasses = carClassesForGroup(groupID);
        for (Service carClass : carClasses) {
            carClass.setSelectable(carClass.getSelectable());
        }
    }

    /**
     * Unchecks every selectable service in the group as listed by the adapter, without refreshing;
     * this includes the service about to be checked, which setCarClassChecked re-adds right after.
     */
    private void uncheckCarClassesFor(String groupID) {
        List<Service> carClasses = carClassesForGroup(groupID);
        for (Service carClass : carClasses) {
            if (carClass.getSelectable()) {
                unsetCarClass(carClass, false);
            }
        }
    }

    /**
     * Works on the adapter's items, so it returns an empty list before any adapter exists and only
     * covers services that survived the filters.
     */
    private List<Service> carClassesForGroup(String groupID) {
        List<Service> carClasses = new ArrayList<>();
        if (servicesAdapter == null) {
            return carClasses;
        }

        for (Service carClass : servicesAdapter.items) {
            if (carClass.getGroupId().equals(groupID)) {
                carClasses.add(carClass);
            }
        }
        return carClasses;
    }

    /**
     * Linear search of the collected group ids, used to keep each group listed once.
     */
    private boolean hasGroupId(String groupID) {
        for (String item : this.viaStationIds) {
            if (groupID.equals(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Searches the full cached service list rather than the adapter, so disabled services of the
     * group are included as well.
     */
    private List<Service> carClassesOfGroup(String groupID) {
        List<Service> carClassesOFGroup = new ArrayList<>();
        for (Service carClass : carClasses) {
            if (carClass.getGroupId().equals(groupID)) {
                carClassesOFGroup.add(carClass);
            }
        }
        return carClassesOFGroup;
    }

    /**
     * Duplicates are ignored, so checking a service twice leaves one entry.
     */
    private static void addServiceClass(Service carClass) {
        if (!checkedServices.contains(carClass)) {
            checkedServices.add(carClass);
        }
    }

    private static void removeServiceClass(Service carClass) {
        checkedServices.remove(carClass);
    }

    /**
     * Compares each service's sold-service id as text with the code and returns the first match,
     * or null when none matches.
     */
    public static Service findCarClassByNumber(List<Service> carClasses, String code) {
        for (Service carClass : carClasses) {
            if (String.valueOf(carClass.getSoldServiceId()).equals(code)) {
                return carClass;
            }
        }
        return null;
    }

    /**
     * Returns the first type with the given id, or null; refreshServices adds that null to
     * passengerTypes, which hasMatchingPassenger tolerates.
     */
    public static PassengerTypeVO findPassengerTypeById(List<PassengerTypeVO> passengerTypes, int id) {
        for (PassengerTypeVO type : passengerTypes) {
            if (type.getId() == id) {
                return type;
            }
        }
        return null;
    }

    /**
     * True when any allowed type code equals the code of any listed passenger type; null entries
     * on either side never match, and an empty passenger list gives false.
     */
    public static boolean hasMatchingPassenger(Service carClass, List<PassengerTypeVO> normalPassengers) {
        boolean hasMatchingPassengerType = false;
        for (String carClassTypes : carClass.getAllowedPassengerTypeCodes()) {
            for (PassengerTypeVO type : normalPassengers) {
                if (carClassTypes != null && type != null && carClassTypes.equals(type.getCode())) {
                    hasMatchingPassengerType = true;
                }
            }
        }
        return hasMatchingPassengerType;
    }

    /**
     * Rebuilds the condition list when forced or when no adapter exists, picking the items by mode
     * and by the restriction list. In simple mode it then shows or hides the via, passenger,
     * conditions and services areas according to the visibility dialog, and finally updates the
     * count label.
     */
    public final void refreshConditions(boolean forced, List<RouteCondition> returnRestriction) {
        if (forced) {
            conditionsAdapter = null;
        }
        if (conditionsAdapter == null) {
            hasExtraConditions = false;
            List<RouteCondition> filteredList = new ArrayList<>();
            // In simple mode, only conditions whose "orc_" + id entry is ticked in the visibility
            // dialog are kept, and hasExtraConditions records whether any condition is ticked at
            // all.
            if (simpleSearchEnabled) {
                List<RouteCondition> anotherSearchConditions = RouteConditionDao.fetchOtherRouteConditions();
                for (RouteCondition anotherSearchCondition : anotherSearchConditions) {
                    String conditionPersistID = "orc_" + anotherSearchCondition.getSearchConditionId();

                    if (!isConditionChecked(conditionPersistID)) {
                        continue;
                    }

                    hasExtraConditions = true;

                    // With a restriction list, the loop stops at the first ticked condition only
                    // to set hasExtraConditions; the list is then filled from the restriction,
                    // keeping items that are both ticked and restricted.
                    if (returnRestriction != null) {
                        break;
                    }

                    filteredList.add(anotherSearchCondition);
                }

                if (returnRestriction != null) {
                    for (RouteCondition item : returnRestriction) {
                        String conditionPersistID = "orc_" + item.getSearchConditionId();
                        if (isConditionChecked(conditionPersistID) && item.isRestricted()) {
                            filteredList.add(item);
                        }
                    }
                }
            } else {
                filteredList.addAll(RouteConditionDao.fetchOtherRouteConditions());
            }

            // Simple mode with a restriction uses the filtered list, advanced mode with a
            // restriction uses the restriction list itself, and the true flag marks both as the
            // closed, summary form; without a restriction the unrestricted list is used with
            // false.
            if (simpleSearchEnabled && returnRestriction != null) {
                conditionsAdapter = new RouteFilterAdapter(filteredList, this, true);
            } else if (!simpleSearchEnabled && returnRestriction != null) {
                conditionsAdapter = new RouteFilterAdapter(returnRestriction, this, true);
            } else {
                conditionsAdapter = new RouteFilterAdapter(filteredList, this, false);
            }

            conditionsRecycler.setAdapter(conditionsAdapter);
        }

        if (simpleSearchEnabled) {
            if (isConditionChecked(viaLayout.getTag() + "")) {
                    viaLayout.setVisibility(View.VISIBLE);
            } else {
                viaLayout.setVisibility(View.GONE);
            }

            if (isConditionChecked(passengerPicker.getUtasokExpander().getTag() + "")) {
                    passengerPicker.getUtasokExpander().setVisibility(View.VISIBLE);
                    passengerPicker.getUtasokShowHide().setVisibility(View.VISIBLE);
            } else {
                passengerPicker.getUtasokExpander().setVisibility(View.GONE);
                passengerPicker.getUtasokShowHide().setVisibility(View.GONE);
            }

            // The conditions section stays visible in simple mode when the adapter has items, or
            // when some condition is ticked even though the summary list is empty.
            if ((conditionsAdapter.getItemCount() > 0) || hasExtraConditions) {
                conditionsShowHide.setVisibility(VISIBLE);
            } else {
                conditionsShowHide.setVisibility(View.GONE);
            }

            if (isConditionChecked(servicesExpander.getTag() + "")) {
                servicesExpander.setVisibility(View.VISIBLE);
                servicesShowHide.setVisibility(View.VISIBLE);
            } else {
                servicesExpander.setVisibility(View.GONE);
                servicesShowHide.setVisibility(View.GONE);
            }
        }

        // Simple mode counts the adapter's items, while advanced mode counts checkedConditions.
        if (simpleSearchEnabled) {
            setKeresesiFeltetelekDarab( conditionsAdapter.items.size() );
        } else {
            setKeresesiFeltetelekDarab( checkedConditions.size() );
        }
    }

    /**
     * Linear scan of the dialog adapter's labels for the tag; an unknown tag gives false. It needs
     * setSearchSettings to have run first, since it reads simpleSearchDialogAdapter.
     */
    private boolean isConditionChecked(String tag) {
        for (int i = 0; i < simpleSearchDialogAdapter.labels.size(); i++) {
            String label = simpleSearchDialogAdapter.labels.get(i);
            boolean checked = simpleSearchDialogAdapter.checked[i];

            if (label.equals(tag)) {
                return checked;
            }
        }
        return false;
    }


    /**
     * Reads picker ids stored by getAsBundle under "b.spic." plus the picker tag for from and to,
     * and plus the list index for via pickers; -1 means the key is absent and the picker keeps its
     * current id.
     */
    private void restoreViaPickerIds() {
        int uniqueId;
        int defaultID = -1;
        uniqueId = savedState.getInt(PREF_PREFIX + ".spic." + fromPicker.getTag(), defaultID);
        if (uniqueId != -1) {
            fromPicker.setUnicId(uniqueId);
        }

        uniqueId = savedState.getInt(PREF_PREFIX + ".spic." + toPicker.getTag(), defaultID);
        if (uniqueId != -1) {
            toPicker.setUnicId(uniqueId);
        }

        if (viaPickers != null) {
            int i = 0;
            for (StationPicker via : viaPickers) {
                uniqueId = savedState.getInt(PREF_PREFIX + ".spic." + i, defaultID);
                if (uniqueId != -1) {
                    via.setUnicId(uniqueId);
                }
                i++;
            }
        }
    }

    /**
     * Appends an empty, deletable via row below the existing ones, listens to its delete button
     * here, and registers it in both the via list and the id map.
     */
    public final void addViaPicker() {

        StationPicker viaPicker = new StationPicker(context);
        String stationViaHint = getResources().getString(R.string.via_with_question_mark);
        viaPicker.setHint(stationViaHint);
        viaPicker.setBackgroundLighter(true);
        viaPicker.setDynamic(true);
        viaPicker.initDeleteButton();

        DescriptImageButton buttonDelete = (DescriptImageButton) viaPicker.findViewById(R.id.delete_button);
        buttonDelete.setOnClickListener(this);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viaPicker.getLayoutParams();
        // Converts 5 dp to pixels with rounding: density 2.0 gives 10.5, truncated to 10 px, and
        // density 1.5 gives 8.0, which is 8 px.
        lp.bottomMargin = (int) (5 * getResources().getDisplayMetrics().density + 0.5f); // 5dp
        viaPicker.setLayoutParams(lp);
        viaStationsLayout.addView(viaPicker);
        pickersById.put(viaPicker.getUniqueId(), viaPicker);

        viaPickers.add(viaPicker);
    }

    /**
     * Drops every via row and rebuilds the id map with only from and to, then adds one fresh empty
     * via row.
     */
    public final void resetViaPickers() {
        viaStationsLayout.removeAllViews();
        viaPickers.clear();
        pickersById.clear();

        pickersById.append(fromPicker.getUniqueId(), fromPicker);
        pickersById.append(toPicker.getUniqueId(), toPicker);

        addViaPicker();
    }

    /**
     * Reads names from the layout's children in screen order, ignoring children that are not
     * station pickers; empty names are kept here and filtered by the route-text builders.
     */
    private ArrayList<String> getViaStationNames() {
        ArrayList<String> stationNames = new ArrayList<>();
        for (int i = 0, k = viaStationsLayout.getChildCount(); i < k; i++) {
            View viaPickerView = viaStationsLayout.getChildAt(i);
            if (viaPickerView instanceof StationPicker) {
                stationNames.add(((StationPicker) viaPickerView).getStationName());
            }
        }
        return stationNames;
    }

    /**
     * Example: from "A", via names ["", "B"], to "C" gives "A - B - C"; empty names add nothing.
     */
    private String buildViaRouteText(ArrayList<String> viaNameList) {
        StringBuilder route = new StringBuilder();
        route.append(fromPicker.getStationName());

        for (String viaName : viaNameList) {
            if (!"".equals(viaName)) {
                route.append(" - ");
                route.append(viaName);
            }
        }

        route.append(" - ");
        route.append(toPicker.getStationName());

        return route.toString();
    }

    /**
     * Inserting at the front reverses the via order. Example: from "A", vias ["B", "C"], to "D":
     * the loop yields "C - B - ", the inserts give "D - C - B - ", and appending "A" gives "D - C
     * - B - A".
     */
    private String buildReverseRouteText(ArrayList<String> viaNameList) {
        StringBuilder reverseRoute = new StringBuilder();

        for (String viaPickerName : viaNameList) {
            if (!"".equals(viaPickerName)) {
                reverseRoute.insert(0, " - ");
                reverseRoute.insert(0, viaPickerName);
            }
        }

        reverseRoute.insert(0, " - ");
        reverseRoute.insert(0, toPicker.getStationName());

        return reverseRoute.append(fromPicker.getStationName()).toString();
    }

    /**
     * Collects the station ids of via rows that have one, in screen order, and returns null
     * instead of an empty list.
     */
    private List<String> getListOfViaStationIdList() {
        List<String> ids = new ArrayList<>();
        String e;
        for (int i = 0, k = viaStationsLayout.getChildCount(); i < k; i++) {
            View viaPickerView = viaStationsLayout.getChildAt(i);
            if (viaPickerView instanceof StationPicker) {
                if ((e = ((StationPicker) viaPickerView).getStationId()) != null) {
                    ids.add(e);
                }
            }
        }
        return ids.size() == 0 ? null : ids;
    }

    /**
     * Keeps the current selection as the restriction when anything is selected, so an unforced
     * call does not widen a closed section to the full list.
     */
    public final void refreshAll( boolean forced ) {
        boolean conditionsExist =
                conditionsAdapter != null
                && conditionsAdapter.getSelectedItems().size() > 0;

        if (conditionsExist) {
            refreshConditions(forced, conditionsAdapter.getSelectedItems());
        } else {
            refreshConditions(forced, null);
        }
        refreshCarClasses(forced);
    }

    /**
     * Switches to simple mode: it sets and persists the flag, shows the menu item, highlights the
     * simple button, hides the passenger, conditions, services and via areas, and rebuilds
     * conditions in full when open or restricted to checkedConditions when closed. The refresh
     * that runs afterwards shows the areas again as the visibility dialog allows.
     */
    public final void expandServicesSection() {

        scrollView.smoothScrollBy(0, 0);
        simpleSearchEnabled = true;

        if (menuItem != null) {
            menuItem.setVisible(true);
        }

        upperButtonsStrip.highlightSimpleSearch();

        String key = simpleSearchPrefKey;
        boolean value = true;
        saveSimpleSearchPref(key, value);

        passengerPicker.getUtasokShowHide().setVisibility(View.GONE);
        conditionsShowHide.setVisibility(GONE);
        servicesShowHide.setVisibility(GONE);
        viaLayout.setVisibility(GONE);

        if (conditionsExpanded) {
            refreshConditions(true, null);
        } else {
            refreshConditions(true, checkedConditions);
        }
        ViewAnimations.resizeToContent(conditionsGridParent);
    }

    /**
     * Switches to advanced mode: it clears and persists the flag, hides the menu item and shows
     * every area, rebuilds the conditions the same way as simple mode, then empties the date/time
     * parent layout and closes the date/time panel through its expander when it is open.
     */
    public final void collapseServicesSection() {

        scrollView.smoothScrollBy(0, 0);
        simpleSearchEnabled = false;
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
        upperButtonsStrip.highlightAdvancedSearch();
        viaLayout.setVisibility(VISIBLE);
        passengerPicker.getUtasokShowHide().setVisibility(VISIBLE);
        passengerPicker.getUtasokExpander().setVisibility(View.VISIBLE);
        conditionsShowHide.setVisibility(VISIBLE);
        servicesShowHide.setVisibility(VISIBLE);
        viaLayout.setVisibility(VISIBLE);

        if (conditionsExpanded) {
            refreshConditions(true, null);
        } else {
            refreshConditions(true, checkedConditions);
        }

        ViewAnimations.resizeToContent(conditionsGridParent);

        saveSimpleSearchPref(simpleSearchPrefKey, false);
        dateTimePicker.getIdopontParentLayout().removeAllViews();
        if (dateTimePicker.expanded) {
            dateTimePicker.getIdopontExpander().performClick();
        }
    }

    public void setMenuItem(MenuItem item) {
        menuItem = item;
    }

    /**
     * Builds the visibility-dialog adapter and its save listener, and shows the dialog only when
     * save is true; the constructor calls it with false just to create the adapter that
     * isConditionChecked reads.
     */
    public void setSearchSettings(boolean save) {
        final HashMap<String, Boolean> simpleSearchVisibilityMap = SimpleSearchDao.fetchVisibilityMap();
        final ArrayList<CharSequence> labels = new ArrayList<>();
        final ArrayList<Boolean> checkedItems = new ArrayList<>();
        final ArrayList<String> tags = new ArrayList<>();
        Resources res = context.getResources();
        String lblVia = res.getString(R.string.via);
        labels.add(lblVia);
        // Entry order is via, passenger discounts, services, then one entry per condition
        // checkbox, with tags kept in the same order; a tag missing from the stored map counts as
        // unchecked.
        checkedItems.add(simpleSearchVisibilityMap.get(viaLayout.getTag() + ""));
        tags.add(viaLayout.getTag() + "");
        String lblDiscount = res.getString(R.string.discount);
        labels.add(lblDiscount);
        checkedItems.add(simpleSearchVisibilityMap.get(passengerPicker.getUtasokExpander().getTag() + ""));
        tags.add(passengerPicker.getUtasokExpander().getTag() + "");
        String lblServices = res.getString(R.string.services);
        labels.add(lblServices);
        checkedItems.add(simpleSearchVisibilityMap.get(servicesExpander.getTag() + ""));
        tags.add(servicesExpander.getTag() + "");
        for (CheckBoxView checkBox : conditionCheckboxes) {
            labels.add(checkBox.getText());
            Boolean val = simpleSearchVisibilityMap.get(checkBox.getTagAsDbCode());
            checkedItems.add(val);
            tags.add(checkBox.getTagAsDbCode());
        }
        CharSequence[] items = labels.toArray(new CharSequence[labels.size()]);
        boolean[] isChecked = new boolean[checkedItems.size()];
        int i = 0;
        for (Boolean checked : checkedItems) {
            isChecked[i++] = Boolean.TRUE.equals(checked);
        }

        simpleSearchDialogAdapter = new CheckboxListAdapter(context, items, isChecked, tags);
        simpleSearchDialogAdapter.listener = new CheckboxListAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(final boolean[] checked) {

                // Replace the stored visibility rows in a single transaction
                synchronized (DatabaseHelper.class) {
                    SQLiteDatabase database = DatabaseHelper.getInstance().getDatabase2(false);
                    if (database != null) {
                        try {
                            database.beginTransaction();
                            database.delete("route_simple_search", null, null);
                            for (int i = 0; i < tags.size(); i++) {
                                ContentValues values = new ContentValues();
                                values.put("_id", tags.get(i));
                                if (checked[i]) {
                                    values.put("is_visible", 1);
                                } else {
                                    values.put("is_visible", 0);
                                }
                                database.insertOrThrow("route_simple_search", "", values);
                            }
                            database.setTransactionSuccessful();
                        } catch (SQLException e) {
                            if (DatabaseHelper.getInstance().errorListener != null) {
                                DatabaseHelper.getInstance().errorListener.onError("insertItems(...) failed", e);
                            }
                        } finally {
                            try {
                                database.endTransaction();
                            } finally {
                                DatabaseHelper.getInstance().closeDatabase2(database);
                            }
                        }
                    }
                }

                // After the rows change, both lists are rebuilt so the new visibility applies at
                // once; conditions are rebuilt again in their open or closed form and the
                // container is resized.
                refreshAll( true );

                if (conditionsExpanded) {
                    refreshConditions(true, null);
                } else {
                    refreshConditions(true, checkedConditions);
                }
                ViewAnimations.resizeToContent(conditionsGridParent);
            }
        };

        if (save) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.simple_search_title);
            builder.setPositiveButton(R.string.ok, simpleSearchDialogAdapter);
            builder.setAdapter(simpleSearchDialogAdapter, null);
            builder.create().show();
        }
    }

    /**
     * Asks for a route name, prefilled with the given name or with a default built from the
     * stations. An unused name is saved directly; an existing name asks for confirmation, where OK
     * overwrites and Cancel reopens this dialog with the typed name.
     */
    final void showSaveRouteDialog(String providedRouteName) {

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        View enterRouteNameView = layoutInflater.inflate(R.layout.dialog_get_route_name, null);
        final TextView routeNameEdit = ((ClearableEditText) enterRouteNameView.findViewById(R.id.enter_route)).getEditText();
        routeNameEdit.setHint("");
        if (providedRouteName == null) {
            routeNameEdit.setText(defaultRouteName());
        } else {
            routeNameEdit.setText(providedRouteName);
        }

        dialogBuilder.setView(enterRouteNameView);
        dialogBuilder.setTitle(R.string.save_route);
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final String routeName = routeNameEdit.getText() + "";
                if (!RoutePropertyDao.routeNameExists(routeName)) {
                    saveRoute(routeName);
                } else {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                    dialogBuilder.setMessage(R.string.check_route_name);
                    dialogBuilder.setTitle(R.string.check_route_name_title);
                    dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            saveRoute(routeName);
                        }
                    });
                    dialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showSaveRouteDialog(routeName);
                        }
                    });
                    dialogBuilder.show();
                }
            }
        });
        dialogBuilder.setNegativeButton(R.string.cancel, null);
        dialogBuilder.show();
    }

    /**
     * Only via pickers with a station are included. Example: from "A", filled via "B", an empty
     * via, and to "C" give "A - B - C".
     */
    private String defaultRouteName() {
        StringBuilder defaultRouteName = new StringBuilder(fromPicker.getStationName());
        for (StationPicker via : viaPickers) {
            if (via.getStationId() != null) {
                defaultRouteName.append(" - ");
                defaultRouteName.append(via.getStationName());
            }
        }

        return defaultRouteName.append(" - ").append(toPicker.getStationName()).toString();
    }

    /**
     * Writes each route value under "b." plus its code, the picker ids under "b.spic." plus the
     * tag or via index, and the merged date and time in milliseconds under "b.DATE", which
     * restoreFromSavedState skips.
     */
    public Bundle getAsBundle() {
        Bundle bundle = new Bundle();
        List<RouteValue> values = collectRouteValues(-1);
        for (RouteValue value : values) {
            bundle.putString(PREF_PREFIX + "." + value.getCode(), value.getValue());
        }

        if (fromPicker != null) {
            bundle.putInt(PREF_PREFIX + ".spic." + fromPicker.getTag(), fromPicker.getUniqueId());
        }
        if (toPicker != null) {
            bundle.putInt(PREF_PREFIX + ".spic." + toPicker.getTag(), toPicker.getUniqueId());
        }
        if (viaPickers != null) {
            int i = 0;
            for (StationPicker via : viaPickers) {
                bundle.putInt(PREF_PREFIX + ".spic." + i, via.getUniqueId());
                i++;
            }
        }
        Calendar calendar = DateUtils2.newBudapestCalendar();
        calendar.setTimeInMillis( dateTimePicker.getDatePicker().getTimeInMillis() );
        calendar.set(Calendar.HOUR_OF_DAY, dateTimePicker.getFromTimePicker().getHourOfDay());
        calendar.set(Calendar.MINUTE, dateTimePicker.getFromTimePicker().getMinute());

        bundle.putLong(PREF_PREFIX + ".DATE", calendar.getTimeInMillis());

        return bundle;
    }

    @SuppressWarnings("StringBufferReplaceableByString")
    final void saveRoute(String routeName) {

        // The route id is looked up by name, so saving under an existing name replaces that
        // route's properties; the name itself is stored as the ROUTE_NAME value.
        int routeIdToBeModified = RoutePropertyDao.findRouteIdByCode("ROUTE_NAME", routeName);

        List<RouteValue> values = collectRouteValues(routeIdToBeModified);

        values.add(new RouteValue(routeIdToBeModified, "ROUTE_NAME", routeName));

        RoutePropertyDao.replaceRouteProperties(routeIdToBeModified, values);

        StringBuilder sb = new StringBuilder( context.getString( R.string.save_done ) );
        sb.append(" ");
        sb.append(routeName);

        DialogHelper.showIconDialog(null, null, sb.toString(), (Activity) this.context);
    }

    /**
     * Stations are stored as "id~name". Via rows are numbered from 1 over filled pickers only, so
     * rows [A, empty, B] give VIA1 for A and VIA2 for B. Vias are included only in advanced mode
     * or while the via area is visible.
     */
    private List<RouteValue> collectRouteValues(int routeId) {
        List<RouteValue> values = new ArrayList<>() ;
        values.add(new RouteValue(routeId, fromPicker.getTag() + "", fromPicker.getStationId() + "~" + fromPicker.getStationName()));
        values.add(new RouteValue(routeId, toPicker.getTag() + "", toPicker.getStationId() + "~" + toPicker.getStationName()));

        if (!simpleSearchEnabled || (viaLayout.getVisibility() == VISIBLE)) {
            int i = 1;
            for (StationPicker via : viaPickers) {
                String stationCode = via.getStationId();
                if (stationCode != null) {
                    values.add(new RouteValue(routeId, "VIA" + i, stationCode + "~" + via.getStationName()));
                    i++;
                }
            }
        }

        values.add(new RouteValue(routeId, dateTimePicker.getArrivingDepartingPicker().getTagAsDbCode(), dateTimePicker.getArrivingDepartingPicker().getValue()));
        // Only condition checkboxes that are visible and checked are stored; unchecked ones are
        // left out, and applySavedValues resets them.
        for (CheckBoxView anotherSearchCondition : conditionCheckboxes) {
            if (anotherSearchCondition.isVisible() && anotherSearchCondition.checked) {
                values.add(new RouteValue(routeId, anotherSearchCondition.getTagAsDbCode(), anotherSearchCondition.getValue()));
            }
        }

        // Selected conditions, checked services and all fares are stored as JSON snapshots that
        // applySavedValues reads back under the same codes.
        values.add(new RouteValue( routeId , "CHECKED_SEARCH_CONDITIONS", JsonUtils.toJson( conditionsAdapter.getSelectedItems() ) ) );
        values.add(new RouteValue( routeId , "CHECKED_SERVICES", JsonUtils.toJson( checkedServices ) ) );
        values.add(new RouteValue( routeId , "PASSENGERS", JsonUtils.toJson( fares ) ) );

        return values;
    }

    /**
     * Swaps from and to without triggering picker listeners. With more than two via pickers, codes
     * and names are collected in reverse and each via except the last takes entry i+1. Example:
     * vias [A, B, empty] give reversed lists [empty, B, A], so the vias become [B, A, empty].
     */
    private void swapStations() {
        String code1 = fromPicker.getStationId();
        String name1 = fromPicker.getStationName();
        fromPicker.setStationSilently(toPicker.getStationId(), toPicker.getStationName());
        toPicker.setStationSilently(code1, name1);

        if (viaPickers.size() > 2) {

            List<String> codes = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (StationPicker via : viaPickers) {
                codes.add(0, via.getStationId());
                names.add(0, via.getStationName());
            }

            for (int i = 0, k = codes.size(); i < k - 1; i++) {
                StationPicker via = viaPickers.get(i);
                via.setStationSilently(codes.get(i + 1), names.get(i + 1));
            }
        }
    }

    /**
     * Route id -1 applies values without checks; a stored route is applied only when all its
     * station ids exist. Applying sets or resets each DbCodeTag, fills the stations and via rows,
     * reloads passengers, restores the selected conditions and services, may switch to advanced
     * mode, and refreshes everything.
     */
    public final void applySavedValues(HashMap<String, RouteValue> values, int routeIdToBeModified) {
        if (routeIdToBeModified == -1 || isRouteValid(values)) {
            for (DbCodeTag checkable : searchCheckables) {
                RouteValue value = values.get(checkable.getTagAsDbCode());
                if (value != null) {
                    checkable.setValue(value.getValue());
                } else {
                    checkable.reset();
                }
            }

            RouteValue value = values.get(fromPicker.getTag() + "");
            if (value != null) {
                String strValue = value.getValue();
                // The exact text "null~" means no station was stored; other values are split on
                // "~" into station id and name.
                if (!"null~".equals(strValue)) {
                    String[] params = strValue.split("~");
                    fromPicker.setStation(params[0], params[1]);
                }
            }

            value = values.get(toPicker.getTag() + "");
            if (value != null) {
                String strValue = value.getValue();
                if (!"null~".equals(strValue)) {
                    String[] params = strValue.split("~");
                    toPicker.setStation(params[0], params[1]);
                }
            }

            // Each VIAn value fills the last via picker and appends a new empty one, stopping at
            // the first missing number. Example: VIA1 and VIA2 leave the pickers [v1, v2, empty].
            boolean hasValue = true;
            int count = 1;
            while (hasValue) {
                StationPicker via = viaPickers.get(viaPickers.size() - 1);
                value = values.get("VIA" + count);
                if (value != null) {
                    String strValue = value.getValue();
                    String[] params = strValue.split("~");
                    via.setStation(params[0], params[1]);
                    addViaPicker();
                } else {
                    hasValue = false;
                }
                count++;
            }

            // The PASSENGERS value is only a marker here: passengers are read again from the
            // store, not parsed from its JSON.
            value = values.get("PASSENGERS");
            if (value != null) {
                fares = PassengerStore.fetchAllPassengers2(true);
                passengerPicker.refresh();
            }

            value = values.get( "CHECKED_SEARCH_CONDITIONS" );

            // Saved conditions are parsed from JSON and get their names from the current list by
            // matching value. Each is selected in the adapter by id and added to
            // checkedConditions, then the list is rebuilt restricted to them; nothing happens
            // while no adapter exists.
            if (value != null && conditionsAdapter != null) {
                List<RouteCondition> allSearchConditions = new ArrayList<>() ;
                allSearchConditions.addAll(RouteConditionDao.fetchOtherRouteConditions());

                Type listType = new TypeToken<List<RouteCondition>>(){}.getType();
                List<RouteCondition> selectedItems = (List<RouteCondition>) JsonUtils.fromJsonType( value.getValue(), listType );
                conditionsAdapter.clearSelection();
                checkedConditions.clear();
                for (RouteCondition savedCondition:selectedItems) {
                    for(RouteCondition condition:allSearchConditions) {
                        if (condition.getValue().equals(savedCondition.getValue())) {
                            savedCondition.setName(condition.getName());
                            break;
                        }
                    }
                    conditionsAdapter.selectByCode(savedCondition.getSearchConditionId());
                    addCheckedCondition(savedCondition);
                }
                refreshConditions(true, checkedConditions);
            }

            // Saved services are matched to the cached list by service id and checked through
            // setCarClassChecked, so group exclusivity holds, and then the service list is
            // rebuilt.
            value = values.get( "CHECKED_SERVICES" );
            if (value != null ) {
                Type listType = new TypeToken<List<Service>>(){}.getType();
                List<Service> selectedItems = (List<Service>) JsonUtils.fromJsonType( value.getValue(), listType );
                checkedServices.clear();
                for (Service savedService:selectedItems) {
                    int idx = indexOfCarClass( carClasses, savedService );
                    if (idx != -1) {
                        Service carClass = carClasses.get(idx);
                        setCarClassChecked(carClass, true);
                    }
                }
                refreshServices(true);
            }

            // In simple mode the form switches to advanced mode when the via area is hidden but
            // some via row has a station, or when some condition checkbox is checked but not
            // visible.
            if (simpleSearchEnabled) {
                boolean viaNincsMeg = false;
                boolean viaMostVan = false;
                if (viaLayout.getVisibility() == GONE) {
                    viaNincsMeg = true;
                }

                List<String> viaStationIds = getListOfViaStationIdList();
                if (viaStationIds != null) {
                    viaMostVan = true;
                }
                if (viaNincsMeg && viaMostVan) {
                    viaNincsMeg = true;
                } else {
                    viaNincsMeg = false;
                }

                boolean hiddenConditionChecked = false;
                for (CheckBoxView anotherSearchCondition : conditionCheckboxes) {
                    // The flag becomes true at the first checkbox that is not visible yet checked,
                    // and stays true for the remaining checkboxes.
                    if (!hiddenConditionChecked && (anotherSearchCondition.isVisible() || !anotherSearchCondition.checked)) {
                        hiddenConditionChecked = false;
                    } else {
                        hiddenConditionChecked = true;
                    }
                }

                if (viaNincsMeg || hiddenConditionChecked) {
                    collapseServicesSection();
                }
            }

            refreshAll( false );
        } else {
            // A stored route whose stations cannot all be found shows an error and is deleted.
            DialogHelper.showIconDialog(null, context.getString(R.string.error_title), context.getString(R.string.stored_route_error), (Activity) this.context);
            RoutePropertyDao.removeByRouteId2( routeIdToBeModified );
        }
    }

    /**
     * Compares service ids with equals and returns the position of the first match, or -1 when the
     * list is null or has no match.
     */
    public static int indexOfCarClass( List<Service> list, Service e ) {
        if ( list != null ) {
            int i = 0;
            for ( Service service : list ) {
                if ( service.getServiceId().equals( e.getServiceId() ) ) {
                    return i;
                }
                i++;
            }
        }
        return -1;
    }

    /**
     * Collects the distinct station ids of from, to and each VIAn value, then requires the lookup
     * to return a name for each one. Duplicate ids collapse in the set, so a route whose from and
     * to share an id needs a single name.
     */
    private boolean isRouteValid(HashMap<String, RouteValue> values) {
        Set<String> stationIds = new HashSet<>();

        RouteValue value = values.get(fromPicker.getTag() + "");
        if (value != null) {
            String strValue = value.getValue();
            if (!"null~".equals(strValue)) {
                String[] params = strValue.split("~");
                stationIds.add(params[0]);
            }
        }

        value = values.get(toPicker.getTag() + "");
        if (value != null) {
            String strValue = value.getValue();
            if (!"null~".equals(strValue)) {
                String[] params = strValue.split("~");
                stationIds.add(params[0]);
            }
        }

        boolean hasValue = true;
        int count = 1;
        while (hasValue) {
            value = values.get("VIA" + count);
            if (value != null) {
                String strValue = value.getValue();
                String[] params = strValue.split("~");
                stationIds.add(params[0]);
            } else {
                hasValue = false;
            }
            count++;
        }

        HashMap<String, String> names = StationQueries.fetchNamesByIds(stationIds);

        return names.size() == stationIds.size();
    }

    /**
     * Checks run in order, and only the first failure is reported: departure station, destination
     * station, at least one passenger, then at most 9 tickets in total, where 9 passes and 10
     * fails.
     */
    private boolean validateSearchInput() {
        if (fromPicker.getStationId() == null) {
            StringBuilder sb = new StringBuilder(requiredFieldPrefix);
            sb.append(context.getString(R.string.from));
            DialogHelper.showIconDialog(null, null, sb.toString(), (Activity) this.context);
        } else if (toPicker.getStationId() == null) {
            StringBuilder sb = new StringBuilder(requiredFieldPrefix);
            sb.append(context.getString(R.string.to));
            DialogHelper.showIconDialog(null, null, sb.toString(), (Activity) this.context);
        } else if (!passengerPicker.getVanUtas()) {
            DialogHelper.showIconDialog(null, null, context.getString(R.string.utas_vizsgalat), (Activity) this.context);
        } else {
            if (passengerPicker.getShowQuantitiyAllTicket() <= 9) {
                return true;
            }
            DialogHelper.showIconDialog(null, null, context.getString(R.string.max_passenger_number), (Activity) this.context);
        }
        return false;
    }

    /**
     * Clicks the expander of each open section with its auto flag set, so the click handler closes
     * it without scrolling; returns true when at least one click happened, which the expander
     * handlers use to double their delay.
     */
    public final boolean collapseIfOpen() {
        boolean scrolled = false;

        if (conditionsExpanded) {
            conditionsAutoExpand = true;
            conditionsExpander.performClick();
            scrolled = true;
        }
        if (servicesExpanded) {
            servicesAutoExpand = true;
            servicesExpander.performClick();
            scrolled = true;
        }

        return scrolled;
    }

    /**
     * apply writes the preference asynchronously, so the call returns before the value reaches
     * disk.
     */
    private void saveSimpleSearchPref(String key, boolean value) {
        SharedPreferences sharedPref = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public String getKivalasztottKocsiosztaly() {
        return selectedCarClass;
    }

    /**
     * Null or empty values are ignored, so this setter never clears the main class;
     * refreshCarClasses clears it when its group is not selectable.
     */
    public void setKivalasztottKocsiosztaly(String dijosztaly) {
        if ( dijosztaly != null && !dijosztaly.equals("")) {
            selectedCarClass = dijosztaly;
        }
    }

    /**
     * Accepts any value, including "" to clear the surcharge class.
     */
    public void setKivalasztottKocsiosztalyFelar(String dijosztaly) {
        selectedCarClassHalf = dijosztaly;
    }

    /**
     * Matches by search condition id against checkedConditions.
     */
    public final boolean isCheckedCondition(String id) {
        List<RouteCondition> checked = getCheckedBeforeChangeSimpAdv();
        for(RouteCondition condition: checked ) {

            if(condition.getSearchConditionId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the condition only when no condition with the same id is already checked.
     */
    public final void addCheckedCondition(RouteCondition condition ) {

        if(!isCheckedCondition(condition.getSearchConditionId())) {
            checkedConditions.add(condition);
        }
    }

    /**
     * Only scrolls the form back to the top.
     */
    public final void saveRouteDialog(){
        if(scrollView!=null){
                scrollView.smoothScrollTo(0,0);
        }
    }

    public List<RouteCondition> getCheckedBeforeChangeSimpAdv() {
        return checkedConditions;
    }

    /**
     * Gives the adapter callbacks access to the services container that the expand and collapse
     * animations act on.
     */
    @Override
    public LinearLayout getServicesGridParent() {
        return servicesGridParent;
    }

    @Override
    public LinearLayout getServicesExpandable() {
        return servicesExpandable;
    }
}
