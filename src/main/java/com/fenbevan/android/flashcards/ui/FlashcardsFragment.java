/*
 * Shows the favorites held by HistoryManager.favoritesManager as a deck, one card at a time.
 * Tapping the text flips between the source and the translated side. Previous and next step
 * through the deck and wrap around at its ends. The view is inflated once and kept, so the
 * listeners and the card index survive later onCreateView calls. Each time the fragment is shown,
 * onHiddenChanged reloads the favorites, turns the card back to its source side, redraws it and
 * counts the use. showCard is the only method that writes card content to the views.
 */
package com.fenbevan.android.flashcards.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.history.HistoryManager;
import com.fenbevan.android.workers.Entry;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.utils.AnalyticsManager;

/**
 * Flashcards from the user's favorites, one at a time: the source text first, a tap turns the
 * card to its translation.
 */
public class FlashcardsFragment extends Fragment {
    /** The newest instance, which PagerRootFragment reuses. */
    public static FlashcardsFragment THIS;
    /** The frame the fragment lives in, set by PagerRootFragment. */
    public static int containerId;

    /**
     * Inflated on the first onCreateView and returned again on later calls. It stays null until
     * then, and onHiddenChanged checks for that before drawing.
     */
    private View flashcardsView;
    /**
     * Zero-based position in the favorites list. showCard puts it back to 0 when the list has
     * shrunk below it.
     */
    private int cardIndex = 0;
    /**
     * False means the source side is up. Every move and every reshow resets it, so a new card
     * always opens on its source text.
     */
    private boolean showingTranslation = false;

    /**
     * Every new instance takes over THIS, so THIS points to the newest one.
     */
    public FlashcardsFragment() {
        THIS = this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (flashcardsView == null) {
            flashcardsView = inflater.inflate(R.layout.flashcards, container, false);
            flashcardsView.findViewById(R.id.flashcardText).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showingTranslation = !showingTranslation;
                    showCard();
                }
            });
            flashcardsView.findViewById(R.id.flashcardPrevious).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveTo(cardIndex - 1);
                }
            });
            flashcardsView.findViewById(R.id.flashcardNext).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moveTo(cardIndex + 1);
                }
            });
        }
        return flashcardsView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // THIS is cleared only while it still points here, so destroying an older instance does
        // not drop a newer one.
        if (THIS == this) {
            THIS = null;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding, or a change reported before the view exists, skips the reload, the redraw and
        // the usage count.
        if (flashcardsView == null || hidden) {
            return;
        }
        HistoryManager.loadFavorites();
        showingTranslation = false;
        showCard();
        // The usage count is read, incremented and stored back under the same key, so every
        // showing adds one.
        int count = TranslatorPreferences.getInt("FLASHCARDS_USAGE_COUNT", 0) + 1;
        TranslatorPreferences.saveInt("FLASHCARDS_USAGE_COUNT", count);
        AnalyticsManager.logEvent("flashcards");
    }

    /** Round the deck, so next on the last card shows the first. */
    private void moveTo(int index) {
        int size = HistoryManager.favoritesManager.getSize();
        if (size > 0) {
            // Size is added before the modulo so that a step back from the first card stays
            // non-negative. With 5 cards, moveTo(-1) gives (-1+5)%5 = 4 and moveTo(5) gives 10%5 =
            // 0. With no cards the index is left as it was, and showCard shows the empty message.
            cardIndex = (index + size) % size;
        }
        showingTranslation = false;
        showCard();
    }

    private void showCard() {
        HistoryManager favorites = HistoryManager.favoritesManager;
        int size = favorites.getSize();
        boolean empty = size == 0;
        // The empty message and the deck are switched together, so exactly one of them is visible.
        flashcardsView.findViewById(R.id.flashcardEmpty).setVisibility(empty ? View.VISIBLE : View.GONE);
        flashcardsView.findViewById(R.id.flashcardDeck).setVisibility(empty ? View.GONE : View.VISIBLE);
        if (empty) {
            return;
        }
        // Favorites may have been reloaded and shrunk since the index was set, so an index past
        // the end falls back to the first card.
        if (cardIndex >= size) {
            cardIndex = 0;
        }
        // The language line and the text follow the side that is up. The counter is one-based, so
        // the first of 12 cards reads "1 / 12".
        Entry entry = favorites.getEntry(cardIndex);
        ((TextView) flashcardsView.findViewById(R.id.flashcardLanguages)).setText(
                showingTranslation ? entry.getLangToLong() : entry.getLangFromLong());
        ((TextView) flashcardsView.findViewById(R.id.flashcardText)).setText(
                showingTranslation ? entry.TranslatedText : entry.getFromText());
        ((TextView) flashcardsView.findViewById(R.id.flashcardCounter)).setText((cardIndex + 1) + " / " + size);
    }
}
