/*
 * Holds shared constants: the app name, package identifiers, store and browser links, the
 * translation endpoint, preference file and key names, and the language codes for script variants.
 */
package com.fenbevan.android.workers;

public class Constants {

    public static final String APP_NAME = "Talking Translator";
    public static final String PAID_PACKAGE = "com.fenbevan.android.translator.enes.b";

    /**
     * These link fields and TEXT_EDIT_MAX_LINES are not final, so unlike the rest they can be
     * reassigned at runtime.
     */
    public static String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.fenbevan.android.translator.enes.a";
    public static String AMAZON_STORE_URL = "http://www.amazon.com/gp/mas/dl/android?p=com.fenbevan.android.translator.enes.a";
    public static String MARKET_URL = "market://details?id=com.fenbevan.android.translator.enes.b";
    public static String BROWSER_URL = "https://play.google.com/store/apps/details?id=com.fenbevan.android.translator.enes.b";
    public static String TRANSLATE_URL = "https://translate.googleapis.com/translate_a/single";

    public static final String PREF_FILE_NAME_HISTORY = null;
    public static final String PREF_FILE_NAME_FAVORITES = "translator_favorites";

    /**
     * Keys for usage counters; Entry reads TRANSLATION_USAGE_COUNT with a default of 0 for its
     * analytics map.
     */
    public static final String TRANSLATION_USAGE_COUNT = "usageCount";
    public static final String PHRASEBOOK_USAGE_COUNT = "PHRASEBOOK_USAGE_COUNT";
    public static final String OCR_USAGE_COUNT = "OcrUsageCount";
    public static final String FINGER_USAGE_COUNT = "FingerUsageCount";
    public static final String WOTD_USAGE_COUNT = "WotdUsageCount";
    public static final String DICTIONARY_USAGE_COUNT = "DICTIONARY_USAGE_COUNT";
    public static final String CURRENCY_USAGE_COUNT = "CURRENCY_USAGE_COUNT";

    /**
     * Preference keys whose stored strings differ from the constant names, for example
     * PLAYBACK_SPEED is "speechRate" and FONT_PATH is "fontName". Changing a string value stops
     * earlier saved settings from being read.
     */
    public static final String PLAYBACK_SPEED = "speechRate";
    public static final String WOTD_NOTIFICATION_ENABLED = "wotdNotificationEnabled";
    public static final String WOTD_NOTIFICATION_KEEP = "wotdNotificationKeep";
    public static final String FONT_SIZE = "fontSize";
    public static final String FONT_PATH = "fontName";
    public static final String TEXT_COLOR = "textColor";
    public static final String TEXT_BACKGROUND_COLOR = "textBackgroundColor";
    public static final String ENTER_IS_NEWLINE = "enterIsNewLine";
    public static final String APP_LANGUAGE = "appLanguage";
    public static final String DEFAULT_TAB_INDEX = "defaultTabIndex";
    public static final String USE_DYNAMIC_LAYOUT = "useDynamicLayout";

    public static int TEXT_EDIT_MAX_LINES = 6;

    public static final String LANG_AUTO = "#auto";

    /**
     * Script-variant codes. Entry.getConvertedLang maps the three Japanese variants to "ja" and
     * pinyin to "zh"; zh-TW and zh-CN pass through unchanged.
     */
    public static final String HIRAGANA = "ja-hiragana";
    public static final String KATAKANA = "ja-katakana";
    public static final String ROMAJI = "ja-romaji";
    public static final String Chinese_pinyin = "zh-pinyin";
    public static final String Chinese_traditional = "zh-TW";
    public static final String Chinese_simplified = "zh-CN";

}
