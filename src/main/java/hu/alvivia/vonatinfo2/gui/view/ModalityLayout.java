/*
 * Shows the passenger's chosen modalities in a list and, on tap, opens a dialog for editing them.
 * The constructor inflates the layout and hides it entirely when ModalityRepository reports the
 * feature disabled. Otherwise it fills the list, shows a one-time hint and builds an accessibility
 * description. onClick and the dialog's close paths share the dialogOpen flag so that only one
 * dialog is open at a time, and the two buttons and the back key all reset it. Saving writes
 * through ModalityRepository and redraws the list on this view.
 */
package hu.alvivia.vonatinfo2.gui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import hu.alvivia.vonatinfo2.R;
import hu.alvivia.vonatinfo2.b.dao.HelpForPassengerDao;
import hu.alvivia.vonatinfo2.data.store.ModalityRepository;
import hu.alvivia.vonatinfo2.util.ModalityUtils;
import hu.alvivia.vonatinfo2.gui.adapter.listAdapter.ModalityAdapter;

import java.util.List;
import java.util.Objects;

public class ModalityLayout extends LinearLayout implements View.OnClickListener {

    /**
     * This is the key under which HelpForPassengerDao remembers whether this hint has been dismissed.
     */
    private final String hintKey = "modality_hint";

    private LinearLayout hintContainer;
    private RecyclerView modalityRecycler;
    private final Context appContext;
    private boolean dialogOpen = false;

    public ModalityLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.appContext = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.modality_layout, this);
        LinearLayout modalityLayout = findViewById(R.id.modality_layout);
        hintContainer = modalityLayout.findViewById(R.id.modalityHintContainer);
        View clickView = modalityLayout.findViewById(R.id.clickView);
        modalityRecycler = modalityLayout.findViewById(R.id.modalityRecyclerView);
        clickView.setOnClickListener(this);

        if (!ModalityRepository.isEnabled()) {
            modalityLayout.setVisibility(View.GONE);
        } else {
            // The hint is visible only while HelpForPassengerDao still reports it as active under
            // hintKey.
            hintContainer.setVisibility(getHintVisibility());
            ModalityUtils.showSelectedModalities(this.modalityRecycler);

            // The description is the title, then "; ", then the text from describeSelected. With
            // no selections it ends in the empty-list text instead, and the constructor returns
            // early.
            String accessibilityText = appContext.getString(R.string.modality_layout_title) + "; ";
            List<String> selectedModalitys = ModalityRepository.getSelectedModalities();

            if (selectedModalitys.size() == 0) {
                accessibilityText += appContext.getString(R.string.modality_layout_cd_empty_modality_list);
                clickView.setContentDescription(accessibilityText);
                return;
            }

            accessibilityText += ModalityUtils.describeSelected(selectedModalitys, appContext.getString(R.string.modality_layout_cd_selected));
            clickView.setContentDescription(accessibilityText);
        }
    }

    private int getHintVisibility() {
        return HelpForPassengerDao.isHelpActive(hintKey) ? View.VISIBLE : View.GONE;
    }

    @Override
    public void onClick(View view) {
        // Don't allow the user to open more than one dialog at once
        if (view.getId() == R.id.clickView && !this.dialogOpen) {

            // Hide the hint once the user interacts with the layout
            if (getHintVisibility() == View.VISIBLE) {
                this.hintContainer.setVisibility(View.GONE);
                // Marking the hint as shown keeps it hidden in later instances too, because
                // getHintVisibility asks HelpForPassengerDao each time.
                HelpForPassengerDao.setHintPassive(hintKey);
            }

            this.dialogOpen = true;

            final Dialog dialog = new Dialog(this.appContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.modalities_list_dialog);

            // Despite its name, this holds the full list from getModalities, and the same list
            // object is handed to saveModalities when OK is pressed.
            final List<String> selectedModalities = ModalityRepository.getModalities();
            ModalityAdapter modalityAdapter = new ModalityAdapter(selectedModalities);
            RecyclerView listContainer = dialog.findViewById(R.id.modalityRecyclerView);
            listContainer.setHasFixedSize(true);
            listContainer.setLayoutManager(new LinearLayoutManager(this.appContext));
            listContainer.setAdapter(modalityAdapter);

            Button cancelButton = dialog.findViewById(R.id.close_button);
            // Cancel closes without saving, while OK saves and then closes; both clear dialogOpen
            // before cancelling.
            cancelButton.setOnClickListener(view1 -> ModalityLayout.this.closeDialog(dialog, view1));

            Button okButton = dialog.findViewById(R.id.ok_button);
            okButton.setOnClickListener(view12 -> ModalityLayout.this.saveAndClose(selectedModalities, dialog, view12));

            // Taps outside are ignored, so the dialog can be left only through its buttons or the
            // back key.
            dialog.setCanceledOnTouchOutside(false);
            // Allow reopening after the dialog is dismissed with the back button
            dialog.setOnCancelListener(dialogInterface -> ModalityLayout.this.dialogOpen = false);
            dialog.show();

            // The window is set to full width and content height, with a transparent background,
            // centred and using the DialogAnimation style.
            Objects.requireNonNull(dialog.getWindow()).setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.getWindow().setGravity(Gravity.CENTER);
        }
    }

    private void closeDialog(Dialog dialog, View view) {
        this.dialogOpen = false;
        // cancel also fires the cancel listener set in onClick, which clears dialogOpen again; the
        // flag is already false at that point.
        dialog.cancel();
    }

    private void saveAndClose(List<String> selectedModalities, Dialog dialog, View view) {
        ModalityRepository.saveModalities(selectedModalities);
        // Redraws the list from the repository so the view matches what was just saved.
        ModalityUtils.showSelectedModalities(this.modalityRecycler);
        this.dialogOpen = false;
        dialog.cancel();
    }
}
