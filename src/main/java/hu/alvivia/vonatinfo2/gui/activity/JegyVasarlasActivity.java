package hu.alvivia.vonatinfo2.gui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import android.support.v4.view.ViewPager;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.api.TicketListener;
import hu.alvivia.vonatinfo2.api.Notice;
import hu.alvivia.vonatinfo2.api.request.ReservationEvent;
import hu.alvivia.vonatinfo2.database.dao.JourneyTypeResolver;
import hu.alvivia.vonatinfo2.database.dao.MessageStore;
import hu.alvivia.vonatinfo2.database.dao.ResetHelper;
import hu.alvivia.vonatinfo2.form.FormField;
import hu.alvivia.vonatinfo2.util.Analytics2;
import hu.alvivia.vonatinfo2.util.CalendarUtil;
import hu.alvivia.vonatinfo2.util.DefaultPassengerTypes;
import hu.alvivia.vonatinfo2.util.LoadingIndicator;
import hu.alvivia.vonatinfo2.util.ReservationChecker;
import hu.alvivia.vonatinfo2.util.TicketSessionHelper;
import hu.alvivia.vonatinfo2.util.UserSession;
import hu.alvivia.vonatinfo2.gui.activity.search_station.SearchStationActivity;
import hu.alvivia.vonatinfo2.gui.adapter.pager.TabPagerAdapter;
import hu.alvivia.vonatinfo2.gui.panel.ActivityState;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Ticket purchase screen: a single-page pager hosting the route form (ActivityState). It also
 * shows result text passed in by the launching intent.
 */
public class JegyVasarlasActivity extends BaseActivity implements TicketListener {

    /**
     * Senders must use these constants, since the full key strings, spelling included, are what is
     * matched.
     */
    public static final String EXTRA_SELECTED_TAB_INDEX = "intent_extra_selected_tab_index." + JegyVasarlasActivity.class.getSimpleName();
    public static final String EXTRA_STATION_ID = "intent_extra_statsion_id." + JegyVasarlasActivity.class.getSimpleName();
    public static final String EXTRA_STATION_NAME = "intent_extra_statsion_name." + JegyVasarlasActivity.class.getSimpleName();
    public static final String EXTRA_RESERVATION = "intent_extra_reservation." + JegyVasarlasActivity.class.getSimpleName();

    private static final String className = JegyVasarlasActivity.class.getSimpleName();
    private DateFormat dateFormat = DateFormat.getDateInstance();
    private Calendar calendar = CalendarUtil.now();

    private ViewPager viewPager;
    private ActivityState routeForm;
    private MenuItem messagesMenuItem;
    private boolean hasMessages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(R.string.menetjegyvasarlas);
        LoadingIndicator.setVisible(false);
        Intent intent = this.getIntent();

        super.initToolbar();

        UserSession.setSessionId(UserSession.getSessionId());
        // On recreation the form is rebuilt from saved state, otherwise from the launch extras.
        // getExtras() returns null when the intent has none.
        if (savedInstanceState != null) {
            this.routeForm = new ActivityState(this, savedInstanceState);
        } else {
            this.routeForm = new ActivityState(this, intent.getExtras());
        }

        this.viewPager = (ViewPager) this.findViewById(R.id.view_pager);
        // One page with an empty title.
        String[] tabTitles = new String[]{""};
        LinearLayout[] tabViews = new LinearLayout[]{this.routeForm};
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(tabTitles, tabViews);
        this.viewPager.setAdapter(tabPagerAdapter);
        LoadingIndicator.show();

        LoadingIndicator.setVisible(false);
        String result = this.getIntent().getStringExtra(EXTRA_RESERVATION);
        if (result != null && !result.isEmpty()) {
            // Evaluated before clearSession runs, so it reflects the reservation the screen was
            // opened with.
            boolean isOverReservation = VonatInfo.getCurrentReservation() == null || !VonatInfo.getCurrentReservation().isValid();
            TicketSessionHelper.clearSession();
            if (isOverReservation) {
                LoadingIndicator.hide();
            }

            // Results message
            AlertDialog.Builder resultsDialog = new AlertDialog.Builder(this);
            resultsDialog.setTitle(R.string.overreservation_result);
            // Not cancelable: it closes only through OK.
            resultsDialog.setMessage(result).setCancelable(false).setPositiveButton(R.string.button_ok, null);
            resultsDialog.create().show();
        }

        this.updateMessagesVisibility();
        ReservationChecker.init();
        // Date and time are set to now even after a restore, overwriting any restored picker
        // value.
        long ms = (new Date()).getTime();
        this.routeForm.getDateTimePicker().setTimePickerValue(ms);
        this.routeForm.getDateTimePicker().getDatePicker().setTimeInMillis(ms);
        this.routeForm.getDateTimePicker().refreshText();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Auto refresh is off whenever this screen is in front.
        VonatInfo.setAutoRefresh(false);
        UserSession.setSessionId(UserSession.getSessionId());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.routeForm != null) {
            // Form state goes into outState, which onCreate passes back to ActivityState.
            outState.putAll(this.routeForm.getAsBundle());
        }

    }

    @Override
    protected void onRestart() {
        // Rebuilds the menu on return so the message icon reflects the store.
        this.invalidateOptionsMenu();
        super.onRestart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.main_activity_actions, menu);
        // Kept in the base class fields so hideMenuItems and showMenuItems can toggle them later.
        this.primaryMenuItem = menu.findItem(R.id.favourite);
        this.primaryMenuItem.setVisible(true);
        this.secondaryMenuItem = menu.findItem(R.id.clear_fields);
        this.secondaryMenuItem.setVisible(true);
        this.messagesMenuItem = menu.findItem(R.id.messages);
        if (MessageStore.isMessagePresent()) {
            this.messagesMenuItem.setIcon(R.drawable.ic_message_r);
        } else {
            this.messagesMenuItem.setIcon(R.drawable.ic_message);
        }

        this.messagesMenuItem.setVisible(this.hasMessages);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Kedvencek
        if (itemId == R.id.favourite) {
            // Request code 125 is handled by the favourites branch of onActivityResult.
            this.startActivityForResult(new Intent(this, SearchRouteActivity.class), 125);
            return true;
        }

        // Törlés
        if (itemId == R.id.clear_fields) {
            AlertDialog.Builder clearDialog = new AlertDialog.Builder(this);
            clearDialog.setTitle(R.string.delete_conditions_title);
            clearDialog.setMessage(R.string.delete_Conditions);
            clearDialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // Resets fields, stations, date (to now), route and results. This includes the
                    // static ActivityState.savedStations shared by all forms. notifyChanged runs
                    // last, after everything is cleared.
                    ActivityState routeForm = JegyVasarlasActivity.this.routeForm;
                    for (FormField fi : routeForm.formFields) {
                        fi.reset();
                    }
                    routeForm.clearStations();
                    routeForm.fromStationField.reset();
                    routeForm.toStationField.reset();
                    long ms = (new Date()).getTime();
                    routeForm.dateTimePicker.setTimePickerValue(ms);
                    routeForm.dateTimePicker.getDatePicker().setTimeInMillis(ms);
                    routeForm.dateTimePicker.refreshText();
                    routeForm.clearFields();
                    routeForm.refreshDisplay();
                    routeForm.routeFields.items.clear();
                    routeForm.selectedStations.clear();
                    routeForm.viaStations.items.clear();
                    ActivityState.savedStations.clear();
                    routeForm.selectedRoute = null;
                    routeForm.resetRoute();
                    routeForm.fromStationName = "";
                    routeForm.toStationName = "";
                    routeForm.resultsList.reset();
                    routeForm.setRefreshEnabled(true);
                    Analytics2.setLastStationId(routeForm.lastStationId);
                    Analytics2.clearSelection();
                    ResetHelper.reset();
                    routeForm.notifyChanged();
                }
            });
            clearDialog.setNegativeButton(R.string.cancel, null);
            clearDialog.create().show();
            return true;
        }

        if (itemId == R.id.messages) {
            // Üzenetek
            this.messagesMenuItem = item;
            showMessageDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // data is read only for RESULT_OK; any other result goes straight to super.
        if(resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        //Állomás választó
        if(requestCode == 123) {
            //Állomás
            int stationIndex = data.getIntExtra(SearchStationActivity.EXTRA_CALLER_ID, -1);
            // The caller id picks the station slot and is -1 when absent. isStationValid decides
            // whether applyStation runs.
            String stationId = data.getStringExtra(SearchStationActivity.EXTRA_STATION_ID);
            String stationName = data.getStringExtra(SearchStationActivity.EXTRA_STATION_NAME);
            ActivityState form = routeForm;
            int stationCount = form.stations.size();
            if (stationCount >= 0 && DefaultPassengerTypes.isStationValid(form.stations, stationIndex, stationId, stationName)) {
                form.applyStation();
            }
            // The route is updated even when the station was not applied.
            this.routeForm.updateRoute();

            return;
        }

        //Kedvencek
        if(requestCode == 125) {
            // -1 when the extra is missing; it is passed to the resolver unchanged.
            int journeyTypeIndex = data.getIntExtra(SearchRouteActivity.EXTRA_JOURNEY_TYPE, -1);
            ActivityState form = routeForm;
            form.clearStations();
            form.selectJourneyType(JourneyTypeResolver.resolve(journeyTypeIndex), journeyTypeIndex);
            routeForm.refreshDisplay();
            routeForm.updateRoute();
            return;
        }

        //Eredmény
        if(requestCode == 501) {
            // Back from results: the route and list are cleared, and a reload is flagged with
            // refresh re-enabled.
            this.routeForm.resetRoute();
            this.routeForm.resultsList.reset();
            this.routeForm.reloadRequested = Boolean.TRUE;
            this.routeForm.setRefreshEnabled(true);
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onReservationChanged(Notice notice, boolean justInitialized) {
        if (notice == null || !justInitialized || !notice.isSuccess()) {
            return;
        }
        if (notice instanceof ReservationEvent) {
            boolean defaultState = ReservationChecker.isNewReservation(notice);
            if (defaultState) {
                // Üzenetek
                this.showMessageDialog();
            }
            this.updateMessagesVisibility();
        }
    }

    // region menupoints
    @Override
    public final void hideMenuItems() {
        if (this.primaryMenuItem != null) {
            this.primaryMenuItem.setVisible(false);
        }

        if (this.secondaryMenuItem != null) {
            this.secondaryMenuItem.setVisible(false);
        }

        if (this.messagesMenuItem != null) {
            this.messagesMenuItem.setVisible(false);
        }

    }

    @Override
    public final void showMenuItems() {
        if (this.primaryMenuItem != null) {
            // Favourite follows the static ActivityState.SHOW_FAVOURITE here, while
            // onCreateOptionsMenu always shows it.
            this.primaryMenuItem.setVisible(ActivityState.SHOW_FAVOURITE);
        }

        if (this.secondaryMenuItem != null) {
            this.secondaryMenuItem.setVisible(true);
        }

        if (this.messagesMenuItem != null) {
            this.messagesMenuItem.setVisible(this.hasMessages);
        }

    }

    private void updateMessagesVisibility() {
        String message = MessageStore.getMessage();
        // Visibility depends only on the store's text. Invalidating re-runs onCreateOptionsMenu to
        // apply it.
        this.hasMessages = !message.isEmpty();
        this.invalidateOptionsMenu();
    }

    private void showMessageDialog() {
        String message = MessageStore.getMessage();
        if (!message.isEmpty()) {
            AlertDialog.Builder messageDialog = new AlertDialog.Builder(this);
            messageDialog.setTitle(R.string.information);
            messageDialog.setMessage(message);
            messageDialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // Cleared first, so visibility is recomputed against the store after clearing.
                    MessageStore.clearMessage();
                    JegyVasarlasActivity.this.updateMessagesVisibility();
                    dialog.dismiss();
                }
            });
            messageDialog.create().show();
        }

    }
}
