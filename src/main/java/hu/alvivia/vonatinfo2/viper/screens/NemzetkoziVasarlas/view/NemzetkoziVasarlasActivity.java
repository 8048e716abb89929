/*
 * Hosts the international ticket purchase screen. It inflates the purchase view, shows a notice
 * when an over-reservation text arrives in the intent, and passes that text to the presenter. It
 * owns an options menu with a clear-fields item and a messages item. updateMessagesMenu sets the
 * messages item's visibility from ReservationChecker's message text and invalidates the menu, and
 * onCreateOptionsMenu applies that flag when the menu is rebuilt. Results from picker activities
 * are routed back into the view by request code.
 */
package hu.alvivia.vonatinfo2.viper.screens.NemzetkoziVasarlas.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.MessageDao;
import hu.alvivia.vonatinfo2.b.dao.RoutePropertyDao;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.request.MessageStatusRequest;
import hu.alvivia.vonatinfo2.util.Analytics2;
import hu.alvivia.vonatinfo2.util.ReservationChecker;
import hu.alvivia.vonatinfo2.gui.activity.BaseActivity;
import hu.alvivia.vonatinfo2.gui.activity.JegyVasarlasActivity;
import hu.alvivia.vonatinfo2.gui.activity.SearchRouteActivity;
import hu.alvivia.vonatinfo2.gui.activity.search_station.NemzetkoziSearchStationActivity;
import hu.alvivia.vonatinfo2.viper.screens.NemzetkoziVasarlas.ActivityPresenter;
import hu.alvivia.vonatinfo2.viper.screens.NemzetkoziVasarlas.contract.OptionsMenuListener;

public class NemzetkoziVasarlasActivity extends BaseActivity implements RequestCallback, OptionsMenuListener {
    private static final String tag = JegyVasarlasActivity.class.getSimpleName();
    /**
     * Key of the intent extra that onCreate reads for the over-reservation text.
     */
    public static final String extraReservation = "intent_extra_reservation." + tag;
    Menu optionsMenu;
    public ActivityPresenter presenter;
    public NemzetkoziVasarlasView nemzetkoziView;
    private MenuItem messagesItem;
    /**
     * Whether the messages item should be shown; true when the messages text is non-empty.
     */
    private boolean messagesVisible;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.presenter = new ActivityPresenter(this);
        this.setContentView(R.layout.activity_nemzetkozi_vasarlas);
        this.setupActionBar();
        this.setTitle(R.string.nemzetkozi_jegy);
        this.nemzetkoziView = findViewById(R.id.nemzetkozi_view);

        // Sets messagesVisible before the menu is first built, so onCreateOptionsMenu can apply
        // it.
        this.updateMessagesMenu();

        String reservationText = this.getIntent().getStringExtra(extraReservation);

        // The dialog only informs: its button does nothing beyond closing it, and it cannot be
        // cancelled any other way.
        if (reservationText != null && !reservationText.isEmpty()) {
            AlertDialog.Builder ada = new AlertDialog.Builder(this);
            ada.setTitle(R.string.inform);
            ada.setIcon(R.drawable.ic_dialog_conf);
            ada.setMessage(this.getResources().getString(R.string.overreservation_result) + "\n" + reservationText).setCancelable(false).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                }
            });
            AlertDialog ad = ada.create();
            ad.show();
        }

        // The presenter receives the text even when it is null or empty.
        this.presenter.handleExtraReservation(reservationText);
        // The view is reset only on a fresh start, not when the activity is recreated from saved
        // state.
        if (savedInstanceState == null) {
            this.nemzetkoziView.reset();
        }

        ReservationChecker.checkReservations();
    }

    @Override
    public void onResume() {
        super.onResume();
        VonatInfo.setSessionToken(VonatInfo.getSessionToken());
        VonatInfo.setAppVisible(true);
    }

    @Override
    public void onRestart() {
        // Refreshes the messages flag before the activity becomes visible again.
        this.updateMessagesMenu();
        super.onRestart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.nemzetkozi_vasarlas, menu);
        this.clearFieldsItem = menu.findItem(R.id.clear_fields);
        // The view receives the clear-fields item so that it can work with it.
        this.nemzetkoziView.setMenuItem(this.clearFieldsItem);
        this.clearFieldsItem.setVisible(true);
        this.optionsMenu = menu;
        this.messagesItem = menu.findItem(R.id.messages);

        // The icon shows whether messages are stored each time the menu is rebuilt.
        if (MessageDao.fetchAllMessages().size() > 0) {
            this.messagesItem.setIcon(R.drawable.ic_message_r);
        } else {
            this.messagesItem.setIcon(R.drawable.ic_message);
        }

        this.messagesItem.setVisible(this.messagesVisible);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Clearing asks for confirmation first; only OK resets the view, after which the item is
        // looked up again in the stored menu and handed back to the view.
        if (item.getItemId() == R.id.clear_fields) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.delete_conditions_title);
            builder.setMessage(R.string.delete_Conditions);
            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {

                    NemzetkoziVasarlasActivity.this.nemzetkoziView.reset();

                    NemzetkoziVasarlasActivity.this.clearFieldsItem = NemzetkoziVasarlasActivity.this.optionsMenu.findItem(R.id.clear_fields);
                    NemzetkoziVasarlasActivity.this.nemzetkoziView.setMenuItem(NemzetkoziVasarlasActivity.this.clearFieldsItem);
                    NemzetkoziVasarlasActivity.this.clearFieldsItem.setVisible(true);
                }
            });
            builder.setNegativeButton(R.string.cancel, null);
            builder.create().show();
            return true;
        } else if (item.getItemId() == R.id.messages) {
            // Keeps the tapped item and opens the messages dialog.
            this.messagesItem = item;
            this.showMessages();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResult(ApiRequest notice, boolean fromServer) {
        // Only successful answers are handled; changed service messages open the messages dialog
        // right away.
        if (notice != null && fromServer && notice.isSuccess()) {
            if (notice instanceof MessageStatusRequest) {
                if (ReservationChecker.isNewReservation((MessageStatusRequest) notice)) {
                    this.showMessages();
                }

                // Message status answers refresh the menu flag whether or not a new reservation
                // message arrived.
                this.updateMessagesMenu();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results go to the base class unchanged.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // route picked
            case 125:

                // If the extra is missing, -1 goes to the route lookup and the view as is.
                int index = data.getIntExtra(SearchRouteActivity.EXTRA_ROUTE_ID, -1);
                this.nemzetkoziView.restoreState(RoutePropertyDao.fetchByRouteId(index), index);

                // Search state is reset after the route is restored, then the form scrolls to the
                // top.
                this.nemzetkoziView.resetSearch();
                this.nemzetkoziView.scrollToTop();
                break;

            // station picked
            case 123:
                int callerId = data.getIntExtra(NemzetkoziSearchStationActivity.EXTRA_CALLER_ID, -1);
                String stationNr = data.getStringExtra(NemzetkoziSearchStationActivity.EXTRA_STATION_ID);
                String stationName = data.getStringExtra(NemzetkoziSearchStationActivity.EXTRA_STATION_NAME);
                NemzetkoziVasarlasView nemzetkoziVasarlasView = this.nemzetkoziView;

                // The caller id tells which picker asked; only that picker receives the station,
                // and emptyText records which side was set.
                if (callerId == nemzetkoziVasarlasView.fromPicker.getId()) {
                    nemzetkoziVasarlasView.fromPicker.setStation(stationNr, stationName);
                    nemzetkoziVasarlasView.emptyText = "FROM";
                }

                if (callerId == nemzetkoziVasarlasView.toPicker.getId()) {
                    nemzetkoziVasarlasView.toPicker.setStation(stationNr, stationName);
                    nemzetkoziVasarlasView.emptyText = "TO";
                }

                // Tracking runs after any station result, even when the caller id matches neither
                // picker.
                Analytics2.trackRoute(nemzetkoziVasarlasView.fromPicker, nemzetkoziVasarlasView.toPicker);
                this.nemzetkoziView.scrollToTop();
                break;

            // Setting initialized makes the next refreshServices in the services view run its
            // collapse and re-expand step once.
            case 501:
                // Passengers are reloaded before the picker refreshes and the form is enabled.
                this.nemzetkoziView.loadPassengers();
                this.nemzetkoziView.passengerPicker.refreshPassengers();
                this.nemzetkoziView.initialized = true;
                this.nemzetkoziView.setFormEnabled(true);
                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public final void hideActionItems() {
        // The null checks cover calls made before onCreateOptionsMenu has stored the items.
        if (this.clearFieldsItem != null) {
            this.clearFieldsItem.setVisible(false);
        }

        if (this.messagesItem != null) {
            this.messagesItem.setVisible(false);
        }
    }

    @Override
    public final void showActionItems() {
        if (this.clearFieldsItem != null) {
            this.clearFieldsItem.setVisible(true);
        }

        if (this.messagesItem != null) {
            // The messages item comes back only when there are messages to show.
            this.messagesItem.setVisible(this.messagesVisible);
        }
    }

    private void updateMessagesMenu() {
        String text = ReservationChecker.getMessagesText();
        // Visibility depends only on whether the messages text is empty.
        this.messagesVisible = !text.isEmpty();
        this.invalidateOptionsMenu();
    }

    private void showMessages() {
        String text = ReservationChecker.getMessagesText();

        // An empty text shows no dialog.
        if (!text.isEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.information);
            builder.setMessage(text);
            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    // Messages are cleared only after the user confirms with OK.
                    MessageDao.deleteAllMessages();
                    NemzetkoziVasarlasActivity.this.updateMessagesMenu();
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

}
