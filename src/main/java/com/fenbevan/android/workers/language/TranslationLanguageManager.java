/*
 * Maps translation-language display names to short codes and builds the language picker list, with
 * languages the user has picked before placed first. Usage counts live in a static map from long
 * name to count string, which updateLanguagesMap loads from a private SharedPreferences file.
 * updateLanguageUsageCount raises one count and writes the whole map back. getLanguageArray,
 * getLangCount and updateLanguageUsageCount read that map, so updateLanguagesMap must run before
 * any of them or the map is still null and they throw. The name-to-code table and its alphabetical
 * key list are built once, when the class loads.
 */
package com.fenbevan.android.workers.language;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TranslationLanguageManager {
    /**
     * Opened on first use by updateLanguagesMap or saveLanguagesMap, whichever runs first, and
     * then kept in this static field.
     */
    private static SharedPreferences _languagePickerPreferences;
    /**
     * Keys are long names such as "French". Values are decimal strings because they are read back
     * with toString and written with putString.
     */
    private static Map<String, String> _languageCountMap;
    // Orders used languages first by descending usage count, the rest alphabetically.
    private static class LanguagePickerComparator implements Comparator<String> {
        @Override
        public int compare(String langName1, String langName2) {
            int count1 = getLangCount(langName1);
            int count2 = getLangCount(langName2);
            int compareResult = 0;
            // When both languages have counts, the higher count sorts first: counts 5 and 2 give 2
            // - 5 = -3, so langName1 comes first. Equal counts return 0, and the stable
            // Collections.sort then keeps their key-set order. Both counts are positive, so the
            // subtraction cannot overflow.
            if (count1 > 0 && count2 > 0) {
                compareResult = (count2 - count1);
            } else if (count1 > 0) {
                compareResult = -1;
            } else if (count2 > 0) {
                compareResult = 1;
            } else {
                // This branch is reached only when neither count is above zero, for example when a
                // stored value failed to parse.
                compareResult = langName1.compareTo(langName2);
            }
            return compareResult;
        }
    }
    /**
     * One shared comparator instance, since it holds no state of its own.
     */
    private static LanguagePickerComparator languagePickerComparator = new LanguagePickerComparator();
    /**
     * Static and reused by every call to getLanguageArray, which clears it first. Callers get a
     * new array each time, not this list.
     */
    private static List list = new ArrayList();
    public static String[] getLanguageArray() {
        // Only languages with a stored count appear in this first part. The full alphabetical list
        // is appended after it, so a used language appears twice. For example, counts {French:3,
        // German:7} give German, French, Afrikaans, Albanian, and so on.
        List recentList = new ArrayList(_languageCountMap.keySet());
        Collections.sort(recentList, languagePickerComparator);
        list.clear();
        list.addAll(recentList);
        // translationLanguageList is already filled here because the static block finishes before
        // any static method can run.
        list.addAll(translationLanguageList);

        String[] array = (String[]) list.toArray(new String[list.size()]);
        return array;
    }
    private static List translationLanguageList = null;
    /**
     * Built once from the values of nativeNotSupportedMap when the class loads. Later changes to
     * that map do not show up in this list.
     */
    public static List nativeNotSupportedList = null;
    private static HashMap<String, String> nativeNotSupportedMap = new HashMap<String, String>();
    private static HashMap<String, String> translationLanguagesMap = new HashMap<String, String>();
    static {
        translationLanguagesMap.put("Afrikaans", "af");
        translationLanguagesMap.put("Albanian", "sq");
        translationLanguagesMap.put("Arabic", "ar");
        translationLanguagesMap.put("Armenian", "hy");
        translationLanguagesMap.put("Azerbaijani", "az");
        translationLanguagesMap.put("Basque", "eu");
        translationLanguagesMap.put("Belarusian", "be");
        translationLanguagesMap.put("Bengali", "bn");
        translationLanguagesMap.put("Bosnian", "bs");
        translationLanguagesMap.put("Bulgarian", "bg");
        translationLanguagesMap.put("Catalan", "ca");
        translationLanguagesMap.put("Cebuano", "ceb");
        translationLanguagesMap.put("Chichewa", "ny");
        translationLanguagesMap.put("Chinese Simple", "zh-CN");
        translationLanguagesMap.put("Chinese Trad.", "zh-TW");
        translationLanguagesMap.put("Chinese Pinyin", "zh-pinyin");
        translationLanguagesMap.put("Corsican", "co");
        translationLanguagesMap.put("Croatian", "hr");
        translationLanguagesMap.put("Czech", "cs");
        translationLanguagesMap.put("Danish", "da");
        translationLanguagesMap.put("Dutch", "nl");
        translationLanguagesMap.put("English","en");
        translationLanguagesMap.put("Esperanto", "eo");
        translationLanguagesMap.put("Estonian", "et");
        translationLanguagesMap.put("Filipino", "tl");
        translationLanguagesMap.put("Finnish", "fi");
        translationLanguagesMap.put("French", "fr");
        translationLanguagesMap.put("Frisian", "fy");
        translationLanguagesMap.put("Galician", "gl");
        translationLanguagesMap.put("Georgian", "ka");
        translationLanguagesMap.put("German", "de");
        translationLanguagesMap.put("Greek", "el");
        translationLanguagesMap.put("Gujarati", "gu");
        translationLanguagesMap.put("Haitian Creole", "ht");
        translationLanguagesMap.put("Hausa", "ha");
        translationLanguagesMap.put("Hawaiian", "haw");
        translationLanguagesMap.put("Hebrew", "iw");
        translationLanguagesMap.put("Hindi", "hi");
        translationLanguagesMap.put("Hmong", "hmn");
        translationLanguagesMap.put("Hungarian", "hu");
        translationLanguagesMap.put("Icelandic", "is");
        translationLanguagesMap.put("Igbo", "ig");
        translationLanguagesMap.put("Indonesian", "id");
        translationLanguagesMap.put("Irish", "ga");
        translationLanguagesMap.put("Italian", "it");
        translationLanguagesMap.put("Japanese", "ja");
        translationLanguagesMap.put("Japanese-Hiragana", "ja-hiragana");
        translationLanguagesMap.put("Japanese-KataKana", "ja-katakana");
        translationLanguagesMap.put("Japanese-Romaji", "ja-romaji");
        translationLanguagesMap.put("Javanese", "jw");
        translationLanguagesMap.put("Kannada", "kn");
        translationLanguagesMap.put("Kazakh", "kk");
        translationLanguagesMap.put("Khmer", "km");
        translationLanguagesMap.put("Korean", "ko");
        translationLanguagesMap.put("Kurdish(Kurmanji)", "ku");
        translationLanguagesMap.put("Kyrgyz", "ky");
        translationLanguagesMap.put("Lao", "lo");
        translationLanguagesMap.put("Latin", "la");
        translationLanguagesMap.put("Latvian", "lv");
        translationLanguagesMap.put("Lithuanian", "lt");
        translationLanguagesMap.put("Luxembourgish", "lb");
        translationLanguagesMap.put("Macedonian", "mk");
        translationLanguagesMap.put("Malagasy", "mg");
        translationLanguagesMap.put("Malay", "ms");
        translationLanguagesMap.put("Malayalam", "ml");
        translationLanguagesMap.put("Maltese", "mt");
        translationLanguagesMap.put("Maori", "mi");
        translationLanguagesMap.put("Marathi", "mr");
        translationLanguagesMap.put("Mongolian", "mn");
        translationLanguagesMap.put("Myanmar/Burmese", "my");
        translationLanguagesMap.put("Nepali", "ne");
        translationLanguagesMap.put("Norwegian", "no");
        translationLanguagesMap.put("Pashto", "ps");
        translationLanguagesMap.put("Persian", "fa");
        translationLanguagesMap.put("Polish", "pl");
        translationLanguagesMap.put("Portuguese", "pt");
        translationLanguagesMap.put("Punjabi", "pa");
        translationLanguagesMap.put("Romanian", "ro");
        translationLanguagesMap.put("Russian", "ru");
        translationLanguagesMap.put("Samoan", "sm");
        translationLanguagesMap.put("Scots Gaelic", "gd");
        translationLanguagesMap.put("Serbian", "sr");
        translationLanguagesMap.put("Sesotho", "st");
        translationLanguagesMap.put("Shona", "sn");
        translationLanguagesMap.put("Sindhi", "sd");
        translationLanguagesMap.put("Sinhala", "si");
        translationLanguagesMap.put("Slovak", "sk");
        translationLanguagesMap.put("Slovenian", "sl");
        translationLanguagesMap.put("Somali", "so");
        translationLanguagesMap.put("Spanish", "es");
        translationLanguagesMap.put("Sundanese", "su");
        translationLanguagesMap.put("Swahili", "sw");
        translationLanguagesMap.put("Swedish", "sv");
        translationLanguagesMap.put("Tajik", "tg");
        translationLanguagesMap.put("Tamil", "ta");
        translationLanguagesMap.put("Telugu", "te");
        translationLanguagesMap.put("Thai", "th");
        translationLanguagesMap.put("Turkish", "tr");
        translationLanguagesMap.put("Ukrainian", "uk");
        translationLanguagesMap.put("Urdu", "ur");
        translationLanguagesMap.put("Uzbek", "uz");
        translationLanguagesMap.put("Vietnamese", "vi");
        translationLanguagesMap.put("Welsh", "cy");
        translationLanguagesMap.put("Xhosa", "xh");
        translationLanguagesMap.put("Yiddish", "yi");
        translationLanguagesMap.put("Yoruba", "yo");
        translationLanguagesMap.put("Zulu", "zu");

        // Natural String order compares char codes, so for example "Japanese" sorts before
        // "Japanese-Hiragana", and "Chinese Pinyin" before "Chinese Simple" before "Chinese
        // Trad.".
        translationLanguageList = new ArrayList(translationLanguagesMap.keySet());
        Collections.sort(translationLanguageList);

        nativeNotSupportedList = new ArrayList(nativeNotSupportedMap.values());
    }

    /**
     * Returns the short code for a long name, for example "Hebrew" gives "iw". Returns null for a
     * name not in the table.
     */
    public static String getLangName(String langLongName) {
        return translationLanguagesMap.get(langLongName);
    }
    /**
     * Reverse lookup by scanning every entry, for example "iw" gives "Hebrew". Returns null when
     * no code matches. A null langName throws NullPointerException.
     */
    public static String getLangLongName(String langName) {
        for (Map.Entry<String,String> entry: translationLanguagesMap.entrySet()) {
            if (langName.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }
    /**
     * A missing language counts as 0. An unparseable value prints its stack trace and also counts
     * as 0.
     */
    private static int getLangCount(String langLongName) {
        String countString = _languageCountMap.get(langLongName);
        if (countString == null) {
            return 0;
        }
        int count = 0;
        try {
            count = Integer.parseInt(countString);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return count;
    }
    /**
     * Read, add one, write back: a stored "4" becomes "5", and a language not yet counted starts
     * at "1". The whole map is saved on every call.
     */
    public static void updateLanguageUsageCount(String langLongName) {
        int count = getLangCount(langLongName);
        _languageCountMap.put(langLongName, "" + (count + 1));
        saveLanguagesMap(_languageCountMap);
    }
    /**
     * Opens the preferences on first use.
     */
    public static void updateLanguagesMap() {
        if (_languagePickerPreferences == null) {
            String languagePickerPreferencesName = TranslatorPreferences.getLanguagePickerPreferencesName();
            _languagePickerPreferences = GfContextManager.getAppContext().getSharedPreferences(languagePickerPreferencesName, Context.MODE_PRIVATE);
        }
        Map<String, String> languagesMap = new HashMap<String, String>();
        // getAll returns every key in the file, and each value goes through toString, so a value
        // stored as an int still parses later in getLangCount.
        for (Map.Entry<String, ?> entry : _languagePickerPreferences.getAll().entrySet()) {
            languagesMap.put(entry.getKey(), entry.getValue().toString());
        }
        // Replaces the whole in-memory map rather than merging into it.
        _languageCountMap = languagesMap;
    }
    public static void saveLanguagesMap(Map<String, String> languagesMap) {
        if (_languagePickerPreferences == null) {
            String languagePickerPreferencesName = TranslatorPreferences.getLanguagePickerPreferencesName();
            _languagePickerPreferences = GfContextManager.getAppContext().getSharedPreferences(languagePickerPreferencesName, Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor editor = _languagePickerPreferences.edit();
        // Only puts entries and never removes any, so keys missing from languagesMap stay in the
        // file unchanged.
        for (Map.Entry<String, String> entry : languagesMap.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // commit writes synchronously before it returns. Its boolean result is not checked.
        editor.commit();
    }
}
