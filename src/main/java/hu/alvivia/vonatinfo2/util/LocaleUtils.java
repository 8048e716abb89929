package hu.alvivia.vonatinfo2.util;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import hu.alvivia.vonatinfo2.VonatInfo;

/**
 * Applies the app's language (HU or EN, see {@link VonatInfo#getLanguage2()}) as the locale of a
 * context's resources.
 */
public final class LocaleUtils {

    private LocaleUtils() {
    }

    /** The base context of the application, in the stored language. */
    public static Context wrapContext(Context base) {
        String language = VonatInfo.getLanguage2();
        return language == null ? base : setLocale(base, language);
    }

    /**
     * Sets the language on the context's own resources, so that an activity already on screen
     * reads the new strings, and returns a context whose resources use it.
     */
    @SuppressWarnings("deprecation")
    public static Context setLocale(Context context, String language) {
        Locale locale = new Locale(language.toLowerCase(Locale.ROOT));
        Locale.setDefault(locale);
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}
