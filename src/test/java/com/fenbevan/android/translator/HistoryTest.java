/*
 * Checks the history and favorites lists opened from their buttons. They list newest first and
 * filter by translated text. A picked entry fills the translator without sending a request.
 * Entries can be removed, and both lists reload on restart. A second test feeds HistoryManager
 * directly to check which entries it keeps, how a continuing text replaces an earlier one, and the
 * limit of one hundred. Both rely on the static historyManager and favoritesManager, so each count
 * depends on the steps before it.
 */
package com.fenbevan.android.translator;

import static com.fenbevan.android.Driver.translation;
import static com.fenbevan.android.Driver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbevan.android.Driver;
import com.fenbevan.android.translator.history.HistoryListView;
import com.fenbevan.android.translator.history.HistoryManager;
import com.fenbevan.android.workers.Constants;
import com.fenbevan.android.workers.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * Uses the HistoryListView dialog that is added and showing, and lays its list out at a fixed
     * 400 by 2000 before use.
     */
    private static ListView openList(MainActivity activity, int buttonId) {
        Driver.click(activity, buttonId);
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HistoryListView && fragment.isAdded() && ((DialogFragment) fragment).getDialog().isShowing()) {
                ListView list = (ListView) fragment.getView().findViewById(R.id.ListView01);
                list.measure(0, 0);
                list.layout(0, 0, 400, 2000);
                return list;
            }
        }
        throw new AssertionError("no list");
    }

    private static String fromText(ListView list, int position) {
        // Builds a fresh row from the adapter, so any position can be read whether or not it is
        // laid out.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.From_Text)).getText().toString();
    }

    @Test
    public void historyAndFavoritesListFilterFillTheTranslatorRemoveAndSurviveARestart() {
        MainActivity activity = Driver.start();
        Driver.translate(activity, "good morning", "selamat pagi");
        Driver.click(activity, R.id.btnAddToFavorites);
        Driver.translate(activity, "thank you", "terima kasih");
        Driver.translate(activity, "good night", "selamat malam");
        waitFor(() -> HistoryManager.historyManager.getSize() == 3);

        ListView history = openList(activity, R.id.btnHistory);
        assertEquals(3, history.getAdapter().getCount());
        assertEquals("good night", fromText(history, 0));
        assertEquals("good morning", fromText(history, 2));
        EditText filter = (EditText) ((View) history.getParent()).findViewById(R.id.search_box);
        // Only terima kasih contains kasih, so the filter must search the translated text.
        filter.setText("kasih");
        ListView filtered = (ListView) ((View) filter.getParent()).findViewById(R.id.ListView01);
        assertEquals(1, filtered.getAdapter().getCount());
        assertEquals("thank you", fromText(filtered, 0));

        // no request is made for a picked entry: a request would now fail
        String server = Constants.TRANSLATE_URL;
        Constants.TRANSLATE_URL = "http://127.0.0.1:1/translate_a/single";
        filtered.performItemClick(null, 0, 0);
        Driver.idle();
        assertEquals("thank you", ((TextView) activity.findViewById(R.id.text)).getText().toString());
        waitFor(() -> "terima kasih".equals(translation(activity)));
        Driver.sleepFor(1500);
        assertEquals("terima kasih", translation(activity));
        // an entry as long as the text on screen leaves the next translation to go ahead
        ListView again = openList(activity, R.id.btnHistory);
        assertEquals("thank you", fromText(again, 0));
        again.performItemClick(null, 0, 0);
        Driver.idle();
        // The server comes back only after the second pick, so that pick must not send a request
        // either.
        Constants.TRANSLATE_URL = server;
        Driver.translate(activity, "good night", "selamat malam");

        ListView favorites = openList(activity, R.id.btnFavorites);
        assertEquals(1, favorites.getAdapter().getCount());
        assertEquals("good morning", fromText(favorites, 0));

        // The remove button comes from a new row for the filtered thank you entry, which leaves
        // two in history.
        View row = filtered.getAdapter().getView(0, null, filtered);
        row.findViewById(R.id.btnRemove).performClick();
        waitFor(() -> HistoryManager.historyManager.getSize() == 2);

        Driver.start();
        assertEquals(2, HistoryManager.historyManager.getSize());
        // After the restart, good night is the newest remaining entry and the favorite keeps its
        // translation.
        assertEquals("good night", HistoryManager.historyManager.getEntry(0).getFromText());
        assertEquals(1, HistoryManager.favoritesManager.getSize());
        assertEquals("selamat pagi", HistoryManager.favoritesManager.getEntry(0).TranslatedText);
    }

    private static Entry entry(String text, String translation) {
        Entry entry = new Entry();
        entry.setFromText(text);
        entry.TranslatedText = translation;
        return entry;
    }

    @Test
    public void keepsOnlyTranslatedTextReplacesContinuationsAndAtMostAHundred() {
        Driver.start();
        final HistoryManager history = HistoryManager.historyManager;
        Entry.success = true;
        history.addNewEntry(entry("a", "x"));
        history.addNewEntry(entry("same", "same"));
        history.addNewEntry(entry("hello", null));
        history.addNewEntry(entry("hel", "hal"));
        // Of these four adds, one entry is expected to remain. The text equal to its translation
        // and the text with no translation are among those dropped.
        waitFor(() -> history.getSize() == 1);
        // The size stays 1 with halo on top, so hello took the earlier entry's place instead of
        // being added.
        history.addNewEntry(entry("hello", "halo"));
        assertEquals(1, history.getSize());
        assertEquals("halo", history.getEntry(0).TranslatedText);

        // The static Entry.success flag is off for the failed entry alone and on again for the
        // loop.
        Entry.success = false;
        history.addNewEntry(entry("failed", "gagal"));
        Entry.success = true;
        // Each word carries its index, so all 105 texts differ. Waiting for each one to reach the
        // top keeps the adds in order, so after the cut to 100, kata104 is newest.
        for (int i = 0; i < 105; i++) {
            final String translation = "kata" + i;
            history.addNewEntry(entry("word" + (char) ('a' + i % 26) + i, translation));
            waitFor(() -> translation.equals(history.getEntry(0).TranslatedText));
        }
        assertEquals(100, history.getSize());
        assertEquals("kata104", history.getEntry(0).TranslatedText);
        assertNotNull(history.getEntry(99));
    }
}
