/*
 * Checks the reward currency. Each network's reward adds one unit, and a positive balance turns on
 * pro mode and removes the banner. The balance survives recreation and a restart. Ads opened
 * through a button are finished by building the started activity by hand. Another test checks that
 * the stored preference is not the plain number and that the balance reads as hours and minutes. A
 * third lets a tiny balance run out and expects the banner back.
 */
package com.fenbevan.android.monetization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenbevan.android.Driver;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fyber.ads.StandInAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CurrencyTest {

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The ad the button starts, shown by the host. */
    private static void watch(MainActivity activity, int buttonId) {
        // Robolectric only records the started activity, so the intent is taken from the shadow
        // and its activity is built and set up here. The assertions after each call expect the
        // reward to have arrived by then.
        Driver.click(activity, buttonId);
        Intent ad = shadowOf(activity).getNextStartedActivityForResult().intent;
        Robolectric.buildActivity(StandInAdActivity.class, ad).setup();
        Driver.idle();
    }

    @Test
    public void rewardsFromEachAdBuyAdFreeTimeThatSurvivesARestart() {
        final MainActivity activity = Driver.start();
        // All four reward buttons on tab 5 must show their ready state before any is pressed.
        MainActivity.activateTab(5);
        Driver.waitFor(() -> "Cool Offers!".equals(text(activity, R.id.offer_wall_button))
                && "Watch Video".equals(text(activity, R.id.fyber_rewarded_video_button))
                && activity.findViewById(R.id.adcolony_rewarded_video_button).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.kiipRewardButton).getVisibility() == View.VISIBLE);
        assertEquals("0.0", text(activity, R.id.currency_count_currency));
        assertFalse(TranslatorPreferences.isProVersion);

        watch(activity, R.id.offer_wall_button);
        assertEquals("1.0", text(activity, R.id.currency_count_currency));
        // One unit reads as 15 minutes. Four units later read as 1h 0.0m, which confirms 15
        // minutes per unit.
        assertEquals("0h 15.0m  ", text(activity, R.id.currency_count_time));
        assertTrue(TranslatorPreferences.isProVersion);
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.adview_bottom)).getChildCount());
        assertEquals("Offers", ((Button) activity.findViewById(R.id.offer_wall_button)).getText().toString());

        watch(activity, R.id.fyber_rewarded_video_button);
        Driver.click(activity, R.id.adcolony_rewarded_video_button);
        Driver.click(activity, R.id.kiipRewardButton);
        // The AdColony and Kiip buttons are clicked directly, without watch. Their three rewards
        // take the balance from 1.0 to 4.0.
        Driver.waitFor(() -> "4.0".equals(text(activity, R.id.currency_count_currency)));
        assertEquals("1h 0.0m  ", text(activity, R.id.currency_count_time));

        // the next AdColony video comes once one is watched
        Driver.waitFor(() -> activity.findViewById(R.id.adcolony_rewarded_video_button).getVisibility() == View.VISIBLE);
        Driver.click(activity, R.id.adcolony_rewarded_video_button);
        Driver.waitFor(() -> "5.0".equals(text(activity, R.id.currency_count_currency)));

        // on a turned screen the tab's new Kiip button offers the waiting reward
        activity.recreate();
        Driver.idle();
        final MainActivity turned = (MainActivity) GfContextManager.getActivity();
        MainActivity.activateTab(5);
        Driver.waitFor(() -> turned.findViewById(R.id.kiipRewardButton).getVisibility() == View.VISIBLE);
        Driver.click(turned, R.id.kiipRewardButton);
        Driver.waitFor(() -> "6.0".equals(text(turned, R.id.currency_count_currency)));

        // A new start must read 6.0 back from storage, keep pro mode on and attach no banner.
        MainActivity restarted = Driver.start();
        assertEquals(6.0, CurrencyManager.getCurrency(), 0.001);
        assertTrue(TranslatorPreferences.isProVersion);
        Driver.sleepFor(300);
        assertEquals(0, ((ViewGroup) restarted.findViewById(R.id.adview_bottom)).getChildCount());
    }

    @Test
    public void theBalanceIsStoredObscuredAndReadsAsTime() {
        Driver.start();
        CurrencyManager.addCurrency(2.5);
        // The stored string must differ from the plain number, yet loadCurrency must still decode
        // it to 2.5.
        assertNotEquals("2.5", TranslatorPreferences.getString("CURRENCY", null));
        CurrencyManager.loadCurrency();
        assertEquals(2.5, CurrencyManager.getCurrency(), 0.0001);
        // At 15 minutes a unit, 2.5 units is 37.5 minutes, which the assertion expects to read as
        // 38.0. Adding 2.5 more makes 5 units, 75 minutes, or 1h 15.0m.
        assertEquals("0h 38.0m  ", CurrencyManager.getTime());
        CurrencyManager.addCurrency(2.5);
        assertEquals("1h 15.0m  ", CurrencyManager.getTime());
    }

    @Test
    public void adsComeBackWhenTheAdFreeTimeRunsOut() {
        final MainActivity activity = Driver.start();
        final ViewGroup banner = (ViewGroup) activity.findViewById(R.id.adview_bottom);
        Driver.waitFor(() -> banner.getChildCount() == 1);
        // At 15 minutes a unit, 0.01 units is 9 seconds of ad-free time, and the banner must leave
        // at once.
        CurrencyManager.addCurrency(0.01);
        assertTrue(TranslatorPreferences.isProVersion);
        assertEquals(0, banner.getChildCount());
        // Polls once a second for up to 70 seconds until pro mode ends. After that the balance
        // must be zero and the banner must come back.
        long end = System.currentTimeMillis() + 70000;
        while (TranslatorPreferences.isProVersion && System.currentTimeMillis() < end) {
            Driver.sleepFor(1000);
        }
        assertFalse(TranslatorPreferences.isProVersion);
        assertEquals(0.0, CurrencyManager.getCurrency(), 0.0001);
        Driver.waitFor(() -> banner.getChildCount() == 1);
    }
}
