package com.fenbevan.android.translator;

import static com.fenbevan.android.Driver.translation;
import static com.fenbevan.android.Driver.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenbevan.android.Driver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguagePickerTest {

    private static void pick(final ListView list, String search, String language) {
        EditText searchBox = (EditText) ((View) list.getParent()).findViewById(R.id.list);
        searchBox.setText(search);
        waitFor(() -> list.getAdapter().getCount() > 0 && list.getAdapter().getCount() < 10);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (language.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
                Driver.idle();
                return;
            }
        }
        throw new AssertionError(language + " not listed for " + search);
    }

    @Test
    public void picksFiltersSwitchesAndListsUsedLanguagesFirst() {
        final MainActivity activity = Driver.start();
        Driver.translate(activity, "good morning", "selamat pagi");

        pick(Driver.openLanguagePicker(activity, R.id.spinnerLangTo), "Spa", "Spanish");
        waitFor(() -> "buenos días".equals(translation(activity)));
        assertEquals("Spanish", LanguagePickerActivity.rightLanguageSpinner.getSelectedItem());

        pick(Driver.openLanguagePicker(activity, R.id.spinnerLangTo), "Rus", "Russian");
        waitFor(() -> "доброе утро".equals(translation(activity)));
        TextView romanization = (TextView) activity.findViewById(R.id.romanizationTo);
        assertEquals(View.VISIBLE, romanization.getVisibility());
        assertEquals("dobroe utro", romanization.getText().toString());

        pick(Driver.openLanguagePicker(activity, R.id.spinnerLangTo), "Spa", "Spanish");
        waitFor(() -> "buenos días".equals(translation(activity)));
        ListView list = Driver.openLanguagePicker(activity, R.id.spinnerLangFrom);
        assertEquals("Spanish", list.getAdapter().getItem(0));
        assertEquals("Russian", list.getAdapter().getItem(1));
        assertEquals("Afrikaans", list.getAdapter().getItem(2));
        pick(list, "Eng", "English");

        Driver.click(activity, R.id.buttonLanguageSwitcher);
        assertEquals("Spanish", LanguagePickerActivity.leftLanguageSpinner.getSelectedItem());
        assertEquals("English", LanguagePickerActivity.rightLanguageSpinner.getSelectedItem());
        waitFor(() -> "good morning".equals(translation(activity)));
    }
}
