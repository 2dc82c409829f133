/*
 * Stand-in for Google Mobile Ads' banner AdView: a plain labelled box. loadAd reports loaded (or,
 * when the host turned AdRequest.fill off, no fill) through the listener on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdListener adListener;
    private AdSize adSize = AdSize.BANNER;
    private String adUnitId;
    private boolean destroyed;

    public AdView(Context context) {
        this(context, null);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The request and ad unit id are never checked here, while AdMob's loadAd throws if size or
     * unit id are unset.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (!AdRequest.fill) {
                    if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    return;
                }
                showBox();
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }

    void showBox() {
        removeAllViews();
        TextView box = new TextView(getContext());
        box.setText(label());
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.rgb(255, 236, 179));
        box.setTextColor(Color.BLACK);
        float density = getResources().getDisplayMetrics().density;
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, (int) (adSize.height * density)));
    }

    String label() {
        return "Ad (AdMob stand-in)";
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
