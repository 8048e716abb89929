/*
 * Lets the user create, edit or delete one passenger: a name, a passenger type picked from a
 * spinner, and the discounts attached to that passenger. onCreate loads the passenger list into a
 * static cache, fills the type spinner and wires the buttons. A passengerId of -1 marks a
 * passenger not stored yet; every branch (save, back, delete, discount search) checks it to choose
 * between createPassenger and updatePassenger. Unsaved edits are found by comparing the screen
 * against originalName, originalTypeId and VonatInfo.getTrainList() in hasUnsavedChanges.
 * SearchDiscountActivity is started to pick discounts, so a new passenger is inserted first to
 * give it a real id.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.DiscountDao;
import hu.alvivia.vonatinfo2.b.dao.HelpForPassengerDao;
import hu.alvivia.vonatinfo2.b.dao.PassengerCardTable;
import hu.alvivia.vonatinfo2.b.dao.PassengerDao;
import hu.alvivia.vonatinfo2.b.dao.PassengerStore;
import hu.alvivia.vonatinfo2.b.dao.PassengerTypeDao;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.DiscountListAdapter;
import hu.alvivia.vonatinfo2.gui.detail.PassengerRowView;
import hu.alvivia.vonatinfo2.gui.view.ClearableEditText;
import hu.alvivia.vonatinfo2.model.Discount;
import hu.alvivia.vonatinfo2.model.PassengerTypeVO;
import hu.alvivia.vonatinfo2.model.TicketVO;
import hu.alvivia.vonatinfo2.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class PassengerAndDiscountActivity extends BaseActivity {

	private static final String TAG_NAME = "PassengerAndDiscountActivity";

	/**
	 * Intent extra keys are built by appending TAG_NAME, so this one is
	 * ".passengerId_PassengerAndDiscountActivity".
	 */
	public static final String extraPassengerId = ".passengerId_" + TAG_NAME;

	public static final String extraPassengerName = ".getIntentExtraPassengerName" + TAG_NAME;

	public static final String extraActivityReturn = ".activityreturn_" + TAG_NAME;

	// set when the passenger type changed and the discounts were cleared
	boolean discountSelected = false;

	/**
	 * Shared across instances; createPassenger and updatePassenger set it, and getCurrentPassenger
	 * hands it to the discount-add click handler.
	 */
	private static TicketVO currentPassenger = null;

	/**
	 * Stays null for a new passenger until createPassenger runs from the discount-add click
	 * handler; the spinner handler picks its branch by this null check.
	 */
	TicketVO passenger;

	LinearLayout discountsLayout;

	private Button deleteButton;

	TextView passengerTypeText;

	private TextView discountCountText;

	Spinner passengerTypeSpinner;

	ClearableEditText passengerName;

	private LinearLayout discountHint;

	private GridView discountsGrid;

	DiscountListAdapter discountAdapter = null;

	/**
	 * Discount rows added to discountsLayout by showDiscounts; kept so the spinner handler can
	 * remove them before drawing the new list.
	 */
	ArrayList<View> discountViews;

	/**
	 * -1 means the passenger is not stored yet; createPassenger replaces it with the id returned
	 * by the store.
	 */
	int passengerId;

	/**
	 * Static cache of all passengers, reloaded in onCreate; findPassenger searches it and
	 * create/delete keep it in step with the store.
	 */
	static List<TicketVO> passengers;

	String passengerTypeName;

	int passengerTypeId;

	/**
	 * Names must be longer than minNameLength, so at least 2 characters; the upper bound is
	 * checked as < 25 by the save button and <= 25 by validatePassengerName.
	 */
	int minNameLength = 1;
	int maxNameLength = 25;

	/**
	 * Baselines read in onCreate for an existing passenger; hasUnsavedChanges compares against
	 * them and savePassengerChanges writes them back.
	 */
	private String originalName;

	private int originalTypeId;

	private List<PassengerTypeVO> passengerTypes;

	private ArrayList<String> typeNames;

	private ArrayAdapter typeAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_route_passenger_and_discount);

		setTitle(R.string.utas_kedvezmenyei);

		// utasnevek
		passengers = PassengerStore.fetchAllPassengers2(false);
		setupActionBar();
		final String passengerName_fromSerach = getIntent().getStringExtra(extraPassengerName);
		discountHint = (LinearLayout) findViewById(R.id.discount_hint);
		// if the help is not active, hide the hint
		if (!HelpForPassengerDao.isHelpActive("helpDiscountSelect")) {
			discountHint.setVisibility(View.GONE);
		}

		// Defaults to 0 when the extra is absent; only an explicit -1 selects the new-passenger
		// paths.
		passengerId = getIntent().getIntExtra(extraPassengerId, 0);

		// törlés
		deleteButton = (Button) findViewById(R.id.delete_passenger_button);
		deleteButton.setText(R.string.delete_passenger);
		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSaveOrDeleteDialog();
			}

		});

		// mentés
		Button saveButton = (Button) findViewById(R.id.save_passenger_button);
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Newlines become spaces and the ends are trimmed, so "  Anna\n" is checked as
				// "Anna" (length 4, within 2..24).
				String newPassengerName = passengerName.getEditText().getText().toString().replace("\n", " ").trim();
				if (newPassengerName.length() > minNameLength && newPassengerName.length() < maxNameLength) {
					boolean success = true;
					// With nothing changed success stays true, so the screen just closes without
					// writing to the store.
					if (hasUnsavedChanges()) {

						if (passengerId == -1) {
							success = createPassenger(newPassengerName, passengerTypeId);
						} else {
							// just save
							success = updatePassenger(passengerId, newPassengerName, passengerTypeId);
						}
					}
					if (success) {
						finishWithResult();
					}
				} else {
					DialogHelper.showIconDialog(null, getString(R.string.error), getString(R.string.error_passenger_name_length), PassengerAndDiscountActivity.this);
				}

			}
		});

		passengerTypes = PassengerTypeDao.loadPassengerTypes();
		typeNames = new ArrayList<String>();
		for (PassengerTypeVO pt : passengerTypes) {
			typeNames.add(pt.getName());
		}
		// Called after passengerId is read, because it adds the "select passenger type" entry only
		// when passengerId is -1.
		reloadPassengerTypes();

		typeAdapter = new ArrayAdapter(getBaseContext(), R.layout.passenger_spinner_item_row, typeNames);

		passengerTypeText = (TextView) findViewById(R.id.passenger_text);

		discountCountText = (TextView) findViewById(R.id.discount_count);
		passengerName = (ClearableEditText) findViewById(R.id.passenger_name);
		passengerName.setHint(R.string.passenger_hint_name);
		passengerName.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
		
		// hide the keyboard before opening the passenger type spinner
		RelativeLayout utas_spinner_layout = (RelativeLayout) findViewById(R.id.utas_spinner_layout);
		utas_spinner_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				Activity context = PassengerAndDiscountActivity.this;
				// With no focused view a throwaway View is made so hideSoftInputFromWindow still
				// has a view to take a window token from.
				InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
				View currentFocusedView = context.getCurrentFocus();
				if (currentFocusedView == null)
					currentFocusedView = new View(context);
				if (inputManager != null)
					inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
				// The spinner is opened 100 ms later on the main thread, after the keyboard has
				// been asked to hide.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (passengerTypeSpinner != null) {
							passengerTypeSpinner.performClick();
						}

					}
				}, 100);
			}
		});
		// list utasok
		passengerTypeSpinner = (Spinner) findViewById(R.id.spinner_passenger_types);
		passengerTypeSpinner.setAdapter(typeAdapter);
		passengerTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The selected label is mapped back to a type id by name; the placeholder entry
				// matches no type and yields 0.
				String selectedItem = passengerTypeSpinner.getSelectedItem().toString();
				passengerTypeText.setText(selectedItem);
				passengerTypeId = getPassengerTypeId(selectedItem);
				passengerTypeName = selectedItem;
				if (passenger != null) {
					// Only a real change of type clears the discounts; reselecting the same type
					// keeps them and still persists the passenger.
					int oldTypeId = passenger.getType();
					passenger.setType(getPassengerTypeId(selectedItem));
					if (oldTypeId != passengerTypeId) {
						discountSelected = true;
						// if the selected passenger type id is changed,
						// we have to delete the discounts
						passenger.setDiscounts(new ArrayList<Discount>());
					}
					PassengerStore.updatePassenger(passenger, true);
					discountAdapter.notifyDataSetChanged();
					// Earlier rows are removed first, because showDiscounts only appends rows and
					// would otherwise show both the old and new lists.
					for (int i = 0; i < discountViews.size(); i++) {
						discountsLayout.removeView(discountViews.get(i));
					}
					showDiscounts(passenger.getDiscounts(), passengerId);

					// Searches the new type's discounts for one with a non-empty question; the
					// first hit is enough to stop.
					boolean questionExist = false;
					PassengerTypeVO passengerType = PassengerTypeDao.getPassengerTypeById(passengerTypeId);
					if (passengerType != null) {
						for (String discountId : passengerType.getDiscounts()) {
							Discount discount = DiscountDao.fetchDiscountById2(null, discountId);
							if (discount != null && discount.getQuestion() != null && !discount.getQuestion().equals("")) {
								questionExist = true;
								break;
							}
						}
					}

					// discountSelected is never cleared in this class, so after one type change
					// every later selection of a type with a question opens the search.
					if (discountSelected && questionExist) {
						openDiscountSearch();
					}
				}else{
					// new passenger - create first, edit later				
					boolean questionExist = false;
					PassengerTypeVO passengerType = PassengerTypeDao.getPassengerTypeById(passengerTypeId);
					if (passengerType != null) {
						for (String discountId : passengerType.getDiscounts()) {
							Discount discount = DiscountDao.fetchDiscountById2(null, discountId);
							if (discount != null && discount.getQuestion() != null && !discount.getQuestion().equals("")) {
								questionExist = true;
								break;
							}
						}
					}
					// A new passenger is stored here only when the chosen type has a question,
					// because the search screen needs a stored passenger id; otherwise creation
					// waits for the save button.
					if(questionExist){
						if(validatePassengerName(passengerName.getEditText().getText().toString(), "")){
							if(createPassenger(passengerName.getEditText().getText().toString(), passengerTypeId)){
								// open the search and add discount							
								openDiscountSearch();
							}else{
								// A failed create or name check puts the spinner back on entry 0,
								// the placeholder, so no type stays selected.
								passengerTypeSpinner.setSelection(0);
								return;
							}
						}else{
							passengerTypeSpinner.setSelection(0);
							return;
						}						
					}
					

				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		if (passengerId != -1) {
			passenger = findPassenger(passengerId);
			originalName = passenger.getName();
			// The type baseline comes from VonatInfo.getSelectedIndex(), not from the passenger's
			// stored type read on the next line.
			originalTypeId = VonatInfo.getSelectedIndex();
			passengerTypeId = passenger.getType();
			passengerName.getEditText().setText(passenger.getName());
			// Type 0 leaves the spinner on its first entry; otherwise the entry is found by the
			// type's name in typeNames.
			if (passengerTypeId != 0) {
				passengerTypeName = getPassengerTypeName(passengerTypeId);
				passengerTypeSpinner.setSelection(typeNames.indexOf(passengerTypeName));
			}
			// Deleting is offered only for a passenger that already exists in the store.
			deleteButton.setVisibility(View.VISIBLE);
		} else {
			deleteButton.setVisibility(View.GONE);
		}

		// A name passed in from the search screen overrides the stored name shown in the field.
		if (passengerName_fromSerach != null) {
			passengerName.getEditText().setText(passengerName_fromSerach);
		}

		// kedvezmény hozzádása
		RelativeLayout discountCadd = (RelativeLayout) findViewById(R.id.kedvezmeny_spinner_layout);
		discountCadd.setClickable(true);
		discountCadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// mindig mentse el a helpot
				HelpForPassengerDao.setHintPassive("helpDiscountSelect");
				// A new passenger is inserted first so the search screen gets a real id rather
				// than -1.
				if (passengerId == -1) {

					String newPassengerName = passengerName.getEditText().getText().toString().replace("\n", " ").trim();
					if (createPassenger(newPassengerName, passengerTypeId)) {
						// createPassenger set currentPassenger, so this picks up the object just
						// inserted.
						passenger = getCurrentPassenger();
						passenger.setDiscounts(new ArrayList<Discount>());
						passengerId = passenger.getId();

						showDiscounts(passenger.getDiscounts(), passengerId);

						// Launch page with search results
						Intent i = new Intent(getBaseContext(), SearchDiscountActivity.class);
						// to identify the passenger which we want to change
						// discounts
						i.putExtra(SearchDiscountActivity.EXTRA_PASSENGER_ID, passengerId);
						i.putExtra(SearchDiscountActivity.EXTRA_PASSENGER_NAME, passengerName.getEditText().getText().toString().replace("\n", " ").trim());
						startActivity(i);
					}

				} else {
					Intent i = new Intent(getBaseContext(), SearchDiscountActivity.class);
					i.putExtra(SearchDiscountActivity.EXTRA_PASSENGER_ID, passengerId);
					i.putExtra(SearchDiscountActivity.EXTRA_PASSENGER_NAME, passengerName.getEditText().getText().toString().replace("\n", " ").trim());
					startActivity(i);
				}
			}
		});

		discountsLayout = (LinearLayout) findViewById(R.id.kedvezmenyek_layout);

		discountViews = new ArrayList<View>();
		discountsGrid = (GridView) findViewById(R.id.kedvezmenyek_list);
		// The grid is taken out of the layout; discounts are shown as PassengerRowView rows in
		// discountsLayout, while the grid still holds the adapter whose observer updates the
		// count.
		discountsLayout.removeView(discountsGrid);

		if (passenger != null && passenger.getDiscounts() != null) {
			showDiscounts(passenger.getDiscounts(), passengerId);

			// Initial count text, e.g. 3 discounts show as "3 db"; later changes use the
			// R.string.darab suffix from the adapter observer.
			String discountCountString = String.valueOf(passenger.getDiscounts().size()) + " db";
			discountCountText.setText(discountCountString);
		}

		// An existing passenger opens with the keyboard hidden; a new one gets focus on the empty
		// name field.
		if (passengerId != -1) {
			// Keyboard hide
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		} else {
			// Keyboard focus
			passengerName.requestFocus();
			passengerName.setHint(R.string.passenger_hint_name);
		}
	}

	@Override
	public void onBackPressed() {
		// This method is additional to the top left corner back button
		if (hasUnsavedChanges()) {
			// A new passenger with no type chosen (id 0) is discarded without asking; with a type
			// chosen, the save-or-delete dialog decides.
			if (passengerId == -1) {
				if (passengerTypeId != 0) {
					showSaveOrDeleteDialog();
				} else {
					finishWithResult();
				}
			} else {
				String infoText = getString(R.string.new_passenger_save_or_delete);
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
				dialogBuilder.setTitle(R.string.confirm);
				dialogBuilder.setMessage(infoText);
				dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

				dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						String newPassengerName = passengerName.getEditText().getText().toString().replace("\n", " ").trim();
						// Finishes only if the name passes validation; otherwise the error dialog
						// shows and the screen stays open.
						if (updatePassenger(passengerId, newPassengerName, passengerTypeId)) {
							finishWithResult();
						}
					}
				});
				dialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// With VonatInfo.unusedFlag set, "no" deletes the passenger, following the
						// same steps as the delete dialog, including the rule that at least one
						// passenger must remain.
						if (VonatInfo.unusedFlag) {
							// check deleting the last passenger
							int countPassengers = PassengerStore.countPassengers2().intValue();
							if (countPassengers > 1) {
								PassengerStore.deletePassenger2(passengerId);
								// remove the passenger from the cached list
								if (passengers != null && passenger != null) {
									passengers.remove(passenger);
								}
								PassengerDao.deletePassenger(passengerId);
								PassengerCardTable.deletePassengerCards(passengerId);
								finishWithResult();
							} else {
								DialogHelper.showIconDialog(null, getString(R.string.error), getString(R.string.error_passenger_needed), PassengerAndDiscountActivity.this);
							}

						} else {
							// Otherwise "no" writes the original name and type back before
							// closing.
							savePassengerChanges();
							finishWithResult();
						}
					}
				});
				dialogBuilder.create();
				dialogBuilder.show();
			}
		} else {
			finishWithResult();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The top left corner back button
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public final void openDiscountSearch() {
		// Launch page with search results
		Intent i = new Intent(getBaseContext(), SearchDiscountActivity.class);
		// to identify the passenger which we want to change
		// discounts
		i.putExtra(SearchDiscountActivity.EXTRA_PASSENGER_ID, passengerId);
		i.putExtra(SearchDiscountActivity.EXTRA_PASSENGER_NAME, passengerName.getEditText().getText().toString().replace("\n", " ").trim());
		// The type id is also sent as EXTRA_SHOW_QUESTION; the discount-add click handler does not
		// send this extra.
		i.putExtra(SearchDiscountActivity.EXTRA_SHOW_QUESTION, passengerTypeId);

		startActivity(i);
	}

	/**
	 * Linear search of the static cache by id; returns null when the cache is null or no passenger
	 * has that id.
	 */
	public static TicketVO findPassenger(int id) {
		if (passengers != null) {
			for (TicketVO ticket : passengers) {
				if (ticket.getId() == id) {
					return ticket;
				}
			}
		}
		return null;
	}

	private boolean validatePassengerName(String newName, String oldName) {
		// Length must be 2 to 25 characters inclusive, e.g. "A" fails and "Al" passes.
		if (newName.length() > minNameLength && newName.length() <= maxNameLength) {
			// check for duplicates unless the name is unchanged
			if (oldName.equals("") || !newName.equals(oldName)) {
				// check if there are any user with the new name
				if (PassengerStore.getPassengerByName2(newName) != null) {
					// username already exists
					DialogHelper.showIconDialog(null, getString(R.string.error), getString(R.string.username_exist), this);
					return false;
				}
			}

			// Check if the type is default (select), and it has name
			if (passengerId == -1 && passengerTypeId == 0) {
				DialogHelper.showIconDialog(null, getString(R.string.error), getString(R.string.must_select_passenger_type), this);
				return false;
			}

		} else {
			DialogHelper.showIconDialog(null, getString(R.string.error), getString(R.string.error_passenger_name_length), this);
			return false;
		}
		return true;
	}

	public final boolean updatePassenger(int passengerId, String newPassengerName, int typeId) {
		// This parameter shadows the field of the same name; the lookup uses the cached list, so
		// an id missing from it returns false.
		TicketVO passenger = findPassenger(passengerId);
		if (passenger != null && validatePassengerName(newPassengerName, passenger.getName())) {
			passenger.setName(newPassengerName);
			passenger.setType(typeId);
			// Keeps getCurrentPassenger pointing at the last passenger saved from this screen.
			currentPassenger = passenger;
			PassengerStore.updatePassenger(passenger, false);
			return true;
		} else {
			return false;
		}
	}

	// validates the name and stores the new passenger
	public final boolean createPassenger(String newPassengerName, int selectedPassengerTypeId) {
		// Fields are set before insertion; the id comes back from insertPassenger2 and is copied
		// to this.passengerId, so later saves take the update path instead of creating again.
		if (validatePassengerName(newPassengerName, "")) {
			TicketVO newPassenger = new TicketVO();
			newPassenger.setName(newPassengerName);
			newPassenger.setType(selectedPassengerTypeId);
			newPassenger.setQuantity(0);
			newPassenger.setChecked(false);
			newPassenger.setDiscounts(new ArrayList<Discount>());
			newPassenger.setId(PassengerStore.insertPassenger2(newPassenger));
			// Added to the static cache so findPassenger and updatePassenger can find it by the
			// new id.
			passengers.add(newPassenger);
			this.passengerId = newPassenger.getId();
			currentPassenger = newPassenger;
			return true;
		} else {
			return false;
		}
	}

	public static TicketVO getCurrentPassenger() {
		return currentPassenger;
	}

	/**
	 * Replaces the adapter each call and registers a fresh observer, which rewrites the count text
	 * from passenger's discount list on every data change.
	 */
	public final void showDiscounts(final List<Discount> lDiscounts, int passengerId) {
		discountAdapter = new DiscountListAdapter(this, R.layout.spiner_multiline, lDiscounts, passengerId, false, false);
		discountAdapter.setDropDownViewResource(R.layout.spiner_multiline_row);
		discountAdapter.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				String stringToShow = passenger.getDiscounts().size() + " " + getResources().getString(R.string.darab);
				discountCountText.setText(stringToShow);
			}
		});
		discountsGrid.setAdapter(discountAdapter);
		runOnUiThread(new Runnable() {
			// Held across the loop so that afterwards it refers to the last row added.
			PassengerRowView pv = null;

			@Override
			public void run() {
				// One PassengerRowView per discount is appended to discountsLayout and also
				// recorded in discountViews for later removal.
				for (int i = 0; i < discountAdapter.getCount(); i++) {
					Discount my = (Discount) discountAdapter.getItem(i);
					pv = new PassengerRowView(PassengerAndDiscountActivity.this, null, my.getName());
					pv.setPadding(2, 0, 2, 2);
					discountsLayout.addView(pv);
					discountViews.add(pv);
				}
				if (pv != null && discountAdapter.getCount() == 0) {
					pv.rootLayout.removeAllViews();
				}
				// remove the lines under the names
				if (pv != null)
					pv.rootLayout.removeView(pv.passengerLine);

			}
		});

	}

	/**
	 * Rebuilds the spinner labels from passengerTypes; for a new passenger the placeholder comes
	 * first, so every real type sits one index later.
	 */
	private void reloadPassengerTypes() {
		typeNames.clear();
		if (passengerId == -1) {
			typeNames.add(getString(R.string.select_passenger_type));
		}
		for (PassengerTypeVO pt : passengerTypes) {
			typeNames.add(pt.getName());
		}
	}

	/**
	 * Returns "" when no type has the id, e.g. for id 0.
	 */
	private String getPassengerTypeName(int passengerTypeId) {
		String passengerTypeName = "";
		for (PassengerTypeVO pt : passengerTypes) {
			if (passengerTypeId == pt.getId()) {
				passengerTypeName = pt.getName();
				break;
			}
		}
		return passengerTypeName;
	}

	/**
	 * Returns the first type whose name equals the label, or 0 when none does, as for the
	 * placeholder entry.
	 */
	public final int getPassengerTypeId(String selectedType) {
		for (PassengerTypeVO pt : passengerTypes) {
			if (selectedType.equals(pt.getName())) {
				return pt.getId();
			}
		}
		return 0;
	}

	public final void showSaveOrDeleteDialog() {
		// The same dialog asks "delete?" for an existing passenger and "save?" for a new one; both
		// button handlers branch on passengerId again.
		String infoText = passengerId != -1 ? getString(R.string.confirm_delete_passenger) : getString(R.string.new_passenger_save_or_delete);

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

		// Set Dialog Title and Message
		dialogBuilder.setTitle(R.string.confirm);
		dialogBuilder.setMessage(infoText);

		dialogBuilder.setIcon(android.R.drawable.ic_dialog_alert);

		// Set Dialog Buttons
		dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (passengerId != -1) {
					// check deleting the last passenger
					int countPassengers = PassengerStore.countPassengers2().intValue();
					// The last remaining passenger cannot be deleted; the count is read from the
					// store, not from the cache.
					if (countPassengers > 1) {
						PassengerStore.deletePassenger2(passengerId);
						// remove the passenger from the cached list
						if (passengers != null && passenger != null) {
							passengers.remove(passenger);
						}
						// Deletion runs in PassengerStore, the cached list, PassengerDao and
						// PassengerCardTable, and finishWithResult runs only after all of them.
						PassengerDao.deletePassenger(passengerId);
						PassengerCardTable.deletePassengerCards(passengerId);
						finishWithResult();
					} else {
						DialogHelper.showIconDialog(null, getString(R.string.error), getString(R.string.error_passenger_needed), PassengerAndDiscountActivity.this);
					}
				} else {
					String newPassengerName = passengerName.getEditText().getText().toString().replace("\n", " ").trim();
					// When nothing is entered, "yes" leaves the screen open without creating
					// anything.
					if (hasUnsavedChanges()) {
						boolean success = true;
						if (passengerId == -1) {
							success = createPassenger(newPassengerName, passengerTypeId);
						} else {
							// just save
							success = updatePassenger(passengerId, newPassengerName, passengerTypeId);
						}
						if (success) {
							finishWithResult();
						}
					}
				}
			}
		});
		dialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				if (passengerId != -1) {
					// For an existing passenger "no" restores the original values; a new one is
					// just dropped.
					savePassengerChanges();
				}
				finishWithResult();
			}
		});
		dialogBuilder.create();
		dialogBuilder.show();
	}

	/**
	 * Discounts are taken from VonatInfo.getTrainList() and the name and type from the baselines
	 * set in onCreate, then stored with the true flag.
	 */
	public final void savePassengerChanges() {
		passenger.setDiscounts(VonatInfo.getTrainList());
		passenger.setName(originalName);
		passenger.setType(originalTypeId);

		PassengerStore.updatePassenger(passenger, true);
	}

	public final boolean hasUnsavedChanges() {
		// Any difference in name text, type id or discount set counts as a change; name comparison
		// uses the raw field text, untrimmed.
		if (passengerId != -1) {
			if (!passengerName.getEditText().getText().toString().equals(originalName)) {
				return true;
			} else if (originalTypeId != passengerTypeId) {
				return true;
			} else if (discountsChanged()) {
				return true;
			}
		} else {
			// If we didn't set a name, and passenger type stayed defaul, we
			// don't need to save
			if (passengerName.getEditText().getText().toString().equals("")) {
				// A new passenger with an empty name and the spinner label equal to the default
				// type's name is the only case reported as unchanged.
				if (typeNames.get(typeNames.indexOf(PassengerTypeDao.getDefaultPassengerType().getName())) != null
						&& (typeNames.get(typeNames.indexOf(PassengerTypeDao.getDefaultPassengerType().getName())).equals(passengerTypeName))) {
					return false;
				}
			}
			// Anyway, if it's a new passenger, we always need to save
			return true;
		}
		return false;
	}

	private boolean discountsChanged() {
		if (passenger != null) {
			// First compares sizes, then looks up each stored discount by identifier, e.g. stored
			// [A,B] versus list [A,C] has equal size but B is not found, so true.
			if (passenger.getDiscounts().size() != VonatInfo.getTrainList().size()) {
				return true;
			}
			for (Discount orig : passenger.getDiscounts()) {
				boolean origDiscountExistsInList = false;
				if (VonatInfo.getTrainList() != null) {
					for (Discount my : VonatInfo.getTrainList()) {
						if (orig.getIdentifier().equals(my.getIdentifier())) {
							origDiscountExistsInList = true;
							break;
						}
					}
				}
				if (!origDiscountExistsInList) {
					return true;
				}
			}
		} else {
			return false;
		}
		return false;
	}

	public final void finishWithResult() {
		// RESULT_OK is returned with an empty Intent on every exit path, including delete and
		// discard.
		Intent result = new Intent();
		setResult(RESULT_OK, result);
		finish();
	}

}
