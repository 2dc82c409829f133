/*
 * Builds the request URL on the calling thread, then fetches it with HttpManager on a GfAsyncTask
 * thread and hands the body to HandleTranslation, which fills Entry's static fields. The callback
 * is then called on that worker thread, so any UI work in it must be posted to the UI thread.
 */
package com.fenbevan.android.workers.translator;

import com.fenbevan.android.translator.util.GfAsyncTask;
import com.fenbevan.android.workers.Constants;
import com.fenbevan.android.workers.Entry;
import com.fenbevan.android.workers.utils.HttpManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Translates through the online translator's translate_a/single request, off the UI thread.
 */
public class TranslatorManager {
    static final String ENGINE = "google";
    private static final String FAILED_MESSAGE = "Translation failed. Please check your internet connection and try again.";

    /** The request needs no set-up beyond naming the engine that the analytics report. */
    public static void initializeTranslationEngine() {
        Entry.translationEngine = ENGINE;
    }

    public static void performTranslation(Entry entry, final TranslationCallback callback) {
        // Stamped before the URL is built and the request is queued, so the measured time includes
        // waiting for a pool thread.
        entry.setFetchStartTime();
        final String url = getTranslationUrl(entry);
        GfAsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    HandleTranslation.extractTranslation(HttpManager.getContentFromUrl(url));
                } catch (Exception e) {
                    e.printStackTrace();
                    Entry.success = false;
                    callback.translationFailed(FAILED_MESSAGE);
                    return;
                }
                // Kept outside the try, so an exception thrown by the callback isn't reported as a
                // failed translation.
                callback.translationSuccessful();
            }
        });
    }

    /**
     * Asks for the translation (t), romanizations (rm), a spelling suggestion (qca) and the
     * detected languages (ld).
     */
    static String getTranslationUrl(Entry entry) {
        String langFrom = entry.getLangFromForTranslation();
        // The app's own auto-detect marker is replaced by the request's "auto" value.
        if (Constants.LANG_AUTO.equals(langFrom)) {
            langFrom = "auto";
        }
        return Constants.TRANSLATE_URL + "?client=gtx&sl=" + encode(langFrom) + "&tl=" + encode(entry.getLangToForTranslation())
                + "&dt=t&dt=rm&dt=qca&dt=ld&ie=UTF-8&oe=UTF-8&q=" + encode(entry.getFromText());
    }

    private static String encode(String value) {
        try {
            // URLEncoder uses form encoding, so "hello world" becomes "hello+world", and a null
            // becomes an empty parameter. UTF-8 is always supported, so the catch doesn't run in
            // practice.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
