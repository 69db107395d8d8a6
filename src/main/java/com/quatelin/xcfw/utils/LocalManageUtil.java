/*
 * Stores the chosen language code in private SharedPreferences and turns it into a Locale on a new
 * configuration context.
 */
package com.quatelin.xcfw.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Keeps the language chosen for the app: 0 follows the system, 1 is Chinese, 2 is English.
 */
public class LocalManageUtil {
    private static final String PREFERENCES = "language_setting";
    private static final String KEY_LANGUAGE = "language";

    /**
     * Returns a context whose configuration carries the saved language.
     */
    public static Context setLocal(Context context) {
        // Copies the current configuration so the passed context's resources stay unchanged; only
        // the returned context carries the chosen locale, so callers have to use it.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(getSetLanguageLocale(context));
        return context.createConfigurationContext(configuration);
    }

    private static Locale getSetLanguageLocale(Context context) {
        switch (getSelectLanguage(context)) {
            case 1:
                return Locale.SIMPLIFIED_CHINESE;
            case 2:
                return Locale.ENGLISH;
            default:
                // Any other stored value, including the unset default 0, takes the device locale
                // from the system resources rather than the app's own configuration.
                return Resources.getSystem().getConfiguration().locale;
        }
    }

    public static void saveSelectLanguage(Context context, int select) {
        // commit writes synchronously, and its success result is discarded.
        preferences(context).edit().putInt(KEY_LANGUAGE, select).commit();
    }

    public static int getSelectLanguage(Context context) {
        return preferences(context).getInt(KEY_LANGUAGE, 0);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
