/*
 * Checks the remove-ads upgrade through both stores. With the billing client not set to pay, the
 * menu item ends in a failure toast and pro mode stays off. Set to pay, the same item turns pro
 * on, empties the banner and records the purchased preference. A separate test checks that the
 * paid app's page opens in the store app when one resolves the market link, and in the browser
 * otherwise. With an Amazon flavour, the same item goes through PurchasingService.
 */
package com.fenbevan.android.monetization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;

import com.amazon.device.iap.PurchasingService;
import com.android.billingclient.api.BillingClient;
import com.fenbevan.android.Driver;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.translator.billing.BillingHelper;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.utils.Utilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @Test
    public void removeAdsBuysThroughTheStoreWhichAnswersUnpaidUnlessATestPays() {
        MainActivity activity = Driver.start();
        final ViewGroup banner = (ViewGroup) activity.findViewById(R.id.adview_bottom);
        Driver.waitFor(() -> banner.getChildCount() == 1);

        Driver.menu(activity, "Remove ads");
        Driver.waitFor(() -> "The upgrade was not completed.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(TranslatorPreferences.isProVersion);

        // The paid flag is static, so finally resets it and later tests see unpaid answers again.
        BillingClient.setStandInPaid(true);
        try {
            Driver.menu(activity, "Remove ads");
            Driver.waitFor(() -> TranslatorPreferences.isProVersion);
            assertEquals(0, banner.getChildCount());
            assertTrue(TranslatorPreferences.getBoolean("purchased", false));
        } finally {
            BillingClient.setStandInPaid(false);
        }
    }

    @Test
    public void theStorePageOpensInTheStoreAppOrElseTheBrowser() {
        MainActivity activity = Driver.start();
        // With nothing registered for the market scheme, the started intent carries the web
        // address of the paid app's page.
        BillingHelper.getPaidApp(false, false);
        assertEquals("https://play.google.com/store/apps/details?id=com.fenbevan.android.translator.enes.b",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Registering an activity from the store's package for this exact market intent makes it
        // resolvable, so the next call must start the market link.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.Store";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fenbevan.android.translator.enes.b")), store);
        BillingHelper.getPaidApp(false, false);
        assertEquals("market://details?id=com.fenbevan.android.translator.enes.b",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void anAmazonInstallBuysThroughAmazon() {
        MainActivity activity = Driver.start();
        // The flavour field is switched to an Amazon one before the menu is used. The expected
        // failure text differs from the Google path's text.
        Utilities.BuildConfig_FLAVOR = "amazon_enid";
        Driver.menu(activity, "Remove ads");
        Driver.waitFor(() -> "The purchase was not completed.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(TranslatorPreferences.isProVersion);

        PurchasingService.setStandInPaid(true);
        try {
            Driver.menu(activity, "Remove ads");
            Driver.waitFor(() -> TranslatorPreferences.isProVersion);
            // After the Amazon purchase, the latest toast asks for a restart.
            assertEquals("Please restart the app to take effect", ShadowToast.getTextOfLatestToast());
        } finally {
            PurchasingService.setStandInPaid(false);
        }
    }
}
