/* Stand-in for Google Mobile Ads' AdListener: the callbacks a load reports through. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
