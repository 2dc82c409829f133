/*
 * Describes one translation: language codes, their long names, the source text and per-instance
 * result fields, plus static fields shared by all entries for the latest result. The language
 * setters skip null or unchanged codes and schedule a pinyin resource preload. The selected pair
 * is read from and written to preferences under matching keys. Analytics events are built in a
 * shared static map.
 */
package com.fenbevan.android.workers;

import com.fenbevan.android.workers.language.LanguagesManager;
import com.fenbevan.android.workers.utils.AnalyticsManager;
import com.fenbevan.android.workers.utils.LocationProvider;
import com.fenbevan.android.workers.utils.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import net.sourceforge.pinyin4j.ChineseToPinyinResource;
import net.sourceforge.pinyin4j.PinyinToChineseResource;

public class Entry {

    /**
     * Static lists shared by all entries; the capacity of 4 is only an initial size, not a limit.
     */
    public static List<String> langIdentified = new ArrayList<>(4);
    public static List<Double> langIdentifiedConfidence = new ArrayList<>(4);

    public static String romanizationFromText;
    public static String romanizationToText;

    public String TranslatedText;
    public String RomanizedFromText;
    public String RomanizedToText;
    public String TypoSuggestion;

    public static String typoSuggestionString;

    private String LangFrom;
    private String LangTo;
    private String LangFromLong;
    private String LangToLong;
    private String FromText;

    /**
     * Milliseconds. setFetchStartTime stores the start time and updateFetchTime stores the elapsed
     * time.
     */
    private long fetchStartTime;
    private long urlFetchTime;

    /**
     * Static and shared; TranslatorWearableListenerService sends this value to the watch on
     * success, so it always reflects the most recent translation.
     */
    public static String translatedTextString;
    public static boolean success = false;
    public static boolean alreadyShownLanguageMismatchAlert;
    public static String translationEngine;

    public Entry() {
    }

    /**
     * Copies the languages from e but takes the source text from the argument, and resets the
     * result fields to "". The codes are assigned directly rather than through the setters, so no
     * pinyin preload is scheduled.
     */
    public Entry(Entry e, String textToTranslate) {
        setFromText(textToTranslate);
        TranslatedText = "";
        RomanizedFromText = "";
        RomanizedToText = "";
        TypoSuggestion = "";
        LangFrom = e.LangFrom;
        LangTo = e.LangTo;
        LangFromLong = e.LangFromLong;
        setLangToLong(e.getLangToLong());
    }

    @Override
    public Entry clone() {
        Entry clone = new Entry();
        clone.TranslatedText = TranslatedText;
        clone.RomanizedFromText = RomanizedFromText;
        clone.RomanizedToText = RomanizedToText;
        clone.LangFrom = LangFrom;
        clone.LangTo = LangTo;
        clone.LangFromLong = LangFromLong;
        clone.setLangToLong(getLangToLong());
        clone.TypoSuggestion = TypoSuggestion;
        clone.FromText = FromText;
        return clone;
    }

    @Override
    public String toString() {
        return "Entry["
                + "FromText=" + getFromText()
                + ", TranslatedText=" + TranslatedText
                + ", RomanizedFromText=" + RomanizedFromText
                + ", RomanizedToText=" + RomanizedToText
                + ", TypoSuggestion=" + TypoSuggestion
                + ", LangFrom=" + LangFrom
                + ", LangTo=" + LangTo
                + ", LangFromLong=" + LangFromLong
                + ", LangToLong=" + getLangToLong()
                + "]";
    }

    private String getTranslationEventName() {
        return "translate";
    }

    /**
     * Clears and refills the single static flurryMap, so a map returned by an earlier call changes
     * too. A null source text is logged as "" with length "0".
     */
    private Map<String, String> getTranslationEventMap() {
        String fromText = getFromText();
        if (fromText == null)
            fromText = "";
        AnalyticsManager.flurryMap.clear();
        AnalyticsManager.flurryMap.put("country", LocationProvider.getCountryCode());
        int usageCount = TranslatorPreferences.getInt(Constants.TRANSLATION_USAGE_COUNT, 0);
        AnalyticsManager.flurryMap.put(Constants.TRANSLATION_USAGE_COUNT, usageCount + "");
        AnalyticsManager.flurryMap.put("lang", getLangFromLong() + " to " + getLangToLong());
        AnalyticsManager.flurryMap.put("FromText", fromText);
        AnalyticsManager.flurryMap.put("FromTextLength", fromText.length() + "");
        AnalyticsManager.flurryMap.put("DynamicLayout", TranslatorPreferences.useDynamicLayout + "");
        AnalyticsManager.flurryMap.put("TranslatedText", TranslatedText);
        AnalyticsManager.flurryMap.put("fetchTime", urlFetchTime + "");
        AnalyticsManager.flurryMap.put("translationEngine", translationEngine);
        AnalyticsManager.flurryMap.put("Romanized_To_From", RomanizedToText + " \n" + RomanizedFromText);

        return AnalyticsManager.flurryMap;
    }

    public void logTranslationEventStart() {
        AnalyticsManager.logTimedEvent(getTranslationEventName(), getTranslationEventMap());
    }

    /**
     * The map is rebuilt for each event. A fetch over 5000 ms, for example 6200, also logs
     * "translate-slow".
     */
    public void logTranslationEventEnd() {
        AnalyticsManager.endTimedEvent(getTranslationEventName(), getTranslationEventMap());
        if (urlFetchTime > 5000)
            AnalyticsManager.logEvent(getTranslationEventName() + "-slow", getTranslationEventMap());
    }

    public String getLangFrom() {
        return LangFrom;
    }

    public String getLangFromForTranslation() {
        return getConvertedLang(getLangFrom());
    }

    public String getLangToForTranslation() {
        return getConvertedLang(getLangTo());
    }

    public String getLangFromForOCR() {
        return getConvertedLang(LangFrom);
    }

    /**
     * Examples: "ja-romaji" gives "ja", "zh-pinyin" gives "zh", "zh-TW" stays "zh-TW", and null
     * gives "".
     */
    public static String getConvertedLang(String lang) {
        String convertedLang;
        if (lang == null)
            convertedLang = "";
        else if (lang.equals(Constants.HIRAGANA))
            convertedLang = "ja";
        else if (lang.equals(Constants.KATAKANA))
            convertedLang = "ja";
        else if (lang.equals(Constants.ROMAJI))
            convertedLang = "ja";
        else if (lang.equals(Constants.Chinese_pinyin))
            convertedLang = "zh";
        else
            convertedLang = lang;
        return convertedLang;
    }

    /**
     * A null code leaves the old one in place. An equal code returns early, so no preload is
     * scheduled again.
     */
    public void setLangFrom(String langFrom) {
        if (langFrom == null || langFrom.equals(LangFrom))
            return;
        LangFrom = langFrom;
        setupLanguage(langFrom);
    }

    /**
     * Runs on Utilities.timer after 1 ms and loads resources only for "zh-pinyin". Both setters
     * pass only non-null codes.
     */
    public static void setupLanguage(final String lang) {
        // preload pinyin resources in the background
        Utilities.timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (lang.equals(Constants.Chinese_pinyin)) {
                    ChineseToPinyinResource.getInstance();
                    PinyinToChineseResource.getInstance();
                }
            }
        }, 1);
    }

    public String getLangTo() {
        return LangTo;
    }

    public void setLangTo(String langTo) {
        if (langTo == null || langTo.equals(LangTo))
            return;
        LangTo = langTo;
        setupLanguage(langTo);
    }

    public String getLangFromLong() {
        return LangFromLong;
    }

    public void setLangFromLong(String langFromLong) {
        LangFromLong = langFromLong;
    }

    /**
     * Uses the code rather than the long name for script variants: LangFrom "ja-katakana" gives
     * "Japanese" whatever LangFromLong holds. A null long name gives "".
     */
    public String getLangFromLongForTranslation() {
        if (LangFromLong == null)
            return "";
        else if (LangFrom.equals(Constants.HIRAGANA))
            return "Japanese";
        else if (LangFrom.equals(Constants.KATAKANA))
            return "Japanese";
        else if (LangFrom.equals(Constants.ROMAJI))
            return "Japanese";
        else if (LangFrom.equals(Constants.Chinese_pinyin))
            return "Chinese";
        else
            return LangFromLong;
    }

    /**
     * Must follow setFetchStartTime; otherwise the start is 0 and the result is the whole current
     * epoch time in milliseconds.
     */
    public void updateFetchTime() {
        urlFetchTime = System.currentTimeMillis() - fetchStartTime;
    }

    public void setFetchStartTime() {
        fetchStartTime = System.currentTimeMillis();
    }


    /**
     * Defaults when unset: "en" and "English" for the source language, and the default locale's
     * code and name for the target. The codes go through the setters, so a null stored value keeps
     * the current code.
     */
    public void readSelectedLanguagesFromPrefs() {
        setLangFrom(TranslatorPreferences.getString("langFrom", "en"));
        setLangTo(TranslatorPreferences.getString("langTo", LanguagesManager.getDefaultLocaleShort()));
        setLangFromLong(TranslatorPreferences.getString("langFromLongName", "English"));
        setLangToLong(TranslatorPreferences.getString("langToLongName", LanguagesManager.getDefaultLangLowercase()));
        if (Utilities.debug)
            Utilities.log("##### Entry: readSelectedLanguagesFromPrefs: langFrom = " + getLangFrom()
                            + ", langTo = " + getLangTo()
                            + ", langFromLongName = " + getLangFromLong()
                            + ", langToLongName = " + getLangToLong()
            );
    }

    /**
     * Uses the same four keys that readSelectedLanguagesFromPrefs reads, so the two must change
     * together.
     */
    public void writeSelectedLanguagesToPrefs() {
        TranslatorPreferences.saveString("langFrom", getLangFrom());
        TranslatorPreferences.saveString("langTo", getLangTo());
        TranslatorPreferences.saveString("langFromLongName", getLangFromLong());
        TranslatorPreferences.saveString("langToLongName", getLangToLong());

        if (Utilities.debug)
            Utilities.log("##### Entry: writeSelectedLanguagesToPrefs: langFrom = " + getLangFrom()
                            + ", langTo = " + getLangTo()
                            + ", langFromLongName = " + getLangFromLong()
                            + ", langToLongName = " + getLangToLong()
            );
    }

    public String getFromText() {
        return FromText;
    }

    public void setFromText(String fromText) {
        this.FromText = fromText;
    }

    public String getLangToLong() {
        return LangToLong;
    }

    public void setLangToLong(String langToLong) {
        this.LangToLong = langToLong;
    }
}
