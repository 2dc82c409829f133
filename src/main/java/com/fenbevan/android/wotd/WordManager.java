/*
 * Picks the word of the day. getLanguage chooses the asset file, getWord reads its non-blank
 * lines, and getDayIndex turns today's date into a line index, so the same list shows the same
 * word on the same date. The language and the direction are saved in TranslatorPreferences, which
 * must be initialized first.
 */
package com.fenbevan.android.wotd;

import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.language.LanguagesManager;
import com.fenbevan.android.workers.utils.Utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Today's word from the word list of the chosen language (assets wotd/Language.txt).
 */
public class WordManager {
    static final String WOTD_LANG = "wotdLang";
    static final String WOTD_SWITCHED = "wotdSwitched";

    /** Language long name to language code. */
    public static final Map<String, String> wotdLanguages = new LinkedHashMap<>();
    static {
        // A LinkedHashMap keeps insertion order, so wotdLanguagesArray lists French, Indonesian,
        // Spanish.
        wotdLanguages.put("French", "fr");
        wotdLanguages.put("Indonesian", "id");
        wotdLanguages.put("Spanish", "es");
    }
    /**
     * Declared after the static block so the map is filled before its keys are copied, and later
     * changes to the map don't reach this array.
     */
    public static final String[] wotdLanguagesArray = wotdLanguages.keySet().toArray(new String[0]);

    /** The chosen language, at first the default language when it has a word list. */
    static String getLanguage() {
        String defaultLang = LanguagesManager.getDefaultLangLowercase();
        // Keys are matched exactly, so a default long name that isn't a key falls back to Spanish.
        if (!wotdLanguages.containsKey(defaultLang)) {
            defaultLang = "Spanish";
        }
        String lang = TranslatorPreferences.getString(WOTD_LANG, defaultLang);
        // A saved name that is no longer a key is ignored in favour of the default.
        return wotdLanguages.containsKey(lang) ? lang : defaultLang;
    }

    static void setLanguage(String langLongName) {
        // Unknown names are not saved, which keeps the file lookup limited to listed languages.
        if (wotdLanguages.containsKey(langLongName)) {
            TranslatorPreferences.saveString(WOTD_LANG, langLongName);
        }
    }

    /** English first, then the learned language. */
    static boolean isSwitched() {
        return TranslatorPreferences.getBoolean(WOTD_SWITCHED, false);
    }

    static void switchDirection() {
        TranslatorPreferences.saveBoolean(WOTD_SWITCHED, !isSwitched());
    }

    /** Null when the word list can't be read. */
    public static Word getWord() {
        List<String> lines = new ArrayList<>();
        // The long name is the file name, as in "wotd/French.txt".
        String fileName = "wotd/" + getLanguage() + ".txt";
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                GfContextManager.getAppContext().getAssets().open(fileName), "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // Blank lines are skipped, so they don't count toward the daily index.
                if (!line.trim().isEmpty()) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            // Lines read before a failing read are still used.
            e.printStackTrace();
        }
        if (lines.isEmpty()) {
            return null;
        }
        // The list is reread from assets on every call.
        return new Word(lines.get(getDayIndex(Utilities.getTodaysDate(), lines.size())), isSwitched());
    }

    /**
     * Days since 1970-01-01 of the date (yyyy-MM-dd), modulo the word count: each day the next
     * word, round the list.
     */
    static int getDayIndex(String date, int wordCount) {
        String[] ymd = date.split("-");
        // UTC and clear() set the time to midnight with zero milliseconds, so the millisecond
        // count divides into whole days.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        // Calendar months start at 0, hence the -1.
        calendar.set(Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]) - 1, Integer.parseInt(ymd[2]));
        long days = TimeUnit.MILLISECONDS.toDays(calendar.getTimeInMillis());
        // A date 10 days after the epoch with 7 words gives 10 % 7 = 3. Dates before the epoch
        // give a negative index, and wordCount must be positive.
        return (int) (days % wordCount);
    }
}
