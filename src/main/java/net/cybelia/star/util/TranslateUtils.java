/*
 * Returns Simplified Chinese text converted to Traditional characters only when the device runs
 * API 29 or later and the app's current locale is a Traditional Chinese one. In every other case
 * the text comes back unchanged. translate checks the locale first, then takes the one lazily
 * created transliterator that all callers share, and runs it under a lock.
 */
package net.cybelia.star.util;

import android.content.Context;
import android.icu.text.Transliterator;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The app's texts are Simplified Chinese. When the current language (LanguageUtils) is Traditional
 * Chinese (zh-TW, zh-HK, zh-MO or the Hant script), texts are converted to Traditional characters
 * with ICU's "Hans-Hant" transliterator (android.icu, API 29+). Anything else is left as it is.
 * Only Han characters change, so HTML markup stays intact.
 */
public class TranslateUtils {

    /**
     * Created on first need and kept for the process. If the lookup throws, the field stays null
     * and the next call tries again.
     */
    private static Transliterator mTransliterator;

    /**
     * @return text for the current language; null stays null
     */
    public static String translate(Context context, String text) {
        if (TextUtils.isEmpty(text) || !supportLaunguageAndCountry(context)) {
            return text;
        }
        Transliterator transliterator = getTransliterator();
        if (transliterator == null) {
            return text;
        }
        // The single shared instance is locked on itself, so concurrent callers never run it at
        // the same time.
        synchronized (transliterator) {
            return transliterator.transliterate(text);
        }
    }

    /**
     * @return true when the current language is one translate converts to
     */
    public static boolean supportLaunguageAndCountry(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && isTraditionalChinese(LanguageUtils.getCurrentLocale(context));
    }

    private static boolean isTraditionalChinese(Locale locale) {
        if (locale == null || !"zh".equals(locale.getLanguage())) {
            return false;
        }
        // A script tag takes priority over the region. So zh-Hant-CN counts as Traditional, while
        // plain zh-CN does not.
        if ("Hant".equals(locale.getScript())) {
            return true;
        }
        String country = locale.getCountry();
        return "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
    }

    private static synchronized Transliterator getTransliterator() {
        if (mTransliterator == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                mTransliterator = Transliterator.getInstance("Hans-Hant");
            } catch (IllegalArgumentException e) {
                LogUtils.i("TranslateUtils", "no Hans-Hant transliterator: " + e.getMessage());
            }
        }
        return mTransliterator;
    }
}
