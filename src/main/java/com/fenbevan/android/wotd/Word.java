/*
 * Holds one parsed word-list line and serves it in the chosen direction; switched swaps the word
 * with its meaning and the phrase with its meaning.
 */
package com.fenbevan.android.wotd;

/**
 * One word of the day. "From" is the learned language, or English once the direction is switched.
 */
public class Word {
    public final String wordType;
    private final String word;
    private final String meaning;
    private final String phrase;
    private final String phraseMeaning;
    private final boolean switched;

    /** line: word|type|meaning|phrase|phrase meaning */
    Word(String line, boolean switched) {
        // The line needs five '|'-separated fields with a non-empty last one, because split drops
        // trailing empty strings; fewer fields throw ArrayIndexOutOfBoundsException.
        String[] parts = line.split("\\|");
        word = parts[0];
        wordType = parts[1];
        meaning = parts[2];
        phrase = parts[3];
        phraseMeaning = parts[4];
        this.switched = switched;
    }

    public String getLangFromWord() {
        return switched ? meaning : word;
    }

    public String getLangToWord() {
        return switched ? word : meaning;
    }

    public String getLangFromPhrase() {
        return switched ? phraseMeaning : phrase;
    }

    @Override
    public String toString() {
        // For example, "Word[casa (noun) house]".
        return "Word[" + getLangFromWord() + " (" + wordType + ") " + getLangToWord() + "]";
    }
}
