/*
 * Runs the Tutorial menu entry on the translator tab through to its end. Tooltips are found by
 * their structure, not by id: a clickable view group with exactly two children, the first a
 * TextView holding the title. tooltips walks the whole view tree depth first, and tooltip takes
 * the first match or null. The test also checks that the bottom ad container is emptied while the
 * tutorial runs and filled again when it ends.
 */
package com.fenbevan.android.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbevan.android.Driver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TutorialTest {

    /** The tooltip boxes on the screen, by their titles. */
    private static List<View> tooltips(View view, List<View> found) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // A matching group is added before its children are visited, so outer tooltips come
            // first in the list.
            if (group.getChildCount() == 2 && group.getChildAt(0) instanceof TextView && group.hasOnClickListeners()) {
                found.add(group);
            }
            for (int i = 0; i < group.getChildCount(); i++) {
                tooltips(group.getChildAt(i), found);
            }
        }
        return found;
    }

    private static String title(View tooltip) {
        return ((TextView) ((ViewGroup) tooltip).getChildAt(0)).getText().toString();
    }

    private static View tooltip(MainActivity activity) {
        List<View> shown = tooltips(activity.getWindow().getDecorView(), new ArrayList<View>());
        return shown.isEmpty() ? null : shown.get(0);
    }

    @Test
    public void walksTheTranslatorTabToItsEndWithAdsOffMeanwhile() {
        final MainActivity activity = Driver.start();
        Driver.dialogWith("What's new").dismiss();
        ViewGroup ads = (ViewGroup) activity.findViewById(R.id.adview_bottom);
        // The ad view is added asynchronously, so the test waits for its one child before starting
        // the tutorial.
        Driver.waitFor(() -> ads.getChildCount() == 1);

        Driver.menu(activity, "Tutorial");
        Driver.waitFor(() -> tooltip(activity) != null);
        assertEquals("Welcome!", title(tooltip(activity)));
        assertEquals(0, ads.getChildCount());
        // Clicking Welcome before any text is typed only shows a toast asking for text.
        tooltip(activity).performClick();
        assertEquals("Please enter text to continue tutorial", ShadowToast.getTextOfLatestToast());

        // Set twice so that no pause-in-typing translation starts; the next tooltip click is what
        // starts the translation.
        Driver.type(activity, "good morning");
        Driver.type(activity, "good morning");
        tooltip(activity).performClick();
        Driver.waitFor(() -> "selamat pagi".equals(Driver.translation(activity)));
        tooltip(activity).performClick();
        Driver.waitFor(() -> tooltip(activity) != null && "Translate".equals(title(tooltip(activity))));

        List<String> titles = new ArrayList<>();
        // Each click moves on to the next tooltip, and the loop ends when none is found; 17 titles
        // are expected, the last being Thank you!.
        while (tooltip(activity) != null) {
            titles.add(title(tooltip(activity)));
            tooltip(activity).performClick();
            Driver.idle();
        }
        assertEquals(17, titles.size());
        assertEquals("Thank you!", titles.get(16));
        Driver.waitFor(() -> ads.getChildCount() == 1);
        assertTrue(activity.findViewById(R.id.text).isShown());
    }
}
