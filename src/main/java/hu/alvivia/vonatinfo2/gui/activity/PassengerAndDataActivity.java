/*
 * Collects one passenger's name, birth date and, where needed, ID card number, and walks through
 * all passengers of an order one screen at a time. A fresh start first sends an invoice data
 * request, and g() runs from onResult. A restart or return takes the group id from the intent or
 * from SeatAssigner's remembered station, and g() runs at once. g() picks the passenger, builds
 * the form and fills it from saved names and cards. onNextClicked saves the entry to the passenger
 * and card tables and marks the matching Passenger2 items. It then opens either the trip summary
 * or a new instance of this activity for the next unmarked passenger.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.HelpForPassengerDao;
import hu.alvivia.vonatinfo2.b.dao.PassengerCardTable;
import hu.alvivia.vonatinfo2.b.dao.PassengerDao;
import hu.alvivia.vonatinfo2.b.dao.PassengerStore;
import hu.alvivia.vonatinfo2.b.dao.PassengerTypeDao;
import hu.alvivia.vonatinfo2.b.dao.UserDao;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.model.IdPair;
import hu.alvivia.vonatinfo2.model.OfferVO;
import hu.alvivia.vonatinfo2.model.Passenger;
import hu.alvivia.vonatinfo2.model.Passenger2;
import hu.alvivia.vonatinfo2.model.PaymentRequest;
import hu.alvivia.vonatinfo2.model.TicketItem3;
import hu.alvivia.vonatinfo2.model.TicketVO;
import hu.alvivia.vonatinfo2.request.InvoiceDataRequest;
import hu.alvivia.vonatinfo2.gui.view.ClearableAutoCompleteTextView;
import hu.alvivia.vonatinfo2.gui.view.picker.DatePicker;
import hu.alvivia.vonatinfo2.util.DateUtils2;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.KeyboardUtil;
import hu.alvivia.vonatinfo2.util.Navigator;
import hu.alvivia.vonatinfo2.util.OrderManager;
import hu.alvivia.vonatinfo2.util.OverReservationManager;
import hu.alvivia.vonatinfo2.util.PaymentPoller;
import hu.alvivia.vonatinfo2.util.SeatAssigner;
import hu.alvivia.vonatinfo2.util.SessionManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Acts as its own RequestCallback, so the invoice data request started in onCreate reports back to
 * onResult and onDone.
 */
public class PassengerAndDataActivity extends BaseActivity implements RequestCallback {

    /**
     * Suffix for the extra keys below, which keeps them apart from other activities' keys.
     */
    private static final String TAG = "PassengerAndDataActivity";

    /**
     * Built only in g(); disableInputs and the listeners check for null because onResume can run
     * before the invoice request has returned and g() has run.
     */
    private ClearableAutoCompleteTextView nameField, cardField;

    private DatePicker birthDatePicker;

    /**
     * Parsed from currentGroupId; its first component picks the ticket entry in loadPassengerMap
     * and its second is the zero-based passenger index within that entry.
     */
    private IdPair idPair;

    /**
     * True for a placeholder passenger whose age range is "0#0"; onNextClicked then skips reading
     * the form and stores no name or birth date.
     */
    private boolean skipPassengerData = false;

    /**
     * One-based passenger number as text, for example "1" when idPair's second component is 0; it
     * keys the stored name and card lookups.
     */
    private String passengerSerial = "";

    /**
     * Decides whether the card field is shown and whether an empty card number is rejected.
     */
    private boolean cardRequired = false;

    /**
     * Allowed birth date bounds in milliseconds, narrowed by the passenger's age range in
     * setupBirthDatePicker and checked in validateInput.
     */
    private Long minBirthDate, maxBirthDate;

    /**
     * Boolean extra; when true, a placeholder passenger leads to onBackPressed instead of an
     * automatic skip forward.
     */
    public static final String ACTIVITY_BACK_EXTRA = ".activityBackPassengerAndDatas_" + TAG;

    /**
     * Group id of the passenger this screen should handle; restartForNextPassenger fills it with
     * the next unmarked id.
     */
    public static final String CURRENT_GROUP_EXTRA = "currentCsoportAzon" + TAG;

    /**
     * Group id of the passenger handled on the screen that started this one; onBackPressed
     * releases its reservation.
     */
    public static final String PREVIOUS_GROUP_EXTRA = "previousCsoportAzon" + TAG;

    private String previousGroupId, currentGroupId;

    /**
     * Keys are "id", "nev" (name), "szam" (quantity) and "eletkor" (age range), filled by
     * loadPassengerMap; empty when no entry matches.
     */
    private HashMap<String, String> passengerData = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Nothing here touches the layout; setContentView happens only in g().
        super.onCreate(savedInstanceState);

        setTitle(getString(R.string.passenger_and_ticket_data_title));

        previousGroupId = getIntent().getStringExtra(PREVIOUS_GROUP_EXTRA);
        currentGroupId = getIntent().getStringExtra(CURRENT_GROUP_EXTRA);

        // With no group id in the intent and no remembered station, this is a fresh start: seats
        // are assigned, invoice data is requested, and g() runs from onResult. Otherwise
        // the remembered station supplies the group id.
        if (currentGroupId == null && SeatAssigner.getSelectedStation().equals("")) {
            SeatAssigner.assignSeats(false);
            PaymentRequest paymentRequest = new PaymentRequest();
            paymentRequest.setUserId(VonatInfo.getSessionToken());
            paymentRequest.setLanguage(VonatInfo.getLanguage2());
            paymentRequest.setToken(SessionManager.getToken());
            paymentRequest.setDeviceId(DeviceIdUtil.getDeviceId());
            InvoiceDataRequest getInvoiceDataRequest = new InvoiceDataRequest(paymentRequest);
            RequestManager.getInstance().execute(getInvoiceDataRequest, getString(R.string.load_data));
        } else {
            // Without an extra, the id stored by goToTripSummary is used, so returning from the
            // summary reopens the last passenger.
            if (currentGroupId == null) {
                currentGroupId = SeatAssigner.getSelectedStation();
            }
            // Cleared at once so that a later fresh start is not mistaken for a return.
            SeatAssigner.setSelectedStation("");
            g();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Once every passenger is marked, the reservation held for this screen's group is released
        // on each resume.
        if (SeatAssigner.allAssigned()) {
            SeatAssigner.releaseReservation(currentGroupId);
        }

        // The && binds tighter than ||, so inputs are locked either when both resume conditions
        // hold or when the passenger data is skipped.
        if (!VonatInfo.usesDvnmfr() && VonatInfo.getResumeFlag() || skipPassengerData) {
            disableInputs();
        }

    }


    @Override
    public void onBackPressed() {
        // Runs for every back press, including the one onDone triggers after a failed request.
        SeatAssigner.releaseReservation(previousGroupId);
        // No previous group means this is the first passenger, so leaving discards the whole
        // order.
        if (previousGroupId == null) {
            // Read before deleteOrder so the check sees the order as it stood before deletion.
            boolean hasOpenOrder = VonatInfo.getCurrentOrder() != null && !VonatInfo.getCurrentOrder().isOrderPlaced();
            OrderManager.deleteOrder();
            if (hasOpenOrder) {
                OverReservationManager.sendCancelRequest();
            }
        }

        super.onBackPressed();
    }

    @Override
    public final boolean onUpPressed() {
        onBackPressed();
        return true;
    }

    @Override
    public final void onResult(ApiRequest requestTask, boolean showAlertIfSuccessful) {
        // Only a successful result with showAlertIfSuccessful set builds the form; other results
        // leave the screen empty until onDone decides.
        if (requestTask != null && showAlertIfSuccessful && requestTask.isSuccess()) {

            if (requestTask instanceof InvoiceDataRequest) {
                PaymentPoller.setBusy(true);
                g();
            }
        }
    }

    @Override
    public final void onDone(ApiRequest requestTask, boolean showAlertIfFailed) {
        // A null or failed request closes the screen through onBackPressed, which also discards
        // the order on a first passenger.
        if (requestTask == null || !requestTask.isSuccess()) {
            onBackPressed();
        }
    }


    /**
     * Picks the passenger for currentGroupId, loads that passenger's ticket data, and builds and
     * fills the form; it runs once per activity instance.
     */
    private void g() {

        setupActionBar();

        // An empty or missing id, as restartForNextPassenger passes when none is unmarked, falls
        // back to the first unassigned entry.
        if (currentGroupId == null || currentGroupId.equals("")) {
            cardRequired = SeatAssigner.isFirstUnassignedReady();
            currentGroupId = SeatAssigner.getFirstUnassignedId();
        } else {
            cardRequired = SeatAssigner.hasOpenReservation(currentGroupId);
        }

        idPair = new IdPair(currentGroupId);
        passengerSerial = String.valueOf(idPair.getSecond() + 1);
        passengerData = loadPassengerMap(idPair.getFirst());

        // For the first passenger of an entry with a known id, stored name and card ordering start
        // over for that id.
        if (idPair.getSecond() == 0 && passengerData.get("id") != null) {
            PassengerDao.initOrder(Integer.parseInt(passengerData.get("id")));
            PassengerCardTable.initOrders(Integer.parseInt((passengerData.get("id"))));
        }

        // skipPassengerData must be set before onNextClicked runs, since onNextClicked reads
        // nameField and cardField only when it is false and they are still null here.
        if (isPlaceholderPassenger()) {
            if (!getIntent().getBooleanExtra(ACTIVITY_BACK_EXTRA, false) && !getIntent().getBooleanExtra("deletePreviousPassenger", false)) {
                skipPassengerData = true;
                onNextClicked();
                finish();
            } else {
                onBackPressed();
            }
        } else
            skipPassengerData = false;

        setContentView(R.layout.activity_passenger_and_datas);

        // The help hint stays visible until the first press of Next marks it passive.
        if (!HelpForPassengerDao.isHelpActive("helpUtasNevSzuldatum")) {
            hideHintView();
        }

        String passengerName = passengerData.get("nev");

        ((TextView) findViewById(R.id.passenger_type)).setText(passengerData.get("szam") != null && !passengerData.get("szam").equals("") && Integer.parseInt(passengerData.get("szam")) > 1 ? passengerSerial + ". " + passengerName : passengerName);

        setupBirthDatePicker();
        setupNameField();
        setupCardField();

        // An empty name gets focus for typing; a prefilled name keeps the soft keyboard hidden.
        if (nameField.getAutoCompleteTextView().getText().length() == 0) {
            nameField.getAutoCompleteTextView().requestFocus();
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        // Placeholder passengers get no birth date input.
        if (skipPassengerData) {
            findViewById(R.id.birth_date_picker_layout).setVisibility(View.GONE);
        }

        setupNextButton();

        // Same lock as in onResume, repeated because on a fresh start g() runs after onResume.
        if (!VonatInfo.usesDvnmfr() && VonatInfo.getResumeFlag()) {
            disableInputs();
        }
    }

    /**
     * Each view is checked for null because this can run before g() has built them.
     */
    private void disableInputs() {
        if (nameField != null) {
            nameField.getAutoCompleteTextView().setEnabled(false);
            nameField.disableDeleteButton();
        }
        if (birthDatePicker != null) {
            birthDatePicker.setIconClickable(false);
        }
        if (cardField != null) {
            cardField.getAutoCompleteTextView().setEnabled(false);
            cardField.disableDeleteButton();
        }
    }


    private void setupBirthDatePicker() {
        // Calendar.get(1), get(2) and get(5) are YEAR, MONTH (zero-based) and DAY_OF_MONTH.
        Calendar calendar = Calendar.getInstance();

        birthDatePicker = findViewById(R.id.birth_date_picker);

        // Default range: the picker allows the first of January 1900 up to today, while
        // maxBirthDate, used by validateInput, is the first of January of next year.
        minBirthDate = DateUtils2.dateToMillis(1900, 0, 1);
        maxBirthDate = DateUtils2.dateToMillis(calendar.get(1) + 1, 0, 1);
        Long birthdateMaxLong = DateUtils2.dateToMillis(calendar.get(1), calendar.get(2), calendar.get(5));

        birthDatePicker.setMinDateInMls(minBirthDate);
        birthDatePicker.setMaxDateInMls(birthdateMaxLong);
        // Starts the picker at the first of January of next year, a time after now, which
        // validateInput rejects until a date is chosen.
        birthDatePicker.setTimeInMillis(maxBirthDate);

        // "eletkor" holds the allowed age range as "min#max"
        if (passengerData.get("eletkor") != null && !passengerData.get("eletkor").equals("0#0")) {
            // Minimum age caps the latest birth date and maximum age the earliest; a min of 6 with
            // a search date of year Y gives a latest birth date in year Y−6 on the same month and
            // day.
            String minAge = passengerData.get("eletkor").split("#")[0];
            String maxAge = passengerData.get("eletkor").split("#")[1];

            if (VonatInfo.getPendingSearch() != null) {
                // Dots become dashes so the search date splits into year, month and day whichever
                // separator it uses.
                String searchDate = VonatInfo.getPendingSearch().replace(".", "-");
                String[] searchDateParts = searchDate.split("-");

                String year = searchDateParts[0];
                String month = searchDateParts[1];
                String day = searchDateParts[2];

                // The one-based month from the search date is lowered by one for dateToMillis.
                maxBirthDate = DateUtils2.dateToMillis(Integer.parseInt(year) - Integer.parseInt(minAge), Integer.parseInt(month) - 1, Integer.parseInt(day));
                birthDatePicker.setMaxDateInMls(maxBirthDate);

                minBirthDate = DateUtils2.dateToMillis(Integer.parseInt(year) - Integer.parseInt(maxAge), Integer.parseInt(month) - 1, Integer.parseInt(day));
                birthDatePicker.setMinDateInMls(minBirthDate);
            }
        }
    }

    /**
     * "0#0" marks a passenger whose data is not asked for; a missing age range counts as a real
     * passenger.
     */
    private boolean isPlaceholderPassenger() {
        return passengerData.get("eletkor") != null && passengerData.get("eletkor").equals("0#0");
    }

    /**
     * Fills the name field from the stored name for this id and serial, then the saved full name,
     * then the logged-in user's name, and wires suggestions and birth date lookup to it.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupNameField() {

        String loggedInUserFullName = "";

        List<Passenger2> passengerList = VonatInfo.getTicketList();

        // The logged-in user's name is offered only when the ticket list holds exactly one entry.
        if (passengerList != null && passengerList.size() == 1) {
            loggedInUserFullName = UserDao.getDisplayName();
        }

        nameField = findViewById(R.id.passenger_name);
        nameField.getAutoCompleteTextView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        // Guards against both a null id and the text "null" before parsing.
        if (passengerData.get("id") != null && !passengerData.get("id").equals("null") && passengerSerial != null && !passengerSerial.equals("null")) {
            String passengerFullName = PassengerDao.getPassengerNameById(Integer.parseInt(passengerData.get("id")), Integer.parseInt(passengerSerial));
            nameField.getAutoCompleteTextView().setText(passengerFullName);
        }

        if (passengerData.get("id") != null) {
            nameField.setHint(getString(R.string.teljes_nev));
            Passenger savedPassenger = PassengerDao.getPassengerDataById(Integer.parseInt(passengerData.get("id")));
            if (savedPassenger != null) {
                final ArrayList items = savedPassenger.getFullNameList();
                // The adapter gets its own copy of the saved names, so clearing it does not empty
                // items.
                final ArrayAdapter ad = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, new ArrayList(items));

                if (nameField.getAutoCompleteTextView().getText().length() == 0) {
                    if (!savedPassenger.getFullName().equals(""))
                        nameField.getAutoCompleteTextView().setText(savedPassenger.getFullName());
                }

                nameField.getAutoCompleteTextView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // On a pick, focus moves on to an empty required card field; otherwise the
                        // keyboard is hidden.
                        if (cardRequired && findViewById(R.id.passenger_card) != null && ((ClearableAutoCompleteTextView) findViewById(R.id.passenger_card)).getAutoCompleteTextView().length() == 0) {
                            findViewById(R.id.passenger_card).requestFocus();
                            return;
                        }
                        KeyboardUtil.hideKeyboard(PassengerAndDataActivity.this);
                    }
                });

                final ArrayList finalPassengerList = items;

                nameField.getAutoCompleteTextView().setOnTouchListener(new View.OnTouchListener() {
                    public final boolean onTouch(View view, MotionEvent event) {

                        // Opens the full suggestion list on any touch when saved names exist;
                        // returning false lets the normal touch handling continue.
                        if (finalPassengerList.size() > 0) {
                            if (nameField != null) {
                                nameField.getAutoCompleteTextView().showDropDown();
                            }
                        }
                        return false;
                    }
                });

                nameField.getAutoCompleteTextView().addTextChangedListener(new TextWatcher() {
                    @SuppressLint("StaticFieldLeak")
                    public final void onTextChanged(CharSequence s, int start, int before, int count) {
                        if (s != null && s.length() > 0) {
                            // The background step only hands back the saved list; onPostExecute
                            // then refills the adapter on the UI thread, so each non-empty edit
                            // restores all saved names.
                            AsyncTask task = new AsyncTask() {
                                @SuppressWarnings("unchecked")
                                public final Object doInBackground(Object[] params) {
                                    return items;
                                }

                                @SuppressWarnings("unchecked")
                                protected final void onPostExecute(Object result) {
                                    ArrayList passengerList = (ArrayList) result;
                                    ad.clear();
                                    if (passengerList != null)
                                        for (Object anItems : passengerList) {
                                            ad.add((String) anItems);
                                        }
                                    //noinspection ConstantConditions
                                    ad.notifyDataSetChanged();
                                }

                            };

                            //noinspection unchecked
                            task.execute(s.toString());
                        }
                    }

                    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    public final void afterTextChanged(Editable editable) {
                        if (nameField == null) return;
                        String selItem = nameField.getAutoCompleteTextView().getText().toString();
                        // A typed or picked name that matches a saved passenger sets that
                        // passenger's birth date.
                        String birthDate = savedPassenger.findBirthDateByFullName(selItem);
                        if (birthDate != null) {
                            // Stored dates are taken as seconds; a value that would lie at or
                            // after now once multiplied by 1000 is taken as milliseconds and
                            // divided down first.
                            if ((new Date(Long.parseLong(birthDate) * 1000)).getTime() >= (new Date()).getTime()) {
                                birthDate = String.valueOf(Long.parseLong(birthDate) / 1000);
                            }
                            birthDatePicker.setTimeInMillis(Long.parseLong(birthDate) * 1000);
                        }
                    }
                });

                nameField.getAutoCompleteTextView().setAdapter(ad);

                // Runs the same birth date lookup once for a name that was prefilled above.
                if (!nameField.getAutoCompleteTextView().getText().toString().equals("")) {
                    String birthDate = savedPassenger.findBirthDateByFullName(nameField.getAutoCompleteTextView().getText().toString());

                    if (birthDate != null) {
                        if ((new Date(Long.parseLong(birthDate) * 1000)).getTime() >= (new Date()).getTime()) {
                            birthDate = String.valueOf(Long.parseLong(birthDate) / 1000);
                        }
                        birthDatePicker.setTimeInMillis(Long.parseLong(birthDate) * 1000);
                    }
                }

                if (nameField.getAutoCompleteTextView().getText().toString().equals("") && !loggedInUserFullName.isEmpty())
                    nameField.getAutoCompleteTextView().setText(loggedInUserFullName);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupCardField() {
        cardField = findViewById(R.id.passenger_card);
        cardField.getAutoCompleteTextView().setInputType(InputType.TYPE_CLASS_TEXT);
        // Card numbers are capped at 17 characters.
        cardField.getAutoCompleteTextView().setFilters(new InputFilter[]{new InputFilter.LengthFilter(17)});

        if (!passengerSerial.equals("")) {
            // Integer.parseInt throws NumberFormatException when passengerData has no "id", so
            // this expects a matched passenger entry.
            String cardIdNumber = PassengerCardTable.getCardByIdAndOrder(Integer.parseInt(passengerData.get("id")), Integer.parseInt(passengerSerial));
            cardField.getAutoCompleteTextView().setText(cardIdNumber);
        }
        final Passenger savedPassenger = PassengerCardTable.getPassengerCardById(Integer.parseInt(passengerData.get("id")));

        if (savedPassenger != null) {

            final ArrayList items = savedPassenger.getCardList();
            final ArrayAdapter ad = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, new ArrayList(items));

            // The ticket code for this group, when present, replaces the generic card hint.
            if (!SeatAssigner.getTicketCodeFor(currentGroupId).equals("")) {
                cardField.setHint(SeatAssigner.getTicketCodeFor(currentGroupId));
            } else {
                cardField.setHint(getString(R.string.igazolvany_szama));
            }

            cardField.getAutoCompleteTextView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    KeyboardUtil.hideKeyboard(PassengerAndDataActivity.this);
                }
            });

            final ArrayList finalPassengerList = items;

            cardField.getAutoCompleteTextView().setOnTouchListener(new View.OnTouchListener() {
                public final boolean onTouch(View view, MotionEvent event) {

                    if (finalPassengerList.size() > 0)
                        if (cardField != null) {
                            cardField.getAutoCompleteTextView().showDropDown();
                        }
                    return false;
                }
            });

            cardField.getAutoCompleteTextView().addTextChangedListener(new TextWatcher() {
                @SuppressLint("StaticFieldLeak")
                public final void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s != null && s.length() > 0) {
                        AsyncTask task = new AsyncTask() {
                            @SuppressWarnings("unchecked")
                            public final Object doInBackground(Object[] params) {
                                return items;
                            }

                            @SuppressWarnings("unchecked")
                            protected final void onPostExecute(Object result) {
                                ArrayList passengerList = (ArrayList) result;
                                ad.clear();
                                if (passengerList != null)
                                    for (Object anItems : passengerList) {
                                        ad.add((String) anItems);
                                    }
                                //noinspection ConstantConditions
                                ad.notifyDataSetChanged();
                            }

                        };
                        //noinspection unchecked
                        task.execute(s.toString());
                    }
                }

                public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                public final void afterTextChanged(Editable editable) {
                }
            });

            cardField.getAutoCompleteTextView().setAdapter(ad);
        }

        if (cardRequired) {
            cardField.setVisibility(View.VISIBLE);
        } else
            cardField.setVisibility(View.GONE);
    }

    private void setupNextButton() {
        ((Button) findViewById(R.id.next_button)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onNextClicked();
            }
        });
    }

    /**
     * Reads and validates the form, saves the passenger and card, marks the matching Passenger2
     * items and moves on; for a skipped passenger it only marks items.
     */
    private void onNextClicked() {

        Boolean cardRequiredAndNotProvided = false;

        String name = "", birthday = "", cardIdNumber = "";
        if (!skipPassengerData) {
            name = nameField.getAutoCompleteTextView().getText().toString();
            // delta is the default zone's offset minus the Budapest offset from getOffset; in a
            // UTC device zone with a Budapest offset of 3600000, delta is -3600000 and the picker
            // time moves back an hour before conversion to seconds.
            final long utcMillis = TimeZone.getTimeZone("Europe/Budapest").getOffset(15);
            final long localMillis = TimeZone.getDefault().getOffset(15);
            final long delta = localMillis - utcMillis;

            birthday = String.valueOf((birthDatePicker.getTimeInMillis() + delta) / 1000);
            cardIdNumber = cardField.getAutoCompleteTextView().getText().toString().replace("\n", " ").trim();

            HelpForPassengerDao.setHintPassive("helpUtasNevSzuldatum");
            hideHintView();
            // validateInput returns true when the entry is rejected, not only for a missing card.
            cardRequiredAndNotProvided = validateInput(cardIdNumber, name);
        }
        if (!cardRequiredAndNotProvided && passengerData.get("id") != null) {

            if (!skipPassengerData) {

                Passenger passenger = new Passenger();
                passenger.setId(Integer.valueOf(Integer.parseInt(passengerData.get("id"))));
                // The order value is the passenger index plus 500, so the first passenger stores
                // "500".
                passenger.setOrders(String.valueOf(idPair.getSecond() + 500));
                // A name not yet stored for this id inserts a new row; otherwise the stored record
                // is fetched and overwritten with the new name, birth date and order.
                if (!PassengerDao.isPassengerInDatabase(Integer.parseInt(passengerData.get("id")), name)) {
                    passenger.setFullName(name);
                    passenger.setBirthDate(birthday);
                    PassengerDao.insertPassenger(passenger);
                } else {
                    passenger = PassengerDao.getPassengerDataById(Integer.parseInt(passengerData.get("id")));
                    passenger.setId(Integer.valueOf(Integer.parseInt(passengerData.get("id"))));
                    passenger.setFullName(name);
                    passenger.setBirthDate(birthday);
                    passenger.setOrders(String.valueOf(idPair.getSecond() + 500));
                    PassengerDao.updatePassenger2(passenger);
                }

                // The card row is inserted or updated by the same rule, tagged with the ticket
                // name for this group.
                if (!PassengerCardTable.containsPassengerCard(Integer.parseInt(passengerData.get("id")), cardIdNumber)) {
                    passenger.setCard(cardIdNumber);
                    passenger.setContentType(SeatAssigner.getTicketNameFor(currentGroupId));
                    PassengerCardTable.insertPassengerCard(passenger);
                } else {
                    passenger.setCard(cardIdNumber);
                    passenger.setContentType(SeatAssigner.getTicketNameFor(currentGroupId));
                    PassengerCardTable.updatePassengerCard(passenger);
                }
            }

            for (TicketItem3 ticketItem : SeatAssigner.getCurrentList()) {
                applyCarriageSelection(ticketItem);
                int i = 0;
                // i walks in step with ticketItem.getGroupIds(), so each Passenger2 takes the
                // group id at its own index.
                for (Passenger2 passenger2 : SeatAssigner.getItems(ticketItem)) {
                    // Checked against every Passenger2, marked or not; a match stops here after
                    // the database writes above and leaves earlier items marked.
                    if (isDuplicatePassenger(passenger2, name, birthday)) return;
                    // Only unmarked items tagged with this screen's group id are filled, so one
                    // press can mark several items across ticket items.
                    if (!passenger2.isMarked() && passenger2.getNote().equals(currentGroupId)) {
                        passenger2.setMarked(true);
                        passenger2.setGroupId((String) ticketItem.getGroupIds().get(i));
                        if (!skipPassengerData) {
                            passenger2.setName(name);
                            passenger2.setBirthDate(birthday);
                        }
                        // An empty card number leaves the item's ID fields unchanged.
                        if (!cardIdNumber.equals("")) {
                            passenger2.setIdNumber(cardIdNumber);
                            passenger2.setIdType(SeatAssigner.getSeatLabelFor(currentGroupId));
                        }
                    }
                    i++;
                }
            }

            // When every item is marked the order goes to the summary; otherwise another instance
            // of this screen opens.
            if (SeatAssigner.allAssigned()) {
                goToTripSummary();
            } else {
                restartForNextPassenger();
            }
        }
    }

    private void goToTripSummary() {

        // Stores the current group id so that onCreate can reopen this passenger when the summary
        // returns without extras.
        SeatAssigner.setSelectedStation(currentGroupId);
        PassengerDao.setOrders();
        PassengerCardTable.reorderPassengerCards();

        if (VonatInfo.usesDvnmfr()) {
            startActivity(new Intent(this, TripSummaryActivity.class));
        } else
            Navigator.openBill(this, TripSummaryActivity.class, "");
    }

    /**
     * Does not finish this instance, so back from the new screen returns here after releasing the
     * previous reservation.
     */
    private void restartForNextPassenger() {
        Intent intent = new Intent(this, PassengerAndDataActivity.class);
        intent.putExtra(CURRENT_GROUP_EXTRA, findNextUnfilledId());
        intent.putExtra(PREVIOUS_GROUP_EXTRA, currentGroupId);
        startActivity(intent);
    }

    /**
     * Returns the note of the first unmarked Passenger2 in list order, or "" when all are marked,
     * which g() treats as asking SeatAssigner for the first unassigned id.
     */
    private static String findNextUnfilledId() {
        for (TicketItem3 tuItem : SeatAssigner.getCurrentList()) {
            for (Passenger2 passenger : SeatAssigner.getItems(tuItem)) {
                if (!passenger.isMarked()) return passenger.getNote();
            }
        }
        return "";
    }

    /**
     * Copies the item's booking id to the offer it refers to; an unknown offer id is ignored.
     */
    private static void applyCarriageSelection(TicketItem3 tuItem) {
        OfferVO ticket = VonatInfo.findTicketById(tuItem.getOfferReferenceId());
        if (ticket != null)
            ticket.setSeatReservationId(tuItem.getBookingId());
    }

    private boolean isDuplicatePassenger(Passenger2 passenger2, String name, String birthday) {
        // Same name and birth date as an existing item counts as a duplicate; skipped passengers
        // never match.
        if (!skipPassengerData && passenger2.getName() != null && passenger2.getBirthDate() != null && passenger2.getName().equals(name) && passenger2.getBirthDate().equals(birthday)) {
            DialogHelper.showIconDialog(null, getString(R.string.error_title), getString(R.string.passenger_fullname_and_birthdate_check), this);
            return true;
        }
        return false;
    }

    /**
     * Returns true and shows an error when the entry must be rejected; checks run in order: birth
     * date not in the past, empty name, missing required card, then birth date range.
     */
    private boolean validateInput(String cardIdNumber, String name) {

        Boolean cardRequiredAndNotProvided = false;

        if (cardRequired && cardIdNumber.equals("")) cardRequiredAndNotProvided = true;

        if (birthDatePicker.getTimeInMillis() >= (new Date()).getTime()) {

            DialogHelper.showIconDialog(null, getString(R.string.error_title), getString(R.string.enter_date_of_birth), this);

            return true;
        } else if (name.equals("")) {

            DialogHelper.showIconDialog(null, getString(R.string.error_title), getString(R.string.enter_full_name), this);

            return true;
        } else if (cardRequiredAndNotProvided) {

            DialogHelper.showIconDialog(null, getString(R.string.error_title), getString(R.string.enter_card_number), this);

            return true;

        } else if (maxBirthDate >= birthDatePicker.getTimeInMillis() && getBirthDateMillis() >= minBirthDate) {
            return false;
        }

        DialogHelper.showIconDialog(null, getString(R.string.error_title), getString(R.string.check_date_of_birth), this);

        return true;
    }

    private Long getBirthDateMillis() {
        // Formats in the default locale and time zone, so the date parts follow the device's
        // calendar day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        Date date = new Date(birthDatePicker.getTimeInMillis());
        String formattedDate = dateFormat.format(date);

        String[] dateParts = formattedDate.split("-");

        // dateToMillis takes a zero-based month
        return DateUtils2.dateToMillis(Integer.parseInt(dateParts[0]), Integer.parseInt(dateParts[1]) - 1, Integer.parseInt(dateParts[2]));

    }

    private void hideHintView() {
        findViewById(R.id.passenger_and_ticket_hint).setVisibility(View.GONE);
    }

    /**
     * Returns the data of the ticket entry at position targetSerial, counting only entries with a
     * quantity above zero; with quantities 0, 2, 1 and targetSerial 1 it picks the third entry.
     */
    private static HashMap<String, String> loadPassengerMap(int targetSerial) {
        int currentSerial = 0;
        HashMap<String, String> passengerMap = new HashMap<>();

        final List<TicketVO> passengerList = PassengerStore.fetchAllPassengers2(false);
        for (TicketVO passenger : passengerList) {
            if (passenger.getQuantity() > 0) {
                if (currentSerial == targetSerial) {
                    passengerMap.put("id", Integer.toString(passenger.getId()));
                    passengerMap.put("nev", passenger.getName());
                    passengerMap.put("szam", Integer.toString(passenger.getQuantity()));
                    passengerMap.put("eletkor", PassengerTypeDao.getPassengerAgeRangeById(passenger.getType()));
                    return passengerMap;
                }
                currentSerial++;
            }
        }
        // An empty map when there are fewer counted entries than targetSerial + 1.
        return passengerMap;
    }


    /**
     * The local passenger form's entries that go to ScanActivity and come back with its result.
     */
    public static final String EXTRA_PASSENGER_NAME = ".passengerName" + TAG;
    public static final String EXTRA_BIRTH_DATE = ".birthDate" + TAG;
    public static final String EXTRA_SECOND_CARD = ".secondCard" + TAG;
}
