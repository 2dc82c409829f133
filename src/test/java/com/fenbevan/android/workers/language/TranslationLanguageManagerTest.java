/*
 * Tests the language list order: languages already used come first, most used first, and then all
 * languages alphabetically.
 */
package com.fenbevan.android.workers.language;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.fenbevan.android.Driver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TranslationLanguageManagerTest {

    @Test
    public void listsUsedLanguagesByUseCountBeforeAllLanguagesAlphabetically() {
        // Starts from fresh state so that no earlier use counts leak in.
        Driver.freshProcess();
        TranslationLanguageManager.updateLanguagesMap();
        // Gives French 3 uses, Spanish 2 and German 1, which sets the expected order of the first
        // three entries.
        for (String language : new String[]{"German", "French", "Spanish", "French", "Spanish", "French"}) {
            TranslationLanguageManager.updateLanguageUsageCount(language);
        }
        // The map is rebuilt after counting; the new counts show in the array only after this
        // call.
        TranslationLanguageManager.updateLanguagesMap();
        String[] languages = TranslationLanguageManager.getLanguageArray();
        assertArrayEquals(new String[]{"French", "Spanish", "German", "Afrikaans", "Albanian"}, Arrays.copyOf(languages, 5));
        assertEquals("Zulu", languages[languages.length - 1]);
        // The 3 used languages appear again in the alphabetical part, so the length is 3 plus the
        // 107 languages.
        assertEquals(3 + 107, languages.length);
    }
}
