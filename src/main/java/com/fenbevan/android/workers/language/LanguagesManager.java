/*
 * Picks the two-letter code of the default target language, checking each candidate against
 * TranslationLanguageManager's long-name table, and also maps that code to its long name.
 */
package com.fenbevan.android.workers.language;

import com.fenbevan.android.workers.utils.Utilities;

import java.util.Locale;

/**
 * The default target language: the flavor's second language ("enid_c" gives "id"), else the
 * device's language when it can be translated and is not English, else Spanish.
 */
public class LanguagesManager {

    public static String getDefaultLocaleShort() {
        String flavor = Utilities.BuildConfig_FLAVOR;
        // The flavor must be four lowercase letters, optionally followed by an underscore and
        // anything, so "enfr" and "enid_c" match but "en_c" doesn't. Letters 3 and 4 are the
        // candidate.
        if (flavor != null && flavor.matches("[a-z]{4}(_.*)?")) {
            String flavorLang = flavor.substring(2, 4);
            if (TranslationLanguageManager.getLangLongName(flavorLang) != null) {
                return flavorLang;
            }
        }
        String deviceLang = Locale.getDefault().getLanguage();
        // A device set to English falls through to Spanish, and a device language such as "de" is
        // returned only when the table has a long name for it.
        if (!"en".equals(deviceLang) && TranslationLanguageManager.getLangLongName(deviceLang) != null) {
            return deviceLang;
        }
        return "es";
    }

    /** The long name of the default language as TranslationLanguageManager spells it. */
    public static String getDefaultLangLowercase() {
        return TranslationLanguageManager.getLangLongName(getDefaultLocaleShort());
    }
}
