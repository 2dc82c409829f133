/*
 * Receives every FlurryAds callback and routes it by ad-space name to whatever the manager a
 * returns from a(String) at that moment, so callbacks for names with no registration are dropped.
 * Clicks go to a(name), closes to e(name), opens to d(name), application exits to c(name) and
 * received ads to b(name). Render failures and missing ads both go to the two-argument a, told
 * apart by d.INTERNAL_ERROR and d.NO_FILL.
 */
package com.google.ads.mediation.flurry.a.a;

import com.flurry.android.FlurryAdListener;
import com.flurry.android.FlurryAdType;

final class c implements FlurryAdListener {
    /**
     * Back-reference to the singleton that owns the registration map; set once in the constructor.
     */
    final a a_4;

    c(final a manager) {
        this.a_4 = manager;
    }

    @Override
    public void onAdClicked(final String adSpaceName) {
        com.google.ads.mediation.flurry.a.e.a.a(a.a_4, "onAdClicked recevied from low level FlurryAgent session");

        // The lookup runs on each callback, so a removal made between callbacks takes effect at
        // once.
        final e listener = a_4.a(adSpaceName);
        if (listener != null) {
            listener.a(adSpaceName);
        }
    }

    @Override
    public void onAdClosed(final String adSpaceName) {
        com.google.ads.mediation.flurry.a.e.a.a(a.a_4, "onAdClosed recevied from low level FlurryAgent session");

        final e listener = a_4.a(adSpaceName);
        if (listener != null) {
            listener.e(adSpaceName);
        }
    }

    @Override
    public void onAdOpened(final String adSpaceName) {
        com.google.ads.mediation.flurry.a.e.a.a(a.a_4, "onAdOpened recevied from low level FlurryAgent session");

        final e listener = a_4.a(adSpaceName);
        if (listener != null) {
            listener.d(adSpaceName);
        }
    }

    @Override
    public void onApplicationExit(final String adSpaceName) {
        com.google.ads.mediation.flurry.a.e.a.a(a.a_4, "onApplicationExit recevied from low level FlurryAgent session");

        final e listener = a_4.a(adSpaceName);
        if (listener != null) {
            listener.c(adSpaceName);
        }
    }

    @Override
    public void onRenderFailed(final String adSpaceName) {
        com.google.ads.mediation.flurry.a.e.a.a(a.a_4, "onRenderFailed recevied from low level FlurryAgent session");

        final e listener = a_4.a(adSpaceName);
        if (listener != null) {
            // A render failure is reported through the same two-argument call as a failed fetch,
            // only with a different constant.
            listener.a(adSpaceName, d.INTERNAL_ERROR);
        }
    }

    @Override
    public boolean shouldDisplayAd(final String adSpaceName, final FlurryAdType adType) {
        com.google.ads.mediation.flurry.a.e.a.a(a.a_4, "shouldDisplayAd recevied from low level FlurryAgent session");
        // Every ad type is approved, so no ad is held back at this point regardless of the space
        // or type.
        return true;
    }

    @Override
    public void spaceDidFailToReceiveAd(final String adSpaceName) {
        com.google.ads.mediation.flurry.a.e.a.a(a.a_4,
                "spaceDidFailToReceiveAd recevied from low level FlurryAgent session");

        final e listener = a_4.a(adSpaceName);
        if (listener != null) {
            // A space that received no ad is reported with NO_FILL rather than INTERNAL_ERROR.
            listener.a(adSpaceName, d.NO_FILL);
        }
    }

    @Override
    public void spaceDidReceiveAd(final String adSpaceName) {
        com.google.ads.mediation.flurry.a.e.a.a(a.a_4, "spaceDidReceiveAd recevied from low level FlurryAgent session");

        final e listener = a_4.a(adSpaceName);
        if (listener != null) {
            listener.b(adSpaceName);
        }
    }

}
