/*
 * Checks the phrasebook. It lists the topics for the default Indonesian and English pair and opens
 * a topic's phrases in an HTML dialog. It reloads when another language is picked, and an open
 * picker comes back after recreation. A pick made there is stored under the phrasebook's own key,
 * while the translator's source language still reads en. A second test loads French into English
 * directly and checks the order and form of the topic titles.
 */
package com.fenbevan.android.phrasebook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbevan.android.Driver;
import com.fenbevan.android.translator.LanguagePickerActivity;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.github.jjobes.htmldialog.HtmlDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhrasebookTest {

    /**
     * Indexes laid-out child views, not adapter positions, so it reads only rows already on
     * screen.
     */
    private static String cellTitle(RecyclerView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.tvPhraseTitle)).getText().toString();
    }

    @Test
    public void listsTheDefaultLanguagesPhrasesPicksAnotherAndOpensAPhrase() {
        final MainActivity activity = Driver.start();
        MainActivity.showPhrasebook();
        Driver.idle();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.mainListView);
        assertEquals(7, list.getAdapter().getItemCount());
        // Trimmed because the Introduction title carries a leading space, as the second test
        // shows.
        assertEquals("Introduction", cellTitle(list, 0).trim());
        assertEquals("Courtesy", cellTitle(list, 1));
        assertEquals("Indonesian", LanguagePickerActivity.leftLanguageSpinner.getSelectedItem());
        assertEquals("English", LanguagePickerActivity.rightLanguageSpinner.getSelectedItem());

        list.getChildAt(1).performClick();
        Driver.idle();
        HtmlDialog dialog = null;
        // The click returns no handle to the dialog, so it is found among the support fragments.
        // If there is more than one, the last HtmlDialog found is used.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HtmlDialog) dialog = (HtmlDialog) fragment;
        }
        AlertDialog shown = (AlertDialog) dialog.getDialog();
        assertEquals("Courtesy", shadowOf(shown).getTitle().toString());
        assertEquals(true, shadowOf(shown).getMessage().toString().contains("Thank you - Terima kasih"));
        shown.dismiss();

        ListView languages = Driver.openLanguagePicker(activity, R.id.spinnerLangFrom);
        ((EditText) ((android.view.View) languages.getParent()).findViewById(R.id.list)).setText("Spanish");
        final ListView filtered = languages;
        Driver.waitFor(() -> filtered.getAdapter().getCount() == 1);
        filtered.performItemClick(null, 0, 0);
        Driver.idle();
        assertEquals("Spanish", LanguagePickerActivity.leftLanguageSpinner.getSelectedItem());
        // Spanish lists six topics against Indonesian's seven, and the first phrase row must
        // switch to the new language.
        assertEquals(6, list.getAdapter().getItemCount());
        Driver.waitFor(() -> ((TextView) list.getChildAt(0).findViewById(R.id.tvPhraseContent)).getText().toString()
                .startsWith("Spanish (español)"));

        // the picker that was open when the screen turned comes back as the phrasebook's
        Driver.openLanguagePicker(activity, R.id.spinnerLangFrom);
        activity.recreate();
        Driver.idle();
        ListView picker = null;
        for (Fragment fragment : ((MainActivity) GfContextManager.getActivity()).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof LanguagePickerActivity) picker = (ListView) fragment.getView().findViewById(R.id.listview);
        }
        Driver.pick(picker, "Fre", "French");
        assertEquals("French", TranslatorPreferences.getString(PhrasebookFragment.PHRASEBOOK_LANG, null));
        assertEquals("en", TranslatorPreferences.getString("langFrom", "en"));
    }

    @Test
    public void headersAreCapitalizedIntroductionFirstAndGrammarMarked() throws Exception {
        PhrasebookManager.init(RuntimeEnvironment.getApplication(), "French", "English");
        List<String> titles = new ArrayList<>();
        for (Phrase phrase : PhrasebookManager.getPhrases()) {
            titles.add(phrase.getTitle());
        }
        // Introduction comes first with its leading space, the other topics are capitalized, and
        // the grammar topic reads as Grammar - nouns.
        assertEquals(Arrays.asList(" Introduction", "Courtesy", "Grammar - nouns", "Greetings", "Numbers"), titles);
    }
}
