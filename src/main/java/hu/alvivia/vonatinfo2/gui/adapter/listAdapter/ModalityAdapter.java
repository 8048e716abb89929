/*
 * Builds a RecyclerView of check box rows, one per transport mode that the given list held at
 * construction. Each row reads its state from the shared list when bound and writes each tap
 * straight back into that list.
 */
package hu.alvivia.vonatinfo2.gui.adapter.listAdapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import hu.alvivia.vonatinfo2.gui.view.CheckBoxView;

import java.util.ArrayList;
import java.util.List;

/**
 * One yes/no row per transport mode of the given list. Switching a row off removes the mode from
 * that list and switching it on adds it back, so the caller's list holds the choice.
 */
public final class ModalityAdapter extends RecyclerView.Adapter<ModalityAdapter.ModalityHolder> {
    private final List<String> selected;
    private final List<String> modalities;

    public ModalityAdapter(List<String> selected) {
        this.selected = selected;
        // The copy keeps the rows fixed: a mode switched off leaves the shared list but keeps its
        // row, so the row count never changes.
        this.modalities = new ArrayList<>(selected);
    }

    @Override
    public ModalityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ModalityHolder(new CheckBoxView(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(ModalityHolder holder, int position) {
        final String modality = modalities.get(position);
        final CheckBoxView row = (CheckBoxView) holder.itemView;
        row.setCheckBoxStr(modality);
        // State is read from the shared list on every bind, so a recycled row shows the current
        // choice, not that of the mode it showed before.
        row.setChecked(selected.contains(modality));
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decides from the row's shown state before flipping it. The contains check keeps
                // a mode from being added twice if the list already holds it.
                if (row.checked) {
                    selected.remove(modality);
                } else if (!selected.contains(modality)) {
                    selected.add(modality);
                }
                row.setChecked(!row.checked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return modalities.size();
    }

    static final class ModalityHolder extends RecyclerView.ViewHolder {
        ModalityHolder(View itemView) {
            super(itemView);
        }
    }
}
