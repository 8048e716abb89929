/*
 * Keeps key-value settings both in the preferences file MY_PREFS_NAME and in an in-memory cache:
 * saveEntries replaces the list and the cache and writes every entry, and the getters read the
 * cache first.
 */
package hu.alvivia.vonatinfo2.util;

import android.content.SharedPreferences;

import hu.alvivia.vonatinfo2.VonatInfo;
import hu.alvivia.vonatinfo2.model.KeyValue;

import java.util.HashMap;
import java.util.List;

public final class PrefsStore {
  private static List<KeyValue> entries;
  private static HashMap<String, String> cache = new HashMap<>();

  public static void saveEntries(final List<KeyValue> entries) {
    PrefsStore.entries = entries;
    // Clearing first means keys absent from the new list are no longer cached, though their old
    // values stay in the preferences file.
    cache.clear();
    SharedPreferences.Editor editor = VonatInfo.getAppContext().getSharedPreferences("MY_PREFS_NAME", 0).edit();
    for (KeyValue entry : entries) {
      editor.putString(entry.getKey(), entry.getValue());
      cache.put(entry.getKey(), entry.getValue());
    }
    // apply writes asynchronously, while the cache is already updated.
    editor.apply();
  }

  public static List<KeyValue> getEntries() {
    return entries;
  }

  public static String getValue(String key) {
    return getValueMarked(key, false);
  }

  // Falls back to the stored preference when the cache has no value; the marked form gets a " (S)" suffix
  public static String getValueMarked(String key, boolean withStar) {
    String result = cache.get(key);
    // An empty cached value counts as missing, and the suffix is only added to values read from
    // the file.
    if (result == null || result.equals("")) {
      result = VonatInfo.getAppContext().getSharedPreferences("MY_PREFS_NAME", 0).getString(key, null);
      if (result != null && withStar)
        result += " (S)";
    }
    return result;
  }
}
