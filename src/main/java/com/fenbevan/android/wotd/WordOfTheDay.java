/*
 * Shows the word-of-the-day tab and decides which tab the app opens on. shouldShow compares the
 * current activity's intent with the one recorded by setTabShown, so the start tab is chosen once
 * per intent. onHiddenChanged redraws the word, sets up both language spinners, counts the visit
 * and logs it each time the tab becomes visible. The spinner and switch handlers change
 * WordManager's language or direction, then call showWord to redraw. listen speaks whatever word
 * the last showWord stored.
 */
package com.fenbevan.android.wotd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.LanguagePickerActivity;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.util.GfAsyncTask;
import com.fenbevan.android.workers.Constants;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.tts.Media;
import com.fenbevan.android.workers.utils.AnalyticsManager;

/**
 * The word-of-the-day tab. Its static shouldShow also picks the tab the app opens on.
 */
public class WordOfTheDay extends Fragment {
    /** The extra that the word-of-the-day notification puts in MainActivity's intent. */
    private static final String FROM_NOTIFICATION = "notification-widget";
    /**
     * The fixed side of every pair: the learned language is shown against English on the other
     * spinner.
     */
    private static final String ENGLISH = "English";

    /** The activity intent whose start tab has been shown. */
    private static Intent startTabShownFor;

    /**
     * Inflated once and kept, so later onCreateView calls return the same view with its listen
     * listener already attached.
     */
    private View wotdView;
    /**
     * The word from the last showWord, read by listen; it stays null until WordManager returns
     * one, and then listen does nothing.
     */
    private Word word;

    public WordOfTheDay() {
        // Registers each new instance with PagerRootFragment as soon as it is constructed, before
        // any view exists.
        PagerRootFragment.setWotdFragment(this);
    }

    public static boolean isFromNotification(Intent intent) {
        return FROM_NOTIFICATION.equals(intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * True for the tab the app opens on (this tab when started from the notification, else the
     * default tab preference) until that tab has been shown, so recreated views don't jump back.
     */
    public static boolean shouldShow(int index) {
        Activity activity = GfContextManager.getActivity();
        // Compares Intent objects by identity. Once setTabShown records the current intent, every
        // index gets false until the activity holds a different Intent object, so recreated views
        // keep their current tab.
        if (activity == null || activity.getIntent() == startTabShownFor) {
            return false;
        }
        // Example: an intent whose EXTRA_TEXT is the notification marker gives FRAGMENT_INDEX_WOTD
        // whatever the preference says; any other intent uses the saved default tab index.
        int startTab = isFromNotification(activity.getIntent()) ? PagerRootFragment.FRAGMENT_INDEX_WOTD
                : TranslatorPreferences.getDefaultTabIndex();
        return index == startTab;
    }

    public static void setTabShown(int index) {
        if (shouldShow(index)) {
            // Only reached when shouldShow returned true, which needs a non-null activity.
            // Recording its intent makes later shouldShow calls false for every tab.
            startTabShownFor = GfContextManager.getActivity().getIntent();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only the first time; a cached view is handed back as is.
        if (wotdView == null) {
            wotdView = inflater.inflate(R.layout.wotd, container, false);
            wotdView.findViewById(R.id.wotdListen).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listen();
                }
            });
        }
        return wotdView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When this tab is the start tab, MainActivity is asked to show it once the view exists.
        if (shouldShow(PagerRootFragment.FRAGMENT_INDEX_WOTD)) {
            MainActivity.showWotd();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Nothing happens before the view is built or when the tab is being hidden; only becoming
        // visible redraws and counts.
        if (wotdView == null || hidden) {
            return;
        }
        showWord();
        // The usage count starts at 0 when unset, so the first visible showing saves 1 and each
        // later one adds 1.
        int count = TranslatorPreferences.getInt(Constants.WOTD_USAGE_COUNT, 0) + 1;
        TranslatorPreferences.saveInt(Constants.WOTD_USAGE_COUNT, count);
        AnalyticsManager.logEvent("wotd");
    }

    private void showWord() {
        String lang = WordManager.getLanguage();
        boolean switched = WordManager.isSwitched();
        LanguagePickerActivity.showSpinners();
        // Spinner 0 gets English when the direction is switched and the learned language
        // otherwise; spinner 1 gets the opposite, so the two always differ.
        LanguagePickerActivity.setupLanguageSpinner(LanguagePickerActivity.FEATURE_WORD, 0, switched ? ENGLISH : lang);
        LanguagePickerActivity.setupLanguageSpinner(LanguagePickerActivity.FEATURE_WORD, 1, switched ? lang : ENGLISH);

        // When WordManager has no word, the text views keep whatever they showed before.
        word = WordManager.getWord();
        if (word != null) {
            ((TextView) wotdView.findViewById(R.id.wotdWord)).setText(word.getLangFromWord());
            ((TextView) wotdView.findViewById(R.id.wotdType)).setText("(" + word.wordType + ")");
            ((TextView) wotdView.findViewById(R.id.wotdMeaning)).setText(word.getLangToWord());
            ((TextView) wotdView.findViewById(R.id.wotdPhrase)).setText(word.getLangFromPhrase());
        }
    }

    /** Speaks the word in the learned language. */
    private void listen() {
        if (word != null) {
            final boolean switched = WordManager.isSwitched();
            // Not switched, the word is spoken in its learned-language form. Switched, the to-side
            // form is spoken. The language code is always that of the learned language.
            final String text = switched ? word.getLangToWord() : word.getLangFromWord();
            // Looks up the code by the language's long name in WordManager.wotdLanguages; an
            // unknown name yields null.
            final String langCode = WordManager.wotdLanguages.get(WordManager.getLanguage());
            // The values are fixed before the task starts, so a language change during playback
            // doesn't alter what is spoken. Speaking runs off the UI thread.
            GfAsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    Media.speakText(text, langCode);
                }
            });
        }
    }

    /** Either spinner picks the learned language; the other side stays English. */
    public void handleLanguageChange(int fromORTo, String langLongName) {
        // Stores the picked language, then redraws so the spinners and word follow it.
        WordManager.setLanguage(langLongName);
        showWord();
    }

    public void handleLanguageSwitch() {
        // Flips the direction in WordManager; showWord then swaps the spinners and the word's
        // sides.
        WordManager.switchDirection();
        showWord();
    }
}
