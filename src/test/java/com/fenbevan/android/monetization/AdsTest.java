/*
 * Checks which ads the main screen shows in three states. When requests fill, it shows the banner
 * and native ad from the Google network. When AdRequest.fill is false, it shows the Amazon banner
 * and the Facebook native ad. Once ad-free time or a purchase applies, it shows none. Keyboard
 * visibility is driven through the translator fragment's private listener, and the banner must
 * hide while the keyboard is up. The steps change static state in sequence (AdRequest.fill, the
 * currency balance, the purchased flag), so each later start sees what the earlier steps left.
 */
package com.fenbevan.android.monetization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.device.ads.AdLayout;
import com.fenbevan.android.Driver;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.facebook.ads.AdChoicesView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    /**
     * Finds the private listener field by class name and calls it on the live translator fragment,
     * so the fragment reacts as if the keyboard had changed.
     */
    private static void keyboard(boolean up) throws Exception {
        Field field = Class.forName("com.fenbevan.android.translator.view.TranslatorStaticFragment")
                .getDeclaredField("keyboardVisibilityEventListener");
        field.setAccessible(true);
        ((KeyboardVisibilityEventListener) field.get(com.fenbevan.android.material.PagerRootFragment.getTranslatorFragment()))
                .onVisibilityChanged(up);
    }

    @Test
    public void bannerAndNativeAdsWithTheirFallbacksAndNoneForPro() throws Exception {
        MainActivity activity = Driver.start();
        final ViewGroup banner = (ViewGroup) activity.findViewById(R.id.adview_bottom);
        final ViewGroup nativeAdmob = (ViewGroup) activity.findViewById(R.id.native_ad_layout_admob);
        Driver.waitFor(() -> banner.getChildCount() == 1 && nativeAdmob.getVisibility() == View.VISIBLE);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // the keyboard coming up, as the keyboard library reports it
        keyboard(true);
        assertEquals(View.GONE, banner.getChildAt(0).getVisibility());
        keyboard(false);
        assertEquals(View.VISIBLE, banner.getChildAt(0).getVisibility());

        // With fill off, the Google requests return no ad and the other networks must take over.
        // The flag is static, so the finally block turns it back on before any later test runs.
        AdRequest.fill = false;
        try {
            activity = Driver.start();
            final ViewGroup fallbackBanner = (ViewGroup) activity.findViewById(R.id.adview_bottom);
            final ViewGroup facebook = (ViewGroup) activity.findViewById(R.id.native_ad_layout_facebook);
            Driver.waitFor(() -> fallbackBanner.getChildCount() == 1 && facebook.getVisibility() == View.VISIBLE);
            assertTrue(fallbackBanner.getChildAt(0) instanceof AdLayout);
            assertEquals(View.GONE, activity.findViewById(R.id.native_ad_layout_admob).getVisibility());
            assertEquals("Native ad (Facebook stand-in)",
                    ((TextView) facebook.findViewById(R.id.native_ad_title)).getText().toString());

            // a turned screen shows the Facebook ad once, with its AdChoices, in its own views
            activity.recreate();
            Driver.idle();
            final ViewGroup turned = (ViewGroup) GfContextManager.getActivity().findViewById(R.id.native_ad_layout_facebook);
            Driver.waitFor(() -> turned.getVisibility() == View.VISIBLE);
            // A child count of exactly one means the recreated layout did not get the ad attached
            // twice.
            assertEquals(1, turned.getChildCount());
            assertTrue(((ViewGroup) turned.getChildAt(0)).getChildAt(0) instanceof AdChoicesView);
            assertEquals("Native ad (Facebook stand-in)",
                    ((TextView) turned.findViewById(R.id.native_ad_title)).getText().toString());
            // ad-free time takes it away
            CurrencyManager.addCurrency(1);
            assertEquals(View.GONE, turned.getVisibility());
        } finally {
            AdRequest.fill = true;
        }

        // With the purchase recorded, a fresh start must attach no banner and hide both native
        // layouts. The sleep gives any ad load time to happen before the empty state is asserted.
        TranslatorPreferences.setPurchased();
        activity = Driver.start();
        Driver.sleepFor(300);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adview_bottom)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.native_ad_layout_admob).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.native_ad_layout_facebook).getVisibility());
    }
}
