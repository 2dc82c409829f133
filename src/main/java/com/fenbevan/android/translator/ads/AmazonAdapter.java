/*
 * Bridges AdMob's custom-event banner mediation to an Amazon AdLayout banner. requestBannerAd
 * stores the mediation listener and activity, sets Amazon logging and test mode from the debug
 * flag, registers the app key, and then calls loadAd. loadAd builds the AdLayout once, sized for
 * the screen, and asks it for an ad with geolocation targeting. Amazon callbacks are passed on to
 * the mediation listener: a loaded ad hands over the view, a failure reports no ad, expansion
 * reports a click and a full-screen view, and collapse or dismissal reports the screen closing.
 */
package com.fenbevan.android.translator.ads;

import android.app.Activity;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdListener;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.AdTargetingOptions;
import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;
import com.fenbevan.android.workers.utils.Utilities;

public class AmazonAdapter implements CustomEventBanner, AdListener{

    /**
     * Set only by requestBannerAd. Every AdListener callback below uses it without a null check,
     * so callbacks rely on a request having been made first.
     */
    private CustomEventBannerListener bannerListener;
    /**
     * Created on the first load and reused for every later request on this adapter instance. The
     * same object is handed to mediation as the banner view.
     */
    private AdLayout nextAdView;
    private Activity _activity;

   	@Override
	public void requestBannerAd(CustomEventBannerListener bannerListener, final Activity activity,
			String label, String serverParameter, AdSize adSize,
			MediationAdRequest mediationAdRequest, Object customEventExtra) {
	  this.bannerListener = bannerListener;
	  // Must be stored before loadAd, which uses it to build the AdLayout and to measure the
	  // screen.
	  _activity = activity;
	  if (Utilities.debug) AdRegistration.enableLogging(true);
	  else AdRegistration.enableLogging(false);
      AdRegistration.enableTesting(Utilities.debug);

      // The key is registered before loadAd sends the request.
      AdRegistration.setAppKey(getAmazonId());
      loadAd();
    }

    public static String getAmazonId(){ 
    	return "YOUR_AMAZON_APP_KEY"; 
    }

    private void loadAd() {
        // A repeat request reuses the existing view, so it keeps the size and activity from the
        // first request even if a different activity is passed later.
        if (nextAdView == null) {
            nextAdView = new AdLayout(_activity, getAdSize(_activity));
            nextAdView.setListener(this);
            // The banner fills the parent's width, wraps its content height, and sits at the
            // bottom centre of a FrameLayout parent.
            ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            nextAdView.setLayoutParams(layoutParams);
        }
        AdTargetingOptions adOptions = new AdTargetingOptions();
        adOptions.enableGeoLocation(true);
        nextAdView.loadAd(adOptions);
    }

    @Override
    public void destroy() {
        if (Utilities.debug) Utilities.log("##### AmazonAdaper: destroy");
        // Guards against destroy being called before any request has created the view.
        if (nextAdView != null) nextAdView.destroy();
    }

    // Abstract Method of AdListener interface :
    @Override
    public void onAdLoaded(Ad view, AdProperties adProperties) {
        if (Utilities.debug)
        	Utilities.log("##### AmazonAdaper: onAdLoaded: adProperties = " + adProperties + ", adProperties.type = " +  adProperties.getAdType());
        // Passes the AdLayout itself, not the Ad argument, because mediation needs the view to
        // display.
        bannerListener.onReceivedAd(nextAdView);
    }

    // Abstract Method of AdListener interface :
    @Override
    public void onAdFailedToLoad(Ad view, AdError error) {
        if (Utilities.debug) Utilities.log("##### AmazonAdaper: onAdFailedtoLoad");
        bannerListener.onFailedToReceiveAd();
    }

    // Abstract Method of AdListener interface :
    @Override
    public void onAdCollapsed(Ad ad) {
        if (Utilities.debug) Utilities.log("##### AmazonAdaper: onAdCollapsed");
        bannerListener.onDismissScreen();
    }

    // Abstract Method of AdListener interface :
    @Override
    public void onAdExpanded(Ad ad) {
        if (Utilities.debug) Utilities.log("##### AmazonAdaper: onAdExpanded");
        // An expansion is reported as a click first and then as a full-screen presentation.
        bannerListener.onClick();
        bannerListener.onPresentScreen();
    }

    static com.amazon.device.ads.AdSize getAdSize(final Activity activity) {
		// Masking keeps only the size bits of screenLayout and drops the other layout flags.
		final int screenSize = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (Utilities.debug)
			Utilities.log("##### AmazonAdapter: getAmazonAdSize: screenlayout = " + screenSize);

		// Small and normal screens get 320x50, large gets 728x90, and xlarge gets 1024x50. For
		// example, a tablet reporting LARGE gets 728x90.
		switch (screenSize) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			return com.amazon.device.ads.AdSize.SIZE_320x50;

		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			return com.amazon.device.ads.AdSize.SIZE_320x50;

		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			return com.amazon.device.ads.AdSize.SIZE_728x90;

		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			return com.amazon.device.ads.AdSize.SIZE_1024x50;
		}
		// Any other value, such as SCREENLAYOUT_SIZE_UNDEFINED, falls back to 320x50.
		return com.amazon.device.ads.AdSize.SIZE_320x50;
	}

	@Override
	public void onAdDismissed(Ad ad) {
		// Handled the same way as a collapse.
		bannerListener.onDismissScreen();
	}
}
