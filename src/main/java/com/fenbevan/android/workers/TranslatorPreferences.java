/*
 * Gives static access to one private SharedPreferences file, which initialize opens; it must run
 * before any getter or setter, or they throw a NullPointerException. The typed helpers read with
 * defaults and write with apply, so a saved value is seen by the next read at once while the disk
 * write happens in the background. The pro flags and useDynamicLayout are static copies of saved
 * values, refreshed by readProVersion and checkShouldUseDynamicLayout.
 */
package com.fenbevan.android.workers;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

import com.fenbevan.android.workers.utils.Luminance;
import com.fenbevan.android.workers.utils.Utilities;

/**
 * The app's own preferences file. The preference screen keeps its values in the default file;
 * Preferences.onSharedPreferenceChanged copies them here.
 */
public class TranslatorPreferences {
    private static final String PREF_FILE_NAME = "translator_preferences";
    /**
     * getLanguagePickerPreferencesName returns this name, and this class never opens that file
     * itself.
     */
    private static final String LANGUAGE_PICKER_PREF_FILE_NAME = "translator_language_picker";
    private static final String PURCHASED = "purchased";

    /**
     * Null until initialize runs.
     */
    private static SharedPreferences preferences;

    /** This is the paid package itself. */
    public static boolean isPaidVersion = false;
    /** Paid package, or a saved purchase; CurrencyManager also sets it while ad-free time lasts. */
    public static boolean isProVersion = false;
    /**
     * Cached copy of the saved USE_DYNAMIC_LAYOUT flag, which stays true until
     * checkShouldUseDynamicLayout reads false.
     */
    public static boolean useDynamicLayout = true;

    public static void initialize(Context context) {
        preferences = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static void saveString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public static void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public static void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void readProVersion() {
        // True only when the running package name equals the paid package name.
        isPaidVersion = Constants.PAID_PACKAGE.equals(Utilities.PACKAGE_NAME);
        // A saved purchase makes the free package pro too, and because it is read from the file,
        // initialize must run first.
        isProVersion = isPaidVersion || getBoolean(PURCHASED, false);
    }

    public static void setPurchased() {
        // Persisted as well as cached, so the next readProVersion keeps pro after a restart.
        saveBoolean(PURCHASED, true);
        isProVersion = true;
    }

    public static void checkShouldUseDynamicLayout() {
        useDynamicLayout = getBoolean(Constants.USE_DYNAMIC_LAYOUT, true);
    }

    public static void useDynamicLayout(boolean pUseDynamicLayout) {
        // Updates the cached flag and the saved value together, whereas
        // checkShouldUseDynamicLayout only reads.
        useDynamicLayout = pUseDynamicLayout;
        saveBoolean(Constants.USE_DYNAMIC_LAYOUT, pUseDynamicLayout);
    }

    /**
     * True when the saved text and background colours are readable together.
     */
    public static boolean checkColorCompatibilityIfUpgrading() {
        // With the defaults of black text on white the ratio is 21, well above Luminance's
        // minimum, so a user who never chose colours passes.
        return Luminance.compatible(getTextColor(), getTextBackgroundColor());
    }

    public static int getDefaultTabIndex() {
        return getInt(Constants.DEFAULT_TAB_INDEX, 0);
    }

    public static void setDefaultTabIndex(int index) {
        saveInt(Constants.DEFAULT_TAB_INDEX, index);
    }

    public static int getTextColor() {
        return getInt(Constants.TEXT_COLOR, Color.BLACK);
    }

    public static void setTextColor(int color) {
        saveInt(Constants.TEXT_COLOR, color);
    }

    public static int getTextBackgroundColor() {
        return getInt(Constants.TEXT_BACKGROUND_COLOR, Color.WHITE);
    }

    public static void setTextBackgroundColor(int color) {
        saveInt(Constants.TEXT_BACKGROUND_COLOR, color);
    }

    /** 1 is normal speed. */
    public static float getPlaybackSpeed() {
        // Any float is stored and returned as given.
        return preferences.getFloat(Constants.PLAYBACK_SPEED, 1.0F);
    }

    public static void setPlaybackSpeed(float speed) {
        preferences.edit().putFloat(Constants.PLAYBACK_SPEED, speed).apply();
    }

    public static String getLanguagePickerPreferencesName() {
        return LANGUAGE_PICKER_PREF_FILE_NAME;
    }
}
