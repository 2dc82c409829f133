/*
 * Stand-in for the AdColony SDK's rewarded interstitial: show() puts a plain labelled box up and
 * grants the reward; a shown ad is used up.
 */
package com.adcolony.sdk;

import android.app.AlertDialog;

public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean shown;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public boolean show() {
        if (shown || AdColony.activity == null || AdColony.activity.isFinishing()) return false;
        shown = true;
        new AlertDialog.Builder(AdColony.activity).setMessage("Rewarded video (AdColony stand-in)")
                .setPositiveButton("Close", null).show();
        listener.onOpened(this);
        // The reward is granted at once on show and is always a success, unlike the real SDK,
        // where it follows the finished video.
        if (AdColony.rewardListener != null) AdColony.rewardListener.onReward(new AdColonyReward(true));
        return true;
    }

    @Override
    public String toString() {
        return "AdColonyInterstitial[" + zoneId + "]";
    }
}
