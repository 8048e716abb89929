/*
 * Builds and drives a route search form that gathers a departure and arrival station, a date and
 * time, passengers, search conditions and services, and then opens NemzetkoziRouteResultActivity.
 * The constructor inflates the layout, wires the listeners and fills the station pickers from
 * Analytics2. It then loads passengers and restores saved form values through restoreState. The
 * search button checks the input and saves the form through getFavouriteList. It serializes a
 * SearchRequest into a Bundle and starts the result screen through the presenter's router. reset
 * and restoreState both work over the shared pickers list, which holds the condition checkboxes
 * and the arriving/departing picker.
 */
package hu.alvivia.vonatinfo2.viper.screens.NemzetkoziVasarlas.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.HelpForPassengerDao;
import hu.alvivia.vonatinfo2.b.dao.PassengerStore;
import hu.alvivia.vonatinfo2.b.dao.RouteConditionDao;
import hu.alvivia.vonatinfo2.b.dao.RoutePropertyDao;
import hu.alvivia.vonatinfo2.b.dao.SimpleSearchDao;
import hu.alvivia.vonatinfo2.b.dao.StationQueries;
import hu.alvivia.vonatinfo2.tag.DbCodeTag;
import hu.alvivia.vonatinfo2.model.RouteCondition;
import hu.alvivia.vonatinfo2.model.RouteValue;
import hu.alvivia.vonatinfo2.model.SearchCriterion;
import hu.alvivia.vonatinfo2.model.SearchRequest;
import hu.alvivia.vonatinfo2.model.Service;
import hu.alvivia.vonatinfo2.model.Station;
import hu.alvivia.vonatinfo2.model.TicketVO;
import hu.alvivia.vonatinfo2.util.AppPrefs;
import hu.alvivia.vonatinfo2.util.DateUtils2;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.RouteResultKeys;
import hu.alvivia.vonatinfo2.util.Analytics2;
import hu.alvivia.vonatinfo2.util.DefaultPassengerTypes;
import hu.alvivia.vonatinfo2.util.JsonUtils;
import hu.alvivia.vonatinfo2.gui.detail.RouteSearchLayout;
import hu.alvivia.vonatinfo2.gui.detail.ViewAnimations;
import hu.alvivia.vonatinfo2.gui.view.CheckBoxView;
import hu.alvivia.vonatinfo2.gui.view.NemzetkoziStationPicker;
import hu.alvivia.vonatinfo2.gui.view.vasarlasTab.DateTimePicker;
import hu.alvivia.vonatinfo2.gui.view.vasarlasTab.passenger_picker.PassengerPicker;
import hu.alvivia.vonatinfo2.viper.screens.NemzetkoziRouteResult.NemzetkoziRouteResultActivity;
import hu.alvivia.vonatinfo2.viper.screens.NemzetkoziVasarlas.ActivityPresenter;
import hu.alvivia.vonatinfo2.viper.screens.NemzetkoziVasarlas.Router;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * A LinearLayout that can only live inside a NemzetkoziVasarlasActivity, because the search click
 * casts its context to that class. Dialogs also cast the context to Activity.
 */
public class NemzetkoziVasarlasView extends LinearLayout {
    private MenuItem menuItem;
    public ScrollView scrollView;
    private Context context;

    /**
     * Every DbCodeTag field that reset and restoreState handle as a group. loadCheckBoxes adds the
     * condition checkboxes first, and the constructor then adds the arriving/departing picker.
     */
    private List<DbCodeTag> pickers = new ArrayList<>();

    /**
     * Only the condition checkboxes, kept apart so getFavouriteList can save the checked, visible
     * ones.
     */
    private List<CheckBoxView> checkBoxes = new ArrayList<>();

    /**
     * Passengers loaded by loadPassengers. getFavouriteList saves this list as JSON under the
     * PASSENGERS key.
     */
    public List<TicketVO> passengers;

    public Boolean initialized = false;
    private DateTimePicker dateTimePicker;
    NemzetkoziPassengerPicker passengerPicker;
    NemzetkoziStationPicker fromPicker;
    NemzetkoziStationPicker toPicker;

    public NemzetkoziKeresesiFeltetelekView searchConditionsView;
    public NemzetkoziSzolgaltatasokView servicesView;

    /**
     * Text of R.string.field_required plus a trailing space. It is prefixed to the field name in
     * the dialog for a missing station.
     */
    private String requiredPrefix;

    String emptyText = "";

    public NemzetkoziVasarlasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Clears the static saved state shared through RouteSearchLayout each time this view is
        // built.
        RouteSearchLayout.savedState = null;

        LayoutInflater.from(this.context).inflate(R.layout.nemzetkozi_vasarlas_view, this, true);

        requiredPrefix = context.getString(R.string.field_required) + " ";

        // Scrollble tartalom
        scrollView = this.findViewById(R.id.scroll_view);

        dateTimePicker =  this.findViewById(R.id.date_time_picker);


        // Utazoink
        passengerPicker = this.findViewById(R.id.passenger_picker);
        // Any passenger click runs updateFilters, which re-expands whichever filter sections are
        // open.
        passengerPicker.setOnPassengerClickListener(new PassengerPicker.PassengerClickListener() {
            @Override
            public void onPassengerClick() {
                updateFilters();
            }
        });
        if(!HelpForPassengerDao.isHelpActive("helpUtvonaltervezes"))
            this.findViewById(R.id.searchHint).setVisibility(GONE);
        if(!HelpForPassengerDao.isHelpActive("helpUtvonaltervezes"))
            this.findViewById(R.id.serviceHint).setVisibility(GONE);

        // Keresesi feltetelek
        searchConditionsView = this.findViewById(R.id.keresesi_feltetelek);
        loadCheckBoxes();

        servicesView = this.findViewById(R.id.szolgaltatasok);





        // Kereses gomb
        this.findViewById(R.id.search_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in a fixed order and only the first failure shows a dialog:
                // missing from station, missing to station, stations on the same side of the
                // domestic check, no passenger, then more than six tickets.
                boolean validFromTo = true;
                if (fromPicker.getStationId() == null) {
                    DialogHelper.showIconDialog(null, null, requiredPrefix + context.getString(R.string.from), (Activity) context);
                    validFromTo = false;
                } else if (toPicker.getStationId() == null) {
                    DialogHelper.showIconDialog(null, null, requiredPrefix + context.getString(R.string.to), (Activity) context);
                    validFromTo = false;
                } else if (StationQueries.isDomestic(fromPicker.getStationId()) == StationQueries.isDomestic(toPicker.getStationId())) {
                    DialogHelper.showIconDialog(null, null, context.getString(R.string.azonos_orszagbeli_allomas_hiba), (Activity) context);
                    validFromTo = false;
                } else if(!passengerPicker.getVanUtas()){
                    DialogHelper.showIconDialog(null, null, context.getString(R.string.utas_vizsgalat), (Activity) context);
                    validFromTo = false;
                }else if(passengerPicker.getShowQuantitiyAllTicket()<=6){
                    // passenger count within limit
                }else{
                    DialogHelper.showIconDialog(null, null, context.getString(R.string.max_passenger_number_nk), (Activity) context);
                    validFromTo = false;
                }

                if(validFromTo){
                    // The form is saved as the last search before navigation, using the same
                    // key/value shape that restoreState reads back.
                    AppPrefs.saveLastSearchValues(getFavouriteList(), context);
                    Analytics2.logEvent("SEARCH " + fromPicker.getStationName()+" - "+toPicker.getStationName());

                    List<String> groupIds = servicesView.groupIds;
                    final NemzetkoziStationPicker from = fromPicker;
                    final NemzetkoziStationPicker to = toPicker;
                    final DateTimePicker dateTime = dateTimePicker;
                    final List<Service> services = servicesView.seatItems;

                    // getNemzetkoziKeresesiFeltetelek can return null here when the conditions
                    // adapter is not set, and servicesView.seatItems is null after reset.
                    final SearchRequest routeRequest = DefaultPassengerTypes.buildRouteRequest(
                            from,
                            to, dateTime, groupIds, getNemzetkoziKeresesiFeltetelek(),
                            services
                    );

                    Analytics2.saveDate(DefaultPassengerTypes.getDateTime(dateTime));
                    Bundle bundle = new Bundle();
                    bundle.putString(RouteResultKeys.routingVOKey, new Gson().toJson(routeRequest));
                    bundle.putString(RouteResultKeys.fromToStationsKey, from.getStationName() + " - " + to.getStationName());
                    bundle.putString(RouteResultKeys.toFromStationsKey, to.getStationName() + " - " + from.getStationName());
                    // Adds the date picker's milliseconds and the time picker's milliseconds, then
                    // divides by 1000 because formatTime takes seconds. For example, a sum of
                    // 90,000 ms is passed as 90.
                    final long datetime = dateTime.getDatePicker().getTimeInMillis() + dateTime.getTimeInMillis();
                    bundle.putString(RouteResultKeys.dateKey, DateUtils2.formatTime(datetime / 1000L, "yyyy.MM.dd HH:mm"));
                    bundle.putString(RouteResultKeys.routeKey, from.getStationName() + " - " + to.getStationName());

                    // This cast needs the view to be hosted in a NemzetkoziVasarlasActivity. Any
                    // other host throws ClassCastException when search is clicked.
                    ActivityPresenter presenter = ((NemzetkoziVasarlasActivity) context).presenter;
                    // Once this is marked, the hint views stay hidden on the next construction.
                    // The constructor hides them while isHelpActive is false.
                    HelpForPassengerDao.setHintPassive("helpUtvonaltervezes");
                    // A failure in the analytics logging is only logged, so navigation still
                    // happens.
                    try {
                        Analytics2.logEvent("search");
                    } catch (Exception e) {
                        Log.d("JegyAndBerletHelper", "analytics logging is failed");
                    }
                    // Navigation goes through the presenter's router, and its activity is both the
                    // Intent context and the starter.
                    Router router = presenter.router;
                    Intent intent = new Intent(router.activity, NemzetkoziRouteResultActivity.class);
                    intent.putExtras(bundle);
                    router.activity.startActivity(intent);
                }
            }
        });


        // Switch stations
        this.findViewById(R.id.switch_stations_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The from values are copied before from is overwritten, so the to picker can
                // receive the original departure.
                String fromId = fromPicker.getStationId();
                String fromName = fromPicker.getStationName();

                fromPicker.updateStation(toPicker.getStationId(), toPicker.getStationName());
                toPicker.updateStation(fromId, fromName);

                // Saves the swapped pair so the next construction picks it up through
                // getLastDeparture and getLastArrival.
                Analytics2.saveStations(fromPicker, toPicker);
            }
        });

        // Ki - hova
        fromPicker = findViewById(R.id.from_picker);
        // The pickers are looked up here, after the listeners above were set. Those listeners read
        // fromPicker and toPicker only when clicked, so the fields are assigned by then.
        fromPicker.setHint(getResources().getString(R.string.departure_with_question_mark));
        Station lastFrom = Analytics2.getLastDeparture();
        // A stored station whose id equals the empty string is treated as none, and the picker
        // keeps only its hint.
        if(!lastFrom.getStationId().equals("")){
            fromPicker.setStation(lastFrom.getStationId(), lastFrom.getName());
        }
        toPicker = findViewById(R.id.to_picker);
        toPicker.setHint(getResources().getString(R.string.to_with_question_mark));
        Station lastTo = Analytics2.getLastArrival();
        if(!lastTo.getStationId().equals("")){
            toPicker.setStation(lastTo.getStationId(), lastTo.getName());
        }

        // Added after loadCheckBoxes has run, so the pickers list ends with the arriving/departing
        // picker.
        pickers.add(dateTimePicker.getArrivingDepartingPicker());

        loadPassengers();
        passengerPicker.refreshPassengers();

        // restoreState below ends with setFormEnabled(false), so construction finishes with both
        // refresh calls last made with false.
        setFormEnabled(true);
        refreshLayout();

        // Position -1 skips the stored-route validation and keeps the passenger table as it is, so
        // only in-memory form values are applied.
        restoreState(DefaultPassengerTypes.loadState(), -1);

        resetSearch();

        setSaveEnabled(true);
    }

    /**
     * Builds one CheckBoxView per route condition from RouteConditionDao, starting from the
     * condition's default value. Each view is registered both in pickers and in checkBoxes.
     */
    private void loadCheckBoxes() {
        List<RouteCondition> checkBoxNames = RouteConditionDao.fetchOtherRouteConditions();
        for(final RouteCondition checkBoxConfig: checkBoxNames){
            final CheckBoxView checkBox = new CheckBoxView(context);
            checkBox.setCheckBoxStr(checkBoxConfig.getName());
            checkBox.setChecked(checkBoxConfig.isDefaultValue());
            checkBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each click flips the current checked state.
                    checkBox.setChecked(!checkBox.checked);
                }
            });
            // The tag combines "orc_" with the condition's id, so each checkbox carries a distinct
            // tag per condition.
            checkBox.setTag("orc_" + checkBoxConfig.getSearchConditionId());

            pickers.add(checkBox);
            checkBoxes.add(checkBox);
        }
    }

    // Alap keresesi feltetelek
    public void resetSearch(){
        // Collapses the conditions view and resets services before updateFilters, so updateFilters
        // sees the collapsed state.
        searchConditionsView.collapse();
        servicesView.reset();
        updateFilters();
    }

    public void loadPassengers(){
        passengers = DefaultPassengerTypes.getPassengers(context, true);
    }

    private ArrayList<SearchCriterion> getNemzetkoziKeresesiFeltetelek(){
        // Returns null when the conditions adapter is not set. Otherwise it returns a list,
        // possibly empty, with one code/value SearchCriterion for each restricted condition in
        // adapter order.
        if(searchConditionsView.adapter!=null){
            final ArrayList<SearchCriterion> keresesiFeltetel = new ArrayList<>();

            final List<RouteCondition> searchConditions = searchConditionsView.adapter.items;

            for(final RouteCondition searchCondition:searchConditions){
                if(searchCondition.isRestricted()){
                    final SearchCriterion searchFilter = new SearchCriterion();
                    searchFilter.setCode(searchCondition.getCode());
                    searchFilter.setValue(searchCondition.getValue());
                    keresesiFeltetel.add(searchFilter);
                }
            }

            return keresesiFeltetel;
        }
        return null;
    }

    // Formok enabled/disabled
    public void setFormEnabled(boolean enabled){

            // Both sections get the same flag; the view itself keeps no enabled state.
            searchConditionsView.refresh(enabled);

            servicesView.refreshCarClasses(enabled);

    }

    private void refreshLayout(){
        scrollView.smoothScrollBy(0, 0);

        // menuItem is null until setMenuItem is called, so the constructor's first refreshLayout
        // skips hiding it.
        if(menuItem!=null){
            menuItem.setVisible(false);
        }

        // Alapbol lathatoak az utasilletekek
        passengerPicker.getUtasokShowHide().setVisibility(VISIBLE);
        passengerPicker.getUtasokExpander().setVisibility(VISIBLE);

        // Helyjegety vonat kocsiosztaly
        servicesView.setVisibility(VISIBLE);

        // Szereplo keresesi felteteleket
        if (searchConditionsView.expanded){
            // An expanded conditions view loads with null, while a collapsed one shows only its
            // checked items. In both cases the grid parent is collapsed afterwards.
            searchConditionsView.loadItems((List<RouteCondition>) null);
        }else{
            searchConditionsView.loadItems(searchConditionsView.checkedItems);
        }
        ViewAnimations.collapse(searchConditionsView.gridParent);


        // Idoponti blokk visszapoziciozas
        dateTimePicker.getIdopontParentLayout().removeAllViews();
        if(dateTimePicker.dateTimeExpanded)
            dateTimePicker.getIdopontExpander().performClick();

    }

    public void setMenuItem(MenuItem menuItem){
        this.menuItem = menuItem;
    }

    /**
     * Builds the saved form as RouteValue entries, all with id -1. Each station is stored under
     * its view tag as id, "~" and name. The arriving/departing picker goes under its db code, then
     * each visible checked condition checkbox. The last two entries are JSON for the added seats
     * and the passengers, under CHECKED_SERVICES and PASSENGERS.
     */
    private List<RouteValue> getFavouriteList() {
        List<RouteValue> ret = new ArrayList<>();
        ret.add(new RouteValue(-1, fromPicker.getTag()+"", fromPicker.getStationId()+"~"+fromPicker.getStationName()));
        ret.add(new RouteValue(-1, toPicker.getTag()+"", toPicker.getStationId()+"~"+toPicker.getStationName()));
        ret.add(new RouteValue(-1, dateTimePicker.getArrivingDepartingPicker().getTagAsDbCode(), dateTimePicker.getArrivingDepartingPicker().getValue()));

        for (CheckBoxView item : checkBoxes) {
            if (item.isVisible() && item.checked) {
                ret.add(new RouteValue(-1, item.getTagAsDbCode(), item.getValue()));
            }
        }
        ret.add(new RouteValue(-1, "CHECKED_SERVICES", JsonUtils.toJson(servicesView.addedSeats)));
        ret.add(new RouteValue(-1, "PASSENGERS", JsonUtils.toJson(passengers)));
        return ret;
    }

    public void reset() {
        // Resets every registered picker first, then clears the stored and shown stations.
        for (DbCodeTag picker : pickers) {
            picker.reset();
        }

        Analytics2.clearStations();
        fromPicker.reset();
        toPicker.reset();

        // Both the time picker and the date picker are set from the same current moment, and
        // refreshText then updates the shown text.
        final long time = new Date().getTime();
        dateTimePicker.setTimePickerValue(time);
        dateTimePicker.getDatePicker().setTimeInMillis(time);
        dateTimePicker.refreshText();

        // updateFilters runs before resetSearch, and resetSearch calls it again after collapsing
        // the conditions view.
        updateFilters();
        resetSearch();

        // Alap keresesi feltetelek
        searchConditionsView.clearAll();

        // Helyjegyet ulesajegyet vonat
        servicesView.adapter.items.clear();
        servicesView.addedSeats.clear();
        servicesView.seatItems = null;

        // Utasokk
        loadPassengers();
        servicesView.selectedCarClass = "";
        servicesView.selectedSubClass = "";
        passengerPicker.refreshPassengers();

        setFormEnabled(true);

        // Clears the stored last search, stored route and simple search, so a new view built after
        // this restores nothing from them.
        AppPrefs.clearLastSearchValues(context);
        Analytics2.clearRoute();

        SimpleSearchDao.clearSimpleSearch();
        refreshLayout();
    }

    final void restoreState(HashMap<String, RouteValue> formState, int position){
        // For a stored route, given by a position other than -1, invalid state shows an error
        // dialog. The stored route at that position is removed and the form is left unchanged.
        if(position != -1 && !DefaultPassengerTypes.isStateValid(formState, fromPicker, toPicker)){
            DialogHelper.showIconDialog(null, context.getString(R.string.error_title), context.getString(R.string.stored_route_error), (Activity) context);
            RoutePropertyDao.removeByRouteId2(position);

            return;
        }

        // Restore picker values
        for(DbCodeTag picker: pickers){
            RouteValue favouriteItem = formState.get(picker.getTagAsDbCode());
            if (favouriteItem != null) {
                picker.setValue(favouriteItem.getValue());
            }else{
                picker.reset();
            }
        }

        // Set stations
        RouteValue favouriteItem = formState.get(fromPicker.getTag()+"");
        if (favouriteItem != null) {
            final String value = favouriteItem.getValue();
            // The value "null~" is skipped and the picker keeps its current station. Any other
            // value is split on "~" into id and name.
            if("null~".equals(value)){

            }else{
                final String[] split = value.split("~");
                fromPicker.setStation(split[0],split[1]);
            }
        }
        favouriteItem = formState.get(toPicker.getTag()+"");
        if (favouriteItem != null) {
            final String value = favouriteItem.getValue();
            if("null~".equals(value)){

            }else{
                final String[] split = value.split("~");
                toPicker.setStation(split[0],split[1]);
            }
        }

        favouriteItem = formState.get("PASSENGERS");
        if (favouriteItem != null) {
            // Only a stored route replaces the passenger table: the table is cleared and refilled
            // from the JSON list. With position -1 the passenger picker is only refreshed from
            // what is already stored.
            if (position!=-1) {
                List<TicketVO> storedPassengers = JsonUtils.fromJsonType(favouriteItem.getValue(),
                        new TypeToken<List<TicketVO>>() {
                        }.getType());
                PassengerStore.clearTable2();
                for (TicketVO storedPassenger : storedPassengers) {
                    PassengerStore.insertPassenger2(storedPassenger);
                }
            }
            passengerPicker.refreshPassengers();
        }

        if(searchConditionsView.adapter!=null){
            favouriteItem = formState.get("CHECKED_SEARCH_CONDITIONS");
            if (favouriteItem != null) {

                List<RouteCondition> searchConditions = new ArrayList<>();
                // The current condition config is loaded so that stored conditions show their
                // current names.
                searchConditions.addAll(RouteConditionDao.fetchOtherRouteConditions());

                List <RouteCondition> checkedSearchConditions = JsonUtils.fromJsonType(favouriteItem.getValue(),
                        new TypeToken<List<RouteCondition>>() {}.getType());

                // Adapter selection and checkedItems are cleared first, so the restored set
                // replaces the old one rather than merging with it.
                searchConditionsView.adapter.clearSelection();
                searchConditionsView.checkedItems.clear();

                for(RouteCondition checkedSearchCondition : checkedSearchConditions){
                    // Names are taken from the current search condition config by code. A stored
                    // condition with no matching code keeps its stored name.
                    for(RouteCondition searchCondition : searchConditions){
                        if(searchCondition.getCode().equals(checkedSearchCondition.getCode())){
                            checkedSearchCondition.setName(searchCondition.getName());
                            break;
                        }
                    }

                    searchConditionsView.adapter.selectByCode(checkedSearchCondition.getSearchConditionId());
                    searchConditionsView.addCheckedCondition(checkedSearchCondition);
                }

                searchConditionsView.loadItems(searchConditionsView.checkedItems);
            }
        }


        favouriteItem = formState.get("CHECKED_SERVICES");
        if (favouriteItem != null) {
            List<Service> seatItems = JsonUtils.fromJsonType(favouriteItem.getValue(),
                    new TypeToken<List<Service>>() {
                    }.getType());

            servicesView.addedSeats.clear();
            for(Service seatItem: seatItems){
                // A stored service is matched against the current seatItems. Entries with no
                // match, giving index -1, are ignored, so only services still offered get checked.
                final int indexOfSeat = RouteSearchLayout.indexOfCarClass(this.servicesView.seatItems, seatItem);
                if(indexOfSeat!=-1){
                    servicesView.setCarClassChecked(servicesView.seatItems.get(indexOfSeat), true);
                }
            }

            servicesView.refreshCarClasses(true);
        }

        // Disabling the form is the last step, after every value has been applied.
        setFormEnabled(false);
    }


    public void updateFilters(){

        // Re-expands whichever of the two sections is marked expanded. Collapsed sections are left
        // alone.
        if(searchConditionsView.expanded) {
            searchConditionsView.openExpander();
        }

        if(servicesView.expanded){
            servicesView.expandImmediately();
        }
    }

    /**
     * True when either the services or the conditions section is expanded.
     */
    public boolean hasActiveFilters() {
        return  servicesView.expanded || searchConditionsView.expanded;
    }

    public void scrollToTop() {
        // scrollView is assigned in the constructor, so the null check only matters if this is
        // called before the layout is inflated.
        if(scrollView!=null) {
            scrollView.smoothScrollTo(0, 0);
        }
    }
}
