/*
 * Maps the language setting to a Locale and applies it to a context's resources. getLanguage turns
 * a settings index into a code, and toLocale turns the code into a Locale, with "" standing for
 * the system locale. switchLanguage writes that locale into the resources' configuration.
 * getCurrentLocale chains the same steps starting from the stored index, so the order of LANGUAGES
 * must stay in step with the stored index values.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

import net.cybelia.star.config.Configuration;

/**
 * The app's display language, chosen in the settings from R.array.language_options.
 */
public class LanguageUtils {

    /**
     * Language codes by index of R.array.language_options, which must list the same entries in the
     * same order: follow the system, Simplified Chinese, Traditional Chinese.
     */
    private static final String[] LANGUAGES = {
            "",      // follow the system
            "zh_CN", // 简体中文
            "zh_TW", // 繁體中文
    };

    /**
     * @return the language code ("zh_CN", "zh_TW"), or "" to follow the system (index 0 or an
     * unknown index)
     */
    public static String getLanguage(int index) {
        // An out-of-range index, such as -1 or 3, falls back to following the system.
        if (index >= 0 && index < LANGUAGES.length) {
            return LANGUAGES[index];
        }
        return LANGUAGES[0];
    }

    /**
     * Applies language to the context's resources; "" or null restores the system language.
     */
    @SuppressWarnings("deprecation")
    public static void switchLanguage(Context context, String language) {
        if (context == null) {
            return;
        }
        Locale locale = toLocale(language);
        Resources res = context.getResources();
        // A copy is modified instead of the live configuration. updateConfiguration then applies
        // the copy together with the current display metrics.
        android.content.res.Configuration conf = new android.content.res.Configuration(res.getConfiguration());
        conf.setLocale(locale);
        res.updateConfiguration(conf, res.getDisplayMetrics());
    }

    /**
     * "zh_TW" becomes Locale("zh", "TW"); empty or null gives the system locale.
     */
    static Locale toLocale(String language) {
        if (TextUtils.isEmpty(language)) {
            return getSystemLocale();
        }
        // Both "_" and "-" separate language from country. "zh_TW" and "zh-TW" each give language
        // zh with country TW, while "zh" gives a language-only locale.
        String[] parts = language.split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    @SuppressWarnings("deprecation")
    static Locale getSystemLocale() {
        // Read from Resources.getSystem() rather than from a context, so a locale set earlier
        // through switchLanguage is not taken for the system one. From Android 7.0 on, the first
        // entry of the locale list is the preferred locale.
        android.content.res.Configuration conf = Resources.getSystem().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return conf.getLocales().get(0);
        }
        return conf.locale;
    }

    /**
     * The language chosen in the settings, or the system's when none is chosen.
     */
    static Locale getCurrentLocale(Context context) {
        // A null context counts as index 0, which means the system locale.
        int index = context != null ? Configuration.getInstance(context).getLanguageIndex() : 0;
        return toLocale(getLanguage(index));
    }
}
