/*
 * Answers whether any activity handles ACTION_RECOGNIZE_SPEECH and reports the answer through a
 * callback.
 */
package com.fenbevan.android.workers.language;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.speech.RecognizerIntent;

import com.fenbevan.android.workers.GfContextManager;

import java.util.Locale;

/**
 * Tells whether speech can be recognized: a recognizer activity has to resolve for
 * ACTION_RECOGNIZE_SPEECH.
 */
public class SpeechRecognitionManager {
    /**
     * Set by init, so checkForLanguage throws NullPointerException if init hasn't run.
     */
    private PackageManager packageManager;

    public interface RecognitionCallback {
        /** The language to recognize in, or null when nothing can recognize speech. */
        void onLanguageDetails(String languageToUse);
    }

    public void init() {
        packageManager = GfContextManager.getAppContext().getPackageManager();
    }

    public void checkForLanguage(Locale locale, RecognitionCallback callback) {
        // Only checks that some recognizer is present, not whether it supports the locale. The
        // callback runs synchronously before this method returns, and Locale("fr", "FR") yields
        // "fr".
        boolean hasRecognizer = !packageManager.queryIntentActivities(
                new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0).isEmpty();
        callback.onLanguageDetails(hasRecognizer ? locale.getLanguage() : null);
    }
}
