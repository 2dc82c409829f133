/*
 * Static holder for the application context and the current activity, which stay null until set
 * and are read by code such as WearConnectionManager. It also passes the debug flag and build
 * flavor on to Utilities.
 */
package com.fenbevan.android.workers;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.fenbevan.android.workers.utils.Utilities;

public class GfContextManager {
    private static Context applicationContext;
    /**
     * Only one activity is held; each setActivity call replaces the previous one.
     */
    private static AppCompatActivity activity;

    public static Context getAppContext() {
        return applicationContext;
    }

    public static void setAppContext(Context pApplicationContext) {
        applicationContext = pApplicationContext;
    }

    public static AppCompatActivity getActivity() {
        return activity;
    }

    public static void setActivity(AppCompatActivity pActivity) {
        activity = pActivity;
    }

    public static void setDebugMode(boolean debug) {
        Utilities.debug = debug;
    }

    public static void setFlavor(String flavor) {
        Utilities.BuildConfig_FLAVOR = flavor;
    }

}
