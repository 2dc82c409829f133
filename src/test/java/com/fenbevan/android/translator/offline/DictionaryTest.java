/*
 * Tests the offline dictionary two ways. The first test drives MainActivity's dictionary screen
 * through its side spinner, search box and button, after the shipped EN-ID.txt has been installed
 * under filesDir/dictionaries. The second test calls
 * DictionaryManagerActivity.installShippedDictionary and DictionaryActivity.search directly and
 * reads the entries as {english, indonesian} pairs. Both tests expect the same shipped word list.
 */
package com.fenbevan.android.translator.offline;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fenbevan.android.Driver;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {

    /**
     * The side and the word are set before the click, so the search that the click starts sees
     * both. Side 0 searches the English words and side 1 the Indonesian ones, as the expected
     * results below show.
     */
    private static ListView lookUp(MainActivity activity, int side, String word) {
        ((Spinner) activity.findViewById(R.id.dictionarySideSpinner)).setSelection(side);
        ((EditText) activity.findViewById(R.id.dictionarySearch)).setText(word);
        Driver.click(activity, R.id.dictionarySearchButton);
        return (ListView) activity.findViewById(R.id.dictionaryList);
    }

    @Test
    public void installsTheShippedDictionaryAndLooksUpOnEitherSide() {
        MainActivity activity = Driver.start();
        MainActivity.showDictionary();
        Driver.idle();
        Spinner dictionaries = (Spinner) activity.findViewById(R.id.dictionarySpinner);
        assertEquals("EN-ID.txt", dictionaries.getSelectedItem());
        assertEquals(new File(activity.getFilesDir(), "dictionaries/EN-ID.txt").length() > 0, true);

        ListView entries = lookUp(activity, 0, "Good");
        assertEquals(3, entries.getAdapter().getCount());
        assertEquals("good  —  baik", entries.getAdapter().getItem(0));

        // The second lookup comes after a back press, so the dictionary screen must still accept a
        // new search after going back.
        activity.onBackPressed();
        Driver.idle();
        entries = lookUp(activity, 1, "selamat");
        assertEquals(2, entries.getAdapter().getCount());
        assertEquals("selamat pagi  —  good morning", entries.getAdapter().getItem(0));
    }

    @Test
    public void matchesTheStartOfTheSidesWordsExactMatchesFirst() {
        File dictionary = new File(DictionaryManagerActivity.installShippedDictionary(RuntimeEnvironment.getApplication()), "EN-ID.txt");
        // The query " Malam " has spaces around it and a capital letter, yet the exact entry
        // "malam" comes first and the longer "malam ..." entry (night) comes second, giving 2
        // results.
        List<String[]> entries = DictionaryActivity.search(dictionary, "ID", " Malam ");
        assertEquals("malam", entries.get(0)[0]);
        assertEquals("evening", entries.get(0)[1]);
        assertEquals(2, entries.size());
        assertEquals("night", entries.get(1)[1]);
        // Yields nothing: "alam" only occurs inside "malam", and on the EN side, while only word
        // starts on the chosen side are matched.
        assertEquals(0, DictionaryActivity.search(dictionary, "EN", "alam").size());
    }
}
