/*
 * Loads one phrasebook JSON asset, named from the phrasebook and explanation languages, and turns
 * each top-level key with non-blank content into a Phrase sorted by title. init reads the whole
 * asset, parses it into the static jsonObject, and then parsePhrases clears and refills the single
 * static list. Because that list object is never replaced, an adapter already holding it sees the
 * new contents after a reload.
 */
package com.fenbevan.android.phrasebook;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PhrasebookManager {

    private static JSONObject jsonObject;
	/**
	 * The same list object for the life of the process; only its contents change.
	 */
	private static List<Phrase> phrases = new ArrayList<Phrase>();

    /**
     * Substrings that mark a key as a grammar section. They are matched anywhere in the key and
     * are case-sensitive, so "verbs" matches "verb".
     */
    private static final String[] grammarHeaders = {"adjective", "alphabet", "articles", "consonant", "aspiration", "grammar",
            "basics", "cardinal", "digraphs", "vowel", "diacritics", "diphthong",
            "sentence", "gender", "introduction", "language", "letter", "nouns",
            "prepositions", "pronoun", "pronunciation", "stress", "syllable",
            "syntax", "tones", "verb"};

    /**
     * Throws IOException when phrases/lang_inLang.json is absent, or JSONException when the text
     * is not a JSON object. Both happen before parsePhrases, so the earlier list remains.
     */
    public static void init(Context context, String lang, String inLang) throws IOException, JSONException {
        InputStream is = context.getAssets().open(getFileName(lang, inLang));

        int size = is.available();

        byte[] buffer = new byte[size];

        is.read(buffer);

        is.close();

        String json = new String(buffer, "UTF-8");

        jsonObject = new JSONObject(json);

        parsePhrases();
    }

    private static void dumpJson() {
        System.err.println("##### dumpJson: jsonObject = " + jsonObject);
    }

    public static List<Phrase> getPhrases() {
		return phrases;
	}

	private static void parsePhrases() {
		// Cleared first, so a reload replaces the entries instead of appending to them.
		phrases.clear();

		for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext();) {
			String item = iterator.next();
			processHeader(item);
		}

		// String.compareTo orders by UTF-16 code units, so " Introduction" with its leading space
		// comes first, and uppercase sorts before lowercase.
		Collections.sort(phrases, new Comparator<Phrase>() {
			@Override
			public int compare(Phrase lhs, Phrase rhs) {
				return lhs.getTitle().compareTo(rhs.getTitle());
			}
		});
	}

	private static void processHeader(String theHeader) {
        // Keys whose value is empty or only whitespace produce no entry.
        String content = jsonObject.optString(theHeader);
        if (content == null || "".equals(content.trim())) {
            return;
        }
		String sanitizedHeader = sanitizeHeader(theHeader);

		Phrase aPhrase = new Phrase(sanitizedHeader, content);
		phrases.add(aPhrase);
    }

	/**
	 * The checks run in order. Any key containing "troducti" becomes " Introduction". Otherwise a
	 * key with a grammar word gets a "Grammar - " prefix with its case unchanged. Otherwise the
	 * first letter is uppercased, so "greetings" becomes "Greetings". An empty key makes substring
	 * throw.
	 */
	private static String sanitizeHeader(String header) {
		if (header.contains("troducti")) {
			return " Introduction";
		} else if (stringContainsItemFromList(header)) {
			return "Grammar - " + header;
		}

		return header.substring(0,1).toUpperCase() + header.substring(1);
	}

	/**
	 * For example, Spanish and English give phrases/Spanish_English.json; the names are used
	 * exactly as given.
	 */
	private static String getFileName(String lang, String inLang) {
        return "phrases/" + lang + "_" + inLang + ".json";
    }

    /**
     * Returns true on the first grammar word found as a substring of the key.
     */
    private static boolean stringContainsItemFromList(String inputStr) {
        for(int i = 0; i < grammarHeaders.length; i++)
        {
            if(inputStr.contains(grammarHeaders[i]))
            {
                return true;
            }
        }
        return false;
    }

}
