/*
 * Receives the outcome of performTranslation and is called on the worker thread that ran the
 * request, not on the UI thread.
 */
package com.fenbevan.android.workers.translator;

public interface TranslationCallback {
    /** The results are in Entry's static fields. */
    void translationSuccessful();

    void translationFailed(String message);
}
