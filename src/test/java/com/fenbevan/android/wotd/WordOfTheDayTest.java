/*
 * Tests the word-of-the-day feature: the tab's texts, the language switch and speech; the daily
 * alarm, its notification and the tap back into the app; the day-index rule; and which start tab
 * is shown. todaysWord rebuilds the expected entry from the shipped asset with the same rule that
 * getDayIndex is tested on. Its '|'-separated fields are used as: 0 the word, 1 its type, 2 the
 * English meaning, 3 the phrase, and 4 the phrase shown after the languages are switched.
 */
package com.fenbevan.android.wotd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbevan.android.Driver;
import com.fenbevan.android.translator.LanguagePickerActivity;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.alarm.AlarmService;
import com.fenbevan.android.workers.TranslatorPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WordOfTheDayTest {

    /** Today's line of a shipped word list: the day number since 1970, round the list. */
    private static String[] todaysWord(String language) throws Exception {
        // All lines of the asset are read, so the index below wraps over the whole list.
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                RuntimeEnvironment.getApplication().getAssets().open("wotd/" + language + ".txt"), "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null; ) lines.add(line);
        }
        // The day comes from the local date. With 12 lines on day 5 the line is 5, and on day 12
        // it is 0 again. The pipe is escaped because split takes a regex.
        return lines.get((int) (LocalDate.now().toEpochDay() % lines.size())).split("\\|");
    }

    private static String shown(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTodaysWordChangesLanguageSwitchesAndSpeaks() throws Exception {
        // Spanish must be known as available before the app's TextToSpeech is created, or the
        // Spanish word could not be spoken later.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("es"));
        MainActivity activity = Driver.start();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        // The tab opens on the default pair, Indonesian to English.
        Driver.idle();
        String[] word = todaysWord("Indonesian");
        assertEquals(word[0], shown(activity, R.id.wotdWord));
        assertEquals("(" + word[1] + ")", shown(activity, R.id.wotdType));
        assertEquals(word[2], shown(activity, R.id.wotdMeaning));
        assertEquals(word[3], shown(activity, R.id.wotdPhrase));
        assertEquals("Indonesian", LanguagePickerActivity.leftLanguageSpinner.getSelectedItem());
        assertEquals("English", LanguagePickerActivity.rightLanguageSpinner.getSelectedItem());

        ListView languages = Driver.openLanguagePicker(activity, R.id.spinnerLangFrom);
        // The picker lists 3 entries here; position 2 is the one expected to be Spanish, as the
        // word check below shows.
        assertEquals(3, languages.getAdapter().getCount());
        languages.performItemClick(null, 2, 2);
        Driver.idle();
        word = todaysWord("Spanish");
        assertEquals(word[0], shown(activity, R.id.wotdWord));

        // The switch swaps the sides: the word view shows the English meaning, the meaning view
        // shows the foreign word, and the phrase becomes field 4.
        Driver.click(activity, R.id.buttonLanguageSwitcher);
        assertEquals(word[2], shown(activity, R.id.wotdWord));
        assertEquals(word[0], shown(activity, R.id.wotdMeaning));
        assertEquals(word[4], shown(activity, R.id.wotdPhrase));
        assertEquals("English", LanguagePickerActivity.leftLanguageSpinner.getSelectedItem());

        // The spoken text is still the Spanish word after the switch. The TTS instance may appear
        // later, so both are polled.
        Driver.click(activity, R.id.wotdListen);
        final String spanish = word[0];
        Driver.waitFor(() -> {
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            return tts != null && spanish.equals(shadowOf(tts).getLastSpokenText());
        });
    }

    @Test
    public void theDailyAlarmPostsTodaysWordWhichOpensTheWordOfTheDayTab() throws Exception {
        Driver.start();
        Context app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // Starting the app schedules a repeating alarm with a one-day interval.
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().getIntervalMs());
        // The alarm is stopped and then the boot broadcast is sent, so the alarm peeked next is
        // the one scheduled on boot.
        AlarmService.stopAlarm(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Driver.idle();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();

        alarms.fireAlarm(alarm);
        Driver.idle();
        Intent service;
        // Services started without a component are skipped until the alarm's explicit service
        // intent is found.
        do { // the Facebook SDK also asks Play services for the ad id
            service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (service.getComponent() == null);
        assertEquals(AlarmService.class.getName(), service.getComponent().getClassName());
        // Runs the service by hand with flags 0 and start id 1. The notification appears
        // asynchronously, so the test waits for exactly one.
        Robolectric.buildService(AlarmService.class, service).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Driver.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);

        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The custom RemoteViews are inflated into a real view so their texts can be read.
        View content = notification.contentView.apply(app, new FrameLayout(app));
        String[] word = todaysWord("Indonesian");
        assertEquals(word[0], ((TextView) content.findViewById(R.id.fnWord)).getText().toString());
        assertEquals(word[2], ((TextView) content.findViewById(R.id.enWord)).getText().toString());

        // Opening MainActivity with the notification's saved intent must land on tab index 1.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        Driver.idle();
        assertEquals(1, MainActivity.getCurrentFragmentIndex());
    }

    @Test
    public void theWordChangesEachDayRoundTheList() {
        // The index is the number of days since 1970-01-01 modulo the list size: 1970-01-06 is day
        // 5, giving 5, and 1970-01-13 is day 12, giving 12 % 12 = 0.
        assertEquals(0, WordManager.getDayIndex("1970-01-01", 12));
        assertEquals(5, WordManager.getDayIndex("1970-01-06", 12));
        assertEquals(0, WordManager.getDayIndex("1970-01-13", 12));
        assertEquals((int) (LocalDate.of(2026, 12, 16).toEpochDay() % 7), WordManager.getDayIndex("2026-12-16", 7));
    }

    @Test
    public void theStartTabIsShownOnceForEachStart() {
        MainActivity activity = Driver.start();
        // Right after start, tab 0 is not reported as still to be shown.
        assertFalse(WordOfTheDay.shouldShow(0));
        TranslatorPreferences.setDefaultTabIndex(2);
        // A plain launch intent selects the saved default tab, 2, and no other.
        activity.setIntent(new Intent(Intent.ACTION_MAIN));
        assertTrue(WordOfTheDay.shouldShow(2));
        assertFalse(WordOfTheDay.shouldShow(1));
        // An intent marked "notification-widget" selects tab 1 instead of the default. Once
        // setTabShown(1) is called, that tab is not offered again.
        activity.setIntent(new Intent().putExtra(Intent.EXTRA_TEXT, "notification-widget"));
        assertTrue(WordOfTheDay.shouldShow(1));
        assertFalse(WordOfTheDay.shouldShow(2));
        WordOfTheDay.setTabShown(1);
        assertFalse(WordOfTheDay.shouldShow(1));
    }
}
