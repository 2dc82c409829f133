/*
 * Shows a short toast on the current activity.
 */
package com.fenbevan.android.translator.util;

import android.app.Activity;
import android.widget.Toast;

import com.fenbevan.android.workers.GfContextManager;

public class ToastManager {

    /** May be called from any thread; the toast is shown on the UI thread. */
    public static void showToast(final String message) {
        // Fetched on the calling thread, so the toast goes to whichever activity was current at
        // call time.
        final Activity activity = GfContextManager.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
