/*
 * Checks that a fresh MainActivity opens on tab index 0, with the text field and translate button
 * shown and English to Indonesian as the default language pair.
 */
package com.fenbevan.android.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;

import com.fenbevan.android.Driver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsOnTheTranslatorTab() {
        MainActivity activity = Driver.start();
        assertEquals(0, MainActivity.getCurrentFragmentIndex());
        assertTrue(activity.findViewById(R.id.text).isShown());
        assertTrue(activity.findViewById(R.id.btnTranslate).isShown());
        // The spinners hold plain language names, so the selected item compares equal to a string.
        assertEquals("English", ((Spinner) activity.findViewById(R.id.spinnerLangFrom)).getSelectedItem());
        assertEquals("Indonesian", ((Spinner) activity.findViewById(R.id.spinnerLangTo)).getSelectedItem());
    }
}
