/*
 * Drives the app under Robolectric to check the flashcard screen. With no favorites it shows only
 * the empty view. After two translations are favorited on the translator screen, it shows them as
 * cards. The test waits for the favorites count to reach two before switching back, because the
 * cards are built from that list. A tap turns a card to its translation, and next and previous
 * wrap around the two cards in both directions.
 */
package com.fenbevan.android.flashcards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.fenbevan.android.Driver;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.history.HistoryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlashcardsTest {

    /**
     * Reads the text the card shows now, which is the original text or, after a tap, the
     * translation.
     */
    private static String card(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.flashcardText)).getText().toString();
    }

    @Test
    public void favoritesBecomeCardsThatTurnAndGoRound() {
        MainActivity activity = Driver.start();
        MainActivity.showFlashcards();
        Driver.idle();
        assertTrue(activity.findViewById(R.id.flashcardEmpty).isShown());

        MainActivity.showTranslator();
        Driver.translate(activity, "good morning", "selamat pagi");
        Driver.click(activity, R.id.btnAddToFavorites);
        Driver.translate(activity, "thank you", "terima kasih");
        Driver.click(activity, R.id.btnAddToFavorites);
        Driver.waitFor(() -> HistoryManager.favoritesManager.getSize() == 2);

        MainActivity.showFlashcards();
        Driver.idle();
        assertEquals(View.GONE, activity.findViewById(R.id.flashcardEmpty).getVisibility());
        // The favorite added last is the first card, and the counter reads current position over
        // total, here 1 of 2.
        assertEquals("thank you", card(activity));
        assertEquals("1 / 2", ((TextView) activity.findViewById(R.id.flashcardCounter)).getText().toString());
        Driver.click(activity, R.id.flashcardText);
        assertEquals("terima kasih", card(activity));
        Driver.click(activity, R.id.flashcardNext);
        assertEquals("good morning", card(activity));
        Driver.click(activity, R.id.flashcardNext);
        assertEquals("thank you", card(activity));
        Driver.click(activity, R.id.flashcardPrevious);
        assertEquals("good morning", card(activity));
    }
}
