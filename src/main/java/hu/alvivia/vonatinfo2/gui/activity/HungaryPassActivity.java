/*
 * Lets the user pick a product, a validity within that product's group, a start date and
 * passengers, then starts a route search with them. onCreate sets the date to today. Each onResume
 * rebuilds the form, chooses a product and then runs the product, validity and passenger updates
 * in that order. The two pick dialogs change selectedProduct or selectedTicketType and rerun the
 * same chain from that point. The search button puts the request as JSON in a static field before
 * it opens HelyiRouteResultActivity. Message status results and message deletion set hasMessage
 * and rebuild the options menu.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import android.support.v7.app.AlertDialog;

import com.google.gson.Gson;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.MessageDao;
import hu.alvivia.vonatinfo2.b.dao.ServiceTable;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.request.MessageStatusRequest;
import hu.alvivia.vonatinfo2.model.SearchRequest;
import hu.alvivia.vonatinfo2.model.Service;
import hu.alvivia.vonatinfo2.model.TicketVO;
import hu.alvivia.vonatinfo2.util.Analytics2;
import hu.alvivia.vonatinfo2.util.DateUtils2;
import hu.alvivia.vonatinfo2.util.DefaultPassengerTypes;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;
import hu.alvivia.vonatinfo2.util.PassengerMapper;
import hu.alvivia.vonatinfo2.util.ReservationChecker;
import hu.alvivia.vonatinfo2.util.RouteResultKeys;
import hu.alvivia.vonatinfo2.util.UserSession;
import hu.alvivia.vonatinfo2.gui.view.vasarlasTab.DateTimePicker;
import hu.alvivia.vonatinfo2.gui.view.vasarlasTab.passenger_picker.PassengerPicker;
import hu.alvivia.vonatinfo2.viper.screens.HelyiRouteResult.view.HelyiRouteResultActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HungaryPassActivity extends BaseActivity implements View.OnClickListener, RequestCallback {

    private Button searchButton;
    public DateTimePicker dateTimePicker;

    /**
     * Filled by updatePassengers from PassengerMapper.map(selectedTicketType) and handed to the
     * passenger picker.
     */
    public List<TicketVO> passengerList;
    private PassengerPicker passengerPicker;
    private TextView serviceTextView;
    private TextView validityTextView;

    /**
     * Its group id, not its service id, selects which validities are offered.
     */
    private Service selectedProduct;
    /**
     * Static, so one value is shared by every instance of this screen and outlives it;
     * getSelectedTicketType exposes it. While it is null the search button does nothing.
     */
    private static Service selectedTicketType;

    private MenuItem messagesMenuItem;
    /**
     * Controls whether the messages menu item shows. onCreateOptionsMenu reads it, so each change
     * is followed by invalidateOptionsMenu.
     */
    private boolean hasMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hungarypass);
        setTitle(getString(R.string.hungarypass_screen_title));
        setupDrawer();

        ReservationChecker.checkReservations();
        dateTimePicker = (DateTimePicker) findViewById(R.id.date_time_picker);
        DateFormat dateFormat = DateFormat.getDateInstance();
        Calendar now = DateUtils2.newBudapestCalendar();
        // Sets the calendar to the current moment whatever DateUtils2.newBudapestCalendar returned. The date
        // button, info text and picker all show that same day.
        now.setTime(new Date());
        dateTimePicker.getDatePicker().getDateButton().setText(dateFormat.format(now.getTime()));
        dateTimePicker.getTextInfoViewWhen().setText(dateFormat.format(now.getTime()));
        dateTimePicker.getDatePicker().setTimeInMillis(now.getTimeInMillis());
    }

    @Override
    public void onResume() {
        // On every resume the session id is switched to the Hungary pass session id.
        UserSession.setSessionId(UserSession.getHungaryPassSessionId());

        TextView helperText = (TextView) findViewById(R.id.helper_text);
        helperText.setMovementMethod(LinkMovementMethod.getInstance());

        LinearLayout jegyfajtaLayout = (LinearLayout) findViewById(R.id.jegyfajta);
        LinearLayout includeLayoutServices = (LinearLayout) jegyfajtaLayout.findViewById(R.id.lnjegyfajta);
        TextView includeLabelServices = (TextView) jegyfajtaLayout.findViewById(R.id.jegyfajta_label);
        includeLabelServices.setText(R.string.hungarypass_screen_service_text);
        serviceTextView = (TextView) jegyfajtaLayout.findViewById(R.id.jegyfajta_kivalasztott);

        LinearLayout berletLayout = (LinearLayout) findViewById(R.id.include_ervenyesseg);
        LinearLayout includeLayoutValidity = (LinearLayout) berletLayout.findViewById(R.id.lnberlettipus);
        TextView includeLabelValidity = (TextView) berletLayout.findViewById(R.id.berlettipus_label);
        includeLabelValidity.setText(R.string.vonaljegy_ervenyesseg);
        validityTextView = (TextView) berletLayout.findViewById(R.id.berlettipus_kivalasztott);

        dateTimePicker.setFelirat(getResources().getString(R.string.vonaljegy_erv_kezdete));
        dateTimePicker.setMinDateInMls(Calendar.getInstance().getTime().getTime());
        dateTimePicker.setArrivingDepartingPickerVisibility(false);
        // The time section is emptied. If it is expanded, a simulated click on its expander
        // toggles it closed.
        dateTimePicker.getIdopontParentLayout().removeAllViews();
        if (dateTimePicker.dateTimeExpanded) {
            dateTimePicker.getIdopontExpander().performClick();
        }

        // The time text is synced from the date picker before the time picker is hidden, so only
        // the date part stays visible.
        dateTimePicker.timeText.setText(dateTimePicker.getDatePicker().getTimeStr());
        dateTimePicker.setTimepickerVisibility(false);

        passengerPicker = (PassengerPicker) findViewById(R.id.passenger_picker);
        passengerPicker.setFelirat(getResources().getString(R.string.utasok_kedvezmenyek));
        // Bicycle, dog and passenger info rows are hidden for this screen.
        findViewById(R.id.bycicle).setVisibility(View.GONE);
        findViewById(R.id.dog).setVisibility(View.GONE);
        findViewById(R.id.text_info_utasok).setVisibility(View.GONE);
        passengerPicker.getUtasokShowHide().setVisibility(View.VISIBLE);
        passengerPicker.getUtasokExpander().setVisibility(View.VISIBLE);

        TextView passengerHintText = (TextView) findViewById(R.id.passenger_hint_text);
        passengerHintText.setText(R.string.passenger_hint_ob);
        searchButton = (Button) findViewById(R.id.search_button);

        // All three views share this activity as listener, and onClick tells them apart by view
        // id.
        includeLayoutServices.setOnClickListener(this);
        includeLayoutValidity.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        // Previously chosen product first, then the default one, then the first in the list
        List<Service> products = ServiceTable.getAllServices();
        boolean found = false;
        for (Service p: products) {
            // Analytics2.setSelectedProductId in onServiceSelected stores this id. If that product
            // is no longer listed, the search falls through to the default product.
            if (p.getServiceId().intValue() == Analytics2.getSelectedProductId()) {
                selectedProduct = p;
                found = true;
                break;
            }
        }
        if (!found) {
            for (Service p: products) {
                if (p.getDefaultValue()) {
                    selectedProduct = p;
                    found = true;
                    break;
                }
            }
        }
        // With an empty list selectedProduct keeps whatever it held before, which is null on the
        // first resume.
        if (!found && products.size() > 0) {
            selectedProduct = products.get(0);
        }

        // The order matters: the validity depends on selectedProduct and the passengers depend on
        // the validity.
        updateServiceText();
        selectDefaultValidity();
        updatePassengers();

        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hungary_pass_menu, menu);
        messagesMenuItem = menu.findItem(R.id.messages);
        // The icon turns red when stored messages exist. Visibility is decided separately by
        // hasMessage.
        int resId = MessageDao.fetchAllMessages().size() > 0 ? R.drawable.ic_message_r : R.drawable.ic_message;
        messagesMenuItem.setIcon(resId);
        messagesMenuItem.setVisible(hasMessage);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // The drawer toggle gets the event first, so the home button opens the drawer and no other
        // branch runs.
        if (drawerToggle.onOptionsItemSelected(menuItem)) {
            return true;
        }

        if (menuItem.getItemId() == R.id.messages) {
            // Üzenetek
            this.favoriteItem = menuItem;
            String message = ReservationChecker.getMessagesText();
            // With empty message text nothing is shown, yet the tap still counts as handled.
            if (!message.isEmpty()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle(R.string.information);
                dialog.setMessage(message);
                dialog.setPositiveButton(R.string.button_ok, (d, which) -> onLogoutMessageOk(d, which));
                dialog.create().show();
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick(View view) {
        int clickedResourceId = view.getId();
        if (clickedResourceId == R.id.lnjegyfajta) {
            List<Service> products = ServiceTable.getAllServices();
            // The picker only opens with at least two products, because with zero or one there is
            // no choice to make.
            if (products.size() >= 2) {
                String[] items = new String[products.size()];
                int i = 0;
                for (Service p: products) {
                    items[i] = p.getName();
                    i++;
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item);
                adapter.addAll(items);
                AlertDialog.Builder deleteBerletDialog = new AlertDialog.Builder(this);
                deleteBerletDialog.setTitle(R.string.hungarypass_screen_services_dialog_title);
                deleteBerletDialog.setView(getLayoutInflater().inflate(R.layout.services_bottom_sheet_dialog, null));
                // The callback gets the same list the names were built from, so `which` indexes
                // straight into it.
                deleteBerletDialog.setAdapter(adapter, (d, which) -> onServiceSelected(products, d, which));
                deleteBerletDialog.show();
            }

        } else if (clickedResourceId == R.id.lnberlettipus) {
            showValidityDialog();
        } else if (clickedResourceId == R.id.search_button) {
            if (selectedTicketType == null) {
                return;
            }
            // The button is disabled for 2000 ms to block repeated taps. The Handler posts
            // enableSearchButton back to the thread that runs onClick.
            searchButton.setEnabled(false);
            new Handler().postDelayed(() -> enableSearchButton(), 2000);
            SearchRequest routeRequest = new SearchRequest();
            // The search takes epoch seconds.
            routeRequest.setDate(Long.valueOf(DefaultPassengerTypes.getDateTime(dateTimePicker) / 1000L));
            routeRequest.setDepartureTimeFlag(Boolean.valueOf("DEPARTING".equals(dateTimePicker.getArrivingDepartingPicker().getValue())));
            routeRequest.setDepartureTimeFlag(Boolean.TRUE);
            // The same epoch-second value is stored as a "yyyy.MM.dd" date string for the pending
            // search.
            VonatInfo.setPendingSearch(DateUtils2.formatTime(DefaultPassengerTypes.getDateTime(dateTimePicker) / 1000L, "yyyy.MM.dd"));
            // Default passengers go both into the request and into VonatInfo's ticket list.
            routeRequest.setPassengers(DefaultPassengerTypes.getDefaultPassengers());
            VonatInfo.setTicketList(DefaultPassengerTypes.getDefaultPassengers());
            ArrayList<String> serviceIds = new ArrayList<>();
            // The service list holds only the product's id as a string. The validity's id goes in
            // as the ticket type code.
            serviceIds.add(String.valueOf(selectedProduct.getServiceId()));
            routeRequest.setServices(serviceIds);
            routeRequest.setTicketTypeCode(String.valueOf(selectedTicketType.getServiceId()));
            routeRequest.setUtcOffset(Integer.valueOf(DateUtils2.getUtcOffset()));
            routeRequest.setUserId(VonatInfo.getSessionToken());
            routeRequest.setLanguage(VonatInfo.getLanguage2());
            routeRequest.setUaId(DeviceIdUtil.getDeviceId());
            Intent intent = new Intent(this, HelyiRouteResultActivity.class);
            Gson gson = new Gson();
            // The intent carries no extras. The request travels as JSON in the static
            // RouteResultKeys.localRoutingVo, so it must be set before startActivity.
            RouteResultKeys.localRoutingVo = gson.toJson(routeRequest);
            Analytics2.logEvent(selectedProduct.getName());
            this.startActivity(intent);
        }
    }

    /**
     * Returns early only when both selections are null. Otherwise the picker is refilled from the
     * mapping of the current validity.
     */
    private void updatePassengers() {
        if (selectedProduct == null && selectedTicketType == null) {
            return;
        }
        passengerList = PassengerMapper.map(selectedTicketType);
        passengerPicker.showPassengers(passengerList);
    }

    private void showValidityDialog() {
        // Does nothing when no product is selected or fewer than two validities exist. In that
        // case selectDefaultValidity has already chosen the only one, or none.
        if (selectedProduct == null) {
            return;
        }
        // Validities are looked up by the product's group id, not its id, with the same query
        // as selectDefaultValidity.
        String productId = String.valueOf(selectedProduct.getGroupId());
        List<Service> validities = DefaultPassengerTypes.seatsOfGroup(productId, ServiceTable.getAllServices());
        if (validities.size() < 2) {
            return;
        }
        String[] items = new String[validities.size()];
        int i = 0;
        for (Service v: validities) {
            items[i] = v.getName();
            i++;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item);
        adapter.addAll(items);
        new AlertDialog.Builder(this)
                .setAdapter(adapter, (d, which) -> onValiditySelected(validities, d, which))
                .show();
    }

    /**
     * `which` indexes the list the dialog items were built from, in the same order.
     */
    private void onValiditySelected(List<Service> data, DialogInterface dialog, int which) {
        selectedTicketType = data.get(which);
        updateValidityText();
        updatePassengers();
        dialog.dismiss();
    }

    /**
     * Stores the product id so the next onResume picks it first. It also resets the validity to
     * the new group's default before the passengers are remapped.
     */
    private void onServiceSelected(List<Service> data, DialogInterface dialog, int which) {
        selectedProduct = data.get(which);
        Analytics2.setSelectedProductId(selectedProduct.getServiceId().intValue());
        updateServiceText();
        selectDefaultValidity();
        updatePassengers();
        dialog.dismiss();
    }

    /**
     * Runs 2000 ms after a search tap.
     */
    private void enableSearchButton() {
        searchButton.setEnabled(true);
    }

    private void updateServiceText() {
        if (selectedProduct == null) {
            return;
        }
        serviceTextView.setText(selectedProduct.getName());
    }

    private void selectDefaultValidity() {
        if (selectedProduct == null) {
            return;
        }
        // Example: validities [A, B(default), C] select B; [A, C] select A; [] selects null and
        // clears the text.
        String productId = String.valueOf(selectedProduct.getGroupId());
        List<Service> validities = DefaultPassengerTypes.seatsOfGroup(productId, ServiceTable.getAllServices());
        // The default validity wins, otherwise the first one. If the list is empty,
        // no validity is selected.
        for (Service v: validities) {
            if (v.getDefaultValue()) {
                selectedTicketType = v;
                updateValidityText();
                return;
            }
        }
        selectedTicketType = validities.size() > 0 ? validities.get(0) : null;
        updateValidityText();
    }

    private void updateValidityText() {
        // With no validity the label is set to an empty string, so a previous name does not stay
        // visible.
        if (selectedTicketType == null) {
            validityTextView.setText("");
            return;
        }
        validityTextView.setText(selectedTicketType.getName());
    }

    /* RequestCallback methods */

    @Override
    public final void onResult(ApiRequest notice, boolean justInitialized) {
        // Only successful, freshly initialised results are handled. Of those, only
        // MessageStatusRequest results are acted on.
        if (notice == null || !justInitialized || !notice.isSuccess()) {
            return;
        }
        if (notice instanceof MessageStatusRequest) {
            // The dialog appears only when ReservationChecker reports a new reservation and the
            // message text is not empty.
            boolean defaultState = ReservationChecker.isNewReservation((MessageStatusRequest) notice);
            if (defaultState) {
                // Üzenetek
                String message = ReservationChecker.getMessagesText();
                if (!message.isEmpty()) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.setTitle(R.string.information);
                    dialog.setMessage(message);
                    dialog.setPositiveButton(R.string.button_ok, (d, which) -> onReservationMessageOk(d, which));
                    dialog.create().show();
                }
            }
            // hasMessage is recomputed from the stored messages and the menu is rebuilt, so the
            // item follows the stored state.
            hasMessage = MessageDao.fetchAllMessages().size() > 0;
            invalidateOptionsMenu();
        }
    }

    /**
     * Deletes every stored message and recomputes hasMessage. The menu rebuild then hides the
     * messages item unless messages were stored again.
     */
    private void onReservationMessageOk(DialogInterface dialog, int which) {
        MessageDao.deleteAllMessages();
        hasMessage = MessageDao.fetchAllMessages().size() > 0;
        invalidateOptionsMenu();
        dialog.dismiss();
    }

    /**
     * Same steps as onReservationMessageOk, used by the dialog that opens from the messages menu
     * item.
     */
    private void onLogoutMessageOk(DialogInterface dialog, int which) {
        MessageDao.deleteAllMessages();
        hasMessage = MessageDao.fetchAllMessages().size() > 0;
        invalidateOptionsMenu();
        dialog.dismiss();
    }

    public static Service getSelectedTicketType() {
        return selectedTicketType;
    }
}
