/*
 * Stand-in for the Amazon Mobile Ads SDK's AdRegistration. fill is the host's switch: false makes
 * every stand-in load fail with no fill.
 */
package com.amazon.device.ads;

public class AdRegistration {
    /** Set by the host (a test) only. */
    public static boolean fill = true;
    static String appKey;

    public static void setAppKey(String key) {
        if (key == null || key.isEmpty()) throw new IllegalArgumentException("app key");
        appKey = key;
    }

    /**
     * Does nothing in this stub, unlike the Amazon SDK, which turns its logging on.
     */
    public static void enableLogging(boolean enable) {
    }

    public static void enableTesting(boolean enable) {
    }
}
