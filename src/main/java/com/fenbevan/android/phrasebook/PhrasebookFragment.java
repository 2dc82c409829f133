/*
 * Shows the phrasebook tab as a list of phrases for the chosen language pair, which
 * PhrasebookManager loads from assets and PhraseAdapter displays. The list is first built on the
 * first onHiddenChanged after the view exists. If that call comes earlier, a flag is set and
 * onViewCreated later activates the phrasebook tab. The language choice lives in the static lang
 * and inLang fields, which are read from and saved to TranslatorPreferences, and the picker
 * spinners are set up from them on every visibility change. The static dialogBuilder, created in
 * onViewStateRestored, is what PhraseAdapter uses to show a tapped phrase in full.
 */
package com.fenbevan.android.phrasebook;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.jjobes.htmldialog.HtmlDialog;
import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.LanguagePickerActivity;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.language.LanguagesManager;
import com.fenbevan.android.workers.utils.AnalyticsManager;
import com.fenbevan.android.workers.utils.Utilities;
import com.fenbevan.android.wotd.WordOfTheDay;

import java.util.List;

/**
 * A fragment representing a list of Items.
 */
public class PhrasebookFragment extends Fragment {

    /**
     * These are preference keys. PHRASEBOOK_LANG holds the phrasebook language and
     * PHRASEBOOK_IN_LANG the language it is written in, and together they name the asset file
     * lang_inLang.json.
     */
    private static final String PHRASEBOOK_IN_LANG = "phrasebookInLang";
    public static final String PHRASEBOOK_LANG = "phrasebookLang";
    /**
     * Static, so all instances and the analytics runnable see the current choice; these defaults
     * apply only until setupLanguage or handleLanguageChange replaces them.
     */
    public static String lang = "Spanish";
    public static String inLang = "English";
	/**
	 * Created in onViewStateRestored and read by PhraseAdapter's click handler to build the
	 * full-phrase dialog.
	 */
	static HtmlDialog.Builder dialogBuilder;

	/**
	 * Choices for the phrasebook-language spinner (fromORTo 0). A choice with no matching asset
	 * makes PhrasebookManager.init throw, which setupLanguage catches and prints.
	 */
	private static String[] langFromArray = {
			"Afrikaans", "Ainu", "Albanian", "Arabic", "Armenian", "Bambara", "Basque", "Belarusian",
			"Bengali", "Bosnian", "Brazilian", "Bulgarian", "Burushaski", "Cantonese", "Capiznon",
			"Castilian", "Catalan", "Cebuano", "Chinese", "Croatian", "Czech", "Danish", "Dhivehi",
			"Dutch", "Egyptian", "Esperanto", "Estonian", "Faroese", "Filipino", "Finnish", "French",
			"Galician", "Georgian", "German", "Greek", "Hakka", "Hawaiian", "Hebrew", "Hindi",
			"Hungarian", "Icelandic", "Igbo", "Indonesian", "Irish", "Italian", "Japanese",
			"Jordanian", "Kazakh", "Korean", "Kosovan", "Krio", "Lao", "Latvian", "Lebanese", "List",
			"Lithuanian", "Macedonian", "Malay", "Malayalam", "Minnan", "Mongolian", "Montenegrin",
			"Nepali", "Norwegian", "Nyanja", "Pashto", "Penan", "Persian", "Polish", "Portuguese",
			"Punjabi", "Romanian", "Russian", "Sanskrit", "Serbian", "Sinhala", "Slovak", "Slovenian",
			"Spanish", "Sranan", "Swahili", "Swedish", "Sylheti", "Taiwanese", "Tamil", "Tanchangya",
			"Telugu", "Thai", "Tok", "Tumbuka", "Turkish", "Ukrainian", "Urdu", "Uyghur",
			"Vietnamese", "Welsh", "West", "Yiddish"
	};
	/**
	 * The only choice for the explanation-language spinner (fromORTo 1).
	 */
	private static String[] inLangArray = {"English"};
	/**
	 * Inflated once and kept, so onCreateView returns the same view object, already-built list
	 * included, on later calls.
	 */
	private View phrasebookFragmentView;
	/**
	 * Makes sure buildUI runs only on the first onHiddenChanged that finds a view; later rebuilds
	 * go through handleLanguageChange.
	 */
	private boolean isInitDone = false;
	/**
	 * Set when onHiddenChanged arrives before the view exists, and consumed in onViewCreated.
	 */
	private boolean shouldShowPhrasebookFragment = false;


	/**
	 * Registers with PagerRootFragment as soon as the instance is constructed, before any view
	 * exists.
	 */
	public PhrasebookFragment() {
        PagerRootFragment.setPhrasebookFragment(this);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container, final Bundle savedInstanceState) {
		// reuse the view once it has been inflated
		if (phrasebookFragmentView == null) {
            // attachToRoot is false because the container attaches the returned view itself.
            phrasebookFragmentView = inflater.inflate(R.layout.phrasebook,
					container, false);
        }

        return phrasebookFragmentView;

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        boolean shouldShow = false;
        // The flag is set when onHiddenChanged arrived before the view existed. The phrasebook tab
        // is activated and the flag cleared, so this happens once per request.
        if (shouldShowPhrasebookFragment || WordOfTheDay.shouldShow(PagerRootFragment.FRAGMENT_INDEX_PHRASEBOOK)) {
            shouldShow = true;
        }
        if (Utilities.debug) Utilities.log("### PhrasebookFragment: onViewCreated: shouldShow = " + shouldShow);
        if (shouldShow) {
			shouldShowPhrasebookFragment = false;
        	MainActivity.activateTab(PagerRootFragment.FRAGMENT_INDEX_PHRASEBOOK);
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

		// A new builder is made on each restore, bound to the fragment manager current at that
		// time.
		dialogBuilder = new HtmlDialog.Builder(getFragmentManager());
		dialogBuilder.setShowPositiveButton(true).setPositiveButtonText("Ok");
    }

    /**
     * Reads both languages from preferences, falling back to the lowercase default language and
     * English, then loads that pair's phrases. A missing asset or bad JSON is printed, and the
     * earlier phrase list stays as it was.
     */
    private void setupLanguage() {
        try {
            lang = TranslatorPreferences.getString(PHRASEBOOK_LANG, LanguagesManager.getDefaultLangLowercase());

            inLang = TranslatorPreferences.getString(PHRASEBOOK_IN_LANG, "English");

			PhrasebookManager.init(GfContextManager.getActivity(), lang, inLang);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * Phrases must be loaded first, because buildListView reads PhrasebookManager.getPhrases when
	 * it creates the adapter.
	 */
	private void buildUI() {
		setupLanguage();
		buildListView();
	}

	/**
	 * Each call installs a new adapter. The adapter holds the manager's own static list, which
	 * parsePhrases clears and refills in place.
	 */
	private void buildListView() {
		// connect the recycler to the view
		final RecyclerView theListView = (RecyclerView) phrasebookFragmentView.findViewById(R.id.mainListView);

		// if the size of views will not change as the data changes
		theListView.setHasFixedSize(true);

		// use a linear layout manager
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		theListView.setLayoutManager(layoutManager);

		// get phrases
		List<Phrase> items = PhrasebookManager.getPhrases();

		final PhraseAdapter adapter = new PhraseAdapter(items);
		theListView.setAdapter(adapter);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		if (Utilities.debug) Utilities.log(" ### PhrasebookFragment: onHiddenChanged: isInitDone = " + isInitDone + ", lang = " + lang + ", phrasebookFragmentView = " + phrasebookFragmentView + ", ");
		// Without a view the list cannot be built, so the request is remembered and onViewCreated
		// activates the tab once the view exists.
		if (phrasebookFragmentView == null) {
			shouldShowPhrasebookFragment = true;
			return;
		}

		if (!isInitDone) {
			buildUI();
			isInitDone = true;
		}

		// Sets up the shared language picker for this feature: spinners shown, swap button hidden,
		// and each spinner set to its current language.
		LanguagePickerActivity.showSpinners();
		LanguagePickerActivity.buttonLanguageSwitcher.setVisibility(View.GONE);
		// The second argument 0 or 1 matches getLanguageArray's fromORTo.
		LanguagePickerActivity.setupLanguageSpinner(LanguagePickerActivity.FEATURE_PHRASEBOOK, 0, lang);
		LanguagePickerActivity.setupLanguageSpinner(LanguagePickerActivity.FEATURE_PHRASEBOOK, 1, inLang);
		if (!hidden) updateUsageCount();
	}

	private void updateUsageCount() {
		// Posted 1 ms later on Utilities.handler. Only showing the tab is counted.
		Utilities.handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// This read-increment-save runs when the handler delivers the runnable. The shared
				// static flurryMap is cleared first so that keys left by earlier events are not
				// sent with this one.
				int count = TranslatorPreferences.getInt("PHRASEBOOK_USAGE_COUNT", 0);
				count++;
				TranslatorPreferences.saveInt("PHRASEBOOK_USAGE_COUNT", count);
				AnalyticsManager.flurryMap.clear();
				AnalyticsManager.flurryMap.put("lang", lang);
				AnalyticsManager.flurryMap.put("usageCountPhrasebook", count + "");
				AnalyticsManager.logTimedEvent("phrasebook", AnalyticsManager.flurryMap);
			}
		}, 1);
	}

	/**
	 * Returns the stored arrays themselves: 0 gives the phrasebook languages, and any other value
	 * gives the explanation languages.
	 */
	public static String[] getLanguageArray(int fromORTo) {
        if (fromORTo == 0) {
            return langFromArray;
        } else {
            return inLangArray;
        }
    }

	/**
	 * Called with a picker selection. It updates the matching static language and re-sets that
	 * spinner, then saves and reloads.
	 */
	public void handleLanguageChange(int fromORTo, String langLongName) {
		if (fromORTo == 0) {
			lang = langLongName;
			LanguagePickerActivity.setupLanguageSpinner(LanguagePickerActivity.FEATURE_PHRASEBOOK, 0, lang);
		} else {
			inLang = langLongName;
			LanguagePickerActivity.setupLanguageSpinner(LanguagePickerActivity.FEATURE_PHRASEBOOK, 1, inLang);
		}
		// Saving must come before setupLanguage, which reads the languages back from preferences.
		// For example, picking French with fromORTo 0 stores French and then loads
		// phrases/French_English.json, and buildUI then installs a fresh adapter.
		writeSelectedLanguagesToPrefs();
		setupLanguage();
		buildUI();
	}

    private void writeSelectedLanguagesToPrefs() {
        TranslatorPreferences.saveString(PHRASEBOOK_LANG, PhrasebookFragment.lang);
        TranslatorPreferences.saveString(PHRASEBOOK_IN_LANG, PhrasebookFragment.inLang);
        if (Utilities.debug) {Utilities.log("##### PhrasebookFragment: writeSelectedLanguagesToPrefs: lang = " + lang + ", inLang = " + inLang);}
    }
}
