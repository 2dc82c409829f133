/* Stand-in for the Fyber SDK's interstitial requester. */
package com.fyber.requesters;

import com.fyber.ads.AdFormat;

public class InterstitialRequester extends Requester {
    private InterstitialRequester(RequestCallback callback) {
        super(callback);
    }

    public static InterstitialRequester create(RequestCallback callback) {
        return new InterstitialRequester(callback);
    }

    @Override
    AdFormat getAdFormat() {
        return AdFormat.INTERSTITIAL;
    }
}
