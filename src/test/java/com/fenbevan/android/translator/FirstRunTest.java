/*
 * Checks the first start of the app. On a first run only, a What's new dialog appears. A text
 * colour that clashes with the background brings up a dialog that leads to the text colour
 * setting. A first run also restores an upgrade the billing client already owns. Setting the
 * ranOnce-6.5.6 preference to false makes the next Driver.start() act as a first run again.
 */
package com.fenbevan.android.translator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.graphics.Color;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.facebook.FacebookSdk;
import com.fenbevan.android.Driver;
import com.fenbevan.android.workers.TranslatorPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {

    @Test
    public void whatsNewShowsOncePerVersionAndClashingColoursOfferTheTextColour() {
        MainActivity activity = Driver.start();
        assertNotNull(Driver.dialogWith("What's new"));
        assertNull(Driver.dialogWith("hard to read"));
        assertTrue(FacebookSdk.isInitialized());

        // On a later start, white text brings up neither dialog. The clash dialog appears only
        // after the flag below is cleared.
        TranslatorPreferences.setTextColor(Color.WHITE);
        ShadowDialog.reset();
        activity = Driver.start();
        assertNull(Driver.dialogWith("What's new"));
        assertNull(Driver.dialogWith("hard to read"));

        TranslatorPreferences.saveBoolean("ranOnce-6.5.6", false);
        activity = Driver.start();
        AlertDialog clash = Driver.dialogWith("hard to read");
        // The positive button leads on to the dialog titled Text color.
        clash.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Driver.idle();
        assertNotNull(Driver.dialogWith("Text color"));
    }

    @Test
    public void theFirstRunRestoresAnEarlierPurchase() {
        MainActivity activity = Driver.start();
        try {
            // bought earlier, on another install: the stand-in store owns the upgrade
            BillingClient.setStandInPaid(true);
            // The purchase goes through a separate client whose listener does nothing, so pro mode
            // stays off until the first-run restore.
            BillingClient.newBuilder(activity).setListener((code, purchases) -> { }).build()
                    .launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku("ad_free").build());
            Driver.idle();
            assertFalse(TranslatorPreferences.isProVersion);

            TranslatorPreferences.saveBoolean("ranOnce-6.5.6", false);
            activity = Driver.start();
            // The restore is not awaited by a condition, so a fixed 3.5-second sleep is used
            // before the checks.
            Driver.sleepFor(3500);
            assertTrue(TranslatorPreferences.isProVersion);
            assertEquals(0, ((android.view.ViewGroup) activity.findViewById(R.id.adview_bottom)).getChildCount());
        } finally {
            BillingClient.setStandInPaid(false);
        }
    }
}
