/*
 * Wraps Android SharedPreferences for the app's stored settings; each method opens a named
 * preference file in private mode (0), mostly through the context from VonatInfo.getAppContext().
 * The settings-screen values (start page, intro, exit prompt and language) share one file, and
 * both that file name and its keys end with the SettingsActivity simple name. A "GENERAL" file
 * holds free-form strings, and separate files hold the chosen station and the last route search.
 * Writers use apply(), so a value reads back at once in memory and reaches disk later. The
 * last-search methods write through a Context passed by the caller.
 */
package hu.alvivia.vonatinfo2.util;

import android.content.Context;
import android.content.SharedPreferences;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.gui.activity.SettingsActivity;
import hu.alvivia.vonatinfo2.model.RouteValue;
import hu.alvivia.vonatinfo2.model.StringPair;

import java.util.List;
import java.util.Map;

public final class AppPrefs {
    /**
     * The tag comes from SettingsActivity's simple name, so renaming that class renames the file
     * and every key below, and values saved under the old names are no longer found.
     */
    public static final String tag = SettingsActivity.class.getSimpleName();
    public static final String prefFileName = tag + "_sharPrefName";
    public static final String startPageIdKey = "startPageId_" + tag;
    public static final String startIntroIdKey = "startIntroId_" + tag;
    public static final String askBeforeExitKey = "askBeforeExit_" + tag;
    public static final String languagesKey = "languages_" + tag;
    public static final String selLangCodeKey = "selLangCode_" + tag;
    public static final String selLangNameKey = "selLangName_" + tag;
    public static final String infoHevCrcHashKey = "infoHEV_CRC_HASH_" + tag;

    /**
     * Writes into the "GENERAL" file, which getGeneral reads back. A missing key reads as "", and
     * so does a null written here, because putString turns null into "".
     */
    public static void setGeneral(final String key, final String value) {
        putString("GENERAL", key, value);
    }

    public static String getGeneral(final String key) {
        return VonatInfo.getAppContext().getSharedPreferences("GENERAL", 0).getString(key, "");
    }

    public static void putString(final String prefName, final String key, final String value) {
        // Mapping null to "" keeps getGeneral from having to tell a stored null apart from a
        // missing key.
        final String val = value == null ? "" : value;
        final SharedPreferences.Editor name = VonatInfo.getAppContext().getSharedPreferences(prefName, 0).edit();
        name.putString(key, val);
        name.apply();
    }

    /**
     * Writes into the preferences object the caller passes: the current version code, the server,
     * secure and chat URLs from VonatInfo, and the ids extracted from the server and chat URLs.
     */
    public static void saveServerDefaults(final SharedPreferences settings) {
        final SharedPreferences.Editor editor = settings.edit();
        editor.putInt("versionCode", VonatInfo.getVersionCode());
        editor.putString("Adat", VonatInfo.extractVimId(VonatInfo.serverUrl));
        editor.putString("Chat", VonatInfo.extractVimChatId(VonatInfo.chatUrl));
        editor.putString("urlSzerver", VonatInfo.serverUrl);
        editor.putString("urlSecure", VonatInfo.secureUrl);
        editor.putString("urlChat", VonatInfo.chatUrl);
        // Both selection indexes go back to 0, so the first entry is selected after the defaults
        // are saved.
        editor.putInt("indexSzerver", 0);
        editor.putInt("indexChat", 0);
        editor.apply();
    }

    /**
     * Defaults to true, so the exit confirmation stays on until it is set to false.
     */
    public static boolean isAskBeforeExit() {
        return VonatInfo.getAppContext().getSharedPreferences(prefFileName, 0).getBoolean(askBeforeExitKey, true);
    }

    public static void setAskBeforeExit(final boolean checked) {
        final SharedPreferences.Editor editor = VonatInfo.getAppContext().getSharedPreferences(prefFileName, 0).edit();
        editor.putBoolean(askBeforeExitKey, checked);
        editor.apply();
    }

    /**
     * Callers read the array by position: index 0 is the language list, index 1 the selected code
     * and index 2 the selected name. When nothing is saved, all three describe English, and the
     * list default is the single entry "EN~English".
     */
    public static String[] getLanguageInfo() {
        final String[] info = new String[3];
        final SharedPreferences prefs = VonatInfo.getAppContext().getSharedPreferences(prefFileName, 0);
        info[0] = prefs.getString(languagesKey, "EN~English");
        info[1] = prefs.getString(selLangCodeKey, "EN");
        info[2] = prefs.getString(selLangNameKey, "English");
        return info;
    }

    /**
     * Code and name go through one editor and one apply(), so the two values change together.
     */
    public static void setSelectedLanguage(final String code, final String name) {
        final SharedPreferences.Editor editor = VonatInfo.getAppContext().getSharedPreferences(prefFileName, 0).edit();
        editor.putString(selLangCodeKey, code);
        editor.putString(selLangNameKey, name);
        editor.apply();
    }

    public static int getStartIntroId() {
        final SharedPreferences prefs = VonatInfo.getAppContext().getSharedPreferences(prefFileName, 0);
        // Returns 1 when no intro id has been saved.
        return prefs.getInt(startIntroIdKey, 1);
    }

    public static void setStartIntroId(final int id) {
        final SharedPreferences.Editor editor = VonatInfo.getAppContext().getSharedPreferences(prefFileName, 0).edit();
        editor.putInt(startIntroIdKey, id);
        editor.apply();
    }

    public static int getStartPageId() {
        final SharedPreferences prefs = VonatInfo.getAppContext().getSharedPreferences(prefFileName, 0);
        // Returns 1 when no start page has been saved, the same default as the intro id.
        return prefs.getInt(startPageIdKey, 1);
    }

    public static void setStartPageId(final int id) {
        final SharedPreferences.Editor editor = VonatInfo.getAppContext().getSharedPreferences(prefFileName, 0).edit();
        editor.putInt(startPageIdKey, id);
        editor.apply();
    }

    /**
     * The station id goes into primary and the name into secondary. Both are "" when nothing was
     * saved or after clearStationSchedule.
     */
    public static StringPair getStationSchedule() {
        final StringPair info = new StringPair();
        final SharedPreferences prefs =
                VonatInfo.getAppContext().getSharedPreferences("MainTabStationSchedule_sharPrefName", 0);
        info.primary = prefs.getString("MainTabStationSchedule_stationId", "");
        info.secondary = prefs.getString("MainTabStationSchedule_stationName", "");
        return info;
    }

    public static void setStationSchedule(final String id, final String name) {
        final SharedPreferences.Editor editor =
                VonatInfo.getAppContext().getSharedPreferences("MainTabStationSchedule_sharPrefName", 0).edit();
        // An editor's clear() runs before its puts whatever the call order, so the file ends up
        // holding only this id and name pair.
        editor.clear();
        editor.putString("MainTabStationSchedule_stationId", id);
        editor.putString("MainTabStationSchedule_stationName", name);
        editor.apply();
    }

    public static void clearStationSchedule() {
        final SharedPreferences.Editor editor =
                VonatInfo.getAppContext().getSharedPreferences("MainTabStationSchedule_sharPrefName", 0).edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Keys are the RouteValue codes written by saveLastSearchValues. The map is empty when nothing
     * was saved or after clearLastSearchValues.
     */
    public static Map<String, ?> getLastSearchValues() {
        final SharedPreferences pref =
                VonatInfo.getAppContext().getSharedPreferences("MainTabRoute_sharPrefNameLastSearchValues", 0);
        return pref.getAll();
    }

    public static void saveLastSearchValues(final List<RouteValue> routeValues, final Context context) {
        final SharedPreferences.Editor editor =
                context.getSharedPreferences("MainTabRoute_sharPrefNameLastSearchValues", 0).edit();
        // Clearing first makes the file match the given list exactly: codes not in the list are
        // dropped, and a repeated code keeps the value of its last occurrence.
        editor.clear();
        for (final RouteValue rw : routeValues) {
            editor.putString(rw.getCode(), rw.getValue());
        }
        editor.apply();
    }

    public static void clearLastSearchValues(final Context context) {
        final SharedPreferences.Editor editor =
                context.getSharedPreferences("MainTabRoute_sharPrefNameLastSearchValues", 0).edit();
        editor.clear();
        editor.apply();
    }
}
