/*
 * Shows the stored passengers in a list and guards leaving the screen on whether any passenger has
 * a discount. onCreate builds the views, wires the add-passenger row and fills the list through
 * refreshPassengers; onResume calls refreshPassengers again so edits made in
 * PassengerAndDiscountActivity appear on return. Back, the action-bar home item and navigate-up
 * all go through finishIfValid. That method reloads passengers from PassengerStore and either
 * shows a dialog or finishes with RESULT_OK.
 */
package hu.alvivia.vonatinfo2.gui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.b.dao.HelpForPassengerDao;
import hu.alvivia.vonatinfo2.b.dao.PassengerStore;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.PassengersListAdapter;
import hu.alvivia.vonatinfo2.model.TicketVO;
import hu.alvivia.vonatinfo2.util.DialogHelper;

import java.util.ArrayList;
import java.util.List;

public class PassengersActivity extends BaseActivity {

    private TextView emptyText;
    private ListView passengerList;
    private List<TicketVO> passengers;
    public LinearLayout hintPenLayout;
    public LinearLayout hintPassengersLayout;
    public boolean initialized = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passengers);
        setTitle(R.string.utasok);
        setupActionBar();

        emptyText = findViewById(R.id.is_empty_text);

        hintPenLayout = findViewById(R.id.passenger_hint_pen);
        hintPassengersLayout = findViewById(R.id.passenger_hint_utasok);

        passengerList = findViewById(R.id.utasokList);

        final LinearLayout utasFelvetele = findViewById(R.id.utas_felvelete_layout);

        // Before the editor opens, the global train list is replaced with an empty one and the
        // selected index is reset to 0. Index -1 is passed as the passenger index for a new entry.
        // The add hint is then marked passive, so the check below hides it from the next onCreate
        // on.
        utasFelvetele.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                VonatInfo.setTrainList(new ArrayList<>());
                VonatInfo.unusedFlag = true;
                VonatInfo.setSelectedIndex(0);
                openPassengerEditor(-1);
                HelpForPassengerDao.setHintPassive("helpUtasFelvetele");
            }
        });

        // This assigns passengers, which is null before this call, and shows or hides emptyText.
        refreshPassengers();

        // Each hint layout stays visible only while its help key is still active in
        // HelpForPassengerDao.
        if (!HelpForPassengerDao.isHelpActive("helpUtasModositas")) {
            hintPenLayout.setVisibility(View.GONE);
        }
        if (!HelpForPassengerDao.isHelpActive("helpUtasFelvetele")) {
            hintPassengersLayout.setVisibility(View.GONE);
        }

        // Records an undo snapshot on each freshly fetched entry: the checked flag is whether
        // quantity is above zero, and the undo quantity is the current quantity. For example,
        // quantity 2 gives checked true and undo 2, while quantity 0 gives false and 0.
        passengers = PassengerStore.fetchAllPassengers2(false);
        for (TicketVO discount : passengers) {
            if (discount.getQuantity() > 0) {
                // utas kedvezmenye be van pipalva
                discount.setUndoChecked(true);
            } else {
                discount.setUndoChecked(false);
            }

            discount.setUndoQuantity(discount.getQuantity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshPassengers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finishIfValid();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finishIfValid();
    }

    /**
     * Reloads passengers and attaches a new adapter on every call, so the list always reflects the
     * store.
     */
    private void refreshPassengers() {

        passengers = PassengerStore.fetchAllPassengers2(false);
        PassengersListAdapter adapter = new PassengersListAdapter(this, R.layout.passengers_list_item, R.id.item_name, passengers);

        if (passengerList != null) {
            passengerList.setAdapter(adapter);
        }

        View view = findViewById(R.id.utasok_list_separator);
        // With no passengers, only the empty text is shown, and both the list and its separator
        // are hidden. With one or more, the reverse holds.
        if (passengers.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            passengerList.setVisibility(View.GONE);

            view.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.GONE);
            passengerList.setVisibility(View.VISIBLE);

            view.setVisibility(View.VISIBLE);
        }

        passengerList.setAdapter(adapter);
    }

    /**
     * Opens the editor with the passenger index and the return tag "PassengersActivity", using
     * request code 1.
     */
    public final void openPassengerEditor(int passengerIndex) {
        Intent intent = new Intent(this, PassengerAndDiscountActivity.class);
        intent.putExtra(PassengerAndDiscountActivity.extraPassengerId, passengerIndex);
        intent.putExtra(PassengerAndDiscountActivity.extraActivityReturn, "PassengersActivity");
        startActivityForResult(intent, 1);
    }

    /**
     * Stops at the first passenger whose quantity is above zero. An empty list returns false, so a
     * screen with no passengers cannot be left.
     */
    private static boolean hasAnyDiscount(List<TicketVO> passengers) {
        for (TicketVO passenger : passengers) {
            if (passenger.getQuantity() > 0) {
                return true;
            }
        }
        return false;
    }

    private void finishIfValid() {

        // The list is fetched again here so the check sees what the store holds now, not the list
        // built when the screen was created.
        passengers = PassengerStore.fetchAllPassengers2(false);

        if (!hasAnyDiscount(passengers)) {
            // nem kivaltsagos utas
            DialogHelper.showIconDialog(null, null, getString(R.string.utas_vizsgalat), this);
        } else {
            setResult(RESULT_OK, new Intent());
            finish();
        }
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Sends navigate-up through onBackPressed, so the same discount check applies.
        onBackPressed();
        return true;
    }
}
