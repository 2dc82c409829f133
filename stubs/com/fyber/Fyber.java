/* Stand-in for the Fyber SDK's entry point: start() readies the stand-in requesters. */
package com.fyber;

import android.app.Activity;

public class Fyber {
    private static boolean started;
    private final String appId;

    private Fyber(String appId) {
        this.appId = appId;
    }

    public static Fyber with(String appId, Activity activity) {
        return new Fyber(appId);
    }

    public Fyber start() {
        started = appId != null;
        return this;
    }

    public static boolean isStarted() {
        return started;
    }
}
