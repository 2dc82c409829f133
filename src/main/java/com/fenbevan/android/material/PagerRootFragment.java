/*
 * Hosts one tab of the main pager. Each instance reads its tab index from its arguments, inflates
 * that tab's layout and puts the tab's content fragment into the matching frame. Content fragments
 * live in static fields and are created lazily, so every page that shows a tab reuses the same
 * instance. Static helpers let other screens open preferences, history or favorites over the
 * current tab. The three switch methods share the index constants, and any unknown index falls
 * back to the translator's layout, fragment and frame.
 */
package com.fenbevan.android.material;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenbevan.android.flashcards.ui.FlashcardsFragment;
import com.fenbevan.android.monetization.CurrencyFragment;
import com.fenbevan.android.phrasebook.PhrasebookFragment;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.history.HistoryListView;
import com.fenbevan.android.translator.offline.DictionaryManagerActivity;
import com.fenbevan.android.translator.util.Preferences;
import com.fenbevan.android.translator.util.ToastManager;
import com.fenbevan.android.translator.view.TranslatorFragment;
import com.fenbevan.android.translator.view.TranslatorStaticFragment;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.utils.AnalyticsManager;
import com.fenbevan.android.workers.utils.Utilities;
import com.fenbevan.android.wotd.WordOfTheDay;

public class PagerRootFragment extends Fragment {
    /**
     * Tab indices used by newInstance and the three switch methods; ViewPagerAdapter passes its
     * page position here unchanged.
     */
    public static final int FRAGMENT_INDEX_TRANSLATOR = 0;
    public static final int FRAGMENT_INDEX_WOTD = 1;
    public static final int FRAGMENT_INDEX_PHRASEBOOK = 2;
    public static final int FRAGMENT_INDEX_FLASHCARDS = 3;
    public static final int FRAGMENT_INDEX_DICTIONARY = 4;
    public static final int FRAGMENT_INDEX_CURRENCY = 5;

    /**
     * Shared, lazily created fragment instances; being static, they outlive any single
     * PagerRootFragment and are handed out again whenever a tab is rebuilt.
     */
    private static HistoryListView historyFragment;
    private static HistoryListView favoritesFragment;
    private static TranslatorStaticFragment translatorFragment;
    private static WordOfTheDay wotdFragment;
    private static PhrasebookFragment phrasebookFragment;
    private static CurrencyFragment currencyFragment;
    private static FlashcardsFragment flashcardsFragment;
    private static Preferences preferencesFragment;
    private static DictionaryManagerActivity dictionaryManagerFragment;

    private static final String FRAGMENT_INDEX = "fragmentIndex";

    /**
     * The index goes into the arguments Bundle rather than a field, so it is restored when the
     * system recreates the fragment.
     */
    public static PagerRootFragment newInstance(int fragmentIndex) {
        PagerRootFragment fragment = new PagerRootFragment();

        Bundle args = new Bundle();
        args.putInt(FRAGMENT_INDEX, fragmentIndex);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on creation through newInstance; a fragment built any other way has no arguments
        // to read.
        final int fragmentIndex = getArguments().getInt(FRAGMENT_INDEX);

        // attachToRoot is false because the pager adds the returned view to its container itself.
        final View view = inflater.inflate(getLayoutId(fragmentIndex), container, false);

        // commitAllowingStateLoss schedules the replace instead of running it now, and lets it go
        // ahead even after the activity has saved its state.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // getFragment returns the shared static instance, so this replace moves that one instance
        // into this page's frame rather than creating a new fragment.
        final Fragment fragment = getFragment(fragmentIndex);
        ft.replace(getFrameId(fragmentIndex), fragment);
        ft.commitAllowingStateLoss();

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When WordOfTheDay.shouldShow returns true for the flashcards index, a switch to
        // flashcards is posted on the shared handler 200 ms later instead of run inside this
        // callback; every tab page runs this, so several pages created together may each post it.
        if (WordOfTheDay.shouldShow(FRAGMENT_INDEX_FLASHCARDS)) {
            Utilities.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    MainActivity.showFlashcards();
                }
            }, 200);

        }
    }

    /**
     * Maps a tab index to its root layout, which should contain the frame getFrameId gives for the
     * same index; for example index 3 yields pager_root_fragment_3 and root_frame_3.
     */
    private static int getLayoutId(int position) {
        int layout;
        switch (position) {
            case FRAGMENT_INDEX_TRANSLATOR:
                layout = R.layout.pager_root_fragment_0;
                break;
            case FRAGMENT_INDEX_WOTD:
                layout = R.layout.pager_root_fragment_1;
                break;
            case FRAGMENT_INDEX_PHRASEBOOK:
                layout = R.layout.pager_root_fragment_2;
                break;
            case FRAGMENT_INDEX_FLASHCARDS:
                layout = R.layout.pager_root_fragment_3;
                break;
            case FRAGMENT_INDEX_DICTIONARY:
                layout = R.layout.pager_root_fragment_4;
                break;
            case FRAGMENT_INDEX_CURRENCY:
                layout = R.layout.pager_root_fragment_currency;
                break;
            default:
                layout = R.layout.pager_root_fragment_0;
                break;
        }
        return layout;
    }

    /**
     * Out-of-range positions such as 6 or -1 return the translator fragment, matching the
     * fallbacks in the other two switches.
     */
    public static Fragment getFragment(int position) {
        Fragment fragment;
        switch (position) {
            case FRAGMENT_INDEX_TRANSLATOR:
                fragment = getTranslatorFragment();
                break;
            case FRAGMENT_INDEX_WOTD:
                fragment = getWotdFragment();
                break;
            case FRAGMENT_INDEX_PHRASEBOOK:
                fragment = getPhrasebookFragment();
                break;
            case FRAGMENT_INDEX_FLASHCARDS:
                fragment = getFlashcardsFragment();
                break;
            case FRAGMENT_INDEX_DICTIONARY:
                fragment = getDictionaryFragment();
                break;
            case FRAGMENT_INDEX_CURRENCY:
                fragment = getCurrencyFragment();
                break;
            default:
                fragment = getTranslatorFragment();
                break;
        }
        return fragment;
    }

    /**
     * Also used by showPreferences to cover whichever tab is current, so every tab layout needs
     * its frame.
     */
    private static int getFrameId(int position) {
        int frameId;
        switch (position) {
            case FRAGMENT_INDEX_TRANSLATOR:
                frameId = R.id.root_frame_0;
                break;
            case FRAGMENT_INDEX_WOTD:
                frameId = R.id.root_frame_1;
                break;
            case FRAGMENT_INDEX_PHRASEBOOK:
                frameId = R.id.root_frame_2;
                break;
            case FRAGMENT_INDEX_FLASHCARDS:
                frameId = R.id.root_frame_3;
                break;
            case FRAGMENT_INDEX_DICTIONARY:
                frameId = R.id.root_frame_4;
                break;
            case FRAGMENT_INDEX_CURRENCY:
                frameId = R.id.root_frame_currency;
                break;
            default:
                frameId = R.id.root_frame_0;
                break;
        }
        return frameId;
    }

    public static void showPreferences() {
        showPreferences(false);
    }

    /**
     * One Preferences instance is reused. If it is already added and neither detached nor being
     * removed, only a toast appears; otherwise its arguments are reset on every open.
     */
    public static void showPreferences(boolean showTextColor) {
        if (preferencesFragment == null) {
            preferencesFragment = new Preferences();
        }
        if (preferencesFragment.isAdded() && !preferencesFragment.isDetached() && !preferencesFragment.isRemoving()) {
            ToastManager.showToast("Preferences already open");
        } else {
            // Clearing the arguments with null keeps a text-color request from carrying over to a
            // later plain open.
            if (showTextColor) {
                Bundle bundle = new Bundle();
                bundle.putBoolean("showTextColorPreference", true);
                preferencesFragment.setArguments(bundle);
            } else {
                preferencesFragment.setArguments(null);
            }
            // Replacing the current tab's frame and adding to the back stack lets Back pop
            // preferences and restore the tab's own content fragment.
            GfContextManager.getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(getFrameId(MainActivity.getCurrentFragmentIndex()), preferencesFragment, null)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Logs flurryId as an analytics event, switches to the translator tab, then shows the shared
     * history instance unless it is already added; historyOrFavorites is set only once, when the
     * instance is created.
     */
    public static void showHistory(String flurryId) {
        if (historyFragment == null) {
            historyFragment = new HistoryListView();
            // 0 = history
            historyFragment.historyOrFavorites = 0;
        }
        AnalyticsManager.logEvent(flurryId);
        MainActivity.showTranslator();
        if (!historyFragment.isAdded()) {
            historyFragment.show(GfContextManager.getActivity().getSupportFragmentManager(), null);
        }
    }

    /**
     * Same flow as showHistory but with its own instance flagged 1, so history and favorites can
     * each be open at the same time.
     */
    public static void showFavorites(String flurryId) {
        if (favoritesFragment == null) {
            favoritesFragment = new HistoryListView();
            // 1 = favorites
            favoritesFragment.historyOrFavorites = 1;
        }
        AnalyticsManager.logEvent(flurryId);
        MainActivity.showTranslator();
        if (!favoritesFragment.isAdded()) {
            favoritesFragment.show(GfContextManager.getActivity().getSupportFragmentManager(), null);
        }
    }

    /**
     * Prefers FlashcardsFragment.THIS whenever it is set, overwriting the cached field on each
     * call, and builds a new fragment only when THIS is null; containerId is reset to the
     * flashcards frame on every call.
     */
    public static FlashcardsFragment getFlashcardsFragment() {
        flashcardsFragment = FlashcardsFragment.THIS;
        if (flashcardsFragment == null) {
            flashcardsFragment = new FlashcardsFragment();
        }

        FlashcardsFragment.containerId = R.id.root_frame_3;

        return flashcardsFragment;
    }

    /**
     * Creates the instance on first use, or again after a setter has stored null.
     */
    public static TranslatorStaticFragment getTranslatorFragment() {
        if (translatorFragment == null) {
            translatorFragment = new TranslatorStaticFragment();
        }
        return translatorFragment;
    }

    public static void setTranslatorFragment(TranslatorFragment pTranslatorFragment) {
        throw new Error("fix me");
    }

    /**
     * Replaces the instance that getFragment hands out next; passing null makes the getter create
     * a fresh one.
     */
    public static void setTranslatorFragment(TranslatorStaticFragment pTranslatorFragment) {
        PagerRootFragment.translatorFragment = pTranslatorFragment;
    }

    /**
     * Lazily created like the other tab getters; setWotdFragment can swap or clear the cached
     * instance.
     */
    public static WordOfTheDay getWotdFragment() {
        if (wotdFragment == null) {
            wotdFragment = new WordOfTheDay();
        }
        return wotdFragment;
    }

    public static void setWotdFragment(WordOfTheDay pWordOfTheDay) {
        PagerRootFragment.wotdFragment = pWordOfTheDay;
    }

    public static PhrasebookFragment getPhrasebookFragment() {
        if (phrasebookFragment == null) {
            phrasebookFragment = new PhrasebookFragment();
        }
        return phrasebookFragment;
    }

    /**
     * Takes effect on the next getPhrasebookFragment call; fragments already placed in a frame are
     * not touched.
     */
    public static void setPhrasebookFragment(PhrasebookFragment pPhrasebookFragment) {
        PagerRootFragment.phrasebookFragment = pPhrasebookFragment;
    }

    public static CurrencyFragment getCurrencyFragment() {
        if (currencyFragment == null) {
            currencyFragment = new CurrencyFragment();
        }
        return currencyFragment;
    }

    /**
     * Takes effect the next time the currency tab asks getCurrencyFragment for its content.
     */
    public static void setCurrencyFragment(CurrencyFragment pCurrencyFragment) {
        PagerRootFragment.currencyFragment = pCurrencyFragment;
    }

    public static DictionaryManagerActivity getDictionaryFragment() {
        if (dictionaryManagerFragment == null) {
            dictionaryManagerFragment = new DictionaryManagerActivity();
        }
        return dictionaryManagerFragment;
    }

    /**
     * Swaps the cached dictionary fragment used by the dictionary tab and by getFragment for index
     * 4.
     */
    public static void setDictionaryFragment(DictionaryManagerActivity pDictionaryManagerActivity) {
        PagerRootFragment.dictionaryManagerFragment = pDictionaryManagerActivity;
    }

}
