/*
 * Drives the bottom banner and full-screen interstitials for non-pro users, with AdMob first and
 * Amazon as the fallback. setupAds, posted after a short delay, finds the container, prepares both
 * banner views and starts an AdMob load; the listeners then swap whichever network loaded into the
 * container. An AdMob failure switches to Amazon, and an Amazon failure goes back to AdMob.
 * Interstitials are throttled by a shared timestamp and trigger a one-time delayed location
 * permission request. All state is static, so one container and one banner pair serve the whole
 * app, and one cached AdRequest is shared by the banner, interstitials and native ads.
 */
package com.fenbevan.android.translator.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.utils.LocationProvider;
import com.fenbevan.android.workers.utils.PermissionsManager;
import com.fenbevan.android.workers.utils.Utilities;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Class that handles Admob banner ad and interstitial ad display logic, including showing amazon ads if Admob ad failed to retrieve
 *
 */
public class AdHandler {

    /**
     * 300,000 ms, the minimum gap between interstitials checked in showInterstitial.
     */
    private static final long FIVE_MINUTES = 1000*60*5;

    private static AdView admobAdView;
    private static AdLayout amazonAdView = null;
    private static ViewGroup adViewContainer = null;
    /**
     * -1 means not yet asked, 0 denied and 1 granted; only the -1 state triggers a request in
     * checkLocationPermission.
     */
    private static int hasLocationPermission = -1;
    /**
     * Built once by getAdMobRequest and reused for every later AdMob load.
     */
    private static AdRequest adRequest;

    /**
     * Starts two minutes in the past, so the first interstitial becomes allowed three minutes
     * after the class loads (5 - 2 = 3 minutes) rather than five.
     */
    private static long lastInterstitialShowTime = System.currentTimeMillis() - (1000*60*2);

    public static void setupAds() {
        if(!TranslatorPreferences.isProVersion) {

            // The setup is deferred by 100 ms through Utilities.handler, and it reads the current
            // activity only when it runs.
            Utilities.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setupAds(GfContextManager.getActivity(), R.id.adview_bottom);
                }
            }, 100);
        }
    }

    public static void showBannerAds() {
        if(admobAdView != null) admobAdView.setVisibility(View.VISIBLE);
    }

    public static void hideBannerAds() {
        if(admobAdView != null) admobAdView.setVisibility(View.GONE);
    }

    public static void reloadAd() {
        // The Amazon view is taken out so the AdMob view can take the slot again once its new ad
        // loads.
        if(amazonAdView != null && adViewContainer != null){
            adViewContainer.removeView(amazonAdView);
        }

        showAdmobAd();
    }

    public static void disableAds() {
        if(Utilities.debug) Utilities.log("##### AdHandler: disableAds");
        AdmobNative.disableNativeAd();
        // Clearing adViewContainer makes every listener skip its view swap, so ads that finish
        // loading later are not put back on screen.
        if(admobAdView != null) {
            amazonAdView.removeAllViews();
            admobAdView.setVisibility(View.GONE);
            admobAdView.destroy();
            LinearLayout adLayout = (LinearLayout) GfContextManager.getActivity().findViewById(R.id.adview_bottom);
            adLayout.removeView(admobAdView);
            adViewContainer = null;
        }
    }

    private static void setupAds(Activity activity, int adViewId) {
        if(Utilities.debug) Utilities.log("##### AdHandler: setupAds: adViewContainer = "+ adViewContainer + ", amazonAdView = "+amazonAdView);
        // Views from an earlier setup are emptied before new ones are created. The new AdMob view
        // is not in the container yet and is added only when an ad loads.
        if(admobAdView != null) {
            admobAdView.removeAllViews();
        }
        if(amazonAdView != null) {
            amazonAdView.removeAllViews();
        }

        adViewContainer = (ViewGroup) activity.findViewById(adViewId);
        setupAmazonAds();
        createAdmobAdView();

        showAdmobAd();
    }


    /**************************************** START: Amazon Ad Handler   *******************************************************/

    private static void setupAmazonAds() {
        AdRegistration.setAppKey(AmazonAdapter.getAmazonId());
        //Setup logging and testing.
        AdRegistration.enableLogging(Utilities.debug);
        // Both SDK logging and test mode follow the debug flag.
        AdRegistration.enableTesting(Utilities.debug);

        // The layout this replaces is destroyed. The Amazon view is added to the container only by
        // AmazonAdListener.onAdLoaded.
        if(amazonAdView != null) amazonAdView.destroy();
        // The layout is built from the current activity but stays detached; AmazonAdListener
        // decides when it enters the container.
        amazonAdView = new AdLayout(GfContextManager.getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        amazonAdView.setLayoutParams(lp);
        // Amazon ad loads get a 5000 ms timeout.
        amazonAdView.setTimeout(5000);
        amazonAdView.setListener(new AmazonAdListener());

        if(Utilities.debug) Utilities.log("##### AdHandler: setupAmazonAds: done");
    }

    private static class AmazonAdListener implements com.amazon.device.ads.AdListener {

        @Override
        public void onAdLoaded(Ad ad, AdProperties adProperties) {
            if (Utilities.debug) Utilities.log("### AdHandler: AmazonAdListener: onAdLoaded ad = " + ad + ", adProperties = " + adProperties);
            // Each swap removes both views before adding one. Adding a view that still has a
            // parent throws, and removing an absent view does nothing, so the container ends up
            // holding exactly one ad view.
            if(adViewContainer != null) {
                adViewContainer.removeView(admobAdView);
                adViewContainer.removeView(amazonAdView);
                adViewContainer.addView(amazonAdView);
            }
        }

        @Override
        public void onAdFailedToLoad(Ad ad, AdError adError) {
            if (Utilities.debug) Utilities.log("### AdHandler: AmazonAdListener: onAdFailedToLoad ad = " + ad.toString() + ", code = " + adError.getCode() + ", error message = " + adError.getMessage());

            // When Amazon also fails, the AdMob view is put back and a new AdMob load starts; that
            // load can again fall through to Amazon via AdmobListener.
            if(adViewContainer != null) {
                adViewContainer.removeView(admobAdView);
                adViewContainer.removeView(amazonAdView);
                adViewContainer.addView(admobAdView);
                showAdmobAd();
            }
        }

        @Override
        public void onAdExpanded(Ad ad) {
            if (Utilities.debug) Utilities.log("### AdHandler: AmazonAdListener: onAdExpanded ad = " + ad);
        }

        @Override
        public void onAdCollapsed(Ad ad) {
            if (Utilities.debug) Utilities.log("### AdHandler: AmazonAdListener: onAdCollapsed ad = " + ad);
        }

        @Override
        public void onAdDismissed(Ad ad) {
            if (Utilities.debug) Utilities.log("### AdHandler: AmazonAdListener: onAdDismissed ad = " + ad);
        }
    }

    /**************************************** END: Amazon Ad Handler   *******************************************************/



    /**************************************** START: Admob Ad Handler   *******************************************************/


    private static void showAdmobAd() {
        if(admobAdView != null) {
            admobAdView.loadAd(getAdMobRequest());
        }
    }

    static AdRequest getAdMobRequest() {
        // The cached request is returned as is, so the location set below is the one known at the
        // first call.
        if(adRequest != null) return adRequest;
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.setLocation(LocationProvider.getLocation());

        if(Utilities.debug) {
            String androidId = Settings.Secure.getString(GfContextManager.getActivity().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // AdMob identifies test devices by the uppercase hex MD5 of the device's ANDROID_ID,
            // so debug builds receive test ads.
            builder.addTestDevice(md5(androidId).toUpperCase());
        }

        return (adRequest = builder.build());
    }

    // A new admob interstitial is shown at most once every five minutes
    public static void showInterstitial() {
        // The timestamp is written inside the posted task, 2 ms later, so it marks when the
        // interstitial was requested.
        if(System.currentTimeMillis() - lastInterstitialShowTime >= FIVE_MINUTES) {
            Utilities.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lastInterstitialShowTime = System.currentTimeMillis();
                    showAdmobInterstitial();
                }
            }, 2);

            // This check runs only on calls that pass the five-minute gate.
            checkLocationPermission();
        }
    }

    private static void checkLocationPermission() {
        try {
            // While the answer is unknown, the request is scheduled 20 seconds (1000*20 ms) later.
            // Each of the three callbacks records a result, so once answered no further requests
            // are made.
            if(hasLocationPermission == -1) {
                Utilities.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PermissionsManager.requestPermission("android.permission.ACCESS_COARSE_LOCATION", null, new PermissionsManager.PermissionsCallback() {
                            @Override public void onPermissionDenied(boolean permanentlyDenied) { hasLocationPermission = 0; }
                            @Override public void onPermissionGranted() { hasLocationPermission = 1; }
                            @Override public void hasPermissions() { hasLocationPermission = 1; }
                        });
                    }
                }, 1000*20);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static void showAdmobInterstitial() {
        // Create the interstitial.

            String adId = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
            // Debug builds load from the test unit id instead.
            if(Utilities.debug) adId = "YOUR_ADMOB_TEST_INTERSTITIAL_AD_UNIT_ID";

            // A new InterstitialAd is made on every call. Its listener shows it once loaded, or
            // hands over to the Amazon interstitial on failure.
            final InterstitialAd interstitial = new InterstitialAd(GfContextManager.getActivity());
            interstitial.setAdUnitId(adId);
            interstitial.loadAd(getAdMobRequest());
            interstitial.setAdListener(new AdmobListener(interstitial));
    }

    private static void createAdmobAdView() {
        // Masking screenLayout with SCREENLAYOUT_SIZE_MASK leaves only the size bucket. Normal,
        // small and undefined get BANNER, large gets FULL_BANNER, and xlarge gets LEADERBOARD.
        int screenSize = GfContextManager.getActivity().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        AdSize adSize;
        String adId;

        if(Utilities.debug) Utilities.log("##### AdHandler: getAdmobAdSize: screenlayout = " +screenSize);

        if(screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
            adSize = AdSize.BANNER;
            adId = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
        } else if(screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE) {
            adSize = AdSize.FULL_BANNER;
            adId = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
        } else if(screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            adSize = AdSize.LEADERBOARD;
            adId = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
        } else if(screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            adSize = AdSize.BANNER;
            adId = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
        } else {
            adSize = AdSize.BANNER;
            adId = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
        }

        // Debug builds replace whichever unit was chosen above with the test unit, while the size
        // choice stays.
        if(Utilities.debug) adId = "YOUR_ADMOB_TEST_BANNER_AD_UNIT_ID";
        admobAdView = new AdView(GfContextManager.getActivity());
        admobAdView.setVisibility(View.VISIBLE);
        admobAdView.setAdSize(adSize);
        admobAdView.setAdUnitId(adId);
        // The no-argument listener leaves _interstitial null, which is how its callbacks know they
        // serve the banner.
        admobAdView.setAdListener(new AdmobListener());
    }

    private static class AdmobListener extends AdListener {
        /**
         * Null for the banner listener and set for an interstitial listener; each callback
         * branches on it.
         */
        private InterstitialAd _interstitial;

        AdmobListener() {}

        AdmobListener(InterstitialAd ad) {
            _interstitial = ad;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            if(Utilities.debug) Utilities.log("##### AdmobListener: onAdFailedToLoad: errorCode = "+ errorCode);
            // An interstitial failure goes to the Amazon interstitial. A banner failure rebuilds
            // the Amazon layout and loads into it, and AmazonAdListener then places it.
            if(_interstitial != null) {
                AmazonInterstitialAd.create();
            } else {
                setupAmazonAds();
                amazonAdView.loadAd(new AdTargetingOptions());
            }

            super.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdLoaded() {
            if(Utilities.debug) Utilities.log("##### AdmobListener: onAdLoaded: _interstitial.adapter = " + (_interstitial != null? _interstitial.getMediationAdapterClassName() : "Interstitial is null"));
            // The interstitial is shown only when it is loaded and the app is in the foreground. A
            // loaded banner is swapped into the container while ads are on.
            if(_interstitial != null) {
                if(_interstitial.isLoaded() && MainActivity.AppInForeground) _interstitial.show();
            } else if(adViewContainer != null) {
                adViewContainer.removeView(admobAdView);
                adViewContainer.removeView(amazonAdView);
                adViewContainer.addView(admobAdView);
            }

            super.onAdLoaded();
        }
    }


    private static String md5(String text) {
        String sign = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes());
            byte[] digestBytes = md.digest();
            StringBuilder sb = new StringBuilder();
            for(byte digestByte : digestBytes){
                // Masking with 0xFF turns the signed byte into 0..255: byte -16 becomes 240, hex
                // "f0", and byte 5 gives "5", padded to "05". The 16 digest bytes therefore always
                // yield 32 characters.
                String hex = Integer.toHexString(0xFF & digestByte);
                while (hex.length() < 2)
                    hex = "0" + hex;
                sb.append(hex);
            }
            sign = sb.toString();
        } catch(NoSuchAlgorithmException e) {
            // On failure the trace is printed and sign keeps its initial value.
            e.printStackTrace();
        }

        return sign;
    }



    /**************************************** END: Admob Ad Handler   *******************************************************/

}
