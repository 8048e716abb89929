package hu.alvivia.vonatinfo2.data.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import hu.alvivia.vonatinfo2.VonatInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The transport modes (modalities) the user picked, kept in the preferences as one
 * comma-separated list, and the modes known for a station.
 */
public final class ModalityRepository {
    private static final String PREFS_NAME = "ModalityRepository_sharPrefName";
    private static final String SELECTED_KEY = "selectedModalities";
    private static final String ENABLED_KEY = "modalitiesEnabled";

    private static SharedPreferences prefs() {
        return VonatInfo.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The choice is on only when the enabled flag is stored; nothing in this program stores it, so
     * the modality row stays hidden.
     */
    public static boolean isEnabled() {
        return prefs().getBoolean(ENABLED_KEY, false);
    }

    public static List<String> getSelectedModalities() {
        String stored = prefs().getString(SELECTED_KEY, "");
        List<String> modalities = new ArrayList<>();
        if (!TextUtils.isEmpty(stored)) {
            modalities.addAll(Arrays.asList(stored.split(",")));
        }
        return modalities;
    }

    /**
     * A fresh, editable copy of the selection, for the selection dialog.
     */
    public static List<String> getModalities() {
        return getSelectedModalities();
    }

    public static void saveModalities(List<String> modalities) {
        prefs().edit().putString(SELECTED_KEY, TextUtils.join(",", modalities)).apply();
    }

    /**
     * The station table holds no transport modes (GetAlapadatok sends none), so every station has
     * an empty list.
     */
    public static List<String> getStationModalities(String stationId) {
        return new ArrayList<>();
    }
}
