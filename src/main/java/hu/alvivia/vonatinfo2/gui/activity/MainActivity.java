/*
 * Shows a two-page pager: page 0 is a station's departures/arrivals list and page 1 is the
 * journey-planning form, with the start page taken from an intent extra or a stored preference.
 * onCreate builds both views, restoring them from saved state or from the launch extras. It may
 * then show a reservation-result dialog and an info dialog, after which startSearch sends the
 * message request. Message replies and station schedule replies both come back through onResult,
 * which fills the schedule list or syncs server messages into MessageDao. hasMessages and the
 * current page decide which action-bar items are visible, and onActivityResult routes picker and
 * route results back into the two views.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.MessageStatusRequest;
import hu.alvivia.vonatinfo2.request.StationInfoRequest;
import hu.alvivia.vonatinfo2.b.dao.MessageDao;
import hu.alvivia.vonatinfo2.b.dao.RoutePropertyDao;
import hu.alvivia.vonatinfo2.b.dao.SimpleSearchDao;
import hu.alvivia.vonatinfo2.gui.adapter.pager.PagerTitleAdapter;
import hu.alvivia.vonatinfo2.gui.adapter.routeresult.RouteListAdapter;
import hu.alvivia.vonatinfo2.gui.adapter.routeresult.ScheduleAdapter;
import hu.alvivia.vonatinfo2.gui.detail.RouteSearchLayout;
import hu.alvivia.vonatinfo2.gui.detail.StationScheduleView;
import hu.alvivia.vonatinfo2.gui.detail.ViewAnimations;
import hu.alvivia.vonatinfo2.gui.view.animatedExpandableListView.AnimatedExpandableListView;
import hu.alvivia.vonatinfo2.gui.view.picker.StationPicker;
import hu.alvivia.vonatinfo2.model.LanguageSetting;
import hu.alvivia.vonatinfo2.model.MessageItem;
import hu.alvivia.vonatinfo2.e.model.TrainEntry;
import hu.alvivia.vonatinfo2.tag.DbCodeTag;
import hu.alvivia.vonatinfo2.util.ActivityLauncher;
import hu.alvivia.vonatinfo2.util.AppPrefs;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;
import hu.alvivia.vonatinfo2.util.InfoTermsChecker;
import hu.alvivia.vonatinfo2.util.OrderManager;
import hu.alvivia.vonatinfo2.util.OverReservationManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

/**
 * Implements RequestCallback so replies to requests passed to RequestManager, both station
 * schedules and message status, arrive in onResult.
 */
public class MainActivity extends BaseActivity implements RequestCallback {

    private static final String TAG = "MainActivity";

    /**
     * Intent extra keys, each suffixed with TAG; selectedTabIndexExtra takes 0 or 1, and any other
     * value makes onCreate fall back to the stored start page.
     */
    public static final String selectedTabIndexExtra = "intent_extra_selected_tab_index." + TAG;
    public static final String stationIdExtra = "intent_extra_statsion_id." + TAG;
    public static final String stationNameExtra = "intent_extra_statsion_name." + TAG;
    public static final String reservationExtra = "intent_extra_reservation." + TAG;

    private ViewPager viewPager;
    private MenuItem messagesItem;

    private RouteSearchLayout journeyPlanView;
    /**
     * Page 0 of the pager, also read by onResult to fill and expand its train list; left
     * package-visible rather than private.
     */
    StationScheduleView departuresView;

    /**
     * Index of the visible page; it stays -1 until onCreate resolves it to 0 or 1, and the page
     * listener keeps it current afterwards.
     */
    int selectedTab = -1;
    /**
     * Whether MessageDao holds any message; it is set from the database in onCreate so the
     * messages item shows before the server replies, and it is refreshed in onResult.
     */
    private boolean hasMessages;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(hu.alvivia.vonatinfo2.R.layout.activity_main);

        // The over-reservation state is switched off on every creation, and again after the timer
        // is stopped below, so the activity never starts with a running reservation countdown.
        OverReservationManager.setOverReservationActive(false);

        Intent intent = getIntent();

        setupDrawer();

        final SharedPreferences prefs = getSharedPreferences(AppPrefs.prefFileName, Context.MODE_PRIVATE);

        // On a recreate the journey form restores itself from the saved bundle written by
        // onSaveInstanceState; on a fresh launch it reads the launching intent's extras instead.
        if (savedInstanceState != null) {
            journeyPlanView = new RouteSearchLayout(this, savedInstanceState);
        } else {
            journeyPlanView = new RouteSearchLayout(this, getIntent().getExtras());
        }
        departuresView = new StationScheduleView(this, intent, savedInstanceState);

        viewPager = (ViewPager) findViewById(hu.alvivia.vonatinfo2.R.id.view_pager);

        String[] pagerTitles = new String[]{getString(hu.alvivia.vonatinfo2.R.string.departures_slash_arrivals),
                getString(hu.alvivia.vonatinfo2.R.string.journey_planning)};
        LinearLayout[] pagerItems = new LinearLayout[]{departuresView, journeyPlanView};

        // The titles and pager views are paired by index, so titles[0] belongs to departuresView
        // and titles[1] to journeyPlanView; the order must match the tab indices used everywhere
        // else.
        viewPager.setAdapter(new PagerTitleAdapter(pagerTitles, pagerItems));

        selectedTab = intent.getIntExtra(selectedTabIndexExtra, -1);
        // Falls back to the stored start page when the extra is missing (-1) or out of range; for
        // example, a stored startPageIdKey of 2 gives tab 0, and only a stored 1 (also the
        // default) gives tab 1.
        if (selectedTab != 0 && selectedTab != 1) {
            int pageId = prefs.getInt(AppPrefs.startPageIdKey, 1);
            if (pageId == 1) {
                selectedTab = 1;
            } else {
                selectedTab = 0;
            }
        }
        viewPager.setCurrentItem(selectedTab);

        // Only when opening straight onto the departures page is the schedule requested now,
        // passing the expanded train ids from the intent so the same trains reopen expanded when
        // the reply arrives.
        if (selectedTab == 0) {
            String stationId = departuresView.getStationId();
            if (stationId != null) {
                loadStation(stationId, intent.getStringArrayListExtra(ScheduleAdapter.EXPANDED_TRAINS_ID));
            }
        }

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int pageSelected) {
                selectedTab = pageSelected;
                if (settingsItem != null) {
                    settingsItem.setVisible(pageSelected != 0);
                    if (!RouteSearchLayout.simpleSearchEnabled) {
                        settingsItem.setVisible(false);
                    }
                }
                if (restoreDefaultItem != null) {
                    restoreDefaultItem.setVisible(pageSelected == 0 ? false : true);
                }

                if (pageSelected == 0) {
                    String stationId = departuresView.getStationId();
                    if (stationId != null) {
                        loadStation(stationId, (ArrayList<String>) null);
                    }
                }

            }
        });


        OverReservationManager.stopOverReservationTimer();
        OverReservationManager.setOverReservationActive(false);

        // intent-bol jon
        String reservation = getIntent().getStringExtra(reservationExtra);
        if (reservation != null && !reservation.isEmpty()) {

            // cancelFlag is true unless a current order exists and is already placed; it is read
            // before deleteOrder so it reflects the order as it stood when the intent arrived.
            boolean cancelFlag = !(VonatInfo.getCurrentOrder() != null && VonatInfo.getCurrentOrder().isOrderPlaced());

            // torlom
            OrderManager.deleteOrder();
            if (cancelFlag) {
                OverReservationManager.sendCancelRequest();
            }

            // The result dialog cannot be cancelled by back or an outside tap; its button has an
            // empty listener because AlertDialog buttons dismiss the dialog on their own.
            AlertDialog.Builder build = new AlertDialog.Builder(this);

            build.setTitle(hu.alvivia.vonatinfo2.R.string.inform);
            build.setIcon(hu.alvivia.vonatinfo2.R.drawable.ic_dialog_conf);
            build.setMessage(getResources().getString(hu.alvivia.vonatinfo2.R.string.overreservation_result)
                    + "\n" + reservation)
                    .setCancelable(false)
                    .setPositiveButton(hu.alvivia.vonatinfo2.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });

            AlertDialog alert = build.create();
            alert.show();
        }

        final List<MessageItem> allMessages = MessageDao.fetchAllMessages();
        // hasMessages comes from what is already stored, so the messages menu item can show before
        // the status request below returns.
        hasMessages = allMessages.size() > 0;


        String hashFile = MainActivity.this.getSharedPreferences(AppPrefs.prefFileName, Context.MODE_PRIVATE).
                getString(AppPrefs.infoHevCrcHashKey, "");

        // The info dialog is shown when no hash is stored or the stored one differs from the
        // asset's current CRC, so it reappears whenever that asset's content changes. Until it is
        // closed, startSearch is not called.
        if (!(InfoTermsChecker.getAssetCrc("hu/info_hev.html").equals(hashFile))) {
            LayoutInflater li = getLayoutInflater();
            // A full-screen translucent dialog without a title, made non-cancelable below, so the
            // only ways out are the close button and the underlined link on the second page.
            final Dialog hevWizDialog = new Dialog(MainActivity.this, android.R.style.Theme_Translucent_NoTitleBar);
            View vHevWiz = li.inflate(hu.alvivia.vonatinfo2.R.layout.activity_hevwiz, null);
            hevWizDialog.setContentView(vHevWiz);
            Button closeButton = (Button) vHevWiz.findViewById(R.id.close_button);
            closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Storing the asset's current CRC first means the dialog is not shown again on
                    // the next launch; then the message search that was held back starts.
                    AppPrefs.putString(AppPrefs.prefFileName, AppPrefs.infoHevCrcHashKey, InfoTermsChecker.getAssetCrc("hu/info_hev.html"));
                    startSearch();
                    hevWizDialog.dismiss();
                }
            });
            //create ViewPager for HevWiz
            ViewPager vpfHevWiz = (ViewPager) vHevWiz.findViewById(R.id.hevwiz_view_pager);
            String[] htPagerTitles = new String[]{"", ""};
            View hewiz_page_1 = li.inflate(hu.alvivia.vonatinfo2.R.layout.hewiz_page1, null);
            View hewiz_page_2 = li.inflate(hu.alvivia.vonatinfo2.R.layout.hewiz_page2, null);
            TextView contentView = (TextView) hewiz_page_2.findViewById(R.id.hewiz_utvonal);
            // Styles the second page's text as a blue underlined link; tapping it has the same
            // effect as the close button.
            contentView.setTextColor(Color.BLUE);
            Spannable spanText = new SpannableString(getString(R.string.routing));
            spanText.setSpan(new UnderlineSpan(), 0, spanText.length(), 0);
            contentView.setText(spanText);
            contentView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppPrefs.putString(AppPrefs.prefFileName, AppPrefs.infoHevCrcHashKey, InfoTermsChecker.getAssetCrc("hu/info_hev.html"));
                    startSearch();
                    hevWizDialog.dismiss();
                }
            });
            View[] htPagerItems = new View[]{hewiz_page_1, hewiz_page_2};
            vpfHevWiz.setAdapter(new PagerTitleAdapter(htPagerTitles, htPagerItems));

            // connect viewPager to TabLayout
            TabLayout viewPagerTabLayout = (TabLayout) vHevWiz.findViewById(R.id.hevwiz_view_pager_tab_layout);
            // The tab layout mirrors the two pages; their titles are empty strings, so the tabs
            // act only as page indicators.
            viewPagerTabLayout.setupWithViewPager(vpfHevWiz);
            hevWizDialog.setCancelable(false);
            hevWizDialog.show();
        } else {
            // No dialog is needed, so the message status request is sent right away.
            startSearch();
        }
    }

    /**
     * Sends the message status request with language and device id. The reply is handled in the
     * MessageStatusRequest branch of onResult.
     */
    final void startSearch() {
        // Builds the request body from the app language and device id; RequestManager runs the
        // request showing the given progress text and returns the reply to onResult.
        LanguageSetting m = new LanguageSetting();
        m.setLanguage(VonatInfo.getLanguage2());
        m.setUaId(DeviceIdUtil.getDeviceId());

        MessageStatusRequest messageStatusRequest = new MessageStatusRequest(m);
        RequestManager.getInstance().execute(messageStatusRequest,
                getString(hu.alvivia.vonatinfo2.R.string.jeuzenet_kereses));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (journeyPlanView != null) {
            // Both views write into the same bundle; onCreate passes it back to RouteSearchLayout
            // and StationScheduleView, so each must find its own keys there.
            outState.putAll(journeyPlanView.getAsBundle());
        }
        if (departuresView != null) {
            outState.putAll(departuresView.getAsBundle());
        }
    }

    @Override
    protected void onRestart() {
        // Coming back to this activity rebuilds the drawer adapter from routeItems so it shows
        // their current state, then expands the group chosen by ActivityLauncher's launch mode, or
        // group 0 when that is -1.
        AnimatedExpandableListView listView = (AnimatedExpandableListView) findViewById(R.id.left_drawer);
        if (listView != null) {
            routeListAdapter = new RouteListAdapter(this, listView, routeItems);
            listView.setAdapter(routeListAdapter);

            if (ActivityLauncher.getLaunchMode() == -1) {
                listView.expandGroupWithAnimation(0);
            } else {
                listView.expandGroupWithAnimation(ActivityLauncher.getLaunchMode());
            }
        }
        // Forces onCreateOptionsMenu to run again so the action items are rebuilt from the current
        // page and hasMessages.
        invalidateOptionsMenu();

        super.onRestart();
    }

    @Override
    public final void onResult(ApiRequest r, boolean b) {
        // Replies are handled only when a request is present, the boolean flag is true and the
        // request reports success; any other reply is dropped without changing the UI.
        if (r != null && b && r.isSuccess()) {
            if (r instanceof StationInfoRequest) {
                StationInfoRequest rr = (StationInfoRequest) r;
                List<TrainEntry> schedule = rr.schedule;
                boolean hasSchedule = rr.hasSchedule;
                ArrayList<String> filter = rr.filter;
                departuresView.scheduleAdapter.updateTrains(schedule, hasSchedule, filter);
                // With a filter, groups whose train id appears in it are expanded and all others
                // collapsed; e.g. filter [A] over trains A, B, C leaves only A open. Without a
                // filter and with no schedule, every group is collapsed.
                if (filter != null) {
                    // a szűrőben szereplő vonatok nyitva, a többi zárva
                    HashSet<String> expandedIds = new HashSet<>(filter);
                    ExpandableListAdapter adapter = departuresView.trainsList.getExpandableListAdapter();
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                        if (expandedIds.contains(((TrainEntry) adapter.getGroup(i)).getTrainId())) {
                            departuresView.trainsList.expandGroup(i);
                        } else {
                            departuresView.trainsList.collapseGroup(i);
                        }
                    }
                } else if (!hasSchedule) {
                    ExpandableListAdapter adapter = departuresView.trainsList.getExpandableListAdapter();
                    for (int i = 0; i < adapter.getGroupCount(); i++) {
                        departuresView.trainsList.collapseGroup(i);
                    }
                }
                // Loading indicator is hidden and the list shown only after the adapter has been
                // updated, so the list never appears with stale trains.
                departuresView.loadingLayout.setVisibility(View.GONE);
                departuresView.trainsList.setVisibility(View.VISIBLE);
            } else if (r instanceof MessageStatusRequest) {
                MessageStatusRequest messageStatusRequest = (MessageStatusRequest) r;

                if (messageStatusRequest.messages != null && messageStatusRequest.messages.size() > 0) {
                    List<MessageItem> messages = messageStatusRequest.messages;
                    List<MessageItem> allMesages = MessageDao.fetchAllMessages();

                    boolean b1 = false;
                    // The server list counts as changed when the sizes differ, or when any server
                    // message has no stored message with the same title and text. The check only
                    // runs from server to stored, so server [A, A] against stored [A, B] counts as
                    // unchanged.
                    if (messages.size() != allMesages.size()) {
                        b1 = true;
                    } else {
                        for (int i = 0; i < messages.size(); i++) {
                            boolean isInTheList = false;
                            for (int j = 0; j < allMesages.size(); j++) {
                                if (messages.get(i).getTitle().equals(allMesages.get(j).getTitle()) &&
                                        messages.get(i).getText().equals(allMesages.get(j).getText())) {
                                    isInTheList = true;
                                    break;
                                }
                            }
                            if (!isInTheList) {
                                b1 = true;
                                break;
                            }
                        }
                    }

                    // On a change the stored messages are replaced as a whole and then shown in a
                    // dialog; an unchanged list is not shown again.
                    if (b1) {
                        MessageDao.deleteAllMessages();
                        MessageDao.insertMessages(messages);
                        showSelectedTrains();
                    }
                } else {
                    // An empty or missing message list from the server clears every stored
                    // message.
                    MessageDao.deleteAllMessages();
                }

                // Recomputed from the database after the sync, and the menu is invalidated so the
                // messages item's visibility follows it.
                hasMessages = MessageDao.fetchAllMessages().size() > 0;
                invalidateOptionsMenu();
            }
        }
    }

    /**
     * Joins the text of every stored message, each followed by a dashed separator line, into one
     * information dialog; with no stored messages nothing is shown.
     */
    private void showSelectedTrains() {
        List<MessageItem> allMessages = MessageDao.fetchAllMessages();
        String text = "\n";
        if (allMessages.size() > 0) {
            for (int i = 0; i < allMessages.size(); i++) {
                text += allMessages.get(i).getText() + "\n - - - - - - - - - - - \n";
            }

            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
            dlgAlert.setTitle(R.string.information);
            dlgAlert.setMessage(text);
            dlgAlert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            AlertDialog alert = dlgAlert.create();

            alert.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(hu.alvivia.vonatinfo2.R.menu.main_activity_actions, menu);
        // The item lookups run on every menu rebuild, so the fields always point at the current
        // menu's items; journeyPlanView also receives the settings item.
        settingsItem = menu.findItem(R.id.settings);
        journeyPlanView.setMenuItem(settingsItem);
        restoreDefaultItem = menu.findItem(R.id.restore_default);
        // Visibility is based on the pager's current item rather than the selectedTab field; this
        // local variable hides that field.
        final int selectedTab = viewPager.getCurrentItem();
        settingsItem.setVisible(selectedTab != 0);
        if (!RouteSearchLayout.simpleSearchEnabled) {
            settingsItem.setVisible(false);
        }
        restoreDefaultItem.setVisible(selectedTab == 0 ? false : true);

        messagesItem = menu.findItem(hu.alvivia.vonatinfo2.R.id.messages);
        messagesItem.setVisible(hasMessages);


        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final void hideActionItems() {
        // Each item is null-checked because these calls can come before onCreateOptionsMenu has
        // created the menu.
        if (settingsItem != null) {
            settingsItem.setVisible(false);
        }
        if (restoreDefaultItem != null) {
            restoreDefaultItem.setVisible(false);
        }
        if (messagesItem != null) {
            messagesItem.setVisible(false);
        }
    }

    @Override
    public final void showActionItems() {
        if (settingsItem != null) {
            // Same rules as onCreateOptionsMenu: page 1 shows settings (only with simple search
            // enabled) and restore-default, and messages follow hasMessages.
            settingsItem.setVisible(viewPager.getCurrentItem() == 1);
            if (!RouteSearchLayout.simpleSearchEnabled) {
                settingsItem.setVisible(false);
            }
        }
        if (restoreDefaultItem != null) {
            restoreDefaultItem.setVisible(viewPager.getCurrentItem() == 1 ? true : false);
        }
        if (messagesItem != null) {
            messagesItem.setVisible(hasMessages);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // When drawerToggle.onOptionsItemSelected(item) returns true, the method returns true with
        // no further handling.
        if (!drawerToggle.onOptionsItemSelected(item)) {

            // Every item handled here first closes the drawer. Settings opens the search settings,
            // restore-default asks for confirmation before resetting, messages shows the stored
            // messages, and anything else goes to the superclass.
            int settingsId = item.getItemId();
            closeDrawer();

            if (settingsId == R.id.settings) {
                journeyPlanView.setSearchSettings(true);
                return true;
            } else if (settingsId == R.id.restore_default) {

                final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
                dlgAlert.setTitle(hu.alvivia.vonatinfo2.R.string.delete_conditions_title);
                dlgAlert.setMessage(hu.alvivia.vonatinfo2.R.string.delete_Conditions);
                dlgAlert.setPositiveButton(hu.alvivia.vonatinfo2.R.string.button_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // feltételek törlése a dbból
                        for (DbCodeTag t : journeyPlanView.searchCheckables) {
                            t.reset();
                        }
                        journeyPlanView.resetViaPickers();
                        journeyPlanView.fromPicker.reset();
                        journeyPlanView.toPicker.reset();

                        long mills = new Date().getTime();
                        journeyPlanView.dateTimePicker.setTimePickerValue(mills);
                        journeyPlanView.dateTimePicker.getDatePicker().setTimeInMillis(mills);
                        journeyPlanView.dateTimePicker.updateDisplayText();
                        // The date section's expanded state is captured before collapseIfOpen and
                        // collapseAllSections, so the simple-search branch below can restore it as
                        // it was.
                        final boolean dateIsExpanded = journeyPlanView.dateTimePicker.expanded;
                        journeyPlanView.collapseIfOpen();
                        journeyPlanView.collapseAllSections();

                        // és a user interfaceen is
                        journeyPlanView.conditionsAdapter.items.clear();
                        journeyPlanView.checkedConditions.clear();

                        journeyPlanView.servicesAdapter.items.clear();
                        RouteSearchLayout.checkedServices.clear();

                        // Setting carClasses to null before loadFares makes the car classes load
                        // again, and the empty selected classes return the passenger picker to no
                        // choice.
                        journeyPlanView.carClasses = null;
                        journeyPlanView.loadFares();

                        journeyPlanView.selectedCarClass = "";
                        journeyPlanView.selectedCarClassHalf = "";
                        journeyPlanView.passengerPicker.refresh();

                        journeyPlanView.refreshAll(true);

                        // Also clears the stored last search values, the stored departures station
                        // and the simple-search table, so the reset carries over to later
                        // launches.
                        AppPrefs.clearLastSearchValues(journeyPlanView.context);
                        AppPrefs.clearStationSchedule();
                        SimpleSearchDao.clearSimpleSearch();

                        // ha standard simple search, akkor automatikusan megy simple-be
                        if (RouteSearchLayout.simpleSearchEnabled) {

                            journeyPlanView.setSearchSettings(false);

                            journeyPlanView.expandServicesSection();
                            // és a dátuimot leellenőrzi
                            if (dateIsExpanded) {
                                journeyPlanView.dateTimePicker.getIdopontParentLayout().removeAllViews();
                                journeyPlanView.dateTimePicker.getIdopontParentLayout().
                                        addView(journeyPlanView.dateTimePicker.getIdopontExpandableLayout(), 0);
                                ViewAnimations.expandAndScroll(journeyPlanView.dateTimePicker.getIdopontParentLayout(), null);
                                journeyPlanView.dateTimePicker.setDateAndTimeExpanded(true);
                            } else {
                                journeyPlanView.dateTimePicker.getIdopontParentLayout().removeAllViews();
                                journeyPlanView.dateTimePicker.setDateAndTimeExpanded(false);
                            }

                            return;
                        } else {
                            journeyPlanView.collapseServicesSection();
                        }

                    }
                });
                // The cancel button has no listener, so it only closes the dialog and leaves the
                // form untouched.
                dlgAlert.setNegativeButton(hu.alvivia.vonatinfo2.R.string.cancel, null);
                dlgAlert.create().show();
            } else if (settingsId == R.id.messages) {
                this.messagesItem = item;
                showSelectedTrains();
                return true;
            } else {
                return super.onOptionsItemSelected(item);
            }

        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only OK results are handled here; a cancelled result, or any request code not matched
        // below, goes to the superclass.
        if (resultCode == RESULT_OK) {
            if (requestCode == 125) {
                // A missing route id extra gives -1. The via pickers are cleared first so the
                // saved route's values fill an empty set of pickers.
                int routeId = data.getIntExtra(SearchRouteActivity.EXTRA_ROUTE_ID, -1);
                journeyPlanView.resetViaPickers();
                journeyPlanView.applySavedValues(RoutePropertyDao.fetchByRouteId(routeId), routeId);
                journeyPlanView.collapseAllSections();
                journeyPlanView.saveRouteDialog();
                return;
            }
            if (requestCode == 123) {
                int uniqueId = data.getIntExtra(SearchStationActivity.EXTRA_CALLER_ID, -1);
                String stationId = data.getStringExtra(SearchStationActivity.EXTRA_STATION_ID);
                String stationName = data.getStringExtra(SearchStationActivity.EXTRA_STATION_NAME);

                // állomás beállítás, ha egy üres ViaPicker kap állomást, egy új ViaPicker keletkezik
                if (journeyPlanView.pickersById.size() >= 0) {
                    boolean addViaPicker = false;
                    for (int i = 0; i < journeyPlanView.pickersById.size(); i++) {
                        StationPicker picker = journeyPlanView.pickersById.valueAt(i);
                        if (uniqueId == picker.getUniqueId()) {
                            addViaPicker = picker.stationId == null && picker.dynamic;
                            picker.setStation(stationId, stationName);
                        }
                    }
                    // The new via picker is added after the loop ends, so the loop walks the
                    // pickers as they were when it began.
                    if (addViaPicker) {
                        journeyPlanView.addViaPicker();
                    }
                }
                // When the departures picker made the request, the station is stored in
                // preferences, shown in the view and its schedule requested with no filter.
                if (uniqueId == departuresView.stationPicker.getUniqueId()) {
                    AppPrefs.setStationSchedule(stationId, stationName);
                    departuresView.loadStation(stationId, stationName);
                    loadStation(stationId, (ArrayList<String>) null);
                }

                // Runs for every station result, whichever picker it went to.
                journeyPlanView.saveRouteDialog();
                return;

            } else if (requestCode == 501) {
                // Fares and passengers are reloaded, and servicesPendingReveal is set before
                // refreshAll so the refreshed form can act on it.
                journeyPlanView.loadFares();
                journeyPlanView.passengerPicker.refresh();

                journeyPlanView.servicesPendingReveal = Boolean.TRUE;
                journeyPlanView.refreshAll(true);
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void loadStation(String id, ArrayList<String> filter) {
        // A null or empty id sends no request, so the list keeps its current content.
        if (id == null || "".equals(id)) {
            return;
        }

        SimpleDateFormat formatYMD = new SimpleDateFormat("dd/MM/yyyy");
        long time;
        try {
            // Formatting today as dd/MM/yyyy and parsing it back drops the time of day; e.g. a
            // call at 14:30 gives local midnight of that day, divided by 1000 into epoch seconds.
            // If parsing fails the time is 0.
            time = formatYMD.parse(formatYMD.format(new Date())).getTime() / 1000;
        } catch (ParseException e) {
            time = 0;
        }
        StationInfoRequest stationInfoRequest = new StationInfoRequest(id, time, filter);
        RequestManager.getInstance().execute(stationInfoRequest,
                getString(hu.alvivia.vonatinfo2.R.string.loading_station_data));
    }

}
