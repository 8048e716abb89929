/*
 * Shows a form for creating, editing or deleting one billing address and sends it to the server as
 * a store, update or delete request. onCreate reads a record id from the intent, looks the record
 * up through BillingListAdapter, pre-fills the form and locks the fields that may not change, then
 * wires up the firm-type and place-type spinners, the tax-number formatter and validators, and the
 * save and delete buttons. The save and delete buttons build a PaymentRequest with session,
 * language, token and device data and hand it to RequestManager. The reply comes back through
 * onResult, which either closes the screen or re-enables saving. The spinner listeners write the
 * shared fields companySelected, placeType and placeCode, and save, back handling and tax
 * visibility read them. onBackPressed compares the form with the loaded record to decide whether
 * to ask before discarding changes.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.callback.ApiRequest;
import hu.alvivia.vonatinfo2.callback.RequestCallback;
import hu.alvivia.vonatinfo2.callback.RequestManager;
import hu.alvivia.vonatinfo2.request.InvoiceDataDeleteRequest;
import hu.alvivia.vonatinfo2.request.InvoiceDataUpdateRequest;
import hu.alvivia.vonatinfo2.request.InvoiceStorageRequest;
import hu.alvivia.vonatinfo2.b.dao.KozteruletDao;
import hu.alvivia.vonatinfo2.b.dao.NavAfakodDao;
import hu.alvivia.vonatinfo2.b.dao.NavMegyekodDao;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.BillingListAdapter;
import hu.alvivia.vonatinfo2.gui.view.ClearableEditText;
import hu.alvivia.vonatinfo2.model.BillingAddress;
import hu.alvivia.vonatinfo2.model.IdName;
import hu.alvivia.vonatinfo2.model.PaymentRequest;
import hu.alvivia.vonatinfo2.model.StationEntry;
import hu.alvivia.vonatinfo2.model.StationRecord;
import hu.alvivia.vonatinfo2.model.StreetTypeData;
import hu.alvivia.vonatinfo2.util.DeviceIdUtil;
import hu.alvivia.vonatinfo2.util.DialogHelper;
import hu.alvivia.vonatinfo2.util.Navigator;
import hu.alvivia.vonatinfo2.util.SessionManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements RequestCallback so that onResult can handle the update, delete and store requests
 * this screen starts.
 */
public class BillingDataActivity extends BaseActivity implements RequestCallback {
    private static final String TAG = "BillingDataActivity";
    public static final String RETURN_ACTION = ".BillingDataActivityReturn_" + TAG;
    /**
     * Intent extra holding the id of the record to edit. onCreate reads it with -1 as the default,
     * which marks a new record.
     */
    public static final String BILLING_ID_EXTRA = ".CurrentlyEditedBillingDataId_" + TAG;
    ClearableEditText name;
    ClearableEditText tax;
    ClearableEditText zip;
    ClearableEditText city;
    ClearableEditText street;
    ClearableEditText houseNumber;
    ClearableEditText floor;
    ClearableEditText door;
    Spinner firmTypeSpinner;
    private Spinner placeTypeSpinner;
    EditText firmTypeEdit;
    private EditText placeTypeEdit;
    private LinearLayout taxLayout;
    private ArrayList<IdName> firmTypeItems;
    private ArrayList<String> firmTypeLabels;
    private ArrayList<String> placeTypeLabels;
    private int placeTypeIndex;
    /**
     * Display name of the chosen public-area type. setupPlaceTypes and the place spinner listener
     * set it, and save, back handling and the required-field check read it.
     */
    String placeType;
    /**
     * Code of the chosen public-area type, sent with the name on save. The spinner listener sets
     * it to "0" when no type has the selected name.
     */
    String placeCode;
    /**
     * True when the firm-type choice is business organisation. It controls tax-field visibility,
     * the 13-character tax requirement on new records, and the business flag sent on save.
     */
    boolean companySelected;
    /**
     * Business flag of the loaded record; a null stored flag counts as false. onBackPressed uses
     * it to choose which tax value to compare.
     */
    private boolean initialCompany;
    /**
     * -1 means a new record. Any other value is the id of the record being edited, sent as the
     * invoice id on update and delete.
     */
    int billingId;
    BillingAddress billingData;
    private Button saveButton;
    List<StreetTypeData> placeTypes;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (!VonatInfo.debugMode)
            applyReleaseSettings();


        setContentView(R.layout.billing_data);
        setTitle(R.string.invoice_data_title);

        translate();

        // A missing extra gives -1. For a real id, billingData stays null if findItemById finds
        // nothing, which is why later steps test both billingId and billingData.
        billingId = getIntent().getIntExtra(BILLING_ID_EXTRA, -1);
        if(billingId != -1) {
            billingData = BillingListAdapter.findItemById(billingId);
        }


        // NAME
        name = (ClearableEditText)findViewById(R.id.billing_name);
        name.setHint(R.string.name);

        if(billingData != null) {
            name.getEditText().setText(billingData.getInvoiceName());
        }

        // the name of an existing billing data cannot be changed
        if (billingId != -1 && billingData != null) {
            name.getEditText().setEnabled(false);
            name.getEditText().setClickable(false);
            name.getButton().setEnabled(false);
            name.getButton().setClickable(false);
        }

        name.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        // set focus on the first editable field
        if (billingData == null || billingData.getInvoiceName() == null ||
                billingData.getInvoiceName().equals("")) {
            name.requestFocus();
        }


        // FIRM TYPE
        // Choose between private person and business organisation
        // setting custom spinner
        firmTypeItems = new ArrayList <IdName>();
        firmTypeLabels = new ArrayList <String>();
        // The adapter below gets this same list instance, so refreshing the list in place after
        // the items are added fills the spinner without a new adapter. At this point the item list
        // is still empty, so this call leaves the labels empty.
        refreshFirmLabels();

        ArrayAdapter firmTypeAdapter = new ArrayAdapter<String>(getBaseContext(),
                R.layout.billing_spinner_item_row, firmTypeLabels);

        firmTypeEdit = (EditText) findViewById(R.id.edit_firm_types);


        // The surrounding layout, the floating label and the read-only text field all forward
        // clicks to the spinner, so tapping anywhere on the row opens the choice list.
        RelativeLayout firmTypeRelLayout = (RelativeLayout) findViewById(R.id.layout_click_billing_spinner);
        firmTypeRelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firmTypeSpinner.performClick();
            }
        });

        // For an existing record the spinner list stays empty and the label is written straight
        // into firmTypeEdit from the stored flag. A null flag shows private person and leaves
        // companySelected false.
        if (billingId != -1 && billingData != null) {
            if (billingData.getBusiness() == null) {
                initialCompany = false;
            } else {
                initialCompany = billingData.getBusiness();
                companySelected = initialCompany;
            }
            if (!initialCompany) {

                firmTypeEdit.setText(R.string.maganszemely);
            } else {
                firmTypeEdit.setText(R.string.gazdalkodo_szervezet);
            }

        } else {
            String idString;
            String nameString;

            // Only new records get the two choices: id 0 private person and id 1 business
            // organisation, in that order, so spinner position 0 is private person.
            IdName maganszemely = new IdName();
            idString ="0";
            maganszemely.setId(Integer.valueOf(idString));
            nameString =getString((R.string.maganszemely));
            maganszemely.setName(nameString);
            firmTypeItems.add(maganszemely);
            IdName szervezet = new IdName();
            idString = "1";
            szervezet.setId(Integer.valueOf(idString));
            nameString = getString(R.string.gazdalkodo_szervezet);
            szervezet.setName(nameString);
            firmTypeItems.add(szervezet);

            refreshFirmLabels();
        }

        firmTypeSpinner = (Spinner) findViewById(R.id.spinner_firm_types);
        firmTypeSpinner.setAdapter(firmTypeAdapter);
        AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView <?> adapterView, View view, int i, long l) {
                String selection = firmTypeSpinner.getSelectedItem().toString();
                firmTypeEdit.setText(selection);
                // companySelected comes from comparing the shown label with the private-person
                // string, so any other label counts as a business. The tax row is then shown or
                // hidden to match.
                companySelected = !firmTypeEdit.getText().toString().equals(getString(R.string.maganszemely));
                updateTaxVisibility();
            }


            @Override
            public void onNothingSelected(AdapterView <?> adapterView) {
            }

        };
        TextInputLayout textInputLayoutFirmTypes =
                (TextInputLayout) findViewById(R.id.text_input_layout_firm_types);
        textInputLayoutFirmTypes.setHint(getResources().getString(R.string.billing_label));

        textInputLayoutFirmTypes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firmTypeSpinner.performClick();
            }
        });

        firmTypeEdit = (EditText)findViewById(R.id.edit_firm_types);
        // if this lacks, editField gets focus if the whole container is clicked
        firmTypeEdit.setFocusable(false);
        // if this lacks, empty space is clickable
        firmTypeEdit.setCursorVisible(false);
        // if this lacks, dash is not clickable
        firmTypeEdit.setClickable(true);
        firmTypeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firmTypeSpinner.performClick();
            }
        });
        firmTypeSpinner.setOnItemSelectedListener(onItemSelectedListener);


        // the firm type of an existing billing data cannot be changed
        if (billingId != -1 && billingData != null) {
            firmTypeRelLayout.setEnabled(false);
            firmTypeSpinner.setEnabled(false);
            textInputLayoutFirmTypes.setEnabled(false);
            firmTypeEdit.setEnabled(false);
            // Copies the locked name field's text colours so that the disabled firm type looks
            // like the other locked field.
            firmTypeEdit.setTextColor(name.getEditText().getTextColors());
        }


        // TAX
        taxLayout = (LinearLayout)findViewById(R.id.billing_data_tax_layout);
        tax = (ClearableEditText)findViewById(R.id.billing_tax);
        tax.setHint(R.string.tax_number);
        // The phone input class brings up a numeric keypad. The limit of 13 characters fits 11
        // digits plus the two dashes the formatter adds, as in 12345678-9-01.
        tax.getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
        tax.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(13) });
        tax.getEditText().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // consume every key except digits and delete
                return (keyCode < KeyEvent.KEYCODE_0 || keyCode > KeyEvent.KEYCODE_9) && keyCode != KeyEvent.KEYCODE_DEL;
            }
        });
        tax.getEditText().setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Runs when the field loses focus (b is false). For a business, fewer than 13
                // characters shows the mandatory-tax-number dialog. Any 13-character number,
                // business or not, is checked first for its VAT digit and, only if that passes,
                // for its county code, so at most one dialog appears. A private person's partial
                // number gets no message.
                if (!b && tax.getEditText().length() < 13 && companySelected) {

                    DialogHelper.showIconDialog(null, getString(R.string.error_title),
                            getString(R.string.gazdalkodo_szervezet_eseten_kotelezo),
                            BillingDataActivity.this);
                } else {

                    if (!b && tax.getEditText().length() == 13) {
                        if (!isValidVatCode(tax.getEditText().getText().toString())) {

                            DialogHelper.showIconDialog(null, getString(R.string.error_title),
                                    getString(R.string.invalid_vat_code),
                                    BillingDataActivity.this);
                        } else {
                            if (!isValidCountyCode(tax.getEditText().getText().toString())) {

                                DialogHelper.showIconDialog(null, getString(R.string.error_title),
                                        getString(R.string.invalid_county_code),
                                        BillingDataActivity.this);

                            }
                        }
                    }
                }
            }
        });
        // formats the tax number as 8-1-2 digits separated by dashes
        tax.getEditText().addTextChangedListener(new TextWatcher(){
            // Guards against re-entry. setText below fires afterTextChanged again, and without
            // this flag the watcher would keep reformatting itself.
            boolean isFormatting = false;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if(isFormatting){
                    return;
                }

                    int cursorPosition = tax.getEditText().getSelectionStart();
                    int beforeLength = s.length();
                    // Keeps only digits and caps them at 11, so typed or pasted dashes and any
                    // excess digits are dropped before the dashes are inserted again.
                    String plain = s.toString().replaceAll("[^0123456789]", "");

                    if (plain.length() > 11) {
                        plain = plain.substring(0, 11);
                    }


                    // af is the digit count before any dash is added. The dash at 9 goes in first
                    // so that the later insert at 8 does not shift it: 12345678901 becomes
                    // 123456789-01 and then 12345678-9-01. Nine digits, 123456789, get only the
                    // second dash and become 12345678-9.
                    int af = plain.length();
                    if (af > 9) {
                        plain = plain.substring(0, 9) + "-" + plain.substring(9, af);
                    }
                    if (af > 8) {
                        plain = plain.substring(0, 8) + "-" + plain.substring(8, plain.length());
                    }

                    isFormatting = true;

                    tax.getEditText().setText(plain);

                    // A cursor that was at or past the end is moved to the new end, so typing
                    // keeps appending. Otherwise the old offset is reused unchanged.
                    if (cursorPosition >= beforeLength) {
                        cursorPosition = plain.length();
                    }

                tax.getEditText().setSelection(cursorPosition);
                isFormatting = false;
            }

        });

        // The stored tax number is set after the watcher is attached, so it goes through the same
        // dash formatting as typed input.
        if(billingData != null) {
            tax.getEditText().setText(billingData.getTaxNumber());
        }

        zip = (ClearableEditText)findViewById(R.id.billing_zip);
        zip.setHint(R.string.zip);
        if(billingData != null) {
            zip.getEditText().setText(billingData.getZip());
        }

        city = (ClearableEditText)findViewById(R.id.billing_city);
        city.setHint(R.string.city);
        if(billingData != null) {
            city.getEditText().setText(billingData.getCity());
        }
        city.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        street = (ClearableEditText)findViewById(R.id.billing_street);
        street.setHint(R.string.street);
        if(billingData != null) {
            street.getEditText().setText(billingData.getPublicArea());
        }
        street.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);


        // PLACE TYPE
        // setting custom layout
        setupPlaceTypes();


        houseNumber = (ClearableEditText)findViewById(R.id.billing_number);
        houseNumber.setHint(R.string.house_number);

        if(billingData != null) {
            houseNumber.getEditText().setText(billingData.getHouseNumber());
        }

        houseNumber.getEditText().setRawInputType(InputType.TYPE_CLASS_TEXT);


        floor = (ClearableEditText)findViewById(R.id.billing_floor);
        floor.setHint(R.string.floor);

        if(billingData != null) {
            floor.getEditText().setText(billingData.getFloor());
        }

        floor.getEditText().setRawInputType(InputType.TYPE_CLASS_TEXT);


        door = (ClearableEditText)findViewById(R.id.billing_door);
        door.setHint(R.string.door);

        if(billingData != null) {
            door.getEditText().setText(billingData.getDoor());
        }

        door.getEditText().setRawInputType(InputType.TYPE_CLASS_TEXT);


        Button drop = (Button)findViewById(R.id.billing_drop);

        //We dont show the delete button when there is no data to be deleted
        if(!BillingListAdapter.hasMultipleItems() || billingId == -1) {
            // The delete button is hidden for new records and whenever hasMultipleItems returns
            // false.
            drop.setVisibility(View.GONE);
        }

        drop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting requires a login. The OK button of the confirm dialog builds a request
                // with this record's id plus the session, token and device fields, and
                // RequestManager shows the progress text while the request runs. The outcome
                // arrives in onResult.
                if (SessionManager.isLoggedIn()) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(BillingDataActivity.this);
                    alert.setTitle(R.string.info);
                    alert.setMessage(R.string.confirm_delete_billing_data);
                    alert.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            PaymentRequest request = new PaymentRequest();
                            request.setUserId(VonatInfo.getSessionToken());
                            request.setLanguage(VonatInfo.getLanguage2());
                            request.setInvoiceId(billingId);
                            request.setToken(SessionManager.getToken());
                            request.setDeviceId(DeviceIdUtil.getDeviceId());

                            InvoiceDataDeleteRequest delRequest = new InvoiceDataDeleteRequest(request);
                            RequestManager.getInstance().execute(delRequest, getString(R.string.delete_invoice_data_in_progress));
                        }
                    });
                    alert.setNegativeButton(R.string.cancel, null);
                    alert.create().show();
                } else {
                    DialogHelper.showIconDialog(null, getString(R.string.error_title),
                            getString(R.string.not_logged_in),
                            BillingDataActivity.this);
                }
            }
        });

        saveButton = (Button)findViewById(R.id.billing_save);
        saveButton.setEnabled(true);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The button is disabled at once so that a second tap cannot send a second
                // request. Each early exit below (missing fields, short tax number, not logged in)
                // re-enables it. After a request is sent it stays disabled until onResult.
                view.setEnabled(false);
                // Name, zip, city, street and house number must be non-blank and a place type must
                // be set. Tax, floor and door are optional at this step.
                boolean missingData = (name.getEditText().getText().toString().trim().length() == 0) ||
                                      (zip.getEditText().getText().toString().trim().length() == 0) ||
                                      (city.getEditText().getText().toString().trim().length() == 0) ||
                                      (street.getEditText().getText().toString().trim().length() == 0) ||
                                      (houseNumber.getEditText().getText().toString().trim().length() == 0) ||
                                      (placeType.equals(""));

                if (missingData) {
                    view.setEnabled(true);

                    DialogHelper.showIconDialog(null, getString(R.string.error_title),
                            getString(R.string.mezok_kitoltese_kotelezo),
                            BillingDataActivity.this);
                } else {
                    if (SessionManager.isLoggedIn()) {
                        // The address is attached as invoice data, and the branch below chooses
                        // between a store request for a new record and an update request for an
                        // existing one.
                        PaymentRequest request = new PaymentRequest();
                        request.setUserId(VonatInfo.getSessionToken());
                        request.setLanguage(VonatInfo.getLanguage2());
                        request.setToken(SessionManager.getToken());
                        request.setDeviceId(DeviceIdUtil.getDeviceId());

                        BillingAddress address = new BillingAddress();
                        address.setTaxNumber(tax.getEditText().getText().toString());
                        address.setDoor(door.getEditText().getText().toString());
                        address.setFloor(floor.getEditText().getText().toString());
                        address.setBusiness(companySelected);
                        address.setHouseNumber(houseNumber.getEditText().getText().toString());
                        address.setZip(zip.getEditText().getText().toString());
                        address.setPublicArea(street.getEditText().getText().toString());
                        address.setPublicAreaTypeName(placeType);
                        address.setPublicAreaTypeId(placeCode);
                        address.setInvoiceName(name.getEditText().getText().toString());
                        address.setCity(city.getEditText().getText().toString());

                        request.setInvoiceData(address);

                        if (billingId == -1) {
                            // Only new business records need a full 13-character tax number at
                            // save time. New private records are stored at once, and updates send
                            // whatever the tax field holds.
                            if (companySelected) {
                                if (tax.getEditText().getText().toString().trim().length() < 13 ) {
                                    view.setEnabled(true);

                                    DialogHelper.showIconDialog(null, getString(R.string.error_title),
                                            getString(R.string.gazdalkodo_szervezet_eseten_kotelezo),
                                            BillingDataActivity.this);
                                } else {
                                    view.setEnabled(false);
                                    InvoiceStorageRequest storeRequest = new InvoiceStorageRequest(request);
                                    RequestManager.getInstance().execute(storeRequest, getString(R.string.saving_billing_data));
                                }

                            } else {
                                // new billing address
                                InvoiceStorageRequest storeRequest = new InvoiceStorageRequest(request);
                                RequestManager.getInstance().execute(storeRequest, getString(R.string.saving_billing_data));
                            }
                        } else {
                            // modified billing address
                            address.setVersionNumber(billingData.getVersionNumber());
                            // Updates carry the loaded record's version number and its id
                            // alongside the edited fields.
                            address.setInvoiceId(billingId);

                            InvoiceDataUpdateRequest updateRequest = new InvoiceDataUpdateRequest(request);
                            RequestManager.getInstance().execute(updateRequest, getString(R.string.
                                    saving_billing_data));

                        }
                    } else {
                        view.setEnabled(true);


                        DialogHelper.showIconDialog(null, getString(R.string.error_title),
                                getString(R.string.not_logged_in),
                                BillingDataActivity.this);
                    }

                }
            }
        });


        updateTaxVisibility();
    }


    @Override
    public void onBackPressed() {
        // Decides whether leaving would lose input. For a new record, any filled field, a business
        // selection, or a place type other than utca counts as input. For an existing record, any
        // difference from the loaded values does.
        boolean confirmBack = false;

        if (billingData == null) {
            // this is a new billing data
             if (  !name.getEditText().getText().toString().equals("")||
                        companySelected ||
                        !tax.getEditText().getText().toString().equals("") ||
                        !zip.getEditText().getText().toString().equals("") ||
                        !city.getEditText().getText().toString().equals("") ||
                        !street.getEditText().getText().toString().equals("") ||
                        !placeType.equals("utca") ||
                        !houseNumber.getEditText().getText().toString().equals("") ||
                        !floor.getEditText().getText().toString().equals("") ||
                        !door.getEditText().getText().toString().equals("")) {
                confirmBack = true;
            }
        } else {
            boolean isModified = false;
            String taxNum;
            // For a record loaded as a business, the value compared is the stored number itself,
            // so edits to the tax field never count as a change. For a private-person record, the
            // field's text is compared.
            if (initialCompany) {
                taxNum = billingData.getTaxNumber();
            } else {
                taxNum = tax.getEditText().getText().toString();
            }

            // Simple comparisons

            if (!billingData.getInvoiceName().equals(name.getEditText().getText().toString())
                    || !billingData.getZip().equals(zip.getEditText().getText().toString())
                    || !billingData.getCity().equals(city.getEditText().getText().toString())
                    || !billingData.getPublicArea().equals(street.getEditText().getText().toString())
                    || !billingData.getPublicAreaTypeName().equals(placeType)
                    || billingData.getPublicAreaTypeId() == null
                    || !billingData.getPublicAreaTypeId().equals(placeCode)
                    || !billingData.getHouseNumber().equals(houseNumber.getEditText().getText().toString())){
                // The required fields are compared directly. A missing stored place-type id counts
                // as a change, and checking it first also keeps the equals call after it from
                // running on null.
                isModified = true;
            }

            if (!isModified) {
                // Since there can be null values that are OK in this case
                if (billingData.getTaxNumber() != null) {
                    if (!billingData.getTaxNumber().equals(taxNum))
                        isModified = true;
                } else {
                    // A null stored value matches a blank or whitespace-only field, so an optional
                    // field that was saved empty does not trigger the prompt. Any other text does.
                    if (billingData.getTaxNumber() == null && taxNum != null && taxNum.trim().length() == 0) {

                    } else {
                        isModified = true;
                    }
                }
            }
            // Floor and door follow the same rule as the tax number: a null stored value matches a
            // blank field, and otherwise the stored text must match exactly.
            if (!isModified) {
                // Since there can be null values that are OK in this case
                if (billingData.getFloor() != null) {
                    if (!billingData.getFloor().equals(floor.getEditText().getText().toString()))
                        isModified = true;
                } else {
                    if (billingData.getFloor() == null && floor.getEditText().getText().toString().trim().length() == 0) {

                    } else {
                        isModified = true;
                    }
                }
            }

            if (!isModified) {
                // Since there can be null values that are OK in this case
                if (billingData.getDoor() != null) {
                    if (!billingData.getDoor().equals(door.getEditText().getText().toString()))
                        isModified = true;
                } else {
                    if (billingData.getDoor() == null && door.getEditText().getText().toString().trim().length() == 0) {

                    } else {
                        isModified = true;
                    }
                }
            }
            if (isModified) confirmBack = true;
        }


        // Only the positive button leaves, and it calls the superclass directly so that this check
        // does not run a second time.
        if (confirmBack) {
            DialogHelper.showFourButtonResDialog(this, R.string.confirm, R.string.discard_changes_confirm,
                    R.string.yes, R.string.no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if(which == DialogInterface.BUTTON_POSITIVE) {
                                BillingDataActivity.super.onBackPressed();
                            }
                        }
                    });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Sends the toolbar up action through the same unsaved-changes check as the back key, and
     * returns true.
     */
    @Override
    public final boolean onUpPressed() {
        onBackPressed();
        return true;
    }

    /**
     * A null request or a false status only re-enables saving. On success, the request type
     * chooses the next step. After an update, a notice is shown, and its OK button stores this id
     * as Navigator's current bill before leaving. After a delete, OK clears Navigator's current
     * bill only if it pointed at the deleted record. A successful store leaves at once. A request
     * that reports no update, deletion or success re-enables saving.
     */
    @Override
    public final void onResult(ApiRequest r, boolean status) {

        if (r != null && status) {

            if (r instanceof InvoiceDataUpdateRequest) {
                InvoiceDataUpdateRequest req = (InvoiceDataUpdateRequest) r;
                if (req.updated) {

                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                Navigator.setCurrentBillId(billingId);
                                BillingDataActivity.super.onBackPressed();
                            }
                        }
                    };
                    DialogHelper.showTwoButtonResDialog(this, R.string.info, R.string.billing_data_changed,
                            R.string.button_ok, dialogClickListener);
                } else
                    saveButton.setEnabled(true);
            }

              if (r instanceof InvoiceDataDeleteRequest) {
                  InvoiceDataDeleteRequest req = (InvoiceDataDeleteRequest) r;

                  if (req.deleted)
                  {
                      DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                          @Override
                          public void onClick(DialogInterface dialog, int which) {
                              if (which == DialogInterface.BUTTON_POSITIVE) {
                                  if (Navigator.getCurrentBillId() == billingId) {
                                      Navigator.setCurrentBillId(-1);
                                  }
                                  BillingDataActivity.super.onBackPressed();
                              }
                          }
                      };
                      DialogHelper.showMixedDialog(this, R.string.info, getString(R.string.billing_address_deleted),
                              R.string.button_ok, dialogClickListener);
                  }
                  else  saveButton.setEnabled(true);
              }

            if (r instanceof InvoiceStorageRequest) {
                InvoiceStorageRequest req = (InvoiceStorageRequest) r;
                if ((req).isSuccess())
                    BillingDataActivity.super.onBackPressed();
                else
                    saveButton.setEnabled(true);
            }

      } else{
            saveButton.setEnabled(true);
      }

    }

    /**
     * Loads the public-area types from KozteruletDao, fills the spinner labels and sets the
     * starting selection: the stored name and code for an existing record, otherwise the utca
     * entry if the list has one. It reads billingId and billingData, so onCreate must set them
     * before calling it.
     */
    private void setupPlaceTypes() {

        placeTypes = KozteruletDao.fetchAllKozterulet();

        placeTypeLabels = new ArrayList <String>();
        for (StreetTypeData studentm : placeTypes) {
            placeTypeLabels.add(studentm.getName());
        }

        refreshPlaceLabels();

        ArrayAdapter placeTypeAdapter = new ArrayAdapter <String>(getBaseContext(),
                R.layout.billing_spinner_item_row, placeTypeLabels);

        RelativeLayout placeRelLayout = (RelativeLayout) findViewById(R.id.layout_click_billing_place_spinner);
        placeRelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeTypeSpinner.performClick();
            }
        });

        TextInputLayout textInputLayoutPlaceTypes =
                (TextInputLayout) findViewById(R.id.text_input_layout_place_types);
        textInputLayoutPlaceTypes.setHint(getResources().getString(R.string.place_type));

        textInputLayoutPlaceTypes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeTypeSpinner.performClick();
            }
        });

        placeTypeEdit = (EditText)findViewById(R.id.edit_place_types);
        // if this lacks, editField gets focus if the whole container is clicked
        placeTypeEdit.setFocusable(false);
        // if this lacks, empty space is clickable
        placeTypeEdit.setCursorVisible(false);
        // if this lacks, dash is not clickable
        placeTypeEdit.setClickable(true);
        placeTypeEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeTypeSpinner.performClick();
            }
        });

        // For a new record only placeType and the shown text are set here, and only when utca is
        // in the list. placeCode is set by the spinner listener.
        if (billingId != -1 && billingData != null) {
            placeTypeIndex = findPlaceIndex(billingData.getPublicAreaTypeName());
            placeTypeEdit.setText(billingData.getPublicAreaTypeName());
            placeType = billingData.getPublicAreaTypeName();
            placeCode = billingData.getPublicAreaTypeId();
        } else {
            placeTypeIndex = findPlaceIndex(getResources().getString(R.string.utca));
            if (placeTypeIndex >= 0) {
                placeType = getResources().getString(R.string.utca);
                placeTypeEdit.setText(placeType);
            }

        }



        placeTypeSpinner = (Spinner) findViewById(R.id.spinner_place_types);
        placeTypeSpinner.setAdapter(placeTypeAdapter);
        // the spinner position is the type id minus one
        placeTypeSpinner.setSelection(placeTypeIndex-1);

        placeTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView <?> adapterView, View view, int i, long l) {
                String selection = placeTypeSpinner.getSelectedItem().toString();
                placeTypeEdit.setText(selection);
                placeTypeIndex = findPlaceIndex(selection);
                // The code is looked up by exact name, and placeCode becomes "0" when nothing
                // matches. placeType is set from the same selection, so save and back handling
                // always see a name and code that belong together.
                String index = "0";

                for (StreetTypeData streetDetailsM : placeTypes)
                {
                    if(selection.equals(streetDetailsM.getName())) {
                        index = streetDetailsM.getCode();
                        break;
                    }
                }
                placeCode = index;
                placeType = selection;
            }

            @Override
            public void onNothingSelected(AdapterView <?> adapterView) {
            }
        });

    }

    /**
     * Shows and enables the tax field for a business, and hides and disables it otherwise. A
     * hidden field keeps its text, which save still sends. onCreate calls it last so that the
     * starting state matches companySelected.
     */
    public final void updateTaxVisibility() {
        if (companySelected) {
            taxLayout.setVisibility(View.VISIBLE);
            tax.getEditText().setEnabled(true);
            tax.getEditText().setClickable(true);
        } else {
            taxLayout.setVisibility(View.GONE);
            tax.getEditText().setEnabled(false);
            tax.getEditText().setClickable(false);
        }
    }

    /**
     * Scans placeTypes in order for an exact name match and returns that entry's id, not its list
     * position, or 0 when no name matches. placeTypes must already be loaded, as setupPlaceTypes
     * does before its first call.
     */
    public final int findPlaceIndex(String type) {
        String index = "0";

        for (StreetTypeData streetDetailsM : placeTypes)
        {
            if (type.equals(streetDetailsM.getName()))
                return streetDetailsM.getId();
        }
        return Integer.valueOf(index);
    }


    /**
     * Rebuilds placeTypeLabels in place from placeTypes. The place adapter is built on this same
     * list, so the list must be cleared and refilled, not replaced.
     */
    private void refreshPlaceLabels() {
        placeTypeLabels.clear();

        for (StreetTypeData streetDetailsM : placeTypes)
            placeTypeLabels.add(streetDetailsM.getName());
    }

    /**
     * Rebuilds firmTypeLabels in place from firmTypeItems, keeping the list instance the firm
     * spinner's adapter was built on.
     */
    private void refreshFirmLabels() {
        firmTypeLabels.clear();
        for (IdName idName : firmTypeItems)
            firmTypeLabels.add(idName.getName());
    }


    public static boolean isValidCountyCode( String code ) {
        // the last two digits of the tax number are the county code
        boolean benneVolt = false;
        // Removes the dashes and takes the last two digits, so 12345678-9-01 gives 01. These are
        // compared with each code from NavMegyekodDao, and the loop stops at the first match. The
        // focus listener calls this only with 13-character text, after isValidVatCode has passed.
        String temp = code.replace("-","");
        String maShouldBeTemp = temp.substring(temp.length()-2,temp.length());


        List<StationEntry> list = NavMegyekodDao.fetchAllNavMegyekod();
        for (StationEntry item : list) {
            if (maShouldBeTemp.equals(item.getCode())) {
                benneVolt = true;
                break;
            }
        }

        return  benneVolt;
    }

    /**
     * Removes the dashes and takes the character at index 8, so 12345678-9-01 gives 9, then looks
     * for it among the NavAfakodDao codes and stops at the first match. At least nine characters
     * must remain after the dashes are removed, which the 13-character check in the focus listener
     * ensures.
     */
    public static boolean isValidVatCode( String code ) {
        // the ninth digit of the tax number is the VAT code
        boolean benneVolt = false;
        String temp = code.replace("-","");
        String maShouldBeTemp = temp.substring(8,9);


        List<StationRecord> list = NavAfakodDao.fetchAllNavAfakod();
        for (StationRecord item : list) {
            if (maShouldBeTemp.equals(item.getCode())) {
                benneVolt = true;
                break;
            }
        }

        return  benneVolt;

    }
}
