/*
 * Checks the language picker. Typing a prefix and picking a target language translates the shown
 * text again, and Russian adds a romanization line. The source list puts the languages used most
 * recently first. The switch button swaps both sides and the text, so the previous translation
 * becomes the source.
 */
package com.fenbevan.android.translator;

import static com.fenbevan.android.Driver.translation;
import static com.fenbevan.android.Driver.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbevan.android.Driver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguagePickerTest {

    @Test
    public void picksFiltersSwitchesAndListsUsedLanguagesFirst() {
        final MainActivity activity = Driver.start();
        Driver.translate(activity, "good morning", "selamat pagi");

        Driver.pick(Driver.openLanguagePicker(activity, R.id.spinnerLangTo), "Spa", "Spanish");
        waitFor(() -> "buenos días".equals(translation(activity)));
        assertEquals("Spanish", LanguagePickerActivity.rightLanguageSpinner.getSelectedItem());

        Driver.pick(Driver.openLanguagePicker(activity, R.id.spinnerLangTo), "Rus", "Russian");
        waitFor(() -> "доброе утро".equals(translation(activity)));
        TextView romanization = (TextView) activity.findViewById(R.id.romanizationTo);
        assertEquals(View.VISIBLE, romanization.getVisibility());
        assertEquals("dobroe utro", romanization.getText().toString());

        Driver.pick(Driver.openLanguagePicker(activity, R.id.spinnerLangTo), "Spa", "Spanish");
        waitFor(() -> "buenos días".equals(translation(activity)));
        // Spanish was used last and Russian before it, so they come ahead of the rest of the list,
        // which starts at Afrikaans.
        ListView list = Driver.openLanguagePicker(activity, R.id.spinnerLangFrom);
        assertEquals("Spanish", list.getAdapter().getItem(0));
        assertEquals("Russian", list.getAdapter().getItem(1));
        assertEquals("Afrikaans", list.getAdapter().getItem(2));
        Driver.pick(list, "Eng", "English");

        // After the swap, buenos días becomes the source, so translating it into English gives
        // good morning.
        Driver.click(activity, R.id.buttonLanguageSwitcher);
        assertEquals("Spanish", LanguagePickerActivity.leftLanguageSpinner.getSelectedItem());
        assertEquals("English", LanguagePickerActivity.rightLanguageSpinner.getSelectedItem());
        waitFor(() -> "good morning".equals(translation(activity)));
    }
}
