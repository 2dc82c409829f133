/* Stand-in for Facebook Audience Network's MediaView: a plain coloured box once an ad is set. */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class MediaView extends View {
    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Paints a fixed colour in this stub instead of showing the ad's image or video.
     */
    public void setNativeAd(NativeAd nativeAd) {
        setBackgroundColor(Color.rgb(187, 222, 251));
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
    }
}
