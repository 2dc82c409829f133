/*
 * Stand-in for the AdColony SDK: a requested rewarded video fills at once on the main looper; its
 * reward is granted only when the ad is shown (AdColonyInterstitial.show).
 */
package com.adcolony.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class AdColony {
    static Activity activity;
    static AdColonyRewardListener rewardListener;

    /**
     * The options, app id and zone ids are ignored and this always returns true, unlike the real
     * SDK, which sets itself up from the app id and zones.
     */
    public static boolean configure(Activity activity, AdColonyAppOptions options, String appId, String... zoneIds) {
        AdColony.activity = activity;
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener,
                                              AdColonyAdOptions options) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
            }
        });
        return true;
    }
}
