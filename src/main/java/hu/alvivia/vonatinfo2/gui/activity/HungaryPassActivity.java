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
import hu.alvivia.vonatinfo2.api.Notice;
import hu.alvivia.vonatinfo2.api.TicketListener;
import hu.alvivia.vonatinfo2.api.request.ReservationEvent;
import hu.alvivia.vonatinfo2.database.dao.MessageStore;
import hu.alvivia.vonatinfo2.database.dao.SeatItemLoader;
import hu.alvivia.vonatinfo2.database.dao.ServiceRepository;
import hu.alvivia.vonatinfo2.model.Passenger;
import hu.alvivia.vonatinfo2.model.RouteRequest;
import hu.alvivia.vonatinfo2.model.SeatItem;
import hu.alvivia.vonatinfo2.model.TicketService;
import hu.alvivia.vonatinfo2.util.Analytics;
import hu.alvivia.vonatinfo2.util.Analytics2;
import hu.alvivia.vonatinfo2.util.BundleKeys;
import hu.alvivia.vonatinfo2.util.CalendarUtil;
import hu.alvivia.vonatinfo2.util.DefaultPassengerTypes;
import hu.alvivia.vonatinfo2.util.PassengerMapper;
import hu.alvivia.vonatinfo2.util.ReservationChecker;
import hu.alvivia.vonatinfo2.util.UserIdProvider;
import hu.alvivia.vonatinfo2.util.UserSession;
import hu.alvivia.vonatinfo2.gui.view.vasarlasTab.DateTimePicker;
import hu.alvivia.vonatinfo2.gui.view.vasarlasTab.passenger_picker.PassengerPicker;
import hu.alvivia.vonatinfo2.viper.screens.HelyiRouteResult.view.HelyiRouteResultActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Hungary pass search screen. The user picks a product, a validity for it, a start date and
 * passengers, then the search opens the route result screen. Product, validity and passengers are
 * kept in step: changing the product re-picks the validity, and changing the validity re-maps the
 * passengers.
 */
public class HungaryPassActivity extends BaseActivity implements View.OnClickListener, TicketListener {

    private Button searchButton;
    public DateTimePicker dateTimePicker;

    public List<Passenger> passengerList;
    private PassengerPicker passengerPicker;
    private TextView serviceTextView;
    private TextView validityTextView;

    private SeatItem selectedProduct;
    /**
     * Static, so one value is shared by every instance and stays readable through
     * getSelectedTicketType after this activity is gone.
     */
    private static TicketService selectedTicketType;

    private MenuItem messagesMenuItem;
    private boolean hasMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hungarypass);
        setTitle(getString(R.string.hungarypass_screen_title));
        initToolbar();

        ReservationChecker.init();
        dateTimePicker = (DateTimePicker) findViewById(R.id.date_time_picker);
        DateFormat dateFormat = DateFormat.getDateInstance();
        Calendar now = CalendarUtil.now();
        // Sets the calendar to the current moment whatever CalendarUtil.now returned. The date
        // button, info text and picker all show that same day.
        now.setTime(new Date());
        dateTimePicker.getDatePicker().getDateButton().setText(dateFormat.format(now.getTime()));
        dateTimePicker.getTextInfoViewWhen().setText(dateFormat.format(now.getTime()));
        dateTimePicker.getDatePicker().setTimeInMillis(now.getTimeInMillis());
    }

    @Override
    public void onResume() {
        // Every resume switches the active session id to the Hungary pass one.
        // JegyVasarlasActivity sets the general session id on its own resume.
        UserSession.setSessionId(UserSession.getHungaryPassSessionId());

        TextView helperText = (TextView) findViewById(R.id.helper_text);
        // Makes links in the helper text clickable.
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
        // Start date can't be earlier than now. This is re-read on every resume, so a screen left
        // open into the next day still rejects past days.
        dateTimePicker.setMinDateInMls(Calendar.getInstance().getTime().getTime());
        dateTimePicker.setArrivingDepartingPickerVisibility(false);
        // Only a date is offered here. The time section is emptied and, if expanded, collapsed;
        // performClick toggles, so it runs only when expanded.
        dateTimePicker.getIdopontParentLayout().removeAllViews();
        if (dateTimePicker.timeExpanded) {
            dateTimePicker.getIdopontExpander().performClick();
        }

        dateTimePicker.timeTextView.setText(dateTimePicker.getDatePicker().getTimeStr());
        dateTimePicker.setTimepickerVisibility(false);

        passengerPicker = (PassengerPicker) findViewById(R.id.passenger_picker);
        passengerPicker.setFelirat(getResources().getString(R.string.utasok_kedvezmenyek));
        // Bicycle, dog and passenger info options don't apply to this screen.
        findViewById(R.id.bycicle).setVisibility(View.GONE);
        findViewById(R.id.dog).setVisibility(View.GONE);
        findViewById(R.id.text_info_utasok).setVisibility(View.GONE);
        passengerPicker.getUtasokShowHide().setVisibility(View.VISIBLE);
        passengerPicker.getUtasokExpander().setVisibility(View.VISIBLE);

        TextView passengerHintText = (TextView) findViewById(R.id.passenger_hint_text);
        passengerHintText.setText(R.string.passenger_hint_ob);
        searchButton = (Button) findViewById(R.id.search_button);

        includeLayoutServices.setOnClickListener(this);
        includeLayoutValidity.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        // Previously chosen product first, then the default one, then the first in the list
        List<SeatItem> products = SeatItemLoader.loadSeatItems(UserSession.getUserId());
        // Product ids are compared by intValue. With an empty product list none of the three picks
        // runs, and selectedProduct keeps its value from an earlier resume, or null.
        boolean found = false;
        for (SeatItem p: products) {
            if (p.getId().intValue() == Analytics2.getSelectedProductId()) {
                selectedProduct = p;
                found = true;
                break;
            }
        }
        if (!found) {
            for (SeatItem p: products) {
                if (p.isDefault()) {
                    selectedProduct = p;
                    found = true;
                    break;
                }
            }
        }
        if (!found && products.size() > 0) {
            selectedProduct = products.get(0);
        }

        // Order matters: the validity is derived from the product, and passengers from the
        // validity. This also resets any validity picked before the screen was left.
        updateServiceText();
        selectDefaultValidity();
        updatePassengers();

        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.hungary_pass_menu, menu);
        messagesMenuItem = menu.findItem(R.id.messages);
        // The red icon marks a pending message. Whether the item shows at all is decided
        // separately by hasMessage.
        int resId = MessageStore.isMessagePresent() ? R.drawable.ic_message_r : R.drawable.ic_message;
        messagesMenuItem.setIcon(resId);
        messagesMenuItem.setVisible(hasMessage);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        if (navigationHandler.onOptionsItemSelected(menuItem)) {
            return true;
        }

        if (menuItem.getItemId() == R.id.messages) {
            // Üzenetek
            this.primaryMenuItem = menuItem;
            String message = MessageStore.getMessage();
            // With an empty message the click is still consumed, but no dialog opens.
            if (!message.isEmpty()) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.a(R.string.information);
                dialog.b(message);
                dialog.a(R.string.button_ok, (d, which) -> onLogoutMessageOk(d, which));
                dialog.b().show();
            }
            return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick(View view) {
        int clickedResourceId = view.getId();
        if (clickedResourceId == R.id.lnjegyfajta) {
            List<SeatItem> products = SeatItemLoader.loadSeatItems(UserSession.getUserId());
            // With fewer than two products there is nothing to choose, so the click does nothing.
            if (products.size() >= 2) {
                String[] items = new String[products.size()];
                int i = 0;
                for (SeatItem p: products) {
                    items[i] = p.getName();
                    i++;
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item);
                adapter.addAll(items);
                AlertDialog.Builder deleteBerletDialog = new AlertDialog.Builder(this);
                deleteBerletDialog.a(R.string.hungarypass_screen_services_dialog_title);
                deleteBerletDialog.a(getLayoutInflater().inflate(R.layout.services_bottom_sheet_dialog, null));
                // The dialog index maps straight into products, because items were filled in list
                // order.
                deleteBerletDialog.a(adapter, (d, which) -> onServiceSelected(products, d, which));
                deleteBerletDialog.c();
            }

        } else if (clickedResourceId == R.id.lnberlettipus) {
            showValidityDialog();
        } else if (clickedResourceId == R.id.search_button) {
            searchButton.setEnabled(false);
            // Disabled for 2000 ms so a quick second tap can't start the result screen twice. The
            // Handler posts to the looper of the thread that created it.
            new Handler().postDelayed(() -> enableSearchButton(), 2000);
            RouteRequest routeRequest = new RouteRequest();
            routeRequest.setTime(Long.valueOf(DefaultPassengerTypes.getTimeMillis(dateTimePicker)));
            routeRequest.setDeparting(Boolean.valueOf("DEPARTING".equals(dateTimePicker.getArrivingDepartingPicker().getValue())));
            routeRequest.setDeparting(Boolean.TRUE);
            VonatInfo.setSearchDate(DefaultPassengerTypes.getDateParam(dateTimePicker));
            routeRequest.setPassengers(DefaultPassengerTypes.getDefaultPassengers());
            VonatInfo.setDefaultPassengers(DefaultPassengerTypes.getDefaultPassengers());
            ArrayList<String> serviceIds = new ArrayList<>();
            // Only one service is sent: the selected product's id as a string.
            serviceIds.add(String.valueOf(selectedProduct.getId()));
            routeRequest.setServiceIds(serviceIds);
            routeRequest.setTicketTypeCode(selectedTicketType.getCode());
            routeRequest.setUtcOffset(Integer.valueOf(CalendarUtil.getUtcOffset()));
            routeRequest.setUserId(UserSession.getUserId());
            routeRequest.setLanguage(VonatInfo.getLanguage2());
            routeRequest.setClientId(UserIdProvider.getId());
            Intent intent = new Intent(this, HelyiRouteResultActivity.class);
            Gson gson = new Gson();
            // The intent carries no extras. The request travels as JSON in the static
            // BundleKeys.ROUTE_REQUEST, so it must be set before startActivity.
            BundleKeys.ROUTE_REQUEST = gson.toJson(routeRequest);
            Analytics.trackTicket(selectedProduct.getName());
            this.startActivity(intent);
        }
    }

    private void updatePassengers() {
        if (selectedProduct == null && selectedTicketType == null) {
            return;
        }
        passengerList = PassengerMapper.map(selectedTicketType);
        passengerPicker.showPassengers(passengerList);
    }

    private void showValidityDialog() {
        if (selectedProduct == null) {
            return;
        }
        // Validities are looked up by the product's service code, not its id, with the same query
        // as selectDefaultValidity.
        String productId = String.valueOf(selectedProduct.getServiceCode());
        List<TicketService> validities = ServiceRepository.loadServices(UserSession.getUserId(), productId);
        // Zero or one validity: nothing to choose, so no dialog.
        if (validities.size() < 2) {
            return;
        }
        String[] items = new String[validities.size()];
        int i = 0;
        for (TicketService v: validities) {
            items[i] = v.getName();
            i++;
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item);
        adapter.addAll(items);
        new AlertDialog.Builder(this)
                .a(adapter, (d, which) -> onValiditySelected(validities, d, which))
                .c();
    }

    private void onValiditySelected(List<TicketService> data, DialogInterface dialog, int which) {
        // which indexes validities directly, as items were built in the same order.
        selectedTicketType = data.get(which);
        updateValidityText();
        updatePassengers();
        dialog.dismiss();
    }

    private void onServiceSelected(List<SeatItem> data, DialogInterface dialog, int which) {
        selectedProduct = data.get(which);
        // Stored so the next onResume restores this product before falling back to the default
        // one.
        Analytics2.setSelectedProductId(selectedProduct.getId().intValue());
        updateServiceText();
        // A new product brings its own default validity, and then the passengers are mapped again.
        selectDefaultValidity();
        updatePassengers();
        dialog.dismiss();
    }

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
        String productId = String.valueOf(selectedProduct.getServiceCode());
        List<TicketService> validities = ServiceRepository.loadServices(UserSession.getUserId(), productId);
        // The default validity wins, otherwise the first one. If the list is empty,
        // selectedTicketType keeps whatever it held before.
        for (TicketService v: validities) {
            if (v.isDefault()) {
                selectedTicketType = v;
                updateValidityText();
                return;
            }
        }
        if (validities.size() > 0) {
            selectedTicketType = validities.get(0);
        }
        updateValidityText();
    }

    private void updateValidityText() {
        if (selectedTicketType == null) {
            return;
        }
        validityTextView.setText(selectedTicketType.getName());
    }

    /* TicketListener methods */

    @Override
    public final void onReservationChanged(Notice notice, boolean justInitialized) {
        // Only successful notices delivered with justInitialized set are handled.
        if (notice == null || !justInitialized || !notice.isSuccess()) {
            return;
        }
        if (notice instanceof ReservationEvent) {
            // The message dialog opens only for a new reservation. Menu visibility follows
            // hasReservation either way.
            boolean defaultState = ReservationChecker.isNewReservation(notice);
            if (defaultState) {
                // Üzenetek
                String message = MessageStore.getMessage();
                if (!message.isEmpty()) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                    dialog.a(R.string.information);
                    dialog.b(message);
                    dialog.a(R.string.button_ok, (d, which) -> onReservationMessageOk(d, which));
                    dialog.b().show();
                }
            }
            hasMessage = ReservationChecker.hasReservation();
            // Rebuilds the menu so onCreateOptionsMenu applies the new hasMessage.
            invalidateOptionsMenu();
        }
    }

    private void onReservationMessageOk(DialogInterface dialog, int which) {
        MessageStore.clearMessage();
        // After the reservation message, visibility follows the reservation state.
        hasMessage = ReservationChecker.hasReservation();
        invalidateOptionsMenu();
        dialog.dismiss();
    }

    private void onLogoutMessageOk(DialogInterface dialog, int which) {
        MessageStore.clearMessage();
        // After the menu message, visibility follows whether the store still holds a message once
        // cleared.
        hasMessage = !MessageStore.getMessage().isEmpty();
        invalidateOptionsMenu();
        dialog.dismiss();
    }

    public static TicketService getSelectedTicketType() {
        return selectedTicketType;
    }
}
