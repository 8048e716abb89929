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
import hu.alvivia.vonatinfo2.data.local.HelpManager;
import hu.alvivia.vonatinfo2.data.local.PassengerStore;
import hu.alvivia.vonatinfo2.data.local.ListMapper;
import hu.alvivia.vonatinfo2.data.local.JourneyTypeResolver;
import hu.alvivia.vonatinfo2.data.local.ResetHelper;
import hu.alvivia.vonatinfo2.data.local.ModalityLookup;
import hu.alvivia.vonatinfo2.form.FormField;
import hu.alvivia.vonatinfo2.model.Passenger;
import hu.alvivia.vonatinfo2.model.SearchCondition;
import hu.alvivia.vonatinfo2.model.FavouriteItem;
import hu.alvivia.vonatinfo2.model.SearchFilter;
import hu.alvivia.vonatinfo2.model.RouteRequest;
import hu.alvivia.vonatinfo2.model.SeatItem;
import hu.alvivia.vonatinfo2.model.StationInfo;
import hu.alvivia.vonatinfo2.util.UserSession;
import hu.alvivia.vonatinfo2.util.DialogUtils;
import hu.alvivia.vonatinfo2.util.BundleKeys;
import hu.alvivia.vonatinfo2.util.Analytics;
import hu.alvivia.vonatinfo2.util.Analytics2;
import hu.alvivia.vonatinfo2.util.CalendarUtil;
import hu.alvivia.vonatinfo2.util.DefaultPassengerTypes;
import hu.alvivia.vonatinfo2.util.JsonUtils;
import hu.alvivia.vonatinfo2.gui.helper.ActivityState;
import hu.alvivia.vonatinfo2.gui.helper.ViewAnimator;
import hu.alvivia.vonatinfo2.gui.view.CheckBoxItemView;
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

public class NemzetkoziVasarlasView extends LinearLayout {
    private MenuItem menuItem;
    public ScrollView scrollView;
    private Context context;

    private List<FormField> pickers = new ArrayList<>();

    private List<CheckBoxItemView> checkBoxes = new ArrayList<>();

    public List<Passenger> passengers;

    public Boolean initialized = false;
    private DateTimePicker dateTimePicker;
    NemzetkoziPassengerPicker passengerPicker;
    NemzetkoziStationPicker fromPicker;
    NemzetkoziStationPicker toPicker;

    public NemzetkoziKeresesiFeltetelekView searchConditionsView;
    public NemzetkoziSzolgaltatasokView servicesView;

    private String requiredPrefix;

    String emptyText = "";

    public NemzetkoziVasarlasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        ActivityState.current = null;

        LayoutInflater.from(this.context).inflate(R.layout.nemzetkozi_vasarlas_view, this, true);

        // Prefix for the missing field dialogs, e.g. the required text, a space, then the field
        // name.
        requiredPrefix = context.getString(R.string.field_required) + " ";

        // Scrollble tartalom
        scrollView = this.findViewById(R.id.scroll_view);

        dateTimePicker =  this.findViewById(R.id.date_time_picker);


        // Utazoink
        passengerPicker = this.findViewById(R.id.passenger_picker);
        passengerPicker.setOnPassengerClickListener(new PassengerPicker.PassengerClickListener() {
            @Override
            public void onPassengerClick() {
                updateFilters();
            }
        });
        if(!HelpManager.isShown("helpUtvonaltervezes"))
            this.findViewById(R.id.searchHint).setVisibility(GONE);
        if(!HelpManager.isShown("helpUtvonaltervezes"))
            this.findViewById(R.id.serviceHint).setVisibility(GONE);

        // Keresesi feltetelek
        searchConditionsView = this.findViewById(R.id.keresesi_feltetelek);
        // Must run before restoreState, which restores only the fields in pickers.
        loadCheckBoxes();

        servicesView = this.findViewById(R.id.szolgaltatasok);





        // Kereses gomb
        this.findViewById(R.id.search_button).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the first failing check shows a dialog. The order is: from, to, modality,
                // passengers, count.
                boolean validFromTo = true;
                if (fromPicker.getStationId() == null) {
                    // The context must be the hosting Activity. The search path further needs it
                    // to be a NemzetkoziVasarlasActivity, or the casts throw.
                    DialogUtils.showDialog(null, null, requiredPrefix + context.getString(R.string.from), (Activity) context);
                    validFromTo = false;
                } else if (toPicker.getStationId() == null) {
                    DialogUtils.showDialog(null, null, requiredPrefix + context.getString(R.string.to), (Activity) context);
                    validFromTo = false;
                } else if (ModalityLookup.getModality(fromPicker.getStationId()) == ModalityLookup.getModality(toPicker.getStationId())) {
                    DialogUtils.showDialog(null, null, context.getString(R.string.azonos_orszagbeli_allomas_hiba), (Activity) context);
                    validFromTo = false;
                } else if(!passengerPicker.getVanUtas()){
                    DialogUtils.showDialog(null, null, context.getString(R.string.utas_vizsgalat), (Activity) context);
                    validFromTo = false;
                }else if(passengerPicker.getShowQuantitiyAllTicket()<=6){
                    // passenger count within limit
                }else{
                    DialogUtils.showDialog(null, null, context.getString(R.string.max_passenger_number_nk), (Activity) context);
                    validFromTo = false;
                }

                if(validFromTo){
                    Analytics2.saveFavourites(getFavouriteList(), context);
                    Analytics.logSearch(fromPicker.getStationName()+" - "+toPicker.getStationName());

                    List<String> groupIds = servicesView.groupIds;
                    final NemzetkoziStationPicker from = fromPicker;
                    final NemzetkoziStationPicker to = toPicker;
                    final DateTimePicker dateTime = dateTimePicker;
                    final List<SeatItem> services = servicesView.seatItems;

                    final RouteRequest routeRequest = DefaultPassengerTypes.buildRouteRequest(
                            from,
                            to, dateTime, groupIds, getNemzetkoziKeresesiFeltetelek(),
                            services
                    );

                    Analytics2.saveDate(DefaultPassengerTypes.getDateTime(dateTime));
                    Bundle bundle = new Bundle();
                    bundle.putString(BundleKeys.KEY_REQUEST, new Gson().toJson(routeRequest));
                    // The return title is the outbound title reversed, e.g. "A - B" out and "B -
                    // A" back.
                    bundle.putString(BundleKeys.KEY_TITLE_OUT, from.getStationName() + " - " + to.getStationName());
                    bundle.putString(BundleKeys.KEY_TITLE_BACK, to.getStationName() + " - " + from.getStationName());
                    // The request time is the date picker's milliseconds plus the time picker's
                    // milliseconds.
                    final long datetime = dateTime.getDatePicker().getTimeInMillis() + dateTime.getTimeInMillis();
                    bundle.putString(BundleKeys.KEY_DATE, CalendarUtil.formatDateTime(datetime));
                    bundle.putString(BundleKeys.KEY_TITLE, from.getStationName() + " - " + to.getStationName());

                    ActivityPresenter presenter = ((NemzetkoziVasarlasActivity) context).presenter;
                    // Once this is marked, the hint views stay visible on the next construction.
                    // The constructor hides them only while isShown is false.
                    HelpManager.markShown("helpUtvonaltervezes");
                    // A failure in either analytics logger is only logged, so navigation still
                    // happens.
                    try {
                        VonatInfo.facebookLogger.logEvent(VonatInfo.searchEventName);
                        VonatInfo.firebaseAnalytics.logEvent(VonatInfo.searchEventName, new Bundle());
                    } catch (Exception e) {
                        Log.d("JegyAndBerletHelper", "facebook or firebase logging is failed");
                    }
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
                // The from values are copied first because updateStation overwrites them before
                // toPicker receives them.
                String fromId = fromPicker.getStationId();
                String fromName = fromPicker.getStationName();

                fromPicker.updateStation(toPicker.getStationId(), toPicker.getStationName());
                toPicker.updateStation(fromId, fromName);

                Analytics2.saveStations(fromPicker, toPicker);
            }
        });

        // Ki - hova
        fromPicker = findViewById(R.id.from_picker);
        fromPicker.setHint(getResources().getString(R.string.departure_with_question_mark));
        StationInfo lastFrom = Analytics2.getLastDeparture();
        if(!lastFrom.getStationId().equals("")){
            fromPicker.setStation(lastFrom.getStationId(), lastFrom.getStationName());
        }
        toPicker = findViewById(R.id.to_picker);
        toPicker.setHint(getResources().getString(R.string.to_with_question_mark));
        StationInfo lastTo = Analytics2.getLastArrival();
        if(!lastTo.getStationId().equals("")){
            toPicker.setStation(lastTo.getStationId(), lastTo.getStationName());
        }

        // Added after the checkboxes so it is also saved and restored with them.
        pickers.add(dateTimePicker.getArrivingDepartingPicker());

        loadPassengers();
        passengerPicker.refreshPassengers();

        setFormEnabled(true);
        refreshLayout();

        // Saved state is applied on top of the last stations set just above.
        restoreState(DefaultPassengerTypes.loadState(), -1);

        // Runs after restoreState and collapses the search conditions again.
        resetSearch();

        setSaveEnabled(true);
    }

    private void loadCheckBoxes() {
        List<SearchCondition> checkBoxNames = ListMapper.toSearchConditions(UserSession.getSearchConditions());
        for(final SearchCondition checkBoxConfig: checkBoxNames){
            final CheckBoxItemView checkBox = new CheckBoxItemView(context);
            checkBox.setCheckBoxStr(checkBoxConfig.getLabel());
            checkBox.setChecked(checkBoxConfig.isChecked());
            checkBox.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The checkbox toggles its own state; nothing else listens to the click.
                    checkBox.setChecked(!checkBox.checked);
                }
            });
            // The tag is the key under which the checkbox is saved in getFavouriteList and looked
            // up in restoreState. Changing it orphans stored favourites.
            checkBox.setTag("orc_" + checkBoxConfig.getCode());

            pickers.add(checkBox);
            checkBoxes.add(checkBox);
        }
    }

    // Alap keresesi feltetelek
    public void resetSearch(){
        searchConditionsView.collapse();
        servicesView.reset();
        updateFilters();
    }

    public void loadPassengers(){
        passengers = DefaultPassengerTypes.getPassengers(context, true);
    }

    /**
     * Returns null when the adapter is not set, and an empty list when nothing is selected.
     */
    private ArrayList<SearchFilter> getNemzetkoziKeresesiFeltetelek(){
        if(searchConditionsView.adapter!=null){
            final ArrayList<SearchFilter> keresesiFeltetel = new ArrayList<>();

            final List<SearchCondition> searchConditions = searchConditionsView.adapter.items;

            for(final SearchCondition searchCondition:searchConditions){
                if(searchCondition.isSelected()){
                    final SearchFilter searchFilter = new SearchFilter();
                    searchFilter.setKey(searchCondition.getKey());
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

            searchConditionsView.refresh(enabled);

            servicesView.refresh(enabled);

    }

    private void refreshLayout(){
        scrollView.smoothScrollBy(0, 0);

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
            // An expanded panel loads its full list; a collapsed one shows only the checked items.
            searchConditionsView.loadItems((List<SearchCondition>) null);
        }else{
            searchConditionsView.loadItems(searchConditionsView.checkedItems);
        }
        ViewAnimator.collapse(searchConditionsView.gridParent);


        // Idoponti blokk visszapoziciozas
        dateTimePicker.getIdopontParentLayout().removeAllViews();
        // performClick toggles the expander, so it is clicked only when open, to collapse it.
        if(dateTimePicker.dateTimeExpanded)
            dateTimePicker.getIdopontExpander().performClick();

    }

    public void setMenuItem(MenuItem menuItem){
        this.menuItem = menuItem;
    }

    /**
     * Every entry gets id -1. Station values are "id~name", the format that restoreState splits.
     */
    private List<FavouriteItem> getFavouriteList() {
        List<FavouriteItem> ret = new ArrayList<>();
        ret.add(new FavouriteItem(-1, fromPicker.getTag()+"", fromPicker.getStationId()+"~"+fromPicker.getStationName()));
        ret.add(new FavouriteItem(-1, toPicker.getTag()+"", toPicker.getStationId()+"~"+toPicker.getStationName()));
        ret.add(new FavouriteItem(-1, dateTimePicker.getArrivingDepartingPicker().getTagAsDbCode(), dateTimePicker.getArrivingDepartingPicker().getValue()));

        for (CheckBoxItemView item : checkBoxes) {
            if (item.hasValue() && item.checked) {
                ret.add(new FavouriteItem(-1, item.getTagAsDbCode(), item.getValue()));
            }
        }
        ret.add(new FavouriteItem(-1, "CHECKED_SERVICES", JsonUtils.toJson(servicesView.addedSeats)));
        ret.add(new FavouriteItem(-1, "PASSENGERS", JsonUtils.toJson(passengers)));
        return ret;
    }

    public void reset() {
        for (FormField picker : pickers) {
            picker.clear();
        }

        // The stored stations are cleared too, so the next construction does not bring them back.
        Analytics2.clearStations();
        fromPicker.clearStation();
        toPicker.clearStation();

        // The date and time pickers both get the same current instant.
        final long time = new Date().getTime();
        dateTimePicker.setTimePickerValue(time);
        dateTimePicker.getDatePicker().setTimeInMillis(time);
        dateTimePicker.refreshText();

        updateFilters();
        resetSearch();

        // Alap keresesi feltetelek
        searchConditionsView.clearAll();

        // Helyjegyet ulesajegyet vonat
        servicesView.adapter.reset();
        servicesView.addedSeats.clear();
        // seatItems is set to null here, so restoreState finds no seat to reselect until it is
        // filled again.
        servicesView.seatItems = null;

        // Utasokk
        loadPassengers();
        // Class choices are cleared after the passengers are reloaded and before the picker is
        // redrawn.
        servicesView.selectedCarClass = "";
        servicesView.selectedSubClass = "";
        passengerPicker.refreshPassengers();

        setFormEnabled(true);

        Analytics2.clearFavourites(context);
        Analytics2.clearRoute();

        ResetHelper.reset();
        // Runs last, so the layout reflects every reset above.
        refreshLayout();
    }

    /**
     * Called from the constructor, so it is final and no subclass override can run on a half-built
     * view. Position -1 means a restore from the saved form state: the validity check is skipped
     * and the stored passengers are not written back.
     */
    final void restoreState(HashMap<String, FavouriteItem> formState, int position){
        if(position != -1 && !DefaultPassengerTypes.isStateValid(formState, fromPicker, toPicker)){
            DialogUtils.showDialog(null, context.getString(R.string.error_title), context.getString(R.string.stored_route_error), (Activity) context);
            JourneyTypeResolver.showError(position);

            return;
        }

        // Restore picker values
        for(FormField picker: pickers){
            // Every picker missing from the state is cleared, so a restore replaces the whole form
            // rather than merging into it.
            FavouriteItem favouriteItem = formState.get(picker.getTagAsDbCode());
            if (favouriteItem != null) {
                picker.setValue(favouriteItem.getValue());
            }else{
                picker.clear();
            }
        }

        // Set stations
        FavouriteItem favouriteItem = formState.get(fromPicker.getTag()+"");
        if (favouriteItem != null) {
            final String value = favouriteItem.getValue();
            // Values are written by getFavouriteList as "id~name". "null~" is what an unset
            // station with an empty name produces, and it leaves the picker as it is. Any other
            // value must hold both parts.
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
            // Only a favourite restore (position other than -1) overwrites the stored passengers.
            // A plain state restore just redraws the current ones.
            if (position!=-1) {
                List<Passenger> storedPassengers = JsonUtils.fromJson(favouriteItem.getValue(),
                        new TypeToken<List<Passenger>>() {
                        }.getType());
                PassengerStore.setPassengers(storedPassengers);
            }
            passengerPicker.refreshPassengers();
        }

        if(searchConditionsView.adapter!=null){
            favouriteItem = formState.get("CHECKED_SEARCH_CONDITIONS");
            if (favouriteItem != null) {

                List<SearchCondition> searchConditions = new ArrayList<>();
                searchConditions.addAll(ListMapper.toSearchConditions(UserSession.getSearchConditions()));

                List <SearchCondition> checkedSearchConditions = JsonUtils.fromJson(favouriteItem.getValue(),
                        new TypeToken<List<SearchCondition>>() {}.getType());

                searchConditionsView.adapter.clear();
                searchConditionsView.checkedItems.clear();

                for(SearchCondition checkedSearchCondition : checkedSearchConditions){
                    // Labels are taken from the current search condition config by key. A stored
                    // condition with no matching key keeps its stored label.
                    for(SearchCondition searchCondition : searchConditions){
                        if(searchCondition.getKey().equals(checkedSearchCondition.getKey())){
                            checkedSearchCondition.setLabel(searchCondition.getLabel());
                            break;
                        }
                    }

                    searchConditionsView.adapter.select(checkedSearchCondition.getCode());
                    searchConditionsView.addChecked(checkedSearchCondition);
                }

                searchConditionsView.loadItems(searchConditionsView.checkedItems);
            }
        }


        favouriteItem = formState.get("CHECKED_SERVICES");
        if (favouriteItem != null) {
            List<SeatItem> seatItems = JsonUtils.fromJson(favouriteItem.getValue(),
                    new TypeToken<List<SeatItem>>() {
                    }.getType());

            servicesView.addedSeats.clear();
            // Only seats still present in the current seatItems are selected. Stored seats missing
            // from that list are dropped.
            for(SeatItem seatItem: seatItems){
                final int indexOfSeat = DefaultPassengerTypes.indexOfSeat(this.servicesView.seatItems, seatItem);
                if(indexOfSeat!=-1){
                    servicesView.setSeatSelected(servicesView.seatItems.get(indexOfSeat), true);
                }
            }

            servicesView.updateSelections(true);
        }

        // A restored form is left disabled until setFormEnabled(true) is called again.
        setFormEnabled(false);
    }


    public void updateFilters(){

        // Reapplies the expanded state of each panel. A collapsed panel is left untouched.
        if(searchConditionsView.expanded) {
            searchConditionsView.openExpander();
        }

        if(servicesView.expanded){
            servicesView.expandImmediately();
        }
    }

    /**
     * True when either filter panel is expanded, whether or not anything is selected in it.
     */
    public boolean hasActiveFilters() {
        return  servicesView.expanded || searchConditionsView.expanded;
    }

    public void scrollToTop() {
        if(scrollView!=null) {
            scrollView.smoothScrollTo(0, 0);
        }
    }
}
