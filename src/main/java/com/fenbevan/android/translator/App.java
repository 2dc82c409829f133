/*
 * Starts the application process. onCreate records the startup time, runs initializeApplication to
 * store the context and load preferences, then initializes Amplify and analytics. Facebook SDK and
 * feedback setup are posted to Utilities.handler, so they run after onCreate has returned.
 * initializeApplication is static and takes any Context, so it can run apart from onCreate; all
 * its steps share one try block.
 */
package com.fenbevan.android.translator;

import android.content.Context;
import android.support.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.github.pellafen.amplify.tracking.Amplify;
import com.fenbevan.android.monetization.CurrencyManager;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.utils.AnalyticsManager;
import com.fenbevan.android.workers.utils.Utilities;

public class App extends MultiDexApplication {
    @Override
    public void onCreate() {
        // Flavor and debug mode are handed to GfContextManager before any other step.
        GfContextManager.setFlavor(BuildConfig.FLAVOR);
        GfContextManager.setDebugMode(BuildConfig.debug);
        if (Utilities.debug)
            Utilities.log("### App: onCreate: timing: starting");
        // The timestamp is taken before super.onCreate(), so the measured startup also covers the
        // base Application setup.
        MainActivity.startupTime = System.currentTimeMillis();
        super.onCreate();
        initializeApplication(this.getApplicationContext());
        Amplify.initSharedInstance(this);
        AnalyticsManager.init();
        // FeedbackManager.setup reads Amplify.getSharedInstance(), so this post must stay after
        // Amplify.initSharedInstance above.
        Utilities.handler.post(new Runnable() {
            @Override
            public void run() {
                FacebookSdk.sdkInitialize(GfContextManager.getAppContext());
                AppEventsLogger.activateApp(App.this);

                // Setup for Amplify and Uninstall feedback
                FeedbackManager.setup(App.this);
            }
        });
    }

    public static void initializeApplication(Context context) {
        // An exception in any step skips every later step; the stack trace is printed and startup
        // carries on.
        try {
            GfContextManager.setAppContext(context);
            Utilities.setAppVersionInfo(GfContextManager.getAppContext());
            TranslatorPreferences.initialize(GfContextManager.getAppContext());
            TranslatorPreferences.readProVersion();
            // readProVersion() must run first because isPaidVersion is read right after it, and
            // currency is loaded only for the free version.
            if (!TranslatorPreferences.isPaidVersion)
                CurrencyManager.loadCurrency();
            TranslatorPreferences.checkShouldUseDynamicLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
