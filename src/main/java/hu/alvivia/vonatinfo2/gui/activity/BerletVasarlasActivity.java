package hu.alvivia.vonatinfo2.gui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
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
import hu.alvivia.vonatinfo2.util.ActivityLauncher;
import hu.alvivia.vonatinfo2.util.AppPrefs;
import hu.alvivia.vonatinfo2.util.DefaultPassengerTypes;
import hu.alvivia.vonatinfo2.util.ReservationChecker;
import hu.alvivia.vonatinfo2.gui.activity.search_station.SearchStationActivity;
import hu.alvivia.vonatinfo2.gui.adapter.pager.PagerTitleAdapter;
import hu.alvivia.vonatinfo2.gui.detail.RouteSearchLayout;

import java.util.ArrayList;
import java.util.Date;

/**
 * Single-page screen around one RouteSearchLayout. Booking state lives in that layout and survives
 * recreation through onSaveInstanceState and the onCreate bundle.
 */
public class BerletVasarlasActivity extends BaseActivity implements RequestCallback
{
    private static final String LOG_TAG = BerletVasarlasActivity.class.getSimpleName();

    public static final String STATE_INDEX_KEY = LOG_TAG + "_index";

    private boolean hasMessages;
    private RouteSearchLayout bookingLayout;
    private ViewPager viewPager;
    private MenuItem messagesItem;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate (savedInstanceState);

        setContentView (R.layout.activity_berlet);
        setTitle (R.string.berlet_title);

        setupDrawer();
        VonatInfo.setSessionToken (VonatInfo.getSessionToken());

        ArrayList<String> pagerTabs = new ArrayList<>();
        ArrayList<LinearLayout> pagerLayout = new ArrayList<>();

        // Be kell olvasni az előző állapotot, ahol a kitöltési állapotot
        // megjegyeztük (pl. android fut szét).
        Intent actualIntent = getIntent();

        // A saved instance state takes precedence over the launching intent's extras, so restored
        // form input is not replaced by the original extras.
        if( savedInstanceState != null )
        {
            bookingLayout = new RouteSearchLayout( this, savedInstanceState );
        }
        else
        {
            bookingLayout = new RouteSearchLayout( this, actualIntent.getExtras() );
        }

        viewPager = findViewById (R.id.view_pager);
        // The pager holds exactly one page with an empty tab title, so page index 0 is always the
        // booking form.
        pagerTabs.add("");
        pagerLayout.add (bookingLayout);

        PagerTitleAdapter adapter = new PagerTitleAdapter (pagerTabs.toArray (new String[pagerTabs.size()]), pagerLayout.toArray (new LinearLayout[pagerLayout.size()]));
        viewPager.setAdapter (adapter);

        // Continue the pending action if this activity is the pending target
        if( VonatInfo.initialized
                && ActivityLauncher.getPendingData() != null
                && ((Class) ActivityLauncher.getPendingData()).getName()
                .equals( this.getClass().getName() ))
        {
            bookingLayout.onClick(bookingLayout.findViewById(R.id.search_button));
        }

        // Cleared whether or not it matched, so a pending target cannot be picked up by a later
        // onCreate.
        ActivityLauncher.setPendingData( null );
        // Sets hasMessages and rebuilds the menu so the messages item reflects the store on first
        // display.
        refreshMessageFlag();
        ReservationChecker.checkReservations ();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Drawer and session are set up again on every resume so changes made in other activities
        // show on return.
        VonatInfo.setAppVisible (true);
        setupDrawer();
        VonatInfo.setSessionToken (VonatInfo.getSessionToken());
    }

    @Override
    public void onSaveInstanceState(Bundle state )
    {
        super.onSaveInstanceState (state);

        // The layout's keys are merged into the same bundle that onCreate later hands back to the
        // RouteSearchLayout constructor.
        if( bookingLayout != null )
        {
            state.putAll (bookingLayout.getAsBundle());
        }
    }

    /**
     * Initialize the contents of the Activity's options menu. You can add
     * items to the menu if you like.
     *
     * @param menu The options menu in which you place your items.

     * @return You must return true for the menu to be displayed; if you
     * return false it will not be shown.
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        MenuInflater menuInflater = getMenuInflater();

        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate( R.menu.berlet_activity_actions, menu );

        favoriteItem = menu.findItem (R.id.favourite);
        bookingLayout.setMenuItem (favoriteItem);
        clearFieldsItem = menu.findItem(R.id.clear_fields);

        // The icon reflects unread state, but visibility follows hasMessages. This method runs
        // again after each invalidateOptionsMenu call from refreshMessageFlag.
        messagesItem = menu.findItem (R.id.messages);
        if (MessageDao.fetchAllMessages().size() > 0) {
            messagesItem.setIcon (R.drawable.ic_message_r);
        } else {
            messagesItem.setIcon (R.drawable.ic_message);
        }
        messagesItem.setVisible (hasMessages);

        return super.onCreateOptionsMenu( menu );
    }

    /**
     * This hook is called whenever an item in your options menu is selected.
     * The default implementation simply returns false to have the normal
     * processing happen (calling the item's Runnable or sending a message to
     * its Handler as appropriate). You can use this method for any items
     * for which you would like to do processing without those other
     * facilities.
     * <p>
     * Derived classes should call through to the base class for it to
     * perform the default menu handling.
     *
     * @param item The menu item that was selected.
     *
     * @return boolean Return false to allow normal menu processing to
     * proceed, true to consume it here.
     *
     * @see #onCreateOptionsMenu
     */
    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean result = true;

        // The drawer toggle gets the item first, so the home button opens the drawer instead of
        // reaching the switch.
        if( drawerToggle.onOptionsItemSelected (item)) {
            /* No need to do anything, event already handled */
            return true;
        }
        else {
            int id = item.getItemId();

            switch (id) {
                case R.id.favourite:
                    // Request code 125 must match the route branch in onActivityResult.
                    startActivityForResult (new Intent (this, SearchRouteActivity.class), 125);
                    break;
                case R.id.clear_fields:
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder (BerletVasarlasActivity.this);

                    builder.setTitle (R.string.delete_conditions_title);
                    builder.setMessage (R.string.delete_Conditions);
                    builder.setPositiveButton (R.string.button_ok, new DialogInterface.OnClickListener ()
                    {
                        @Override
                        public void onClick (final DialogInterface dialog, final int which)
                        {
                            // Resets every part of the form back to defaults. updateLayout runs
                            // last so the screen is redrawn only after all state has been cleared.
                            RouteSearchLayout layout = bookingLayout;

                            for (DbCodeTag field : layout.searchCheckables) {
                                field.reset();
                            }
                            layout.resetViaPickers();
                            layout.fromPicker.reset();
                            layout.toPicker.reset();

                            // Both the time and the date picker are set to the same instant, then
                            // refreshed together.
                            long time = new Date().getTime();
                            layout.dateTimePicker.setTimePickerValue(time);
                            layout.dateTimePicker.getDatePicker().setTimeInMillis(time);
                            layout.dateTimePicker.updateDisplayText();

                            layout.collapseIfOpen();
                            layout.collapseAllSections();
                            layout.conditionsAdapter.items.clear();
                            // Accessed through the class, so this clears the cached items for
                            // every RouteSearchLayout, not only this one.
                            RouteSearchLayout.checkedServices.clear();
                            layout.carClasses = null;
                            layout.selectedCarClass = "";
                            layout.selectedCarClassHalf = "";
                            layout.loadFares();
                            layout.passengerPicker.refresh();
                            layout.refreshAll(true);
                            AppPrefs.clearLastSearchValues(layout.context);
                            AppPrefs.clearStationSchedule();
                            SimpleSearchDao.clearSimpleSearch();
                            layout.collapseServicesSection();
                        }
                    });

                    // A null listener lets Cancel just dismiss the dialog without touching the
                    // form.
                    builder.setNegativeButton (R.string.cancel, null);
                    android.support.v7.app.AlertDialog dialog = builder.create ();
                    dialog.show ();
                    break;
                case R.id.messages:
                    messagesItem = item;
                    showMessagesDialog();
                    return true;
                default:
                    result = super.onOptionsItemSelected (item);
                    break;
            }
        }

        return result;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent )
    {
        // Only RESULT_OK is handled here. Cancelled or failed results always go to the base class.
        if( resultCode == Activity.RESULT_OK) {
            // Figyeljünk az RequestCode értékekre!

            switch (requestCode) {
                case 123:
                    // Missing extras fall back to -1 for the index and null for the strings.
                    int selectedStationItem = intent.getIntExtra (SearchStationActivity.EXTRA_CALLER_ID, -1);
                    String selectedStationId = intent.getStringExtra (SearchStationActivity.EXTRA_STATION_ID);
                    String listHash = intent.getStringExtra (SearchStationActivity.EXTRA_STATION_NAME);

                    // The station list is refreshed only when the helper reports a change, but
                    // validation always runs.
                    if (bookingLayout.pickersById.size() >= 0
                            && DefaultPassengerTypes.isStationValid (bookingLayout.pickersById, selectedStationItem, selectedStationId, listHash)) {
                        bookingLayout.addViaPicker ();
                    }
                    bookingLayout.saveRouteDialog ();
                    break;

                case 125:
                    // The route id defaults to -1 when the result carries no route.
                    int routeId = intent.getIntExtra (SearchRouteActivity.EXTRA_ROUTE_ID, -1);

                    // The old route is cleared before the new one loads, then views, data and
                    // validity are refreshed in that order before validating.
                    bookingLayout.resetViaPickers ();
                    bookingLayout.applySavedValues (RoutePropertyDao.fetchByRouteId (routeId), routeId);
                    bookingLayout.loadFares ();
                    bookingLayout.passengerPicker.refresh ();
                    bookingLayout.collapseAllSections ();
                    bookingLayout.saveRouteDialog ();

                    break;

                case 501:
                    // Login is marked done before proceed(true) runs, so the resumed step sees the
                    // logged-in state.
                    bookingLayout.servicesPendingReveal = Boolean.TRUE;

                    bookingLayout.loadFares ();
                    bookingLayout.passengerPicker.refresh ();
                    bookingLayout.refreshAll(true);
                    break;

                default:
                    super.onActivityResult (requestCode, resultCode, intent);
                    break;
            }
        }
        else
        {
            super.onActivityResult (requestCode, resultCode, intent);
        }
    }

    @Override
    public final void hideActionItems()
    {
        // Menu items stay null until onCreateOptionsMenu has run, hence each null check.
        if (favoriteItem != null) {
            favoriteItem.setVisible (false);
        }

        if (clearFieldsItem != null) {
            clearFieldsItem.setVisible (false);
        }

        if (messagesItem != null) {
            messagesItem.setVisible (false);
        }
    }

    @Override
    public final void onResult (ApiRequest notice, boolean exitACProcess)
    {
        // Reacts only to a successful ReservationEvent that ends the process. Any other notice is
        // ignored.
        if (notice != null && exitACProcess) {
            if (notice.isSuccess()) {
                if (notice instanceof MessageStatusRequest) {
                    // The dialog opens only when handleResponse returns true, but the message flag
                    // is refreshed either way.
                    if (ReservationChecker.isNewReservation( (MessageStatusRequest) notice ))
                    {
                        showMessagesDialog();
                    }

                    refreshMessageFlag();
                }
            }
        }
    }

    @Override
    public final void onFailure (ApiRequest notice, String qrCode)
    {
        // Not implemented
    }

    @Override
    public final void showActionItems()
    {
        if( favoriteItem != null ) {
            favoriteItem.setVisible (viewPager.getCurrentItem() == 0);
            favoriteItem.setVisible (false);
        }

        if( clearFieldsItem != null ) {
            // Clear-fields is visible only while the pager shows page 0.
            clearFieldsItem.setVisible (viewPager.getCurrentItem() == 0);
        }

        if( messagesItem != null ) {
            messagesItem.setVisible (hasMessages);
        }
    }

    /**
     * invalidateOptionsMenu makes onCreateOptionsMenu run again, which applies the new hasMessages
     * value.
     */
    private void refreshMessageFlag()
    {
        hasMessages = MessageDao.fetchAllMessages().size() > 0;
        invalidateOptionsMenu();
    }

    private void showMessagesDialog()
    {
        String messages = ReservationChecker.getMessagesText();

        // With an empty store, no dialog is shown.
        if( !messages.isEmpty() )
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this );
            builder.setTitle( R.string.information );
            builder.setMessage( messages );
            builder.setPositiveButton( R.string.button_ok, new DialogInterface.OnClickListener()
            {
                @Override
                public final void onClick(DialogInterface dialog, int which)
                {
                    // Confirming empties the store. The flag refresh that follows then hides the
                    // messages menu item.
                    MessageDao.deleteAllMessages();
                    refreshMessageFlag();
                    dialog.dismiss();
                }
            } );
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    }
}
