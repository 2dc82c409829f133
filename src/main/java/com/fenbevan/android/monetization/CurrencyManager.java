/*
 * Keeps a static balance of ad-free currency and stores it in preferences as a scaled and offset
 * number. While the balance is positive, a Timer drains it every minute, keeps pro mode on and ads
 * off, and refreshes the currency fragment; once it reaches zero the timer stops and ads are set
 * up again. loadCurrency restores the balance and restarts draining, while addCurrency starts
 * draining only when an empty balance becomes positive.
 */
package com.fenbevan.android.monetization;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.ads.AdHandler;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.utils.Utilities;

import java.util.Timer;
import java.util.TimerTask;

public class CurrencyManager {
    // ONE and TWO scale and offset the stored value to obscure it
    private static final long ONE_MINUTE = 60*1000;
    private static final String CURRENCY = "CURRENCY";
    private static final double ONE = 1283.0;
    private static final double TWO = 1361.0;

    /**
     * Replaced each time draining starts; the tick cancels whichever Timer this field holds.
     */
    private static Timer timer;
    private static double currency;

    public static double getCurrency()
    {
        return currency;
    }

    public static void addCurrency(double c)
    {
        if(Utilities.debug) Utilities.log("### CurrencyManager: addCurrency: currency = " + currency + ", c = " + c);
        // Draining starts only when the balance goes from empty to positive, so a top-up during a
        // running timer does not start a second one.
        if(c > 0 && currency <= 0){
            startAdFreeExperience();
        }
        currency += c;
        saveCurrency();
    }

    public static void loadCurrency()
    {
        // Reset first, so a missing or empty preference leaves the balance at zero.
        currency = 0;
        String encryptedCurrency = TranslatorPreferences.getString(CURRENCY, null);
        if(!Utilities.isEmpty(encryptedCurrency)){
            currency = decrypt(encryptedCurrency);
        }
        if(currency < 0)
        {
            currency = 0;
        }
        if(currency > 0){
            startAdFreeExperience();
        }
    }

    private static void startAdFreeExperience()
    {
        if(Utilities.debug) Utilities.log("### CurrencyManager: startAdFreeExperience: currency = " + currency);
        TranslatorPreferences.isProVersion = true;
        AdHandler.disableAds();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // One sixtieth per minute, so one unit of currency lasts 60 ticks.
                currency -= (double)(1.0/60.0);
                saveCurrency();
                try {
                    // Any exception from the fragment lookup or update is caught, so it cannot
                    // stop the draining tick.
                    PagerRootFragment.getCurrencyFragment().updateCurrencyTextInUIThread();
                }
                catch(Exception e)
                {
                    if(Utilities.debug) e.printStackTrace();
                }
                if(Utilities.debug) Utilities.log("### CurrencyManager: startAdFreeExperience: run: currency = " + currency);
                // Rounding to four decimals lets tiny remainders left by repeated 1/60
                // subtractions count as zero.
                if(Utilities.round(currency, 4) <= 0)
                {
                    timer.cancel();
                    TranslatorPreferences.isProVersion = false;
                    AdHandler.setupAds();
                }
            }
        }, ONE_MINUTE, ONE_MINUTE);
    }

    private static void saveCurrency()
    {
        if(currency < 0){
            currency = 0;
        }
        String encryptedCurrency = encrypt(currency);
        TranslatorPreferences.saveString(CURRENCY, encryptedCurrency);
    }

    private static String encrypt(double c)
    {
        // Example: a balance of 2.0 is stored as 2.0 * 1283.0 + 1361.0, i.e. "3927.0".
        return "" + (c * ONE + TWO);
    }

    private static double decrypt(String encryptedCurrency)
    {
        double c = 0;
        try {
            // Reverses encrypt: (3927.0 - 1361.0) / 1283.0 gives 2.0; an unparsable string leaves
            // 0.
            c = (Double.parseDouble(encryptedCurrency) - TWO)/ONE;
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return c;
    }

    public static String getTime()
    {
        // Each unit is shown as 15 minutes; a balance of 5 gives 75 minutes, 1 hour and 15
        // minutes, formatted as "1h 15.0m  " since minutes stays a double.
        double totalTime = currency * 15.0;
        int hours = 0;
        if(totalTime >= 60){
            hours = (int) Math.floor((totalTime/60.0));
        }
        double minutes = totalTime - 60*hours;
        minutes = (int)Utilities.round(minutes, 0);
        return "" + hours + "h" + " " +
                minutes + "m" + "  ";
    }
}
