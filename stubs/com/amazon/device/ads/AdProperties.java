/* Stand-in for the Amazon Mobile Ads SDK's AdProperties. */
package com.amazon.device.ads;

public class AdProperties {
    public enum AdType { IMAGE_BANNER, INTERSTITIAL }

    private final AdType adType;

    AdProperties(AdType adType) {
        this.adType = adType;
    }

    public AdType getAdType() {
        return adType;
    }

    @Override
    public String toString() {
        return "AdProperties[" + adType + "]";
    }
}
