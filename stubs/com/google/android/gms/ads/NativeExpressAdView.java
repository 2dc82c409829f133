/* Stand-in for Google Mobile Ads' NativeExpressAdView: the banner stand-in with its own label. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public class NativeExpressAdView extends AdView {
    public NativeExpressAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    String label() {
        return "Native ad (AdMob stand-in)";
    }
}
