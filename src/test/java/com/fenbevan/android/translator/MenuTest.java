package com.fenbevan.android.translator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.PopupMenu;

import com.fenbevan.android.Driver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {

    @Test
    public void theMenuHoldsExactlyItsSixEntries() {
        MainActivity activity = Driver.start();
        Driver.click(activity, R.id.context_menu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        String[] titles = new String[popup.getMenu().size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = popup.getMenu().getItem(i).getTitle().toString();
        }
        assertArrayEquals(new String[]{"Preferences", "Tutorial", "Contact us", "Refer friends", "Translate SMS",
                "Remove ads"}, titles);
    }

    @Test
    public void contactUsAndReferFriendsSendEmailsAndSmsOffersThePro() {
        MainActivity activity = Driver.start();
        Driver.menu(activity, "Contact us");
        Intent email = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"support@translator-app.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Talking Translator/Dictionary - 6.5.6", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertNotNull(email.getParcelableExtra(Intent.EXTRA_STREAM));

        Driver.menu(activity, "Refer friends");
        Intent refer = shadowOf(activity).getNextStartedActivity();
        assertEquals("I heart Talking Translator/Dictionary", refer.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(true, refer.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id="));

        Driver.menu(activity, "Translate SMS");
        AlertDialog pro = Driver.dialogWith("SMS Translation feature is available");
        pro.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Driver.idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.fenbevan.android.translator.enes.b", store.getDataString());
    }
}
