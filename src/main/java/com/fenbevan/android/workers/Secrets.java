/*
 * Holds one key string that other code reads as an analytics id.
 */
package com.fenbevan.android.workers;

public class Secrets {
    public static final String FLURRY_ID = "YOUR_FLURRY_API_KEY";
}
