/*
 * Stand-in for the Amazon Mobile Ads SDK's banner AdLayout: a plain labelled box. loadAd reports
 * loaded (or no fill, when the host turned AdRegistration.fill off) on the main looper.
 */
package com.amazon.device.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdLayout extends FrameLayout implements Ad {
    private final AdSize adSize;
    private AdListener listener;

    public AdLayout(Activity activity) {
        this(activity, AdSize.SIZE_320x50);
    }

    public AdLayout(Activity activity, AdSize adSize) {
        super(activity);
        this.adSize = adSize;
    }

    /**
     * The timeout is ignored in this stub and a load always answers on the next main-looper turn,
     * unlike the Amazon SDK, which uses it as the limit for loading an ad.
     */
    public void setTimeout(int timeoutMillis) {
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd(AdTargetingOptions options) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (!AdRegistration.fill) {
                    listener.onAdFailedToLoad(AdLayout.this, new AdError(AdError.ErrorCode.NO_FILL, "no fill"));
                    return;
                }
                removeAllViews();
                TextView box = new TextView(getContext());
                box.setText("Ad (Amazon stand-in)");
                box.setGravity(Gravity.CENTER);
                box.setBackgroundColor(Color.rgb(200, 230, 201));
                box.setTextColor(Color.BLACK);
                float density = getResources().getDisplayMetrics().density;
                addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (adSize.height * density)));
                listener.onAdLoaded(AdLayout.this, new AdProperties(AdProperties.AdType.IMAGE_BANNER));
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
        removeAllViews();
    }
}
