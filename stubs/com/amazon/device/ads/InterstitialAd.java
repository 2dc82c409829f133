/*
 * Stand-in for the Amazon Mobile Ads SDK's InterstitialAd: loads report on the main looper,
 * showAd() puts a plain labelled box up in a dialog.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private final Context context;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * The options are ignored and the fill comes from AdRegistration.fill, unlike the SDK, which
     * requests an ad over the network.
     */
    public boolean loadAd(AdTargetingOptions options) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = AdRegistration.fill;
                if (listener == null) return;
                if (loaded) listener.onAdLoaded(InterstitialAd.this, new AdProperties(AdProperties.AdType.INTERSTITIAL));
                else listener.onAdFailedToLoad(InterstitialAd.this, new AdError(AdError.ErrorCode.NO_FILL, "no fill"));
            }
        });
        return true;
    }

    public boolean showAd() {
        if (!loaded || !(context instanceof Activity) || ((Activity) context).isFinishing()) return false;
        new AlertDialog.Builder(context).setMessage("Interstitial ad (Amazon stand-in)")
                .setPositiveButton("Close", null).show();
        loaded = false;
        return true;
    }
}
