/*
 * Walks the parsed array once to collect the joined translation and the romanizations, then reads
 * the suggestion and the detected languages. It publishes everything to Entry's static fields,
 * setting Entry.success last.
 */
package com.fenbevan.android.workers.translator;

import com.fenbevan.android.workers.Entry;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Parses the translate_a/single answer into Entry's static results. Its layout: [0] the
 * sentences, each [translation, source, ...], the last one [null, null, romanization of the
 * translation, romanization of the source] when romanizations exist; [7] the spelling suggestion
 * [marked with &lt;b&gt;&lt;i&gt;, plain]; [8] the detected languages [[codes], null, [confidences], ...].
 */
public class HandleTranslation {

    public static void extractTranslation(String json) throws JSONException {
        JSONArray root = new JSONArray(json);

        StringBuilder translation = new StringBuilder();
        String romanizationTo = null;
        String romanizationFrom = null;
        JSONArray sentences = root.optJSONArray(0);
        // Sentences are joined as given, so [["Hola ","Hello "],["mundo","world"]] yields "Hola
        // mundo". Missing or non-array entries are skipped.
        for (int i = 0; sentences != null && i < sentences.length(); i++) {
            JSONArray sentence = sentences.optJSONArray(i);
            if (sentence == null) {
                continue;
            }
            if (!sentence.isNull(0)) {
                translation.append(sentence.getString(0));
            } else {
                // org.json's isNull is also true past the array's end, so a short romanization
                // entry gives nulls instead of an exception.
                romanizationTo = sentence.isNull(2) ? null : sentence.getString(2);
                romanizationFrom = sentence.isNull(3) ? null : sentence.getString(3);
            }
        }

        JSONArray suggestion = root.optJSONArray(7);
        // Keeps the first, marked form of the suggestion, tags included.
        String typoSuggestion = suggestion == null || suggestion.isNull(0) ? null : suggestion.getString(0);

        // Cleared before [8] is read, so an answer without detection leaves both lists empty
        // rather than holding the previous request's languages.
        Entry.langIdentified.clear();
        Entry.langIdentifiedConfidence.clear();
        JSONArray detected = root.optJSONArray(8);
        if (detected != null) {
            JSONArray langs = detected.optJSONArray(0);
            JSONArray confidences = detected.optJSONArray(2);
            for (int i = 0; langs != null && i < langs.length(); i++) {
                Entry.langIdentified.add(langs.getString(i));
                // The confidence list stays index-aligned with langIdentified, and a missing or
                // non-number confidence becomes 0. For example, [["en"],null,[0.98]] gives ["en"]
                // and [0.98].
                Entry.langIdentifiedConfidence.add(confidences == null ? 0 : confidences.optDouble(i, 0));
            }
        }

        // The scalar results are assigned only after all parsing, so a JSONException earlier
        // leaves them as the previous translation set them, and success isn't touched here.
        Entry.translatedTextString = translation.toString();
        Entry.romanizationToText = romanizationTo;
        Entry.romanizationFromText = romanizationFrom;
        Entry.typoSuggestionString = typoSuggestion;
        Entry.translationEngine = TranslatorManager.ENGINE;
        Entry.success = true;
    }
}
