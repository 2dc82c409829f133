/*
 * Helps tests drive the app like a user. freshProcess clears the app's static fields, replaces or
 * cancels its timers and points TRANSLATE_URL at a local translate server that is started once.
 * start combines that reset with launching MainActivity. The other helpers type, click, pick
 * languages and menu entries, and poll with waitFor. waitFor runs the main looper in step with
 * real time until a condition holds.
 */
package com.fenbevan.android;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.workers.Constants;
import com.fenbevan.android.workers.Entry;
import com.fenbevan.android.workers.utils.Utilities;

import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.concurrent.Callable;

import standin.translate.TranslateServer;

/**
 * Drives the app as a user would, on a fresh process: the app's static state is what a new
 * process has (Robolectric keeps one class loader for all tests), and the translator points at
 * the stand-in server on this machine.
 */
public class Driver {
    /**
     * Started on first use and reused by every later test in the same class loader.
     */
    private static TranslateServer server;

    public static MainActivity start() {
        return start(new Intent(Intent.ACTION_MAIN));
    }

    /** Started again in the same test, the app finds what it saved before. */
    public static MainActivity start(Intent intent) {
        // The reset comes before the launch; launch alone keeps the current static state, as in a
        // running process.
        freshProcess();
        return launch(intent);
    }

    /** Opens MainActivity in the running process. */
    public static MainActivity launch(Intent intent) {
        // setup takes the activity through creation to a resumed, visible state; idle then runs
        // the work it posted to the main looper.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * The Facebook SDK's requests wait on this closed network; on their own threads they don't
     * hold up the app's AsyncTasks.
     */
    private static final java.util.concurrent.Executor FACEBOOK_EXECUTOR = java.util.concurrent.Executors.newCachedThreadPool();

    public static void freshProcess() {
        // Set before the reset, so the SDK's requests run on their own threads instead of the
        // AsyncTask executor.
        com.facebook.FacebookSdk.setExecutor(FACEBOOK_EXECUTOR);
        // what the last test started in the background lands on its own app first
        sleepFor(300);
        try {
            // The server is started only when none exists yet; each call still re-points
            // TRANSLATE_URL at it, since a test may change that URL.
            if (server == null) {
                server = TranslateServer.start();
            }
            Constants.TRANSLATE_URL = server.getUrl();
            // A cancelled Timer cannot schedule again, so a new one replaces it after the old
            // tasks are cancelled.
            Utilities.timer.cancel();
            Utilities.timer = new Timer();
            // Reached by reflection because the field is private; it is only cancelled when it has
            // been created.
            Field currencyTimer = com.fenbevan.android.monetization.CurrencyManager.class.getDeclaredField("timer");
            currencyTimer.setAccessible(true);
            if (currencyTimer.get(null) != null) ((Timer) currencyTimer.get(null)).cancel();
            // Each PagerRootFragment field is cleared, so fragments from an earlier test are not
            // reused.
            for (String field : new String[]{"historyFragment", "favoritesFragment", "translatorFragment", "wotdFragment",
                    "phrasebookFragment", "currencyFragment", "flashcardsFragment", "preferencesFragment",
                    "dictionaryManagerFragment"}) {
                reset(PagerRootFragment.class, field, null);
            }
            reset("com.fenbevan.android.flashcards.ui.FlashcardsFragment", "THIS", null);
            reset("com.fenbevan.android.translator.history.HistoryManager", "historyManager", null);
            reset("com.fenbevan.android.translator.history.HistoryManager", "favoritesManager", null);
            reset("com.fenbevan.android.translator.view.TranslatorStaticFragment", "speechRecognitionManager", null);
            reset("com.fenbevan.android.translator.view.TranslatorStaticFragment", "originalHint", null);
            reset("com.fenbevan.android.translator.view.TranslatorStaticFragment", "isHistorySelection", false);
            reset("com.fenbevan.android.workers.utils.GfTTSUtil", "gfTTSUtil", null);
            reset("com.fenbevan.android.workers.utils.GfTTSUtil", "coolDownCounter", 0);
            reset("com.fenbevan.android.workers.language.TranslationLanguageManager", "_languagePickerPreferences", null);
            reset("com.fenbevan.android.workers.language.TranslationLanguageManager", "_languageCountMap", null);
            for (String field : new String[]{"admobAdView", "amazonAdView", "adViewContainer", "adRequest"}) {
                reset("com.fenbevan.android.translator.ads.AdHandler", field, null);
            }
            for (String field : new String[]{"adLoader", "adChoicesView", "nativeFacebookAd", "nativeFacebookAdContainer"}) {
                reset("com.fenbevan.android.translator.ads.AdmobNative", field, null);
            }
            reset("com.fenbevan.android.translator.ads.AdmobNative", "facebookAdShowing", false);
            reset("com.fenbevan.android.translator.ads.AdmobNative", "isFacebookShowAdCalledOnce", false);
            reset("com.fenbevan.android.monetization.kiip.KiipHelper", "kiipRewardButton", null);
            reset("com.fenbevan.android.monetization.kiip.KiipHelper", "kiipReward", null);
            reset("com.fenbevan.android.wear.WearConnectionManager", "wearConnectionManager", null);
            reset("com.fenbevan.android.wear.TranslatorWearableListenerService", "pathString", null);
            reset("com.fenbevan.android.translator.view.Tutorial", "overlay", null);
            MainActivity.receivedText = null;
            Entry.langIdentified.clear();
            Entry.typoSuggestionString = null;
            Entry.translatedTextString = null;
            Entry.success = false;
            Entry.alreadyShownLanguageMismatchAlert = false;
        } catch (Exception e) {
            // Reflection's checked exceptions, such as a missing field, become an unchecked
            // failure of the test.
            throw new IllegalStateException(e);
        }
    }

    private static void reset(String className, String field, Object value) throws Exception {
        // Loads the class by name, so classes this test code does not import can still be reset.
        reset(Class.forName(className), field, value);
    }

    private static void reset(Class<?> owner, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on that exact class, not inherited ones.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // The null target means only static fields can be reset this way.
        field.set(null, value);
    }

    public static void idle() {
        // Runs the main-looper tasks due now; delayed ones stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, and lets background work go on, until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) {
        // The deadline is 10 seconds of real time from the first check.
        long end = System.currentTimeMillis() + 10000;
        try {
            // The condition is checked before any waiting, so one that already holds returns at
            // once.
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
                // Each round sleeps 20 ms of real time, then advances the looper by the same 20
                // ms, so background threads and delayed main-thread work both progress.
                Thread.sleep(20);
                // the app's clock goes on with the real one, so delayed work runs
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            }
        } catch (AssertionError e) {
            // Assertion failures, including the timeout and any thrown by the condition, keep
            // their type; other exceptions are wrapped.
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets time pass, as a user waiting would. */
    public static void sleepFor(long millis) {
        final long end = System.currentTimeMillis() + millis;
        // Built on waitFor, so the looper runs while time passes; a wait longer than 10000 ms
        // fails with the timeout.
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    public static void type(MainActivity activity, String text) {
        EditText source = (EditText) activity.findViewById(R.id.text);
        // The box takes focus, and the shadow reports it as the activity's current focus before
        // the text is set.
        source.requestFocus();
        shadowOf(activity).setCurrentFocus(source);
        source.setText(text);
    }

    /** Translates text as typed into the source box and waits for the translation. */
    public static void translate(final MainActivity activity, String text, final String expected) {
        type(activity, text);
        type(activity, text);
        click(activity, R.id.btnTranslate);
        // Returns only once the translation view's text equals expected, or fails after the
        // waitFor deadline.
        waitFor(() -> expected.equals(translation(activity)));
    }

    public static void click(MainActivity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        // The click's posted work runs before returning.
        idle();
    }

    /** Touches a language spinner and returns the language picker's list. */
    public static android.widget.ListView openLanguagePicker(MainActivity activity, int spinnerId) {
        View spinner = activity.findViewById(spinnerId);
        long now = android.os.SystemClock.uptimeMillis();
        // A down and an up at (5,5) in the spinner's own coordinates form a tap.
        spinner.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        spinner.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        idle();
        // Only a LanguagePickerActivity fragment with a view counts; its list has id listview.
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof com.fenbevan.android.translator.LanguagePickerActivity && fragment.getView() != null) {
                return (android.widget.ListView) fragment.getView().findViewById(R.id.listview);
            }
        }
        throw new AssertionError("no language picker");
    }

    /** Searches the language picker's list and picks the language. */
    public static void pick(final android.widget.ListView list, String search, String language) {
        // The search box is a sibling of the list, found through the list's parent.
        EditText searchBox = (EditText) ((View) list.getParent()).findViewById(R.id.list);
        searchBox.setText(search);
        // Waits until the filter has narrowed the list to between 1 and 9 entries; a search that
        // still matches 10 or more times out.
        waitFor(() -> list.getAdapter().getCount() > 0 && list.getAdapter().getCount() < 10);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (language.equals(list.getAdapter().getItem(i))) {
                // Clicks by position with no row view, which calls the list's item click listener.
                list.performItemClick(null, i, i);
                idle();
                return;
            }
        }
        throw new AssertionError(language + " not listed for " + search);
    }

    /** Opens the context menu and picks the entry. */
    public static void menu(MainActivity activity, String title) {
        click(activity, R.id.context_menu);
        // Uses the most recent popup, the one the click just opened.
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            if (title.contentEquals(popup.getMenu().getItem(i).getTitle())) {
                // Calls the menu's listener directly with the matching item, as a tap on that
                // entry would.
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(i));
                idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    /** The shown alert whose message or title contains the text, or null. */
    public static android.app.AlertDialog dialogWith(String text) {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.AlertDialog && dialog.isShowing()) {
                org.robolectric.shadows.ShadowAlertDialog alert = shadowOf((android.app.AlertDialog) dialog);
                // String.valueOf turns a missing message or title into "null", so the contains
                // checks never throw.
                if (String.valueOf(alert.getMessage()).contains(text) || String.valueOf(alert.getTitle()).contains(text)) {
                    return (android.app.AlertDialog) dialog;
                }
            }
        }
        return null;
    }

    public static String clipboardText(android.content.Context context) {
        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)
                context.getSystemService(android.content.Context.CLIPBOARD_SERVICE);
        // The clipboard must hold a clip with at least one item, or this throws.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    public static String translation(MainActivity activity) {
        return ((android.widget.TextView) activity.findViewById(R.id.translation)).getText().toString();
    }
}
