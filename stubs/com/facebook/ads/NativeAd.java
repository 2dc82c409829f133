/*
 * Stand-in for Facebook Audience Network's NativeAd: a load reports on the main looper with plain
 * labelled texts, or no fill when the host turned fill off.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {
    public static final int NO_FILL_ERROR_CODE = 1001;
    /** Set by the host (a test) only: false makes every stand-in load fail with no fill. */
    public static boolean fill = true;

    public enum MediaCacheFlag { NONE, ALL }

    public static class Image {
        final int color;

        Image(int color) {
            this.color = color;
        }
    }

    private AdListener adListener;
    private boolean loaded;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(MediaCacheFlag flag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = fill;
                if (adListener == null) return;
                if (loaded) adListener.onAdLoaded(NativeAd.this);
                else adListener.onError(NativeAd.this, new AdError(NO_FILL_ERROR_CODE, "No fill"));
            }
        });
    }

    public String getAdTitle() {
        return loaded ? "Native ad (Facebook stand-in)" : null;
    }

    public String getAdBody() {
        return loaded ? "A plain stand-in for an advertiser's text." : null;
    }

    public String getAdSocialContext() {
        return loaded ? "Stand-in" : null;
    }

    public String getAdCallToAction() {
        return loaded ? "Open" : null;
    }

    public Image getAdIcon() {
        return loaded ? new Image(Color.rgb(59, 89, 152)) : null;
    }

    /**
     * Only sets a background colour here rather than loading the icon's image into the view.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image != null) imageView.setBackgroundColor(image.color);
    }

    /**
     * Empty in this stub, so onAdClicked and onLoggingImpression never fire, unlike Audience
     * Network, which tracks clicks and impressions on the registered view.
     */
    public void registerViewForInteraction(View view) {
    }

    public void unregisterView() {
    }

    public void destroy() {
        adListener = null;
        loaded = false;
    }
}
