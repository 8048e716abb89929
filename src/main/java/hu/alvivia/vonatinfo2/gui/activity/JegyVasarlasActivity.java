/*
 * Hosts the route search form as the only pager page and routes menu actions and activity results
 * into that form. onCreate builds the form from saved state or from the intent extras. It clears
 * any over-reservation state and, when the intent carries result text, deletes the current order
 * and shows that text. onActivityResult picks a form action by request code: station pick, saved
 * route, or return from the passengers. Message state comes from ReservationChecker's message text
 * into hasMessages, and invalidateOptionsMenu makes onCreateOptionsMenu and showActionItems apply
 * it.
 */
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
import hu.alvivia.vonatinfo2.b.dao.MessageDao;
import hu.alvivia.vonatinfo2.b.dao.RoutePropertyDao;
import hu.alvivia.vonatinfo2.b.dao.SimpleSearchDao;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.request.MessageStatusRequest;
import hu.alvivia.vonatinfo2.tag.DbCodeTag;
import hu.alvivia.vonatinfo2.util.AppPrefs;
import hu.alvivia.vonatinfo2.util.DateUtils2;
import hu.alvivia.vonatinfo2.util.DefaultPassengerTypes;
import hu.alvivia.vonatinfo2.util.OrderManager;
import hu.alvivia.vonatinfo2.util.OverReservationManager;
import hu.alvivia.vonatinfo2.util.ReservationChecker;
import hu.alvivia.vonatinfo2.gui.adapter.pager.PagerTitleAdapter;
import hu.alvivia.vonatinfo2.gui.detail.RouteSearchLayout;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Ticket purchase screen: a single-page pager hosting the route form (RouteSearchLayout). It also
 * shows result text passed in by the launching intent.
 */
public class JegyVasarlasActivity extends BaseActivity implements RequestCallback {

    /**
     * Each extra key ends with the class's simple name. Of these keys, only EXTRA_RESERVATION is
     * read in this class.
     */
    public static final String EXTRA_SELECTED_TAB_INDEX = "intent_extra_selected_tab_index." + JegyVasarlasActivity.class.getSimpleName();
    public static final String EXTRA_STATION_ID = "intent_extra_statsion_id." + JegyVasarlasActivity.class.getSimpleName();
    public static final String EXTRA_STATION_NAME = "intent_extra_statsion_name." + JegyVasarlasActivity.class.getSimpleName();
    public static final String EXTRA_RESERVATION = "intent_extra_reservation." + JegyVasarlasActivity.class.getSimpleName();

    private static final String className = JegyVasarlasActivity.class.getSimpleName();
    private DateFormat dateFormat = DateFormat.getDateInstance();
    private Calendar calendar = DateUtils2.newBudapestCalendar();

    private ViewPager viewPager;
    private RouteSearchLayout routeForm;
    private MenuItem messagesMenuItem;
    /**
     * True when ReservationChecker's message text is not empty. The icon colour, in contrast,
     * depends on the stored message count.
     */
    private boolean hasMessages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle(R.string.menetjegyvasarlas);
        OverReservationManager.setOverReservationActive(false);
        Intent intent = this.getIntent();

        // The drawer is set up before the form is created.
        super.setupDrawer();

        VonatInfo.setSessionToken(VonatInfo.getSessionToken());
        // On re-creation the saved state replaces the launching intent's extras as the form's
        // source.
        if (savedInstanceState != null) {
            this.routeForm = new RouteSearchLayout(this, savedInstanceState);
        } else {
            this.routeForm = new RouteSearchLayout(this, intent.getExtras());
        }

        this.viewPager = (ViewPager) this.findViewById(R.id.view_pager);
        // A single page with an empty title that holds the form.
        String[] tabTitles = new String[]{""};
        LinearLayout[] tabViews = new LinearLayout[]{this.routeForm};
        PagerTitleAdapter tabPagerAdapter = new PagerTitleAdapter(tabTitles, tabViews);
        this.viewPager.setAdapter(tabPagerAdapter);
        OverReservationManager.stopOverReservationTimer();

        OverReservationManager.setOverReservationActive(false);
        String result = this.getIntent().getStringExtra(EXTRA_RESERVATION);
        // The block runs only for non-empty result text.
        if (result != null && !result.isEmpty()) {
            // Evaluated before deleteOrder runs, so it reflects the order the screen was opened
            // with.
            boolean isOverReservation = VonatInfo.getCurrentOrder() == null || !VonatInfo.getCurrentOrder().isOrderPlaced();
            OrderManager.deleteOrder();
            if (isOverReservation) {
                OverReservationManager.sendCancelRequest();
            }

            // Results message
            AlertDialog.Builder resultsDialog = new AlertDialog.Builder(this);
            resultsDialog.setTitle(R.string.overreservation_result);
            // The dialog cannot be cancelled. The OK button has no listener, so it only closes the
            // dialog.
            resultsDialog.setMessage(result).setCancelable(false).setPositiveButton(R.string.button_ok, null);
            resultsDialog.create().show();
        }

        // Computes hasMessages and rebuilds the menu before the reservation check starts.
        this.updateMessagesVisibility();
        ReservationChecker.checkReservations();
        // The time picker and date picker both get the same current time, set after the form is
        // built, and then the display text is refreshed.
        long ms = (new Date()).getTime();
        this.routeForm.dateTimePicker.setTimePickerValue(ms);
        this.routeForm.dateTimePicker.getDatePicker().setTimeInMillis(ms);
        this.routeForm.dateTimePicker.updateDisplayText();
    }

    @Override
    public void onResume() {
        // super.onResume runs first, then the flag and the session token are set.
        super.onResume();
        // The resume flag is off whenever this screen is in front.
        VonatInfo.setResumeFlag(false);
        VonatInfo.setSessionToken(VonatInfo.getSessionToken());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The form state is saved only when routeForm exists.
        if (this.routeForm != null) {
            // Form state goes into outState, which onCreate passes back to RouteSearchLayout.
            outState.putAll(this.routeForm.getAsBundle());
        }

    }

    @Override
    protected void onRestart() {
        // The menu is rebuilt on restart, so message state changes made elsewhere show up.
        this.invalidateOptionsMenu();
        super.onRestart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.main_activity_actions, menu);
        // Kept in the base class fields so hideActionItems and showActionItems can toggle them
        // later.
        this.favoriteItem = menu.findItem(R.id.favourite);
        this.favoriteItem.setVisible(true);
        this.clearFieldsItem = menu.findItem(R.id.clear_fields);
        this.clearFieldsItem.setVisible(true);
        this.messagesMenuItem = menu.findItem(R.id.messages);
        // The red icon means stored messages exist. Visibility comes from hasMessages.
        if (MessageDao.fetchAllMessages().size() > 0) {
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
            // Request code 125 is handled by the saved-route branch of onActivityResult.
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
                    // Resets fields, stations, date (to now), conditions, services and passengers.
                    // This includes the static RouteSearchLayout.checkedServices shared by all
                    // forms, and the stored last search, station schedule and simple search.
                    // collapseServicesSection runs last, after everything is cleared.
                    RouteSearchLayout routeForm = JegyVasarlasActivity.this.routeForm;
                    for (DbCodeTag fi : routeForm.searchCheckables) {
                        fi.reset();
                    }
                    routeForm.resetViaPickers();
                    routeForm.fromPicker.reset();
                    routeForm.toPicker.reset();
                    long ms = (new Date()).getTime();
                    routeForm.dateTimePicker.setTimePickerValue(ms);
                    routeForm.dateTimePicker.getDatePicker().setTimeInMillis(ms);
                    routeForm.dateTimePicker.updateDisplayText();
                    routeForm.collapseIfOpen();
                    routeForm.collapseAllSections();
                    routeForm.conditionsAdapter.items.clear();
                    routeForm.checkedConditions.clear();
                    routeForm.servicesAdapter.items.clear();
                    RouteSearchLayout.checkedServices.clear();
                    // Car classes are cleared before loadFares runs, and the selected full and
                    // half classes are blanked after it.
                    routeForm.carClasses = null;
                    routeForm.loadFares();
                    routeForm.selectedCarClass = "";
                    routeForm.selectedCarClassHalf = "";
                    routeForm.passengerPicker.refresh();
                    routeForm.refreshAll(true);
                    AppPrefs.clearLastSearchValues(routeForm.context);
                    AppPrefs.clearStationSchedule();
                    SimpleSearchDao.clearSimpleSearch();
                    routeForm.collapseServicesSection();
                }
            });
            // Cancel has no listener, so it only closes the dialog and keeps the form as it is.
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

        // Any result other than RESULT_OK goes straight to the base class, and none of the request
        // codes below is handled.
        if(resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        //Állomás választó
        if(requestCode == 123) {
            //Állomás
            int stationIndex = data.getIntExtra(SearchStationActivity.EXTRA_CALLER_ID, -1);
            // The caller id picks the station picker and is -1 when absent. isStationValid decides
            // whether addViaPicker runs.
            String stationId = data.getStringExtra(SearchStationActivity.EXTRA_STATION_ID);
            String stationName = data.getStringExtra(SearchStationActivity.EXTRA_STATION_NAME);
            RouteSearchLayout form = routeForm;
            int stationCount = form.pickersById.size();
            if (stationCount >= 0 && DefaultPassengerTypes.isStationValid(form.pickersById, stationIndex, stationId, stationName)) {
                form.addViaPicker();
            }
            // The route is saved even when no via picker was added.
            this.routeForm.saveRouteDialog();

            return;
        }

        //Kedvencek
        if(requestCode == 125) {
            // The route id is -1 when the extra is missing, and that id is passed as is to
            // RoutePropertyDao.fetchByRouteId and applySavedValues.
            int journeyTypeIndex = data.getIntExtra(SearchRouteActivity.EXTRA_ROUTE_ID, -1);
            RouteSearchLayout form = routeForm;
            // Via pickers are cleared before the saved values are applied. Sections are collapsed
            // and the route dialog runs afterwards.
            form.resetViaPickers();
            form.applySavedValues(RoutePropertyDao.fetchByRouteId(journeyTypeIndex), journeyTypeIndex);
            routeForm.collapseAllSections();
            routeForm.saveRouteDialog();
            return;
        }

        //Eredmény
        if(requestCode == 501) {
            // Back from the passengers: fares and the passenger picker are reloaded, and the
            // services are flagged for reveal before everything is refreshed.
            this.routeForm.loadFares();
            this.routeForm.passengerPicker.refresh();
            this.routeForm.servicesPendingReveal = Boolean.TRUE;
            this.routeForm.refreshAll(true);
            return;
        }

        // Any other request code goes to the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public final void onResult(ApiRequest notice, boolean justInitialized) {
        // Only successful, freshly initialised MessageStatusRequest results are handled. The
        // dialog opens only for a new reservation, and visibility is refreshed either way.
        if (notice == null || !justInitialized || !notice.isSuccess()) {
            return;
        }
        if (notice instanceof MessageStatusRequest) {
            boolean defaultState = ReservationChecker.isNewReservation((MessageStatusRequest) notice);
            if (defaultState) {
                // Üzenetek
                this.showMessageDialog();
            }
            this.updateMessagesVisibility();
        }
    }

    // region menupoints
    @Override
    public final void hideActionItems() {
        if (this.favoriteItem != null) {
            this.favoriteItem.setVisible(false);
        }

        if (this.clearFieldsItem != null) {
            this.clearFieldsItem.setVisible(false);
        }

        if (this.messagesMenuItem != null) {
            this.messagesMenuItem.setVisible(false);
        }

    }

    @Override
    public final void showActionItems() {
        if (this.favoriteItem != null) {
            // Favourite follows the static RouteSearchLayout.simpleSearchEnabled here, while
            // onCreateOptionsMenu always shows it.
            this.favoriteItem.setVisible(RouteSearchLayout.simpleSearchEnabled);
        }

        if (this.clearFieldsItem != null) {
            // Clear fields is always shown again. Messages show only when hasMessages is true.
            this.clearFieldsItem.setVisible(true);
        }

        if (this.messagesMenuItem != null) {
            this.messagesMenuItem.setVisible(this.hasMessages);
        }

    }

    /**
     * Recomputes hasMessages from the message text. invalidateOptionsMenu then runs
     * onCreateOptionsMenu again to apply it.
     */
    private void updateMessagesVisibility() {
        String message = ReservationChecker.getMessagesText();
        this.hasMessages = !message.isEmpty();
        this.invalidateOptionsMenu();
    }

    private void showMessageDialog() {
        // With empty message text no dialog opens. On OK all stored messages are deleted and
        // visibility is recomputed before the dialog closes.
        String message = ReservationChecker.getMessagesText();
        if (!message.isEmpty()) {
            AlertDialog.Builder messageDialog = new AlertDialog.Builder(this);
            messageDialog.setTitle(R.string.information);
            messageDialog.setMessage(message);
            messageDialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    MessageDao.deleteAllMessages();
                    JegyVasarlasActivity.this.updateMessagesVisibility();
                    dialog.dismiss();
                }
            });
            messageDialog.create().show();
        }

    }
}
