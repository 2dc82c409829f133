/* Stand-in for the Fyber SDK's logger. */
package com.fyber.utils;

import android.util.Log;

public class FyberLogger {
    public static void d(String tag, String message) {
        // Always logs here; Fyber logs only when logging is enabled.
        Log.d(tag, message);
    }
}
