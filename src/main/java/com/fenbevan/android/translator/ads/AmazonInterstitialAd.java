package com.fenbevan.android.translator.ads;

import android.util.Log;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.utils.Utilities;

/**
 * Static holder for one Amazon interstitial that shows as soon as it loads and falls back to an
 * AdMob interstitial whenever Amazon cannot load or show.
 */
class AmazonInterstitialAd {
	private static final String LOG_TAG = "GF-Amazon-Interstitial";
	private static InterstitialAd interstitialAd;
	
	/**
	 * Each call replaces the previous interstitial. Returns false only when setAppKey or loadAd
	 * throws IllegalArgumentException; a refused load still returns true because the fallback
	 * already ran.
	 */
	public static boolean create(){
        if (Utilities.debug) AdRegistration.enableLogging(true);
        else AdRegistration.enableLogging(false);
		AdRegistration.enableTesting(Utilities.debug);
        
        // Built from the current activity, so an activity must be available when this runs.
        interstitialAd = new InterstitialAd(GfContextManager.getActivity());
        interstitialAd.setListener(new AmazonInterstitialAdListener());
		
		boolean created = true;
        try {
            AdRegistration.setAppKey(AmazonAdapter.getAmazonId());
            loadAd();
        }
        catch (final IllegalArgumentException e) {
            Log.e(LOG_TAG, "IllegalArgumentException thrown: " + e.toString());
            created = false;
        }
        
        return created;
    }
	
	private static void loadAd() {
		AdTargetingOptions adOptions = new AdTargetingOptions();
        adOptions.enableGeoLocation(true);
        // A false return means the request was refused at once; failures after that arrive in
        // onAdFailedToLoad, which also falls back.
        if (!interstitialAd.loadAd(adOptions)) {
            Log.w(LOG_TAG, "The ad could not be loaded. Check the logcat for more information.");
        	AdHandler.showAdmobInterstitial();
        }
	}
	
	private static void showAd() {
		// Nothing is shown and no fallback runs while the app is in the background.
		if (!MainActivity.AppInForeground) return;
        if (!interstitialAd.showAd()){
            Log.w(LOG_TAG, "The ad was not shown. Check the logcat for more information.");
        	AdHandler.showAdmobInterstitial();
        }
	}
	
	
	/**
     * Listener for the Interstitial ad life cycle events.
     */
    private static class AmazonInterstitialAdListener extends DefaultAdListener {
        /**
         * Called when the interstitial ad is successfully loaded; shows the ad.
         * 
         * @param ad
         *            Ad object that has sent out this callback.
         */
        @Override
        public void onAdLoaded(final Ad ad, final AdProperties adProperties) {
            if (Utilities.debug)
                Utilities.log(adProperties.getAdType().toString() + " ad loaded successfully.");
            AmazonInterstitialAd.showAd();
        }

        /**
         * Called when the interstitial ad failed to load; falls back to AdMob.
         * 
         * @param ad
         *            Ad object that has sent out this callback.
         * @param error
         *            The error-code, and the helpful error message.
         */
        @Override
        public void onAdFailedToLoad(final Ad ad, final AdError error) {
            if (Utilities.debug)
                Utilities.log("Ad failed to load. Code: " + error.getCode() + ", Message: "
                        + error.getMessage());
            AdHandler.showAdmobInterstitial();
        }

        /**
         * This is called when an ad is dismissed and control returns to your
         * application.
         * 
         * In the case of a interstitial ad, the ad is dismissed when the user selects
         * the close button on the interstitial ad or Android's back button.
         * 
         * @param ad
         *            Ad object that has sent out this callback.
         */
        @Override
        public void onAdDismissed(final Ad ad) {
        	if (Utilities.debug) Utilities.log("Ad has been dismissed by the user.");
        }


    }
}
