/* Stand-in for the Amazon Mobile Ads SDK's AdTargetingOptions. */
package com.amazon.device.ads;

public class AdTargetingOptions {
    /**
     * The flag is ignored here, unlike the Amazon options, which keep it for targeting.
     */
    public AdTargetingOptions enableGeoLocation(boolean enable) {
        return this;
    }
}
