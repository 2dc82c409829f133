/*
 * Fills the native ad slots for non-pro users, trying an AdMob native express view first and
 * falling back to a Facebook native ad. showNativeAd binds both slots to the current activity when
 * needed, then either re-renders a Facebook ad already showing or posts an AdMob load using the
 * shared request from AdHandler. An AdMob success hides the Facebook container, while an AdMob
 * failure hides the AdMob view and loads Facebook. A Facebook load builds the ad's view into its
 * container. facebookAdShowing is the shared flag that keeps the Facebook path from reloading an
 * ad that is on screen.
 */
package com.fenbevan.android.translator.ads;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.NativeExpressAdView;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.utils.Utilities;

public class AdmobNative {

    private static final boolean debug = false;
    /**
     * The AdMob native view found in the activity layout. It is null after disableNativeAd, which
     * sends showNativeAd straight to Facebook.
     */
    private static NativeExpressAdView adLoader;
    private static AdChoicesView adChoicesView;

    private static NativeAd nativeFacebookAd;
    private static LinearLayout nativeFacebookAdContainer;
    private static boolean facebookAdShowing;
    /**
     * Set after the first Facebook load starts and never cleared, so every later fallback builds a
     * fresh NativeAd before loading.
     */
    private static boolean isFacebookShowAdCalledOnce = false;

    public static void disableNativeAd() {
        if(adLoader != null) {
            adLoader.removeAllViews();
            adLoader = null;
        }
        // A Facebook ad on screen goes as well.
        if(nativeFacebookAdContainer != null) nativeFacebookAdContainer.setVisibility(View.GONE);
    }

    private static void setupNativeAd() {
        // setupNativeAd also prepares a Facebook ad for the same activity, so the fallback has an
        // object ready to load.
        adLoader = (NativeExpressAdView) GfContextManager.getActivity().findViewById(R.id.native_ad_layout_admob);

        adLoader.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errCode) {
                super.onAdFailedToLoad(errCode);
                if(adLoader != null){
                    adLoader.removeAllViews();
                    adLoader.setVisibility(View.GONE);
                }

                showFacebookNativeAd();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if(adLoader != null) {
                    adLoader.setVisibility(View.VISIBLE);
                }

                // Only one network's native ad stays visible: an AdMob success hides Facebook and
                // clears its showing flag.
                nativeFacebookAdContainer.setVisibility(View.GONE);
                facebookAdShowing = false;
            }
        });

        setupFacebookNativeAd();
    }

    public static void showNativeAd() {
        if(!TranslatorPreferences.isProVersion) {
            // A recreated activity has its own ad views, so they are set up again.
            if(adLoader != GfContextManager.getActivity().findViewById(R.id.native_ad_layout_admob)) setupNativeAd();

            if(facebookAdShowing) {
                // A Facebook ad already showing is rebuilt from the loaded NativeAd instead of
                // being requested again.
                onFacebookNativeAdLoaded();
            } else {
                Utilities.handler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                if(adLoader != null) {
                                    // Posted 2 ms later. A null adLoader here means native AdMob
                                    // was disabled, so Facebook is tried directly.
                                    adLoader.loadAd(AdHandler.getAdMobRequest());
                                } else showFacebookNativeAd();
                            }
                        }
                        , 2);
            }
        }
    }


    /********************************************** FACEBOOK AD   ************************************************/

    private static void showFacebookNativeAd() {
        if(!facebookAdShowing) {
            // The first load reuses the NativeAd made in setupNativeAd. Later loads replace it,
            // since setupFacebookNativeAd releases the old one.
            if(isFacebookShowAdCalledOnce) setupFacebookNativeAd();
            if(nativeFacebookAd != null) {
                // MediaCacheFlag.ALL asks the SDK to cache the ad's media before onAdLoaded fires.
                nativeFacebookAd.loadAd(NativeAd.MediaCacheFlag.ALL);
                isFacebookShowAdCalledOnce = true;
            }
        }
    }

    private static void setupFacebookNativeAd() {
        nativeFacebookAdContainer = (LinearLayout) GfContextManager.getActivity().findViewById(R.id.native_ad_layout_facebook);
        // The ad this replaces is released, and the new one shows nothing until it has loaded.
        if(nativeFacebookAd != null) {
            nativeFacebookAd.unregisterView();
            nativeFacebookAd.destroy();
        }
        // Cleared here because the new ad has nothing rendered yet; onFacebookNativeAdLoaded sets
        // it back.
        facebookAdShowing = false;
        nativeFacebookAd = new NativeAd(GfContextManager.getAppContext(), "YOUR_FACEBOOK_PLACEMENT_ID");

        // Set a listener to get notified on changes or when the native ad is clicked.
        nativeFacebookAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // A failed load leaves the slot empty, and the cleared flag lets the next
                // showNativeAd try again.
                if(nativeFacebookAdContainer != null) nativeFacebookAdContainer.setVisibility(View.GONE);
                facebookAdShowing = false;
            }

            // Ad loaded callback
            @Override
            public void onAdLoaded(Ad ad) {
                onFacebookNativeAdLoaded();
            }

            // Ad clicked callback
            @Override
            public void onAdClicked(Ad ad) {}
            //log impression callback
            @Override
            public void onLoggingImpression(Ad ad) {}
        });
    }

    private static void onFacebookNativeAdLoaded() {
        // Create native UI using the ad metadata.
        LayoutInflater inflater = LayoutInflater.from(GfContextManager.getActivity());
        // Inflated with attachToRoot false, so it takes the container's layout params but is added
        // below only after the old content is cleared.
        LinearLayout adView = (LinearLayout) inflater.inflate(R.layout.native_ad_layout_facebook, nativeFacebookAdContainer, false);

        ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
        TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
        MediaView nativeAdMedia = (MediaView) adView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
        Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);

        // Setting the Text
        nativeAdSocialContext.setText(nativeFacebookAd.getAdSocialContext());
        nativeAdCallToAction.setText(nativeFacebookAd.getAdCallToAction());
        nativeAdTitle.setText(nativeFacebookAd.getAdTitle());
        nativeAdBody.setText(nativeFacebookAd.getAdBody());

        // Downloading and setting the ad icon.
        NativeAd.Image adIcon = nativeFacebookAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        // Download and setting the cover image.
        nativeAdMedia.setNativeAd(nativeFacebookAd);

        // Each rendered ad view gets the AdChoicesView of its ad.
        adChoicesView = new AdChoicesView(GfContextManager.getActivity(), nativeFacebookAd, true);
        // Index 0 puts the AdChoices view first in the ad layout.
        adView.addView(adChoicesView, 0);

        // Add the Ad view into the ad container, in place of the one shown before.
        nativeFacebookAdContainer.removeAllViews();
        nativeFacebookAdContainer.addView(adView);
        // Make the nativeFacebookAdContainer visible
        nativeFacebookAdContainer.setVisibility(View.VISIBLE);

        facebookAdShowing = true;

        // Register the whole ad view to listen for clicks.
        nativeFacebookAd.registerViewForInteraction(adView);
    }

}
