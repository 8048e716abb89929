/*
 * Collects the name, birth date, card numbers and optional e-ID code for one passenger slot of a
 * seat group, checks them, stores them, and then moves to the next slot. onResume rebuilds the
 * layout and posts loadPassengerData about 100 ms later. That method reads the slot from
 * SeatAssigner and the DAOs, fills the fields and their suggestion lists, and finishes with
 * setupEszigField. The next button runs submitPassenger, which validates the input and writes
 * passenger and card records. It marks the matching SeatAssigner entries, then either starts a new
 * instance of this screen for the first unfilled group or opens the trip summary. Values picked up
 * by ScanActivity come back through onActivityResult before the next onResume, and the following
 * load puts them in the fields.
 */
package hu.alvivia.vonatinfo2.viper.screens.HelyiPassengerAndData.view;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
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
import hu.alvivia.vonatinfo2.db.dao.CardRecordStore;
import hu.alvivia.vonatinfo2.model.FieldRule;
import hu.alvivia.vonatinfo2.model.IdPair;
import hu.alvivia.vonatinfo2.model.OfferVO;
import hu.alvivia.vonatinfo2.model.Passenger;
import hu.alvivia.vonatinfo2.model.Passenger2;
import hu.alvivia.vonatinfo2.model.PassengerDataHolder;
import hu.alvivia.vonatinfo2.model.TicketItem3;
import hu.alvivia.vonatinfo2.model.TicketVO;
import hu.alvivia.vonatinfo2.model.berlet.BerletPassengerItem;
import hu.alvivia.vonatinfo2.util.CollectionUtils;
import hu.alvivia.vonatinfo2.util.DateUtils2;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.KeyboardUtil;
import hu.alvivia.vonatinfo2.util.Navigator;
import hu.alvivia.vonatinfo2.util.OrderManager;
import hu.alvivia.vonatinfo2.util.OverReservationManager;
import hu.alvivia.vonatinfo2.util.SeatAssigner;
import hu.alvivia.vonatinfo2.util.SessionManager;
import hu.alvivia.vonatinfo2.util.UserSession;
import hu.alvivia.vonatinfo2.gui.activity.BaseActivity;
import hu.alvivia.vonatinfo2.gui.activity.PassengerAndDataActivity;
import hu.alvivia.vonatinfo2.gui.activity.ScanActivity;
import hu.alvivia.vonatinfo2.gui.view.ClearableAutoCompleteTextView;
import hu.alvivia.vonatinfo2.gui.view.ClearableEditText;
import hu.alvivia.vonatinfo2.gui.view.picker.DatePicker;
import hu.alvivia.vonatinfo2.viper.screens.HelyiTripSummary.view.HelyiTripSummaryActivity;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.TimeZone;

public class HelyiPassengerAndDataActivity extends BaseActivity implements View.OnClickListener, RequestCallback {

    private final static String TAG = HelyiPassengerAndDataActivity.class.getSimpleName();
    /**
     * Intent extra key. When true on a slot whose group needs no data, loadPassengerData goes back
     * instead of submitting the slot automatically.
     */
    public static final String EXTRA_ACTIVITY_BACK = ".activityBackPassengerAndDatas_" + TAG;
    /**
     * Intent extra key for the group this screen fills. When it is absent, onResume falls back to
     * the group id parked in SeatAssigner.
     */
    public static final String EXTRA_CURRENT_GROUP_ID = "currentCsoportAzon" + TAG;
    private String currentGroupId;
    /**
     * Intent extra key for the group filled on the screen before. It is absent on the first screen
     * of the chain, and onBackPressed relies on that to cancel the whole order.
     */
    public static final String EXTRA_PREVIOUS_GROUP_ID = "previousCsoportAzon" + TAG;
    /**
     * Key of the result extra that onActivityResult reads as the raw scanned code.
     */
    public static final String EXTRA_SCAN_RESULT = ".scanresult" + TAG;
    private String previousGroupId;
    /**
     * True when the group's "eletkor" range is "0#0". submitPassenger then skips validation and
     * does not store the name or birth date, and the layout shows only the progress bar.
     */
    private boolean isLoading = false;
    /**
     * Static, and rebuilt on every loadPassengerData call. The static hasInvalidExtendedData reads
     * it, and submitPassenger hands it to OrderManager.store.
     */
    private static PassengerDataHolder passengerDataHolder;
    /**
     * Built from the group id. getFirst is the ticket index given to buildPassengerMap, and
     * getSecond is the zero-based position of the passenger within that ticket.
     */
    private IdPair passengerCursor;
    /**
     * One-based form of the cursor's second value as a string. For example, position 0 becomes
     * "1", and the DAOs look up names and cards with it.
     */
    private String passengerNumber = "";
    /**
     * Holds the "id", "nev", "szam" and "eletkor" entries from buildPassengerMap. It is empty when
     * the ticket index matches no ticket with a positive quantity.
     */
    HashMap<String, String> passengerData = new HashMap<>();
    ClearableEditText eszigCodeView;
    private Button qrCodeButton;
    private LinearLayout eszigContainer;
    private DatePicker birthDatePicker;
    ClearableAutoCompleteTextView passengerNameField;
    ClearableAutoCompleteTextView secondPassengerCardField;
    ClearableAutoCompleteTextView passengerCardField;
    /**
     * Raw code from the last scan, a stored record or the picker. submitPassenger accepts the e-ID
     * only if this code decodes to the text shown in eszigCodeView.
     */
    String eszigCode;
    private List<Passenger> matchingRecords;
    private ArrayList<String> eszigCodeNames;
    /**
     * Earliest birth date allowed. It starts at the 1900 bound and is narrowed by the passenger
     * type's age range; submitPassenger rejects earlier picks.
     */
    private Long minBirthDateMillis;
    /**
     * Latest birth date allowed. It starts at the first day of next year and is tightened by the
     * age range; submitPassenger rejects later picks.
     */
    private Long maxBirthDateMillis;
    /**
     * The next four fields are filled by onActivityResult so that input entered before a scan
     * survives the round trip through ScanActivity. Each non-empty value overrides the stored one
     * on the next load.
     */
    private String scannedName;
    private String scannedBirthDate;
    private String scannedSecondCard;
    /**
     * Set only when a scan returns a code that validates and decodes to a non-empty value.
     * setupEszigField then prefers it over any stored record.
     */
    private String eszigCodeFromScan;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // The whole layout is inflated again on every resume, so each field is re-read from the
        // stores and the scanned values rather than kept from before.
        super.onResume();
        setTitle(getString(R.string.passenger_and_ticket_data_title));
        VonatInfo.setModified(false);

        // The extras decide which group this screen fills. If no current id is passed, the value
        // parked in SeatAssigner is used. That value is cleared right after reading, so a later
        // screen does not pick it up again.
        previousGroupId = getIntent().getStringExtra(EXTRA_PREVIOUS_GROUP_ID);
        currentGroupId = getIntent().getStringExtra(EXTRA_CURRENT_GROUP_ID);

        if (currentGroupId == null) {
            currentGroupId = SeatAssigner.getSelectedStation();
        }

        // Cleared right away, so a later screen does not read this group id as its own.
        SeatAssigner.setSelectedStation("");
        setContentView(R.layout.activity_helyi_passenger_and_datas);

        passengerCardField = (ClearableAutoCompleteTextView) findViewById(R.id.passenger_card);
        passengerNameField = (ClearableAutoCompleteTextView) findViewById(R.id.passenger_name);
        birthDatePicker = (DatePicker) findViewById(R.id.birth_date_picker);
        eszigContainer = (LinearLayout) findViewById(R.id.eszig_kieg);
        eszigCodeView = (ClearableEditText) findViewById(R.id.eszig_code);
        qrCodeButton = (Button) findViewById(R.id.button_qrcode);

        final Handler handler = new Handler();

        // Posting the load defers it until after the rest of onResume. The isLoading test below
        // therefore sees the value left by an earlier load on this instance, which is false on a
        // new one.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                loadPassengerData();
            }

        }, 100);

        // Once every slot is marked, for example when the user returns from the summary, the
        // current group's reservation is released as the screen shows again.
        if(SeatAssigner.allAssigned()){
            SeatAssigner.releaseReservation(currentGroupId);
        }

        if(VonatInfo.getResumeFlag() || isLoading){
            this.disableEditing();
        }

    }

    @Override
    public void onBackPressed() {

        // Runs for every back press, including the one loadPassengerData triggers when the back
        // extra is set.
        SeatAssigner.releaseReservation(previousGroupId);

        // Only the first screen of the chain undoes the order. A placed order is deleted;
        // otherwise a cancel request is sent.
        if(previousGroupId == null){
            if (VonatInfo.getCurrentOrder() != null && VonatInfo.getCurrentOrder().isOrderPlaced()){
                OrderManager.deleteOrder();
            } else {
                OverReservationManager.sendCancelRequest();
            }
        }

        super.onBackPressed();

    }

    @Override
    public final boolean onSupportNavigateUp() {
        // The up arrow takes the same path as back, with the same release and cancel steps.
        onBackPressed();
        return true;
    }

    @Override
    public final void onResult(ApiRequest notice, boolean refreshed) {

    }

    @Override
    public final void onDone(ApiRequest notice, boolean retry) {
        // A missing or failed response sends the user back with the same cleanup as the back key.
        if (notice == null || !notice.isSuccess()) {
            onBackPressed();
        }
    }

    /**
     * True when SeatAssigner has an open reservation for the group. It shows the card field and
     * makes a card number required in submitPassenger.
     */
    boolean hasEszigCard = false;
    /**
     * True only when e-ID is enabled and SeatAssigner supplies a second card item for the group.
     * It controls the second field and the second card record.
     */
    private boolean hasSecondCard = false;

    /**
     * Fills every field for the current slot in a fixed order: the group id, then the passenger
     * data, the birth-date window, the name with its suggestions, the cards, and last the e-ID
     * field. Later steps read what earlier ones set, so the order matters.
     */
    public final void loadPassengerData() {

        // A fresh card list on each load. Up to two items are added below: the primary card item
        // first, then the second one.
        passengerDataHolder = new PassengerDataHolder();
        ArrayList<BerletPassengerItem> cards = new ArrayList<>();
        passengerDataHolder.setCards(cards);

        findSelectedPassengerGroupReset();

        // The intent gave no usable group, and SeatAssigner had none parked either, so the first
        // unassigned slot is used.
        if(currentGroupId == null || currentGroupId.equals("")) {
            currentGroupId = SeatAssigner.getFirstUnassignedId();
        }

        hasEszigCard = SeatAssigner.hasOpenReservation(currentGroupId);

        // The cursor splits the group id. With getFirst 1 and getSecond 2, the second ticket with
        // a positive quantity is read, and passengerNumber becomes "3".
        passengerCursor = new IdPair(currentGroupId);
        passengerNumber = String.valueOf(passengerCursor.getSecond() + 1);
        passengerData = buildPassengerMap(passengerCursor.getFirst());

        // For the first passenger of a ticket, the stored name and card orders for that ticket id
        // are initialised before any are read below.
        if(passengerCursor.getSecond() == 0 && passengerData.get("id") != null) {
           PassengerDao.initOrder(Integer.parseInt(passengerData.get("id")));
           PassengerCardTable.initOrders(Integer.parseInt(passengerData.get("id")));
        }

        String passangerKor = passengerData.get("eletkor");

        // A "0#0" age range means this passenger type needs no personal data.
        boolean noPassengerForData = passangerKor != null && passangerKor.equals("0#0");

        if (noPassengerForData) {
            // When coming back, the no-data slot is skipped backwards. Going forward, it is
            // submitted without validation and this screen closes, so the user never sees it.
            if (getIntent().getBooleanExtra(EXTRA_ACTIVITY_BACK, false)
                    || getIntent().getBooleanExtra("deletePreviousPassenger", false)) {
                onBackPressed();
            } else {
                isLoading = true;
                submitPassenger();
                finish();
            }
        } else {
            isLoading = false;
        }

        // While loading, only the progress bar is visible.
        findViewById(R.id.passengerDataContainer).setVisibility(isLoading ? View.GONE : View.VISIBLE);
        findViewById(R.id.progressBarContainer).setVisibility(isLoading ? View.VISIBLE :View.GONE);

        if (!HelpForPassengerDao.isHelpActive("helpUtasNevSzuldatum")) {
            hidePassengerHint();
        }

        String currentPassengerName = passengerData.get("nev");

        // The ordinal is shown only when the ticket covers more than one passenger. For example,
        // with "szam" 3 the second one reads "2. " followed by the ticket name.
        if (passengerData.get("szam") != null && !passengerData.get("szam").equals("") && Integer.parseInt(passengerData.get("szam")) > 1) {
            ((TextView) findViewById(R.id.passenger_type)).setText(passengerNumber + ". " + currentPassengerName);
        } else {
            ((TextView) findViewById(R.id.passenger_type)).setText(currentPassengerName);
        }

        Calendar todayCal = Calendar.getInstance();
        // The month argument is zero-based here, as with Calendar.MONTH below. The picker's lower
        // bound starts at the 1900 value.
        minBirthDateMillis = DateUtils2.dateToMillis(1900, 0, 1);
        maxBirthDateMillis = DateUtils2.dateToMillis(todayCal.get(Calendar.YEAR) + 1, 0, 1);

        Long todayInMills = DateUtils2.dateToMillis(todayCal.get(Calendar.YEAR), todayCal.get(Calendar.MONTH), todayCal.get(Calendar.DAY_OF_MONTH));

        birthDatePicker.setMinDateInMls(minBirthDateMillis);
        // Dates after today cannot be picked, yet the shown value starts at the first day of next
        // year, which is later than today.
        birthDatePicker.setMaxDateInMls(todayInMills);
        birthDatePicker.setTimeInMillis(maxBirthDateMillis);

        // "eletkor" holds two year counts separated by "#". With the pending search date, the
        // allowed window ends kor years before that date and starts kor2 years before it. For
        // example, with "6#14", a passenger must be between 6 and 14 years old on that date.
        if (passengerData.get("eletkor") != null && !passengerData.get("eletkor").equals("0#0")) {
            String kor = passengerData.get("eletkor").split("#")[0];
            String kor2 = passengerData.get("eletkor").split("#")[1];
            if (VonatInfo.getPendingSearch() != null) {
                // The search date may use dots or dashes; either way it splits into year, month
                // and day in that order.
                String maxkor = VonatInfo.getPendingSearch().replace(".", "-");
                String maxyear = maxkor.split("-")[0];
                String maxmon = maxkor.split("-")[1];
                String maxday = maxkor.split("-")[2];
                // The month minus one matches the zero-based month used in the calls above.
                maxBirthDateMillis = DateUtils2.dateToMillis(Integer.parseInt(maxyear) - Integer.parseInt(kor), Integer.parseInt(maxmon) - 1, Integer.parseInt(maxday));
                birthDatePicker.setMaxDateInMls(maxBirthDateMillis);
                minBirthDateMillis = DateUtils2.dateToMillis(Integer.parseInt(maxyear) - Integer.parseInt(kor2), Integer.parseInt(maxmon) - 1, Integer.parseInt(maxday));
                // A birth date brought back from a scan goes straight into the picker; in that
                // case the new lower bound is not applied to the picker.
                if(!CollectionUtils.isNullOrEmpty(scannedBirthDate)){
                    setBirthDateFromString(scannedBirthDate);
                } else {
                    birthDatePicker.setMinDateInMls(minBirthDateMillis);
                }
            }
        }

        final String defaultName;
        List<Passenger2> passengers = VonatInfo.getTicketList();

         // With exactly one entry in the ticket list, the signed-in user's display name is offered
         // as the default name.
         if (passengers!=null && passengers.size() == 1) {
             defaultName = UserDao.getDisplayName();
         } else {
             defaultName = "";
         }

        passengerNameField.getAutoCompleteTextView().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        // Name stored for this ticket id and one-based position.
        if(passengerData.get("id") != null && !passengerData.get("id").equals("null") && passengerNumber != null && !passengerNumber.equals("null")){
            passengerNameField.getAutoCompleteTextView().setText(PassengerDao.getPassengerNameById(Integer.parseInt(passengerData.get("id")), Integer.parseInt(passengerNumber)));
        }

        // A name carried through a scan wins over the stored one.
        if (!CollectionUtils.isNullOrEmpty(scannedName)) {
            passengerNameField.getAutoCompleteTextView().setText(scannedName);
        } else if(passengerData.get("id") != null  && !passengerData.get("id").equals("null") && passengerNumber != null && !passengerNumber.equals("null")){
            passengerNameField.getAutoCompleteTextView().setText(PassengerDao.getPassengerNameById(Integer.parseInt(passengerData.get("id")), Integer.parseInt(passengerNumber)));
        }

        if (passengerData.get("id") != null) {
            passengerNameField.setHint(getString(R.string.teljes_nev));
            // A stored record for the ticket id supplies the name suggestions and the full-name
            // default.
            final Passenger passengerRecord = PassengerDao.getPassengerDataById(Integer.parseInt(passengerData.get("id")));

            if(passengerRecord != null){
               final ArrayList<String> suggestions = passengerRecord.getFullNameList();
               final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,suggestions);

                // The record's full name fills the field only when nothing was put there before.
                if (passengerNameField.getAutoCompleteTextView().getText().length() == 0 && !passengerRecord.getFullName().equals("")) {
                    passengerNameField.getAutoCompleteTextView().setText(passengerRecord.getFullName());
                }

                passengerNameField.getAutoCompleteTextView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Picking a suggestion moves on to the card field if a card is needed and
                        // still empty; otherwise the keyboard is hidden.
                        if (hasEszigCard && findViewById(R.id.passenger_card) != null &&
                            ((ClearableAutoCompleteTextView) findViewById(R.id.passenger_card)).getAutoCompleteTextView().length() == 0) {
                            findViewById(R.id.passenger_card).requestFocus();
                        } else {
                            KeyboardUtil.hideKeyboard(HelyiPassengerAndDataActivity.this);
                        }
                    }
                });

                passengerNameField.getAutoCompleteTextView().setOnTouchListener(new View.OnTouchListener()
                {
                   @Override
                   public boolean onTouch( View view, MotionEvent event)
                   {
                         // Touching the field opens the whole suggestion list. Returning false
                         // keeps the normal touch handling, such as cursor placement and focus.
                         if(suggestions.size() > 0 && passengerNameField != null) {
                             passengerNameField.getAutoCompleteTextView().showDropDown();
                         }
                     return false;
                    }
                });

                passengerNameField.getAutoCompleteTextView().addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @SuppressLint("StaticFieldLeak")
                    @Override
                    public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {
                        if (charSequence != null && charSequence.length() > 0) {
                            new AsyncTask<String, Integer, Object>() {
                                @Override
                                protected Object doInBackground(String... strings) {
                                    return suggestions;
                                }
                            }.execute(charSequence.toString());
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                        // Clearing the name with e-ID enabled also clears the e-ID field and skips
                        // the lookups below.
                        if (UserSession.isEszigEnabled() && CollectionUtils.isNullOrEmpty(editable.toString())){
                            eszigCodeView.getEditText().setText("");
                            return;
                        }

                        if(passengerNameField == null) {return;}

                        // Each name change pulls the birth date stored for that full name. The
                        // record that matches the name and the new birth date then fills the e-ID
                        // field and code.
                        setBirthDateFromString(passengerRecord.findBirthDateByFullName(passengerNameField.getAutoCompleteTextView().getText().toString()));
                        Passenger selectedPassenger = findSelectedPassenger();

                        if (selectedPassenger != null) {
                            eszigCodeView.getEditText().setText(selectedPassenger.getCard());
                            eszigCode = selectedPassenger.getEszigCode();
                        }
                    }
                });

                passengerNameField.getAutoCompleteTextView().setAdapter(adapter);

                    // A name already present at load gets its stored birth date at once, since the
                    // text watcher fires only on later edits.
                    if (!passengerNameField.getAutoCompleteTextView().getText().toString().equals("")) {
                        setBirthDateFromString(passengerRecord.findBirthDateByFullName(passengerNameField.getAutoCompleteTextView().getText().toString()));
                    }

                    // The default name comes last, so a stored or scanned name always wins.
                    if(passengerNameField.getAutoCompleteTextView().getText().toString().equals("") && !defaultName.isEmpty()) {
                        passengerNameField.getAutoCompleteTextView().setText(defaultName);
                    }
            }
        }

        passengerCardField.getAutoCompleteTextView().setInputType(InputType.TYPE_CLASS_TEXT);
        // Card numbers are capped at 17 characters.
        passengerCardField.getAutoCompleteTextView().setFilters(new InputFilter[]{new InputFilter.LengthFilter(17)});

        if (!passengerNumber.equals("")) {
            // The stored card for this ticket id and one-based position is pre-filled.
            passengerCardField.getAutoCompleteTextView().setText(PassengerCardTable.getCardByIdAndOrder(Integer.parseInt(passengerData.get("id")), Integer.parseInt(passengerNumber)));
        }

        // The hint names what to enter: the title of SeatAssigner's primary card item, else the
        // group's ticket code, else a generic ID number label. submitPassenger later matches hints
        // against card titles.
        if (SeatAssigner.getCardItem(currentGroupId, true) != null) {
            passengerDataHolder.getCards().add(SeatAssigner.getCardItem(currentGroupId, true));
            passengerCardField.setHint(passengerDataHolder.getCards().get(0).getTitle());
        } else if (!SeatAssigner.getTicketCodeFor(currentGroupId).equals("")) {
            passengerCardField.setHint(SeatAssigner.getTicketCodeFor(currentGroupId));
        } else {
            passengerCardField.setHint(getString(R.string.igazolvany_szama));
        }

          final Passenger cardRecord = PassengerCardTable.getPassengerCardById(Integer.parseInt(passengerData.get("id")));

          if(cardRecord != null) {
              final ArrayList<String> suggestions = cardRecord.getCardList();
              // The adapter gets its own copy of the list, so clearing it in onPostExecute leaves
              // the captured suggestions intact.
              final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>(suggestions));

              passengerCardField.getAutoCompleteTextView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                  @Override
                  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                      KeyboardUtil.hideKeyboard(HelyiPassengerAndDataActivity.this);
                  }
              });

              passengerCardField.getAutoCompleteTextView().setOnTouchListener(new View.OnTouchListener() {
                  @Override
                  public boolean onTouch(View view, MotionEvent event) {
                      if (suggestions.size() > 0 && passengerCardField != null) {
                         passengerCardField.getAutoCompleteTextView().showDropDown();
                      }
                      return false;
                  }
              });

              passengerCardField.getAutoCompleteTextView().addTextChangedListener(new TextWatcher() {
                  @Override
                  public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                  }

                  @SuppressLint("StaticFieldLeak")
                  @Override
                  public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {
                      if (charSequence != null && charSequence.length() > 0) {
                          new AsyncTask<String, Integer, Object>() {
                              @Override
                              protected Object doInBackground(String... strings) {
                                  return suggestions;
                              }

                              @Override
                              protected void onPostExecute(Object arrayList) {
                                  // The adapter is refilled from a fresh copy of the suggestions
                                  // after every keystroke, with the same entries each time.
                                  ArrayList<String> arrayList1 = arrayList != null ? new ArrayList<String>((ArrayList<String>) arrayList) : null;
                                  adapter.clear();

                                  if (arrayList1 != null) {
                                      for (String i : arrayList1) {
                                          adapter.add(i);
                                      }
                                  }
                                  adapter.notifyDataSetChanged();
                              }
                          }.execute(charSequence.toString());
                      }
                  }

                  @Override
                  public void afterTextChanged(Editable editable) {

                  }
              });

              passengerCardField.getAutoCompleteTextView().setAdapter(adapter);
          }

         // The primary card field appears only when the group has an open reservation.
         if (hasEszigCard) {
            passengerCardField.setVisibility(View.VISIBLE);
        } else {
            passengerCardField.setVisibility(View.GONE);
        }

        secondPassengerCardField = (ClearableAutoCompleteTextView) findViewById(R.id.passenger_card_second);
        secondPassengerCardField.getAutoCompleteTextView().setInputType(InputType.TYPE_CLASS_TEXT);
        secondPassengerCardField.getAutoCompleteTextView().setFilters(new InputFilter[]{new InputFilter.LengthFilter(17)});
        // The second card item is looked up only when e-ID is enabled; otherwise the second field
        // stays hidden.
        BerletPassengerItem secondPassengerItem = UserSession.isEszigEnabled() ? SeatAssigner.getCardItem(currentGroupId, false) : null;

        if (secondPassengerItem != null) {
            passengerDataHolder.getCards().add(secondPassengerItem);
            assert secondPassengerItem != null;
            secondPassengerCardField.setHint(secondPassengerItem.getTitle());
            hasSecondCard = true;
            // Stored cards of this ticket id for the second item's code provide the suggestions
            // and the default.
            Passenger secondCardRecord = CardRecordStore.getRecordForDataType(Integer.parseInt(passengerData.get("id")), secondPassengerItem.getCode());
            // The scanned second card wins, then the first stored card for that code; otherwise
            // the field is left empty.
            String cardLicence = CollectionUtils.isNullOrEmpty(scannedSecondCard) ? "" : scannedSecondCard;

            if(secondCardRecord != null && !CollectionUtils.isEmpty(secondCardRecord.getCardList())) {
                cardLicence = !CollectionUtils.isNullOrEmpty(cardLicence) ? cardLicence : (String) secondCardRecord.getCardList().get(0);
                final ArrayList<String> suggestions = secondCardRecord.getCardList();
                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>(suggestions));
                secondPassengerCardField.getAutoCompleteTextView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        KeyboardUtil.hideKeyboard(HelyiPassengerAndDataActivity.this);
                    }
                });

                secondPassengerCardField.getAutoCompleteTextView().setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch( View view, MotionEvent event)
                    {
                        if(suggestions.size() > 0 && secondPassengerCardField != null) {
                            secondPassengerCardField.getAutoCompleteTextView().showDropDown();
                        }
                        return false;
                    }
                });

                secondPassengerCardField.getAutoCompleteTextView().addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @SuppressLint("StaticFieldLeak")
                    @Override
                    public void onTextChanged(final CharSequence charSequence, int i, int i1, int i2) {
                        if (charSequence != null && charSequence.length() > 0) {
                            new AsyncTask<String, Integer, Object>() {
                                @Override
                                protected Object doInBackground(String... strings) {
                                    return suggestions;
                                }

                                @Override
                                protected void onPostExecute(Object arrayList) {
                                    ArrayList<String> arrayList1 = arrayList != null ? new ArrayList<String>((ArrayList<String>) arrayList) : null;
                                    adapter.clear();

                                    if (arrayList1 != null) {
                                        for (String i : arrayList1) {
                                            adapter.add(i);
                                        }
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }.execute(charSequence.toString());
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {

                    }
                });

                secondPassengerCardField.getAutoCompleteTextView().setAdapter(adapter);
            }

            secondPassengerCardField.getAutoCompleteTextView().setText(cardLicence);
        } else {
            hasSecondCard = false;
        }

        if (hasSecondCard) {
            secondPassengerCardField.setVisibility(View.VISIBLE);
        } else {
            secondPassengerCardField.setVisibility(View.GONE);
        }


        // An empty name takes focus; otherwise the keyboard is kept hidden on entry.
        if (passengerNameField.getAutoCompleteTextView().getText().length()==0) {
            passengerNameField.getAutoCompleteTextView().requestFocus();
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        ((Button)findViewById(R.id.next_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPassenger();
            }
        });

        // Editing is also locked when the resume flag is set and the usesDvnmfr setting is off.
        if(!VonatInfo.usesDvnmfr() && VonatInfo.getResumeFlag()){
            this.disableEditing();
        }

        // Runs last because it reads hasEszigCard, the name text and the picker value set above.
        setupEszigField();


    }

    /**
     * On the first passenger screen, before any group id is known, the passengers of the tickets
     * are assigned to their groups, as the journey planner's passenger screen does at its start.
     */
    private void findSelectedPassengerGroupReset() {
        // This applies only on the very first screen: no group id was given or parked, and there
        // is no previous group.
        if ((currentGroupId == null || currentGroupId.equals("")) && previousGroupId == null) {
            SeatAssigner.assignSeats(false);
        }
    }

    /**
     * Wires the e-ID field, its delete button and the scan button, then chooses the e-ID text. A
     * valid scanned code comes first. Otherwise, when a card is required, the record matching the
     * name and birth date is used; when not, the first stored card of kind 1 for a logged-in user.
     * The container is shown only when e-ID is enabled.
     */
    private void setupEszigField(){
        String eszigName = "";
        eszigCodeView.setHint(getString(R.string.eszig_hintname));
        eszigCodeView.getEditText().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showEszigCodePicker();
            }
        });

        // After confirmation, the e-ID record for this ticket id, name, birth date and shown text
        // is deleted, and the field is cleared.
        eszigCodeView.getButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogHelper.showFourButtonResDialog(HelyiPassengerAndDataActivity.this, R.string.confirm, R.string.delete_eszigcard, R.string.button_ok, R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == AlertDialog.BUTTON_POSITIVE && passengerData.get("id") != null) {
                            CardRecordStore.deleteEszig(Integer.parseInt(passengerData.get("id")), passengerNameField.getAutoCompleteTextView().getText().toString(), getTimeZoneOffsetString(), eszigCodeView.getEditText().getText().toString());
                            eszigCodeView.getEditText().setText("");
                        }
                    }
                });
            }
        });

        qrCodeButton.setOnClickListener(this);

        if (UserSession.isEszigEnabled() && hasEszigCard) {
            List<FieldRule> groupItem  = SeatAssigner.getDataTypes(currentGroupId);
            if (!CollectionUtils.isEmpty(groupItem)) {
                for (FieldRule dataField : groupItem) {
                    // A group that asks for the "IGAZOLVANY_SZAM" type hides the plain card field,
                    // so submitPassenger takes the card from the e-ID field with kind 1.
                    if (dataField.getType().equals("IGAZOLVANY_SZAM")) {
                        passengerCardField.setVisibility(View.GONE);
                        hasEszigCard = true;
                    }
                }
            }

            if(!CollectionUtils.isNullOrEmpty(eszigCodeFromScan)){
                eszigName = eszigCodeFromScan;
            } else {
                Passenger selectedPassenger = findSelectedPassenger();
                if (selectedPassenger != null) {
                    eszigName = selectedPassenger.getCard();
                    eszigCode = selectedPassenger.getEszigCode();
                }
            }
        } else {
            if(!CollectionUtils.isNullOrEmpty(eszigCodeFromScan)){
                eszigName = eszigCodeFromScan;
            } else {

                Passenger selectedIdEszigcard = null;
                if (SessionManager.isLoggedIn()){
                    List<Passenger> idEszigcards = CardRecordStore.getAll();
                    Iterator<Passenger> iterator = idEszigcards.iterator();
                    while (iterator.hasNext()) {
                        Passenger idEszigcard = iterator.next();
                        // The scan stops at the first stored record of card kind 1, in the order
                        // CardRecordStore.getAll returns.
                        if(idEszigcard.getCardKind() == 1){
                            selectedIdEszigcard = idEszigcard;
                            break;
                        }
                    }
                }
                if (selectedIdEszigcard != null) {
                    eszigName = selectedIdEszigcard.getCard();
                    eszigCode = selectedIdEszigcard.getEszigCode();
                }
            }
        }

        eszigCodeView.getEditText().setText(eszigName);
        eszigContainer.setVisibility(UserSession.isEszigEnabled() ? View.VISIBLE : View.GONE);

    }


    /**
     * Locks the name, birth date, card and e-ID inputs. The second card field and the next button
     * stay enabled.
     */
    private void disableEditing(){
        if(passengerNameField != null){
            passengerNameField.getAutoCompleteTextView().setEnabled(false);
            passengerNameField.disableDeleteButton();
        }

        if(birthDatePicker != null) {
            birthDatePicker.setIconClickable(false);
        }

        if(passengerCardField != null){
            passengerCardField.getAutoCompleteTextView().setEnabled(false);
            passengerCardField.disableDeleteButton();
        }

        if(eszigContainer != null) {
            eszigCodeView.setEnabled(false);
            eszigCodeView.getEditText().setEnabled(false);
            eszigCodeView.getButton().setEnabled(false);
            qrCodeButton.setEnabled(false);
        }
    }

    /**
     * Takes a numeric string in seconds and sets the picker. A value that is already in
     * milliseconds would land in the future after multiplying by 1000, so it is divided by 1000
     * first. For example, a ten-digit seconds value stays as it is, while a thirteen-digit
     * millisecond value is scaled down. Null leaves the picker unchanged; non-numeric text makes
     * Long.parseLong throw NumberFormatException.
     */
    private void setBirthDateFromString(String dateString) {

        String cDate = dateString;

        if(cDate !=null) {

            Date eDate = new Date(Long.parseLong(dateString) * 1000);

            if(eDate.getTime() >= new Date().getTime()){
                cDate = String.valueOf(Long.parseLong(dateString) / 1000);
            }

            birthDatePicker.setTimeInMillis(Long.parseLong(cDate) * 1000);
        }
    }

    /**
     * Returns the first card record that matches the ticket id, the typed full name and the
     * Budapest-adjusted birth date in seconds, or null. Objects.requireNonNull throws when
     * passengerData has no "id".
     */
    final Passenger findSelectedPassenger() {

        int id = Integer.parseInt(Objects.requireNonNull(passengerData.get("id")));
        String fullname = passengerNameField.getAutoCompleteTextView().getText().toString();
        String birthdate = getTimeZoneOffsetString();

        List<Passenger> matchingRecords = CardRecordStore.findRecords(id, fullname, birthdate);

        if(!CollectionUtils.isEmpty(matchingRecords)) {
            return matchingRecords.get(0);
        }

        return null;
    }

    /**
     * Reads the inputs, validates them unless loading, and writes passenger and card records. It
     * then marks the matching SeatAssigner entries and navigates. Any validation error or
     * duplicate passenger shows a dialog and stops before navigation.
     */
    final void submitPassenger() {
        String passengerFullName = "";
        String passengerBirthDate = "";
        String passengerCard;
        String cardEszigCode;
        int type;

        // If the plain card field is hidden but a card is needed, the card comes from the e-ID
        // view with kind 1 and its code. It is copied into the plain field, so the hint matching
        // below sees it. Otherwise the plain field's text is used with kind 0.
        if (passengerCardField.getVisibility() == View.GONE && hasEszigCard) {
            passengerCard = eszigCodeView.getText().toString().replace("\n", " ").trim();
            passengerCardField.getAutoCompleteTextView().setText(passengerCard);
            cardEszigCode = eszigCode;
            type = 1;
        } else {
            passengerCard = passengerCardField.getAutoCompleteTextView().getText().toString().replace("\n", " ").trim();
            cardEszigCode = "";
            type = 0;
        }

        boolean errorcheck = false;

        // With e-ID enabled, the holder is filled and stored before the checks below, so it is
        // stored even when validation then fails.
        if(UserSession.isEszigEnabled()){

            passengerDataHolder.setName(passengerNameField.getAutoCompleteTextView().getText().toString());
            DateFormat dateFormat = DateFormat.getDateInstance();
            dateFormat.setTimeZone(DateUtils2.newBudapestCalendar().getTimeZone());
            passengerDataHolder.setBirthDate(dateFormat.format(birthDatePicker.getTimeInMillis()));
            passengerDataHolder.setEszigName(eszigCodeView.getEditText().getText().toString());
            passengerDataHolder.setEszigCode(eszigCode);

            for (BerletPassengerItem card : passengerDataHolder.getCards()){

                // Each card item takes its value from the field whose hint equals the item's
                // title, which matches how the hints were set during loading.
                if (passengerCardField.getAutoCompleteTextView().getText() != null && card != null && card.getTitle().equals(passengerCardField.getHint())) {
                    card.setValue(passengerCardField.getAutoCompleteTextView().getText().toString());
                } else if(secondPassengerCardField.getAutoCompleteTextView().getText() != null && card != null && card.getTitle().equals(secondPassengerCardField.getHint())){
                    card.setValue(secondPassengerCardField.getAutoCompleteTextView().getText().toString());
                }
            }

            passengerDataHolder.setTicketType("Elektronikus");
            OrderManager.store(passengerDataHolder);
        }

        // Checks run in a fixed order, and only the first failure shows a dialog: a birth date not
        // in the past, an empty name, a missing required card, an e-ID that does not match,
        // missing required extra data, and finally the birth-date window.
        if (!isLoading) {

            passengerFullName = passengerNameField.getAutoCompleteTextView().getText().toString();
            passengerBirthDate = getTimeZoneOffsetString();
            HelpForPassengerDao.setHintPassive("helpUtasNevSzuldatum");
            hidePassengerHint();

            if(birthDatePicker.getTimeInMillis() >= new Date().getTime()){
                DialogHelper.showIconDialog(null, getString(R.string.error_title), getString(R.string.enter_date_of_birth), this);
                errorcheck = true;
            } else if (passengerFullName.equals("")) {
                DialogHelper.showIconDialog(null, getString(R.string.error_title), getString(R.string.enter_full_name), this);
                errorcheck = true;
            } else if (hasEszigCard && passengerCard.equals("")) {
                DialogHelper.showIconDialog(null, getString(R.string.error_title), getString(R.string.enter_card_number) + " " + getString(R.string.enter_eszig_number), this);
                errorcheck = true;
            } else if(UserSession.isEszigEnabled() && passengerCardField.getVisibility() == View.GONE && hasEszigCard && !(isValidEszigCode(eszigCode) && extractEszigCode(eszigCode).equals(eszigCodeView.getText().toString().replace("\n", " ").trim()))){
                errorcheck = true;
                showInvalidQrDialog();
            } else if(UserSession.isEszigEnabled() && hasInvalidExtendedData()) {
                DialogHelper.showIconDialog(null, getString(R.string.error_title), getString(R.string.enter_card_number) + " " + getString(R.string.enter_extended_datas), this);
                errorcheck = true;
            } else if (maxBirthDateMillis < birthDatePicker.getTimeInMillis()) {
                DialogHelper.showIconDialog(null, getString(R.string.error_title), getString(R.string.check_date_of_birth), this);
                errorcheck = true;
            } else {

                // The picker time is read through a Budapest-zone calendar and compared with the
                // lower bound from the age range.
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeZone(DateUtils2.newBudapestCalendar().getTimeZone());
                calendar.setTimeInMillis(birthDatePicker.getTimeInMillis());

                Date chosenTime = calendar.getTime();
                long chosenTimeStamp = chosenTime.getTime();

                if (chosenTimeStamp < minBirthDateMillis) {
                    DialogHelper.showIconDialog(null, getString(R.string.error_title), getString(R.string.check_date_of_birth), this);
                    errorcheck = true;
                }
            }
        }

        // Nothing is saved or marked when a check failed or the slot has no ticket id.
        if (!errorcheck && passengerData.get("id") != null) {
            Passenger passengerItem = null;

            if (!isLoading) {
                passengerItem = new Passenger();
                passengerItem.setId(Integer.valueOf(Integer.parseInt(passengerData.get("id"))));
                // The order value is the zero-based position plus 500; for example, the third
                // passenger gets "502".
                passengerItem.setOrders(String.valueOf(passengerCursor.getSecond() + 500));

                // A new name is inserted as a new record. A known name loads the stored record and
                // updates it with the new name, birth date and order.
                if (!PassengerDao.isPassengerInDatabase(Integer.parseInt(passengerData.get("id")), passengerFullName)) {

                    passengerItem.setFullName(passengerFullName);
                    passengerItem.setBirthDate(passengerBirthDate);
                    PassengerDao.insertPassenger(passengerItem);

                } else {

                    passengerItem = PassengerDao.getPassengerDataById(Integer.parseInt(passengerData.get("id")));

                    passengerItem.setId(Integer.valueOf(Integer.parseInt(passengerData.get("id"))));
                    passengerItem.setFullName(passengerFullName);
                    passengerItem.setBirthDate(passengerBirthDate);
                    passengerItem.setOrders(String.valueOf(passengerCursor.getSecond() + 500));
                    PassengerDao.updatePassenger2(passengerItem);
                }

                List<FieldRule> groupItem  = SeatAssigner.getDataTypes(currentGroupId);

                if(!CollectionUtils.isEmpty(groupItem)) {

                    // Every data field rule of the group writes a card record. With e-ID enabled,
                    // "IGAZOLVANY_SZAM" writes the primary card and other types write the second
                    // card; without e-ID, every rule writes the primary card with kind 0.
                    for (FieldRule dataField : groupItem) {

                        if (UserSession.isEszigEnabled()) {

                            if (dataField.getType().equals("IGAZOLVANY_SZAM")) {

                                // An existing card for this ticket id is updated, and a new one is
                                // inserted.
                                if ((!PassengerCardTable.containsPassengerCard(Integer.parseInt(passengerData.get("id")), passengerCard))) {
                                    passengerItem.setCard(passengerCard);
                                    passengerItem.setContentType(dataField.getType());
                                    passengerItem.setCardKind(type);
                                    passengerItem.setEszigCode(cardEszigCode);
                                    CardRecordStore.insert(passengerItem);
                                } else {
                                    passengerItem.setCard(passengerCard);
                                    passengerItem.setContentType(dataField.getType());
                                    passengerItem.setCardKind(type);
                                    passengerItem.setEszigCode(cardEszigCode);
                                    CardRecordStore.update(passengerItem);
                                }

                            } else if(hasSecondCard){

                                if ((!PassengerCardTable.containsPassengerCard(Integer.parseInt(passengerData.get("id")), secondPassengerCardField.getAutoCompleteTextView().getText().toString()))) {
                                    passengerItem.setCard(secondPassengerCardField.getAutoCompleteTextView().getText().toString());
                                    passengerItem.setContentType(dataField.getType());
                                    passengerItem.setCardKind(0);
                                    // The second card never carries an e-ID code and always has
                                    // kind 0.
                                    passengerItem.setEszigCode(null);
                                    CardRecordStore.insert(passengerItem);
                                } else {
                                    passengerItem.setCard(secondPassengerCardField.getAutoCompleteTextView().getText().toString());
                                    passengerItem.setContentType(dataField.getType());
                                    passengerItem.setCardKind(0);
                                    CardRecordStore.update(passengerItem);
                                }
                            }

                        } else {

                            if ((!PassengerCardTable.containsPassengerCard(Integer.parseInt(passengerData.get("id")), passengerCard))) {
                                passengerItem.setCard(passengerCard);
                                passengerItem.setContentType(dataField.getType());
                                passengerItem.setCardKind(0);
                                passengerItem.setEszigCode(null);
                                CardRecordStore.insert(passengerItem);
                            } else {
                                passengerItem.setCard(passengerCard);
                                passengerItem.setContentType(dataField.getType());
                                passengerItem.setCardKind(0);
                                passengerItem.setEszigCode(null);
                                CardRecordStore.update(passengerItem);
                            }

                        }

                    }
                }
            }

            // Az adatok hozzáadása az uthoz
            for (TicketItem3 trip : SeatAssigner.getCurrentList()) {

                // The booking id of each trip is copied onto the matching offer before its
                // passenger entries are walked.
                OfferVO trainInfo = VonatInfo.findTicketById(trip.getOfferReferenceId());

                if(trainInfo != null){
                    trainInfo.setSeatReservationId(trip.getBookingId());
                }

                // The counter follows the entry's position, so the group id is taken from the
                // trip's list at the same index.
                int counter = 0;
                boolean alreadyExists = false;

                for (Passenger2 passengerEntry : SeatAssigner.getItems(trip)) {

                    // Every entry is compared, including ones filled for earlier slots. The same
                    // name and birth date shows an error and returns, and entries already marked
                    // in earlier trips of this loop stay marked.
                    if (!isLoading && passengerEntry.getName() != null && passengerEntry.getBirthDate() != null && passengerEntry.getName().equals(passengerFullName) && passengerEntry.getBirthDate().equals(passengerBirthDate)) {
                        DialogHelper.showIconDialog(null, getString(R.string.error_title), getString(R.string.passenger_fullname_and_birthdate_check), this);
                        alreadyExists = true;
                    }

                    if (alreadyExists) {
                        return;
                    }

                    // Only unmarked entries belonging to this group are filled, so each trip gives
                    // at most its open slots for this group.
                    if (!passengerEntry.isMarked() && passengerEntry.getNote().equals(currentGroupId)) {
                        // Van még üres hely, ide mentünk
                        passengerEntry.setMarked(true);
                        passengerEntry.setGroupId((String) trip.getGroupIds().get(counter));

                        if (!isLoading) {
                            passengerEntry.setName(passengerFullName);
                            passengerEntry.setBirthDate(passengerBirthDate);
                        }

                        // The card number and its label are set only when a card was entered.
                        if (!passengerCard.equals("")) {
                            passengerEntry.setIdNumber(passengerCard);
                            passengerEntry.setIdType(SeatAssigner.getSeatLabelFor(currentGroupId));
                        }

                    }

                    counter++;
                }
            }

            // After the last group the group id is handed over through SeatAssigner, and the stored
            // names and cards are put in order before the summary opens.
            if (SeatAssigner.allAssigned()) {
                SeatAssigner.setSelectedStation(currentGroupId);
                PassengerDao.setOrders();
                PassengerCardTable.reorderPassengerCards();

                // With every slot filled, the summary opens and this screen does not start a new
                // instance.
                Navigator.openBill(this, HelyiTripSummaryActivity.class, "");
                return;
            }

            // Van még üres hely

            Intent intent = new Intent(this, HelyiPassengerAndDataActivity.class);
            intent.putExtra(EXTRA_CURRENT_GROUP_ID , getFirstUnfilledPassengerId());
            intent.putExtra(EXTRA_PREVIOUS_GROUP_ID , currentGroupId);
            if(isLoading){
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            }
            startActivity(intent);
        }
    }

    /**
     * Converts the picker time to seconds, shifted by the difference between the device zone and
     * Budapest at a fixed instant near the epoch. For example, on a UTC device, Budapest is one
     * hour ahead there, so one hour is subtracted before dividing by 1000. The same string is used
     * for storing, lookups and the scan extras.
     */
    final String getTimeZoneOffsetString(){
        long budapestOffset = TimeZone.getTimeZone("Europe/Budapest").getOffset(15L);
        long offsetDiff = TimeZone.getDefault().getOffset(15L) - budapestOffset;
        return String.valueOf((birthDatePicker.getTimeInMillis() + offsetDiff) / 1000);
    }
    /**
     * Returns the group note of the first unmarked entry, in trip and entry order. An empty
     * string, returned when all are marked, makes the next load fall back to
     * SeatAssigner.getFirstUnassignedId.
     */
    private static String getFirstUnfilledPassengerId() {

        for (TicketItem3 trip : SeatAssigner.getCurrentList()) {
            for (Passenger2 passengerEntry : SeatAssigner.getItems(trip)) {
                if (!passengerEntry.isMarked()) {
                    return passengerEntry.getNote();
                }
            }
        }

        return "";
    }

    /**
     * True as soon as any required card item in the static holder has a null or empty value.
     */
    private static boolean hasInvalidExtendedData() {

        for (BerletPassengerItem passengerCard : passengerDataHolder.getCards()) {
            if (passengerCard.isRequired() && CollectionUtils.isNullOrEmpty(passengerCard.getValue())) {
                return true;
            }
        }

        return false;
    }

    private void hidePassengerHint() {
        findViewById(R.id.passenger_and_ticket_hint).setVisibility(View.GONE);
    }

    @SuppressLint("UseSparseArrays")
    private static HashMap<String, String> buildPassengerMap(int index) {

        HashMap<String, String> passengerMap = new HashMap<>();
        List<TicketVO> passengers = PassengerStore.fetchAllPassengers2(false);
        int counter = 0;

        for(TicketVO passenger : passengers){
            if (passenger.getQuantity() > 0) {
                if (counter == index) {
                    passengerMap.put("id", Integer.toString(passenger.getId()));
                    passengerMap.put("nev", passenger.getName());
                    passengerMap.put("szam", Integer.toString(passenger.getQuantity()));
                    passengerMap.put("eletkor", PassengerTypeDao.getPassengerAgeRangeById(passenger.getType()));
                    return passengerMap;
                }
                counter++;
            }
        }
        return passengerMap;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The info action exists only when e-ID is enabled.
        if(UserSession.isEszigEnabled()) {
            getMenuInflater().inflate(R.menu.passengeranddata_activity_actions, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shows the e-ID information text with a single OK button.
        if (item.getItemId() == R.id.item_eszig_tajekoztato_dialog) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.eszig_tajekoztato_dialog_title);
            builder.setIcon(R.drawable.ic_info_outline_gray);
            builder.setMessage(R.string.eszig_tajekoztato_dialog_text);

            builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View view) {

        // The current name, birth date and second card travel with the scan request.
        // onActivityResult reads them back from the result intent without checking the request
        // code.
        if (view.getId() == R.id.button_qrcode) {
            Intent intent = new Intent(this, ScanActivity.class);
            intent.putExtra(PassengerAndDataActivity.EXTRA_PASSENGER_NAME, passengerNameField.getAutoCompleteTextView().getText().toString());
            intent.putExtra(PassengerAndDataActivity.EXTRA_BIRTH_DATE, getTimeZoneOffsetString());
            intent.putExtra(PassengerAndDataActivity.EXTRA_SECOND_CARD, secondPassengerCardField.getAutoCompleteTextView().getText().toString());
            startActivityForResult(intent, 1001);
        }

        if (view.getId() == R.id.eszig_code) {
            showEszigCodePicker();
        }

    }

    /**
     * Lists the card names of the records that match the ticket id, the current name and the birth
     * date, but only when an e-ID record exists for that ticket id. The chosen entry fills the
     * field, and its code is looked up by ticket id, one-based position and card name.
     */
    private void showEszigCodePicker(){

        if(passengerData.get("id") != null){

            matchingRecords = CardRecordStore.findRecords(Integer.parseInt(Objects.requireNonNull(passengerData.get("id"))), passengerNameField.getAutoCompleteTextView().getText().toString(), getTimeZoneOffsetString());
            eszigCodeNames = new ArrayList<>();

            if(matchingRecords.size() > 0 && CardRecordStore.getEszigRecord(Integer.parseInt(passengerData.get("id"))) != null) {

                for(Passenger cardRecord : matchingRecords){
                    eszigCodeNames.add(cardRecord.getCard());
                }

                if (eszigCodeNames != null && eszigCodeNames.size() > 0) {

                    if(eszigCodeNames != null && eszigCodeNames.size() > 0) {
                        String[] eszigCodeNamesArray = new String[eszigCodeNames.size()];

                        int count = 0;

                        for (String ctr : eszigCodeNames) {
                            eszigCodeNamesArray[count] = ctr;
                            count ++;
                        }

                        final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.list_item);
                        adapter.addAll(eszigCodeNamesArray);

                        new AlertDialog.Builder(this).setAdapter(adapter, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                eszigCodeView.getEditText().setText(eszigCodeNames.get(which));
                                eszigCode = CardRecordStore.getEszigCode(Integer.parseInt(passengerData.get("id")), Integer.parseInt(passengerNumber), eszigCodeNames.get(which));

                                dialog.dismiss();
                            }

                        }).show();
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only OK and CANCELED results are handled here; all others go to the base class.
        if (resultCode != RESULT_OK && resultCode != RESULT_CANCELED) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (resultCode) {

            case RESULT_OK:

                // Both the raw code and the carried input are kept. The input fields fill on the
                // next load, which runs after this callback through onResume.
                eszigCode = data.getStringExtra(EXTRA_SCAN_RESULT);
                scannedName = data.getStringExtra(PassengerAndDataActivity.EXTRA_PASSENGER_NAME);
                scannedBirthDate = data.getStringExtra(PassengerAndDataActivity.EXTRA_BIRTH_DATE);
                scannedSecondCard = data.getStringExtra(PassengerAndDataActivity.EXTRA_SECOND_CARD);

                // An invalid code shows the QR error and leaves eszigCodeFromScan as it was; the
                // raw code still stays in eszigCode.
                if (isValidEszigCode(eszigCode)) {
                    String code = extractEszigCode(eszigCode);

                    if(!(code).isEmpty()){
                        eszigCodeFromScan = code;
                    }
                } else {
                    showInvalidQrDialog();
                }

                break;

            case RESULT_CANCELED:

                // A cancelled scan still returns the input that was carried out, so the fields
                // keep what the user typed.
                scannedName = data.getStringExtra(PassengerAndDataActivity.EXTRA_PASSENGER_NAME);
                scannedBirthDate = data.getStringExtra(PassengerAndDataActivity.EXTRA_BIRTH_DATE);
                scannedSecondCard = data.getStringExtra(PassengerAndDataActivity.EXTRA_SECOND_CARD);

                break;

            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * A blocking notice that can only be closed with OK.
     */
    private void showInvalidQrDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.novalid_qrcode_message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * All three checks must hold. An empty string passes the first two but fails the prefix
     * length, so it is invalid.
     */
    private static boolean isValidEszigCode(String eszigCode) {
        return isDigitsOnly(eszigCode) && passesLuhnCheck(eszigCode) && hasValidPrefix(eszigCode);
    }

    /**
     * Drops the first eight characters and the final check digit. The last four digits of the rest
     * become two characters, each from a two-digit character code, after the leading part. For
     * example, a remainder of 12345676566 gives 1234567 plus 65 and 66, which is "1234567AB".
     * Codes of 13 characters or fewer return an empty string.
     */
    private static String extractEszigCode(String eszigCode) {
        String result = "";

        if(eszigCode.length() > 13){

            String tmp = eszigCode.substring(8);
            tmp = tmp.substring(0, tmp.length() - 1);

            // the last four digits encode two characters as two-digit codes
            String encryptedPart = tmp.substring(tmp.length() - 4);
            String eszigCodeNum = tmp.substring(0, tmp.length() - 4);

            char firstChar =  (char)Integer.parseInt(encryptedPart.substring(0, 2));
            char secondChar =  (char)Integer.parseInt(encryptedPart.substring(2, 4));

            result = eszigCodeNum + firstChar + secondChar;
        }

        return result;
    }

    private static boolean hasValidPrefix(String eszigCode) {
        // The first seven characters must equal the fixed prefix; shorter strings fail without
        // throwing.
        return eszigCode.length() >= 7 && eszigCode.substring(0, 7).equals("9348000");
    }

    private static boolean isDigitsOnly(String eszigCode) {
        // Strips every non-digit and compares lengths, so any other character, even a space, fails
        // the check.
        return eszigCode.length() == eszigCode.toString().replaceAll("[^0123456789]", "").length();
    }

    /**
     * Luhn sum taken from the rightmost digit, with every second digit doubled and its two digits
     * added. For example, for 79927398713 the sum is 70, so it passes.
     */
    private static boolean passesLuhnCheck(String eszigCode) {
        boolean oddDigit = false;
        int sum = 0;
        for (int i = eszigCode.length() - 1; i >= 0; --i) {
            int val = eszigCode.charAt(i) - '0';
            if (oddDigit) {
                val *= 2;
            }
            sum += (val / 10) + (val % 10);
            oddDigit = !oddDigit;
        }
        return sum % 10 == 0;
    }

} //HelyiPassengerAndDataActivity END
