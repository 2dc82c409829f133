/*
 * Tests how HandleTranslation.extractTranslation fills Entry's static result fields from the
 * nested JSON array answer, and how TranslatorManager.performTranslation reports a failed request
 * through TranslationCallback. Because the Entry fields are static and shared, each parse must
 * reset the parts that a new answer lacks.
 */
package com.fenbevan.android.workers.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenbevan.android.Driver;
import com.fenbevan.android.workers.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HandleTranslationTest {

    @Test
    public void readsEveryPartOfTheAnswer() throws Exception {
        // Element 0 holds segments of the form [translated, source, ...], which are joined into
        // "Доброе утро. Друг". Its last item, with two nulls first, gives the target romanization
        // at index 2 and the source romanization at index 3. Element 7 starts with the marked-up
        // suggestion, and element 8 holds the languages and, at index 2, their confidences.
        HandleTranslation.extractTranslation("[[[\"Доброе утро. \",\"Good morning. \",null,null,1],"
                + "[\"Друг\",\"Friend\",null,null,1],[null,null,\"Dobroye utro. Drug\",\"Gud morning\"]],"
                + "null,\"en\",null,null,null,0.9,[\"<b><i>Good</i></b> morning\",\"Good morning\",null,null,null,true],"
                + "[[\"en\",\"fr\"],null,[0.9,0.1],[\"en\",\"fr\"]]]");
        assertEquals("Доброе утро. Друг", Entry.translatedTextString);
        assertEquals("Dobroye utro. Drug", Entry.romanizationToText);
        assertEquals("Gud morning", Entry.romanizationFromText);
        assertEquals("<b><i>Good</i></b> morning", Entry.typoSuggestionString);
        assertEquals(Arrays.asList("en", "fr"), Entry.langIdentified);
        assertEquals(Arrays.asList(0.9, 0.1), Entry.langIdentifiedConfidence);
        // The engine is set to "google" even though the answer names none.
        assertEquals("google", Entry.translationEngine);
        assertTrue(Entry.success);
    }

    @Test
    public void absentPartsLeaveNoResultsOfAnEarlierAnswer() throws Exception {
        HandleTranslation.extractTranslation("[[[\"Hola\",\"Hello\",null,null,1],[null,null,\"Ola\",\"Helo\"]],null,\"en\",null,null,null,1,"
                + "[\"<b><i>x</i></b>\",\"x\"],[[\"es\"],null,[1.0],[\"es\"]]]");
        // This answer has no romanization item and ends at index 2, so the values from the first
        // answer ("Ola", the suggestion, "es") must all be cleared.
        HandleTranslation.extractTranslation("[[[\"Hola\",\"Hello\",null,null,1]],null,\"en\"]");
        assertEquals("Hola", Entry.translatedTextString);
        assertNull(Entry.romanizationToText);
        assertNull(Entry.romanizationFromText);
        assertNull(Entry.typoSuggestionString);
        assertTrue(Entry.langIdentified.isEmpty());
        assertTrue(Entry.langIdentifiedConfidence.isEmpty());
    }

    @Test
    public void aFailedRequestReportsFailure() {
        Driver.start();
        // Set to true first, so the final assertion shows that the failure set it to false.
        Entry.success = true;
        // Keeps the host but changes the path to one with nothing behind it, so the request fails.
        com.fenbevan.android.workers.Constants.TRANSLATE_URL = com.fenbevan.android.workers.Constants.TRANSLATE_URL.replace("/translate_a/single", "/nothing-here");
        Entry entry = new Entry();
        entry.setLangFrom("en");
        entry.setLangTo("es");
        entry.setFromText("hello");
        final AtomicReference<String> failure = new AtomicReference<>();
        // The callbacks may run on another thread, hence the AtomicReference. A success stores
        // "succeeded", which then shows as the assertion message.
        TranslatorManager.performTranslation(entry, new TranslationCallback() {
            @Override
            public void translationSuccessful() {
                failure.set("succeeded");
            }

            @Override
            public void translationFailed(String message) {
                failure.set(message);
            }
        });
        Driver.waitFor(() -> failure.get() != null);
        assertTrue(failure.get(), failure.get().startsWith("Translation failed"));
        assertFalse(Entry.success);
    }
}
