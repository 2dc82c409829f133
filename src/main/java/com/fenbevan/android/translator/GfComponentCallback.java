/*
 * Logs memory-trim and low-memory callbacks when Utilities.debug is on; onTrimMemory takes no
 * action for any level.
 */
package com.fenbevan.android.translator;

import android.content.ComponentCallbacks2;
import android.support.v7.app.AppCompatActivity;

import com.fenbevan.android.workers.utils.Utilities;

class GfComponentCallback extends AppCompatActivity implements ComponentCallbacks2 {
    @Override
    public void onTrimMemory(int level) {
        if (Utilities.debug) {
            Utilities.log("### GfComponentCallback: onTrimMemory: level = " + level);
        }
        switch (level) {
            // for UI, ignore these...
        }
    }

    @Override
    public void onLowMemory() {
        // The superclass handling runs first, and logging only follows it.
        super.onLowMemory();
        if (Utilities.debug) {
            Utilities.log("### GfComponentCallback: onLowMemory");
        }
    }

}
