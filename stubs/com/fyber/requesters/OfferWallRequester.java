/* Stand-in for the Fyber SDK's offer wall requester. */
package com.fyber.requesters;

import com.fyber.ads.AdFormat;

public class OfferWallRequester extends Requester {
    private OfferWallRequester(RequestCallback callback) {
        super(callback);
    }

    public static OfferWallRequester create(RequestCallback callback) {
        return new OfferWallRequester(callback);
    }

    @Override
    AdFormat getAdFormat() {
        return AdFormat.OFFER_WALL;
    }
}
