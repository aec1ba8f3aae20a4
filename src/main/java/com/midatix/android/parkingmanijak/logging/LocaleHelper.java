/*
 * Applies the app language the user chose, stored under the default preference "Language", where
 * "system" means keep the device locale. applySavedLanguage reads the preference and hands any
 * other value to wrapContext. On API 24 and later wrapContext returns a new context built from a
 * changed configuration; on older versions it changes the given context's resources in place. Both
 * paths also replace the JVM default locale.
 */
package com.midatix.android.parkingmanijak.logging;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.Locale;

public class LocaleHelper {

    private static String getLanguagePreference(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to "system" when nothing has been saved yet.
        return prefs.getString("Language", "system");
    }

    public static boolean isSouthSlavicLocale() {
        // Reads Locale.getDefault(), which both wrapContext paths overwrite. After a language has
        // been applied, this reflects that choice rather than the device setting.
        String systemLang = Locale.getDefault().getLanguage().toLowerCase();
        return Arrays.asList("sr", "hr", "bs").contains(systemLang);
    }

    public static Context applySavedLanguage(Context context) {
        String language = getLanguagePreference(context);

        // equalsIgnoreCase means "System" or "SYSTEM" also leave the context untouched.
        if (language.equalsIgnoreCase("system")) {
            return context;
        }

        return wrapContext(context, language);
    }

    public static Context wrapContext(Context context, String languageCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createLocalizedContext(context, languageCode);
        } else {
            // The legacy path changes the passed context's resources directly. Its return value is
            // ignored because it is the same context.
            updateLocaleLegacy(context, languageCode);
            return context;
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context createLocalizedContext(Context context, String languageCode) {
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);

        Configuration config = context.getResources().getConfiguration();
        config.setLocale(locale);
        // Sets layout direction from the locale so right-to-left languages mirror the layout.
        config.setLayoutDirection(locale);

        return context.createConfigurationContext(config);
    }

    private static Context updateLocaleLegacy(Context context, String languageCode) {
        Locale locale = new Locale(languageCode);
        Locale.setDefault(locale);

        Resources resources = context.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        config.setLayoutDirection(locale);

        resources.updateConfiguration(config, resources.getDisplayMetrics());
        return context;
    }
}
