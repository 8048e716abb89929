/*
 * Lets the user complete an existing pass before a trip. The pass arrives in the
 * "extra_berlet_tok" intent extra, and its name, birth date and photo are shown read-only. Up to
 * two extra fields are built from the first ticket in SeatAssigner's current list. Each field
 * either shows a stored answer for the pass, locked, or becomes an editable question that is
 * appended to pass.extras. On submit, visible required fields are validated, typed values are
 * copied into the matching extras by title, and the pass is selected before the trip summary
 * opens.
 */
package hu.alvivia.vonatinfo2.gui.activity.berlet_tok;

import android.os.Bundle;
import android.view.View;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.db.dao.ExtraFieldNames;
import hu.alvivia.vonatinfo2.db.dao.PassengerRuleApplier;
import hu.alvivia.vonatinfo2.model.FieldRule;
import hu.alvivia.vonatinfo2.model.TicketItem3;
import hu.alvivia.vonatinfo2.model.berlet.BerletCreateForm;
import hu.alvivia.vonatinfo2.model.berlet.BerletPassengerItem;
import hu.alvivia.vonatinfo2.util.SeatAssigner;
import hu.alvivia.vonatinfo2.util.CollectionUtils;
import hu.alvivia.vonatinfo2.util.FieldValidator;
import hu.alvivia.vonatinfo2.util.ImageUtils;
import hu.alvivia.vonatinfo2.util.Navigator;
import hu.alvivia.vonatinfo2.util.PassSelection;
import hu.alvivia.vonatinfo2.util.UserSession;
import hu.alvivia.vonatinfo2.gui.activity.TripSummaryActivity;
import hu.alvivia.vonatinfo2.gui.view.ClearableEditText;
import hu.alvivia.vonatinfo2.viper.screens.HelyiTripSummary.view.HelyiTripSummaryActivity;

import java.util.ArrayList;

public class BerletIgModifyActivity extends BerletIgBaseActivity {

    /**
     * The pass being completed. New questions and their typed values are written into it before it
     * goes to PassSelection.select.
     */
    private BerletCreateForm pass;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.berletigazolvany_kiegeszitese_title);
        fullNameInput.setEnabled(false);
        birthDatePicker.setEnabled(false);
        photoView.setEnabled(false);
        pass = (BerletCreateForm) getIntent().getSerializableExtra("extra_berlet_tok");
        fullNameInput.setText(pass.name);
        // Multiplying by 1000L turns stored seconds into the milliseconds the picker takes, in
        // long arithmetic; for example, 1,000,000,000 becomes 1,000,000,000,000.
        birthDatePicker.setTimeInMillis(pass.birthDate * 1000L);
        photoView.setImageBitmap(ImageUtils.toBitmap(pass.photo));
        photoView.setEnabled(false);
        if (SeatAssigner.getCurrentList() != null) {
            TicketItem3 passInfo = SeatAssigner.getCurrentList().get(0);
            // Indexes 0 and 1 tie the two fields to the first two FieldRule entries of the first
            // ticket.
            fillAnswer(passInfo, extraField1, 0);
            fillAnswer(passInfo, extraField2, 1);
        }
    }

    @Override
    protected final void updateButtonText() {
        createButton.setText(getString(R.string.berletigazolvany_kiegeszitese_button));
    }

    // Prefills the field from the stored extras; if none matched, shows it empty and registers a new answer.
    private void fillAnswer(TicketItem3 passInfo, ClearableEditText extraField, final int i) {
        // Nothing happens when the ticket has no named rule at index i; for example, a ticket with
        // only one rule leaves extraField2 untouched.
        if (passInfo != null && passInfo.getExtraData() != null && passInfo.getExtraData().size() > i
            && passInfo.getExtraData().get(i) != null && passInfo.getExtraData().get(i).getName() != null) {
            if (!CollectionUtils.isEmpty(PassengerRuleApplier.getExtras(pass.id))) {
                for (BerletPassengerItem extra : PassengerRuleApplier.getExtras(pass.id)) {
                    // A stored extra whose code matches the rule is shown with its saved value and
                    // locked. The loop does not stop at a match, so a later matching extra
                    // overwrites an earlier one.
                    if (passInfo.getExtraData().get(i).getCode().equals(extra.getCode())) {
                        extraField.setVisibility(View.VISIBLE);
                        extraField.setHint(ExtraFieldNames.getName(extra.getCode()));
                        extraField.setText(extra.getValue());
                        extraField.getEditText().setContentDescription(ExtraFieldNames.getName(extra.getCode()) + ": " + extra.getValue());
                        extraField.setEnabled(false);
                    }
                }
            }
            // Visibility acts as the matched flag here: the loop above makes a matched field
            // VISIBLE, so only a field that is still GONE gets the editable setup and a new
            // question.
            if (extraField.getVisibility() == View.GONE) {
                extraField.setVisibility(View.VISIBLE);
                extraField.setHint(passInfo.getExtraData().get(i).getName());
                extraField.getEditText().setContentDescription(passInfo.getExtraData().get(i).getName());
                addAnswer(passInfo.getExtraData().get(i));
            }
        }
    }

    private void addAnswer(FieldRule info) {
        BerletPassengerItem question = new BerletPassengerItem();
        question.setCode(info.getCode());
        question.setTitle(info.getName());
        question.setRequired(info.getRequired());
        // A null or empty list is replaced with a new ArrayList before the question is appended.
        if (CollectionUtils.isEmpty(pass.extras)) {
            pass.extras = new ArrayList<>();
        }
        pass.extras.add(question);
    }

    private boolean isAnswerValid(ClearableEditText extraField, int i) {
        // Only a visible field whose rule is required is validated; hidden or optional fields
        // pass.
        if (extraField.getVisibility() == View.VISIBLE
            && isRequired(SeatAssigner.getCurrentList().get(0).getExtraData().get(i).getCode())) {
            return !FieldValidator.hasError(this, extraField);
        }
        return true;
    }

    // Fields not found in the ticket data count as required.
    private static boolean isRequired(String id) {
        TicketItem3 pass = SeatAssigner.getCurrentList().get(0);
        if (pass != null && pass.getExtraData() != null) {
            for (FieldRule passengerData : pass.getExtraData()) {
                if (passengerData.getCode() != null && passengerData.getCode().equals(id)) {
                    // Boolean.TRUE.equals treats a null required flag as optional.
                    return Boolean.TRUE.equals(passengerData.getRequired());
                }
            }
        }
        return true;
    }

    private void saveAnswer(ClearableEditText extraField) {
        if (extraField.getVisibility() == View.VISIBLE && pass.extras != null) {
            int i = 0;
            for (BerletPassengerItem extra : pass.extras) {
                // Answers are matched by field hint against extra title. For a new question,
                // fillAnswer and addAnswer set both from the same rule name. Every extra with that
                // title receives the value.
                if (extraField.getHint().equals(extra.getTitle())) {
                    pass.extras.get(i).setValue(extraField.getText());
                }
                i++;
            }
        }
    }

    @Override
    protected final void submitForm() {
        // Because && short-circuits, the second field is not validated when the first one fails.
        if (isAnswerValid(extraField1, 0) && isAnswerValid(extraField2, 1)) {
            saveAnswer(extraField1);
            saveAnswer(extraField2);
            PassSelection.select(pass);
            // A trip and ticket that are both non-local open TripSummaryActivity; a local trip or
            // a local ticket opens HelyiTripSummaryActivity.
            if (!UserSession.isLocalTrip() && !UserSession.isLocalTicket()) {
                Navigator.openBill(this, TripSummaryActivity.class, "");
            } else {
                Navigator.openBill(this, HelyiTripSummaryActivity.class, "");
            }
        } else {
            // On failed validation the form stays open and the button is enabled so the user can
            // submit again.
            createButton.setEnabled(true);
        }
    }
}
