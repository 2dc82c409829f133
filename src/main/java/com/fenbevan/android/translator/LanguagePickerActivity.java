/*
 * Provides the language-choice UI shared by the translator, word and phrasebook features. Static
 * fields hold the two top-bar spinners, their adapters and the switch button. setupSpinners must
 * run first to fill them, because setupLanguageSpinner, showSpinners and hideSpinners read them.
 * Touching a spinner opens this DialogFragment through showLanguagesDialog. It lists that
 * feature's languages with a search filter. A tap passes the chosen name to the owning fragment's
 * handleLanguageChange, then closes the dialog.
 */
package com.fenbevan.android.translator;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.phrasebook.PhrasebookFragment;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.language.TranslationLanguageManager;
import com.fenbevan.android.workers.utils.Utilities;
import com.fenbevan.android.wotd.WordManager;

public class LanguagePickerActivity extends DialogFragment {
    /**
     * Feature codes select both the language list and the fragment that receives the choice; only
     * these three values are handled.
     */
    public static final int FEATURE_TRANSLATOR = 0;
    public static final int FEATURE_WORD = 1;
    public static final int FEATURE_PHRASEBOOK = 2;
    /**
     * Static UI references are filled by setupSpinners from the current activity.
     */
    public static Spinner leftLanguageSpinner;
    public static Spinner rightLanguageSpinner;
    public static ArrayAdapter<String> leftSpinnerAdapter;
    public static ArrayAdapter<String> rightSpinnerAdapter;
    public static ImageButton buttonLanguageSwitcher;
    ListView lv;
    EditText searchBox;
    ArrayAdapter<String> adapter;
    /**
     * showLanguagesDialog() sets them right after construction and keeps them in the fragment's
     * arguments, from which an instance the system recreates reads them back.
     */
    private int feature = 0;
    /**
     * Side of the language pair: setupLanguageSpinner treats 1 as the right spinner and any other
     * value as the left. The value is passed unchanged to handleLanguageChange and to
     * PhrasebookFragment.getLanguageArray.
     */
    private int fromORTo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.language_picker, container, false);
        // Values from the arguments override the fields, so a recreated fragment, whose fields are
        // back at their defaults, still shows the right list.
        if (getArguments() != null) {
            feature = getArguments().getInt("feature");
            fromORTo = getArguments().getInt("fromORTo");
        }

        // The languages map is updated before any list is read.
        TranslationLanguageManager.updateLanguagesMap();
        lv = (ListView) view.findViewById(R.id.listview);
        searchBox = (EditText) view.findViewById(R.id.list);
        String[] langArray = null;
        if (feature == LanguagePickerActivity.FEATURE_PHRASEBOOK) {
            langArray = PhrasebookFragment.getLanguageArray(fromORTo);
        } else if (feature == LanguagePickerActivity.FEATURE_TRANSLATOR) {
            langArray = TranslationLanguageManager.getLanguageArray();
        } else if (feature == LanguagePickerActivity.FEATURE_WORD) {
            langArray = WordManager.wotdLanguagesArray;
        }
        adapter = new ArrayAdapter<String>(getActivity(), R.layout.language, R.id.lang_list, langArray);
        lv.setAdapter(adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position is an index into the filtered list, so getItem returns the name the
                // user actually sees, even while a search is active.
                String langLongName = adapter.getItem(position);

                if (feature == LanguagePickerActivity.FEATURE_PHRASEBOOK) {
                    PagerRootFragment.getPhrasebookFragment().handleLanguageChange(fromORTo, langLongName);
                } else if (feature == LanguagePickerActivity.FEATURE_TRANSLATOR) {
                    PagerRootFragment.getTranslatorFragment().handleLanguageChange(fromORTo, langLongName);
                } else if (feature == LanguagePickerActivity.FEATURE_WORD) {
                    PagerRootFragment.getWotdFragment().handleLanguageChange(fromORTo, langLongName);
                }
                // This variant does not throw if the activity state has already been saved.
                dismissAllowingStateLoss();
            }

        });

        searchBox.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Each keystroke re-filters the adapter on the current text; an empty query shows
                // the full list again.
                LanguagePickerActivity.this.adapter.getFilter().filter(cs);
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

        });
        return view;
    }

    private static void showLanguagesDialog(int feature, int fromORTo) {
        LanguagePickerActivity lp = new LanguagePickerActivity();
        // Fields are set for immediate use and also stored in the arguments Bundle, which
        // onCreateView reads back.
        lp.feature = feature;
        lp.fromORTo = fromORTo;
        Bundle arguments = new Bundle();
        arguments.putInt("feature", feature);
        arguments.putInt("fromORTo", fromORTo);
        lp.setArguments(arguments);
        // The dialog is shown with no tag on the current activity's support fragment manager.
        lp.show(GfContextManager.getActivity().getSupportFragmentManager(), null);
    }

    public static void setupLanguageSpinner(final int feature, final int fromOrTo, String language) {
        Spinner spinner;
        ArrayAdapter<String> adapter;
        adapter = leftSpinnerAdapter;
        spinner = leftLanguageSpinner;
        // Example: fromOrTo 1 selects the right spinner and adapter; 0 or any other value keeps
        // the left pair.
        if (fromOrTo == 1) {
            adapter = rightSpinnerAdapter;
            spinner = rightLanguageSpinner;
        }
        // The adapter is cleared and given just the current language, so the spinner shows one
        // item and never offers a real dropdown.
        adapter.clear();
        adapter.add(language);
        spinner.setAdapter(adapter);

        spinner.setSelection(adapter.getPosition(language));
        // Clearing the listener stops setSelection or adapter changes from firing an earlier
        // selection handler.
        spinner.setOnItemSelectedListener(null);

        // Returning true consumes every touch event, so the spinner's own popup never opens; only
        // ACTION_UP opens the picker dialog.
        spinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP)
                    showLanguagesDialog(feature, fromOrTo);
                return true;
            }
        });
    }

    public static void setupLanguageSwitchButton() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Utilities.debug) {
                    Utilities.log(" ### LanguagePickerActivity: on language switcher click: current index = " + MainActivity.getCurrentFragmentIndex());
                }
                // Only the translator and word-of-the-day pages handle a language swap; any other
                // page index throws an Error from the click handler.
                switch (MainActivity.getCurrentFragmentIndex()) {
                    case PagerRootFragment.FRAGMENT_INDEX_TRANSLATOR:
                        PagerRootFragment.getTranslatorFragment().handleSwitchLanguage();
                        break;
                    case PagerRootFragment.FRAGMENT_INDEX_WOTD:
                        PagerRootFragment.getWotdFragment().handleLanguageSwitch();
                        break;
                    default:
                        throw new Error("unexpected case: " + MainActivity.getCurrentFragmentIndex());
                }
            }
        };
        LanguagePickerActivity.buttonLanguageSwitcher.setOnClickListener(listener);
    }

    /**
     * Must run once the activity layout is inflated, because it looks up views by id on
     * GfContextManager.getActivity().
     */
    public static void setupSpinners() {
        AppCompatActivity app = GfContextManager.getActivity();
        leftLanguageSpinner = (Spinner) app.findViewById(R.id.spinnerLangFrom);
        rightLanguageSpinner = (Spinner) app.findViewById(R.id.spinnerLangTo);
        leftSpinnerAdapter = new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1);
        rightSpinnerAdapter = new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1);

        // SRC_ATOP tints the spinner backgrounds white while keeping their shapes.
        leftLanguageSpinner.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        rightLanguageSpinner.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);

        LanguagePickerActivity.buttonLanguageSwitcher = (ImageButton) app.findViewById(R.id.buttonLanguageSwitcher);
        LanguagePickerActivity.setupLanguageSwitchButton();
    }

    /**
     * INVISIBLE keeps each view's layout space, so the top bar keeps its size when the spinners
     * are hidden.
     */
    public static void hideSpinners() {
        leftLanguageSpinner.setVisibility(View.INVISIBLE);
        buttonLanguageSwitcher.setVisibility(View.INVISIBLE);
        rightLanguageSpinner.setVisibility(View.INVISIBLE);
    }

    public static void showSpinners() {
        leftLanguageSpinner.setVisibility(View.VISIBLE);
        buttonLanguageSwitcher.setVisibility(View.VISIBLE);
        rightLanguageSpinner.setVisibility(View.VISIBLE);
    }


}
