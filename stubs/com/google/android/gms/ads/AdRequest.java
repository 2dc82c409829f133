/*
 * Stand-in for Google Mobile Ads' AdRequest (the AdMob SDK can't be had here). It carries what
 * the app sets; ads are plain labelled boxes. fill is the host's switch: false makes loads fail.
 */
package com.google.android.gms.ads;

import android.location.Location;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;
    /** Set by the host (a test) only: false makes every stand-in load fail with no fill. */
    public static boolean fill = true;

    final Location location;

    private AdRequest(Location location) {
        this.location = location;
    }

    public static class Builder {
        private Location location;

        public Builder setLocation(Location location) {
            this.location = location;
            return this;
        }

        /**
         * The device id is ignored here; AdMob serves test ads to the devices added.
         */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest(location);
        }
    }
}
