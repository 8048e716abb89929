/*
 * Takes a list of mode names, given or the selected ones from ModalityRepository, and shows each
 * as a plain text label in a horizontal RecyclerView, or joins them into one comma-separated text.
 */
package hu.alvivia.vonatinfo2.util;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import hu.alvivia.vonatinfo2.data.store.ModalityRepository;

import java.util.List;

/**
 * Shows a list of transport modes (modalities) in a horizontal RecyclerView and builds their
 * accessibility text.
 */
public final class ModalityUtils {

    /**
     * False for null as well as for empty; showModalities and describeModalities both need a
     * non-null list.
     */
    public static boolean hasModalities(List<String> modalities) {
        return modalities != null && !modalities.isEmpty();
    }

    public static void showSelectedModalities(RecyclerView recyclerView) {
        showModalities(recyclerView, ModalityRepository.getSelectedModalities());
    }

    public static void showModalities(RecyclerView recyclerView, final List<String> modalities) {
        // Each call replaces both the layout manager and the adapter, so calling it again rebinds
        // the view to the new list.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Each row is a bare TextView built in code; setPadding takes raw pixels, so the 8
                // is not in dp.
                TextView label = new TextView(parent.getContext());
                label.setPadding(8, 0, 8, 0);
                // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract.
                return new RecyclerView.ViewHolder(label) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText(modalities.get(position));
            }

            @Override
            public int getItemCount() {
                return modalities.size();
            }
        });
    }

    public static String describeModalities(List<String> modalities) {
        return TextUtils.join(", ", modalities);
    }

    /**
     * The prefix followed by the modes, e.g. "Selected: bus, tram".
     */
    public static String describeSelected(List<String> modalities, String prefix) {
        // For ["bus", "tram"] and "Selected:" this gives "Selected: bus, tram"; an empty list
        // leaves "Selected: " with a trailing space.
        return prefix + " " + describeModalities(modalities);
    }
}
