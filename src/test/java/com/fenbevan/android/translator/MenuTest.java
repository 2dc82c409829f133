/*
 * Exercises MainActivity's overflow menu under Robolectric with native graphics, driving it
 * through the Driver helpers. One test reads the popup's item titles in order. The other installs
 * the OneAddress geocoder shadow and a last-known network location, then picks Contact us, Refer
 * friends and Translate SMS, reading each started activity's intent from the shadow activity. The
 * location and the shadow's line must both be set before Contact us is picked, because the email
 * body is checked to end with the geocoded address.
 */
package com.fenbevan.android.translator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.widget.PopupMenu;

import com.fenbevan.android.Driver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuTest {

    @Test
    public void theMenuHoldsExactlyItsSixEntries() {
        // Driver.start returns a running MainActivity; clicking the context_menu view opens the
        // popup, and ShadowPopupMenu hands back the most recently shown one.
        MainActivity activity = Driver.start();
        Driver.click(activity, R.id.context_menu);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Titles are copied by index, so the assertion checks the order and count of the entries,
        // not just that they are present.
        String[] titles = new String[popup.getMenu().size()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = popup.getMenu().getItem(i).getTitle().toString();
        }
        assertArrayEquals(new String[]{"Preferences", "Tutorial", "Contact us", "Refer friends", "Translate SMS",
                "Remove ads"}, titles);
    }

    /** A geocoder that finds one address of one line for any place, as today's geocoders give. */
    @Implements(Geocoder.class)
    public static class OneAddress {
        /**
         * Static so a test can set it before the activity asks for an address; nothing shown here
         * resets it between tests.
         */
        static String line;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAddressLine(0, line);
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = OneAddress.class)
    public void contactUsAndReferFriendsSendEmailsAndSmsOffersThePro() throws Exception {
        MainActivity activity = Driver.start();
        // A bare Location is enough, because the shadow geocoder ignores the coordinates it is
        // given.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        OneAddress.line = "1 Main Street, Springfield";
        Driver.menu(activity, "Contact us");
        // Contact us starts a chooser that wraps the real ACTION_SEND intent in EXTRA_INTENT, so
        // the email intent has to be unwrapped from it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertArrayEquals(new String[]{"support@translator-app.example"}, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Talking Translator/Dictionary - 6.5.6", email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith(", 1 Main Street, Springfield\n\n"));
        Uri screenshot = email.getParcelableExtra(Intent.EXTRA_STREAM);
        // The attached stream must be a readable file path; its first four bytes are compared with
        // the PNG signature to show that a screenshot image was written there.
        try (InputStream picture = new FileInputStream(screenshot.getPath())) {
            byte[] signature = new byte[4];
            assertEquals(4, picture.read(signature));
            assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, signature);
        }

        Driver.menu(activity, "Refer friends");
        // The referral also goes through a chooser; only the wrapped intent's subject and text are
        // checked.
        Intent refer = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("I heart Talking Translator/Dictionary", refer.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(true, refer.getStringExtra(Intent.EXTRA_TEXT).contains("https://play.google.com/store/apps/details?id="));

        Driver.menu(activity, "Translate SMS");
        // Translate SMS shows an offer dialog; pressing its positive button and idling the looper
        // lets the resulting activity start be recorded.
        AlertDialog pro = Driver.dialogWith("SMS Translation feature is available");
        pro.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Driver.idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The started activity must open the store entry for the separate package named in the
        // data string.
        assertEquals("market://details?id=com.fenbevan.android.translator.enes.b", store.getDataString());
    }
}
