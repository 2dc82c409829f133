package com.fenbevan.android.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsOnTheTranslatorTab() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        EditText source = (EditText) activity.findViewById(R.id.text);
        assertEquals(View.VISIBLE, source.getVisibility());
        Spinner from = (Spinner) activity.findViewById(R.id.spinnerLangFrom);
        Spinner to = (Spinner) activity.findViewById(R.id.spinnerLangTo);
        assertEquals("English", from.getSelectedItem());
        assertEquals("Indonesian", to.getSelectedItem());
        assertTrue(source.isShown());
    }
}
