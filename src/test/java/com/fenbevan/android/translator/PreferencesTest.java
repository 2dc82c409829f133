/*
 * Drives the Preferences fragment opened from the menu and checks that each setting is written to
 * TranslatorPreferences, shown in its summary, and applied to the translator tab after going back.
 * The open helper dismisses What's new if it is showing, picks Preferences and returns the resumed
 * Preferences fragment. chooseColor clicks a color preference and picks a palette entry by name.
 * Settings are changed one after another on a single activity, so later assertions, such as the
 * contrast warning, depend on the colors chosen earlier.
 */
package com.fenbevan.android.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.ListPreference;
import android.util.TypedValue;
import android.widget.EditText;

import com.fenbevan.android.Driver;
import com.fenbevan.android.translator.util.Preferences;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.ocr.PreferencesActivity;
import com.pavelsikun.vintagechroma.ChromaPreferenceCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import standin.translate.TranslateServer;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * Only a resumed Preferences fragment counts, so an instance the fragment manager still holds
     * but that is not showing is skipped; if none is resumed, the test fails with an
     * AssertionError.
     */
    private static Preferences open(MainActivity activity) {
        // A What's new dialog, if one is showing, is dismissed before the menu is used.
        if (Driver.dialogWith("What's new") != null) Driver.dialogWith("What's new").dismiss();
        Driver.menu(activity, "Preferences");
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof Preferences && fragment.isResumed()) return (Preferences) fragment;
        }
        throw new AssertionError("no preferences");
    }

    private static void chooseColor(Preferences preferences, String key, String name) {
        ((ChromaPreferenceCompat) preferences.findPreference(key)).performClick();
        // The dialog title is chosen from the key, and the item index is the name's position in
        // this list, so the list must follow the order the dialog shows; Navy, for example, gives
        // index 4, and an unknown name gives -1.
        shadowOf(Driver.dialogWith(key.equals("textColor") ? "Text color" : "Background color"))
                .clickOnItem(java.util.Arrays.asList("Black", "White", "Dark grey", "Light grey", "Navy", "Light yellow",
                        "Dark green", "Light blue", "Dark red", "Yellow").indexOf(name));
        // Idling lets the chosen color be stored before the caller reads it back.
        Driver.idle();
    }

    @Test
    public void eachSettingReachesTheAppAndTheTranslatorTab() throws Exception {
        MainActivity activity = Driver.start();
        EditText source = (EditText) activity.findViewById(R.id.text);
        Preferences preferences = open(activity);

        ((ListPreference) preferences.findPreference("fontSize")).setValue("26");
        Driver.idle();
        assertEquals(26, TranslatorPreferences.getInt("fontSize", 0));
        assertEquals("26", preferences.findPreference("fontSize").getSummary());

        // A real TrueType font from the test resources is copied to a temp file, so the font
        // preference holds an actual filesystem path.
        File font = File.createTempFile("Arvo", ".ttf");
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("fonts/Arvo-Regular.ttf")) {
            Files.copy(in, font.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        ((ListPreference) preferences.findPreference("fontName")).setValue(font.getPath());
        Driver.idle();
        assertEquals(font.getPath(), TranslatorPreferences.getString("fontName", ""));

        chooseColor(preferences, "textColor", "Navy");
        assertEquals(android.graphics.Color.rgb(0, 0, 128), TranslatorPreferences.getTextColor());
        chooseColor(preferences, "textBackgroundColor", "Light yellow");
        assertEquals(android.graphics.Color.rgb(255, 253, 208), TranslatorPreferences.getTextBackgroundColor());
        // Navy on light yellow raises no contrast warning; switching the text to yellow on that
        // same light yellow background must raise one.
        assertNull(Driver.dialogWith("more contrast"));
        chooseColor(preferences, "textColor", "Yellow");
        assertNotNull(Driver.dialogWith("Text color needs to have more contrast to background color."));

        ((CheckBoxPreference) preferences.findPreference("enterIsNewLine")).performClick();
        assertTrue(TranslatorPreferences.getBoolean("enterIsNewLine", false));
        ((ListPreference) preferences.findPreference("defaultTabIndex")).setValue("2");
        assertEquals(2, TranslatorPreferences.getDefaultTabIndex());
        assertEquals("Phrasebook", preferences.findPreference("defaultTabIndex").getSummary());
        ((ListPreference) preferences.findPreference("appLanguage")).setValue("Spanish");
        assertEquals("Spanish", TranslatorPreferences.getString("appLanguage", null));
        assertEquals("Spanish", preferences.findPreference("appLanguage").getSummary());

        preferences.findPreference("speechRate").performClick();
        assertNotNull(Driver.dialogWith("Voice speed"));

        // An alarm is expected to be scheduled already; unchecking wotdNotificationEnabled must
        // cancel it, leaving no next alarm.
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());
        ((CheckBoxPreference) preferences.findPreference("wotdNotificationEnabled")).performClick();
        assertNull(shadowOf(alarms).peekNextScheduledAlarm());
        ((CheckBoxPreference) preferences.findPreference("wotdNotificationKeep")).performClick();
        assertTrue(TranslatorPreferences.getBoolean("wotdNotificationKeep", false));

        preferences.findPreference("visualTranslator").performClick();
        assertEquals(PreferencesActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Back returns to the translator tab, whose text view must now use 26 sp (pixel size
        // divided by scaledDensity), yellow as the last text color chosen, a set typeface, and
        // still be shown.
        activity.onBackPressed();
        Driver.idle();
        assertEquals(26f, source.getTextSize() / activity.getResources().getDisplayMetrics().scaledDensity, 0.01f);
        assertEquals(android.graphics.Color.YELLOW, source.getCurrentTextColor());
        assertNotNull(source.getTypeface());
        assertTrue(source.isShown());
        // the tab built again for each setting still sends a pause in typing once
        int requests = TranslateServer.requests();
        Driver.type(activity, "good night");
        Driver.waitFor(() -> "selamat malam".equals(Driver.translation(activity)));
        // The request count is taken before typing; exactly one extra request after the result,
        // plus 1.5 s more waiting, shows that no second timer sent the text again.
        Driver.sleepFor(1500);
        assertEquals(requests + 1, TranslateServer.requests());
        // opened again, the font list's value is still the stored font's path
        assertEquals(font.getPath(), ((ListPreference) open(activity).findPreference("fontName")).getValue());
    }

    @Test
    public void dynamicLayoutToggledFromAnotherTabLeavesTheTranslatorTranslating() {
        // The dictionary tab is made current before Preferences opens, so the toggle happens while
        // the translator tab is not showing.
        MainActivity activity = Driver.start();
        MainActivity.showDictionary();
        Preferences preferences = open(activity);
        ((CheckBoxPreference) preferences.findPreference("useDynamicLayout")).performClick();
        // useDynamicLayout is a static field read directly; one click turning it false shows it
        // started true.
        assertFalse(TranslatorPreferences.useDynamicLayout);
        activity.onBackPressed();
        MainActivity.showTranslator();
        Driver.idle();
        // Driver.translate checks that typing friend still yields teman after switching back to
        // the translator tab.
        Driver.translate(activity, "friend", "teman");
    }
}
