/*
 * Runs one rewarded AdColony video slot. The constructor configures the SDK for the current
 * activity, marks which store the install came from, registers the reward listener and requests
 * the first interstitial. When a request fills, the ad is kept and the currency screen's AdColony
 * button is enabled, and playVideoAd then shows that ad. A successful reward adds one unit of
 * currency, refreshes the currency text, disables the button and logs an analytics event. A fresh
 * request follows each reward or expiry, so the button can come back.
 */
package com.fenbevan.android.translator.ads;

import com.adcolony.sdk.AdColony;
import com.adcolony.sdk.AdColonyAdOptions;
import com.adcolony.sdk.AdColonyAppOptions;
import com.adcolony.sdk.AdColonyInterstitial;
import com.adcolony.sdk.AdColonyInterstitialListener;
import com.adcolony.sdk.AdColonyReward;
import com.adcolony.sdk.AdColonyRewardListener;
import com.adcolony.sdk.AdColonyZone;
import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.monetization.CurrencyManager;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.utils.AnalyticsManager;
import com.fenbevan.android.workers.utils.Utilities;

public class AdColonyAdapter {
    private AdColonyAdOptions _adOptions;
    private AdColonyInterstitial _ad;
    /**
     * Copied from Utilities.debug when the adapter is built; it only gates the stderr traces.
     */
    private boolean debug = Utilities.debug;

    public AdColonyAdapter() {
        AdColonyAppOptions appOptions = new AdColonyAppOptions();
        appOptions.setOriginStore(Utilities.isAmazonInstall() ? "amazon" : "google");

        AdColony.configure(GfContextManager.getActivity(), appOptions, "YOUR_ADCOLONY_APP_ID", "YOUR_ADCOLONY_ZONE_ID");
        AdColony.setRewardListener(_adColonyRewardListener);

        _adOptions = new AdColonyAdOptions().enableResultsDialog(true);

        AdColony.requestInterstitial("YOUR_ADCOLONY_ZONE_ID", _adColonyInterstitialListener, _adOptions);
    }

    private AdColonyRewardListener _adColonyRewardListener = new AdColonyRewardListener() {
        @Override public void onReward(AdColonyReward reward) {
            if(debug) System.err.println("#### AdColonyAdapter: onAdColonyV4VCReward: success = "+ reward.success() +", reward = " + reward);
            if(reward.success()) {
                // Exactly one unit is added per completed view, and the count logged below is read
                // after this add, so a balance of 4 logs "5".
                CurrencyManager.addCurrency(1);
                PagerRootFragment.getCurrencyFragment().updateCurrencyTextInUIThread();
                PagerRootFragment.getCurrencyFragment().toggleAdColonyButtonInUIThread(false);

                // The shared map is cleared first so keys from an earlier event are not sent with
                // this one.
                AnalyticsManager.flurryMap.clear();
                AnalyticsManager.flurryMap.put("count", "" + CurrencyManager.getCurrency());
                AnalyticsManager.flurryMap.put("source", "adColony");
                AnalyticsManager.logTimedEvent("currency-earned", AnalyticsManager.flurryMap);
            }
            // The shown ad is used up either way, so the next one is requested.
            AdColony.requestInterstitial("YOUR_ADCOLONY_ZONE_ID", _adColonyInterstitialListener, _adOptions);
        }
    };

    private AdColonyInterstitialListener _adColonyInterstitialListener = new AdColonyInterstitialListener() {
        @Override public void onRequestFilled(AdColonyInterstitial ad) {
            if(debug) System.err.println("#### AdColonyAdapter: onRequestFilled: ad = " + ad);
            _ad = ad;
            // The button is enabled only when the SDK handed back an ad object.
            PagerRootFragment.getCurrencyFragment().toggleAdColonyButtonInUIThread(ad != null);
        }

        @Override public void onRequestNotFilled(AdColonyZone zone) { if(debug) System.err.println("#### AdColonyAdapter: onRequestNotFilled: zone = " + zone);}
        @Override public void onOpened(AdColonyInterstitial ad) { if(debug) System.err.println("#### AdColonyAdapter: onOpened: ad = " + ad);}
        @Override public void onExpiring(AdColonyInterstitial ad) {
            // Passing this same listener routes the replacement request into onRequestFilled
            // above, which replaces _ad.
            AdColony.requestInterstitial("YOUR_ADCOLONY_ZONE_ID", this, _adOptions);
            if(debug) System.err.println("#### AdColonyAdapter: onExpiring: ad = " + ad);
        }
    };

    public void playVideoAd() {
        if(debug) System.err.println("#### AdColonyAdapter: playVideoAd: going to play video isVideoAdAvailable = " + _ad);
        // _ad is assigned only in onRequestFilled, so a show needs a filled request first; the
        // reward for it then arrives through the reward listener.
        _ad.show();
    }
}
