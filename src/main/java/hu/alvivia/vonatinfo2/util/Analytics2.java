package hu.alvivia.vonatinfo2.util;

import android.content.Context;
import android.content.SharedPreferences;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.gui.activity.MainActivity;
import hu.alvivia.vonatinfo2.gui.activity.MapActivity;
import hu.alvivia.vonatinfo2.gui.view.NemzetkoziStationPicker;
import hu.alvivia.vonatinfo2.model.Station;

/**
 * Usage events (written to the debug log) and the purchase forms' memory of the last stations,
 * the last travel date and the last station id, kept in the preferences.
 */
public final class Analytics2 {
    private static final String PREFS_NAME = "Analytics2_sharPrefName";
    private static final String FROM_ID_KEY = "fromStationId";
    private static final String FROM_NAME_KEY = "fromStationName";
    private static final String TO_ID_KEY = "toStationId";
    private static final String TO_NAME_KEY = "toStationName";
    private static final String DATE_KEY = "date";
    private static final String LAST_STATION_KEY = "lastStationId";

    private static SharedPreferences prefs() {
        return VonatInfo.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void logEvent(String event) {
        Logger.logDebug("Analytics2", event);
    }

    public static void logStationSelected(String stationId, String stationName) {
        Logger.logDebug("Analytics2", "station " + stationId + " " + stationName);
    }

    // ----- stations

    public static void saveStations(NemzetkoziStationPicker from, NemzetkoziStationPicker to) {
        prefs().edit()
                .putString(FROM_ID_KEY, from.getStationId())
                .putString(FROM_NAME_KEY, from.getStationName())
                .putString(TO_ID_KEY, to.getStationId())
                .putString(TO_NAME_KEY, to.getStationName())
                .apply();
    }

    /**
     * A picked route is logged and remembered as the last stations.
     */
    public static void trackRoute(NemzetkoziStationPicker from, NemzetkoziStationPicker to) {
        logEvent("ROUTE " + from.getStationName() + " - " + to.getStationName());
        saveStations(from, to);
    }

    /**
     * The id is "" when no departure is remembered.
     */
    public static Station getLastDeparture() {
        return storedStation(FROM_ID_KEY, FROM_NAME_KEY);
    }

    public static Station getLastArrival() {
        return storedStation(TO_ID_KEY, TO_NAME_KEY);
    }

    private static Station storedStation(String idKey, String nameKey) {
        Station station = new Station();
        station.setStationId(prefs().getString(idKey, ""));
        station.setName(prefs().getString(nameKey, ""));
        return station;
    }

    public static void clearStations() {
        prefs().edit().remove(FROM_ID_KEY).remove(FROM_NAME_KEY).remove(TO_ID_KEY).remove(TO_NAME_KEY).apply();
    }

    public static void setLastStationId(String stationId) {
        prefs().edit().putString(LAST_STATION_KEY, stationId).apply();
    }

    // ----- travel date

    public static void saveDate(long dateInMillis) {
        prefs().edit().putLong(DATE_KEY, dateInMillis).apply();
    }

    public static boolean hasStoredTime() {
        return prefs().getLong(DATE_KEY, 0L) != 0L;
    }

    public static long getStoredTime() {
        return prefs().getLong(DATE_KEY, 0L);
    }

    /**
     * Forgets the remembered travel date.
     */
    public static void clearRoute() {
        prefs().edit().remove(DATE_KEY).apply();
    }

    /**
     * Forgets the remembered stations and travel date.
     */
    public static void clearSelection() {
        clearStations();
        clearRoute();
    }

    /**
     * Forgets everything remembered.
     */
    public static void reset() {
        prefs().edit().clear().apply();
    }

    /**
     * The start screen chosen in the settings: the map for start page 2, else the main screen.
     */
    public static Class<?> getStartActivity() {
        return AppPrefs.getStartPageId() == 2 ? MapActivity.class : MainActivity.class;
    }


    // ----- product

    /**
     * The product (a service id) last chosen on the Hungary pass screen; -1 when none is
     * remembered.
     */
    public static int getSelectedProductId() {
        return prefs().getInt(PRODUCT_KEY, -1);
    }

    public static void setSelectedProductId(int productId) {
        prefs().edit().putInt(PRODUCT_KEY, productId).apply();
    }

    private static final String PRODUCT_KEY = "selectedProductId";
}
