package com.github.pellafen.amplify.tracking.interfaces;

import android.support.annotation.NonNull;

/**
 * Supplies the app, version, OS and device details used when requesting user feedback. Every
 * method must return a non-null value.
 */
public interface IFeedbackDataProvider {

    /**
     * Supplies the CharSequence to be used as the application name when requesting user feedback.
     *
     * @return The application name to use
     */
    @NonNull
    CharSequence getAppNameString();

    /**
     * Supplies the String to be used as the application version when requesting user feedback.
     *
     * @return The application version to use
     */
    @NonNull
    String getVersionDisplayString();

    /**
     * Supplies the String to be used as the Android OS level when requesting user feedback.
     *
     * @return The Android OS level to use
     */
    @NonNull
    String getAndroidOsVersionDisplayString();

    /**
     * Supplies the String to be used as the device name when requesting user feedback.
     *
     * @return The device name to use
     */
    @NonNull
    String getDeviceName();
}
