package hu.alvivia.vonatinfo2.gui.activity.berlet_tok;

import android.os.Bundle;
import android.view.View;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.db.dao.ExtraFieldNames;
import hu.alvivia.vonatinfo2.db.dao.PassengerRuleApplier;
import hu.alvivia.vonatinfo2.model.PassengerData;
import hu.alvivia.vonatinfo2.model.TicketItem;
import hu.alvivia.vonatinfo2.model.berlet.BerletCreateForm;
import hu.alvivia.vonatinfo2.model.berlet.BerletPassengerItem;
import hu.alvivia.vonatinfo2.util.AnswerValidator;
import hu.alvivia.vonatinfo2.util.BerletStore;
import hu.alvivia.vonatinfo2.util.CollectionUtils;
import hu.alvivia.vonatinfo2.util.ActivityLauncher;
import hu.alvivia.vonatinfo2.util.ImageUtils;
import hu.alvivia.vonatinfo2.util.PassSelection;
import hu.alvivia.vonatinfo2.util.UserSession;
import hu.alvivia.vonatinfo2.gui.activity.trip_summary.TripSummaryActivity;
import hu.alvivia.vonatinfo2.gui.view.ClearableTitledEditText;
import hu.alvivia.vonatinfo2.viper.screens.HelyiTripSummary.view.HelyiTripSummaryActivity;

import java.util.ArrayList;

/**
 * Completes the extra answers of a pass before the trip summary. Name, birth date and photo come
 * from the intent extra and stay read-only.
 */
public class BerletIgModifyActivity extends BerletIgBaseActivity {

    private BerletCreateForm pass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.berletigazolvany_kiegeszitese_title);
        nameField.setEnabled(false);
        birthDatePicker.setEnabled(false);
        photoView.setEnabled(false);
        // Put under this key by BerletIgSelectActivity.onPassSelected when the pass is not yet
        // complete.
        pass = (BerletCreateForm) getIntent().getSerializableExtra("extra_berlet_tok");
        nameField.setText(pass.name);
        // birthDate is in seconds and the picker takes milliseconds, e.g. 1000 becomes 1000000.
        // The L suffix keeps the product in long arithmetic.
        birthDatePicker.setTimeInMillis(pass.birthDate * 1000L);
        photoView.setImageBitmap(ImageUtils.toBitmap(pass.photo));
        photoView.setEnabled(false);
        // Both fields are driven by the first stored ticket only: passenger data entry 0 feeds
        // field 1, entry 1 feeds field 2.
        if (BerletStore.getTickets() != null) {
            TicketItem passInfo = BerletStore.getTickets().get(0);
            fillAnswer(passInfo, extraField1, 0);
            fillAnswer(passInfo, extraField2, 1);
        }
    }

    @Override
    protected final void updateButtonText() {
        createButton.setText(getString(R.string.berletigazolvany_kiegeszitese_button));
    }

    // Prefills the field from the stored extras; if none matched, shows it empty and registers a new answer.
    private void fillAnswer(TicketItem passInfo, ClearableTitledEditText extraField, final int i) {
        // With fewer than i+1 entries, or a null entry or title, the field is left untouched.
        if (passInfo != null && passInfo.getPassengerData() != null && passInfo.getPassengerData().size() > i
            && passInfo.getPassengerData().get(i) != null && passInfo.getPassengerData().get(i).getTitle() != null) {
            if (!CollectionUtils.isEmpty(PassengerRuleApplier.getExtras(pass.id))) {
                for (BerletPassengerItem extra : PassengerRuleApplier.getExtras(pass.id)) {
                    // A stored extra with the same code fills and locks the field. If several
                    // match, the last one's value stays.
                    if (passInfo.getPassengerData().get(i).getCode().equals(extra.getCode())) {
                        extraField.setVisibility(View.VISIBLE);
                        extraField.getTitle().setText(ExtraFieldNames.getName(extra.getCode()));
                        extraField.setText(extra.getValue());
                        extraField.getEditText().setContentDescription(ExtraFieldNames.getName(extra.getCode()) + ": " + extra.getValue());
                        extraField.setEnabled(false);
                    }
                }
            }
            if (extraField.getVisibility() == View.GONE) {
                extraField.setVisibility(View.VISIBLE);
                extraField.getTitle().setText(passInfo.getPassengerData().get(i).getTitle());
                extraField.getEditText().setContentDescription(passInfo.getPassengerData().get(i).getTitle());
                addAnswer(passInfo.getPassengerData().get(i));
            }
        }
    }

    private void addAnswer(PassengerData info) {
        BerletPassengerItem question = new BerletPassengerItem();
        question.setCode(info.getCode());
        question.setTitle(info.getTitle());
        question.setRequired(info.isRequired());
        // isEmpty covers null as well, so a null list is replaced before adding.
        if (CollectionUtils.isEmpty(pass.extras)) {
            pass.extras = new ArrayList<>();
        }
        pass.extras.add(question);
    }

    /**
     * Hidden fields and optional codes pass without validation.
     */
    private boolean isAnswerValid(ClearableTitledEditText extraField, int i) {
        if (extraField.getVisibility() == View.VISIBLE && isRequired(pass.extras.get(i).getCode())) {
            return AnswerValidator.validate(this, extraField);
        }
        return true;
    }

    // Fields not found in the ticket data count as required.
    private static boolean isRequired(String id) {
        TicketItem pass = (TicketItem) BerletStore.getTickets().get(0);
        if (pass != null && pass.getPassengerData() != null) {
            for (PassengerData passengerData : pass.getPassengerData()) {
                if (passengerData.getCode() != null && passengerData.getCode().equals(id)) {
                    return passengerData.isRequired();
                }
            }
        }
        return true;
    }

    /**
     * Extras are matched by title text, not by code. Every extra with that title receives the
     * value.
     */
    private void saveAnswer(ClearableTitledEditText extraField) {
        if (extraField.getVisibility() == View.VISIBLE && pass.extras != null) {
            int i = 0;
            for (BerletPassengerItem extra : pass.extras) {
                if (extraField.getTitle().getText().equals(extra.getTitle())) {
                    pass.extras.get(i).setValue(extraField.getText());
                }
                i++;
            }
        }
    }

    @Override
    protected final void submitForm() {
        // && short-circuits, so field 2 is not validated when field 1 fails. Nothing is saved
        // unless both pass.
        if (isAnswerValid(extraField1, 0) && isAnswerValid(extraField2, 1)) {
            saveAnswer(extraField1);
            saveAnswer(extraField2);
            // Selected only after both answers are written into pass.extras.
            PassSelection.select(pass);
            if (!UserSession.isLocalTrip() && !UserSession.isLocalTicket()) {
                ActivityLauncher.start(this, TripSummaryActivity.class, "", true);
            } else {
                ActivityLauncher.start(this, HelyiTripSummaryActivity.class, "", true);
            }
        } else {
            // Re-enables the button so the form can be submitted again.
            createButton.setEnabled(true);
        }
    }
}
