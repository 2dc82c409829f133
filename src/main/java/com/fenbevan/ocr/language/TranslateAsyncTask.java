/*
 * Runs one translation of recognized text on a background thread through the installed Translator.
 * A direct answer is shown in onPostExecute. The asynchronous sentinel defers display to
 * translationCallback, which writes to the view of the most recently started task.
 */
package com.fenbevan.ocr.language;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.TextView;

/**
 * Translates recognized text through Translator.translator off the UI thread and shows the result
 * in the screen's translation view. An asynchronous translator answers later through the static
 * translationCallback, which goes to the latest task.
 */
public class TranslateAsyncTask extends AsyncTask<Void, Void, String> {
    /**
     * The answer performTranslation returns to mean the result comes later through
     * translationCallback.
     */
    public static final String ASYNC_TRANSLATION_MSG = "ASYNC_TRANSLATION_MSG";
    static final String FAILED_MESSAGE = "Translation failed. Please try again.";

    /**
     * The last task started, set in onPreExecute; a callback for an earlier request is shown in
     * this task's view.
     */
    private static TranslateAsyncTask current;

    private final Activity activity;
    private final TextView translationView;
    private final String langFrom;
    private final String langTo;
    private final String text;

    public TranslateAsyncTask(Activity activity, TextView translationView, String langFrom, String langTo, String text) {
        this.activity = activity;
        this.translationView = translationView;
        this.langFrom = langFrom;
        this.langTo = langTo;
        this.text = text;
    }

    @Override
    protected void onPreExecute() {
        current = this;
        // The placeholder stays until a direct result or a callback replaces it.
        translationView.setText("Translating...");
    }

    @Override
    protected String doInBackground(Void... params) {
        // Runs on a background thread; Translator.translator must already be installed, since it
        // is used here without a null check.
        return Translator.translator.performTranslation(langFrom, langTo, text);
    }

    @Override
    protected void onPostExecute(String result) {
        // For the sentinel nothing is shown and "Translating..." remains. A null result shows the
        // failure message.
        if (!ASYNC_TRANSLATION_MSG.equals(result)) {
            show(result != null, result);
        }
    }

    public static void translationCallback(boolean success, String translation) {
        // A callback arriving before any task has started is dropped.
        if (current != null) {
            current.show(success, translation);
        }
    }

    private void show(final boolean success, final String translation) {
        // Posted to the UI thread, so translationCallback may be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                translationView.setText(success ? translation : FAILED_MESSAGE);
            }
        });
    }
}
