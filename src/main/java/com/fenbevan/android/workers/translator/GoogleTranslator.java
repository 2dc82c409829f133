/*
 * Translates by loading a Google Translate mobile URL in a hidden WebView and intercepting the
 * page's own translate_a/single request. That URL is fetched again on a background thread and
 * parsed by HandleTranslation. performTranslation stores the callback, starts a 15-second timeout,
 * then loads the URL on the UI thread, creating the view if needed. Success reports through the
 * callback and cancels the timer. A fetch or parse exception is only printed, which leaves the
 * timer to report failure.
 */
package com.fenbevan.android.workers.translator;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.utils.HttpManager;
import com.fenbevan.android.workers.utils.Utilities;

import java.util.Timer;
import java.util.TimerTask;

class GoogleTranslator {
    private static WebView webView = null;
    private static Timer timer = new Timer();
    private static final boolean debug = Utilities.debug;
    /**
     * Shared by all requests, so each new call replaces the callback that pending downloads and
     * timeouts will notify.
     */
    private static TranslationCallback _translationCallback;
    public static void performTranslation(final String url, TranslationCallback translationCallback) {
        _translationCallback = translationCallback;
        startTimer();
        Activity activity = GfContextManager.getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                performTranslationWorker(url);
            }
        });
    }
    // Retries once if scheduling on the timer fails.
    private static void startTimer() {
        try {
            startTimerWithException();
        } catch (IllegalStateException e) {
            startTimerWithException();
        }
    }
    private static void startTimerWithException() {
        timer.cancel();
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                _translationCallback.translationFailed("Timed out. Please try again.");
            }
        };
        // Fires translationFailed after 15000 ms unless a success cancels the timer first.
        timer.schedule(timerTask, 15000);
    }
    private static void performTranslationWorker(String url) {
        // The view is created on demand, so callers need not run setupWebView first.
        if (webView == null) {
            setupWebView();
        }
        webView.loadUrl(url);
    }
    static void setupWebView() {
        // The guard makes repeat calls do nothing once the view exists.
        if (webView == null) {
            if (debug) {
                System.err.println("##### GoogleTranslator: setupWebView");
            }
            Activity activity = GfContextManager.getActivity();
            setupWebViewWorker(activity);
            String url = "https://translate.google.com/m/translate#en/es/";
            webView.loadUrl(url);
        }
    }
    private static void setupWebViewWorker(Context context) {
        webView = new WebView(context){
            @Override
            public boolean onCheckIsTextEditor(){
                return true;
            }
        };
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // Catches the page's translation request so its JSON can be fetched directly.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource (WebView view, String url) {
                if (Utilities.debug) {
                    Utilities.log("##### GoogleTranslator: WebViewClient: onLoadResource: url = " + url);
                }
                // Every matching request starts its own download, so one page load that makes
                // several such requests reports success several times.
                if (url.startsWith("https://translate.google.com/translate_a/single")) {
                    downloadTranslationJson(url);
                }
            }
        });
    }
    private static void downloadTranslationJson(final String url) {
        if (debug) {
            System.err.println("##### GoogleTranslator: downloadTranslationJson: url = " + url);
        }
        // AsyncTask.execute runs the fetch off the UI thread, where network calls are not allowed.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String jsonResponse = HttpManager.getContentFromUrl(url);
                    if (debug) {
                        System.err.println("##### GoogleTranslator: DownloadListener: onDownloadStart: "
                                + "url = " + url
                                + ", jsonResponse = " + jsonResponse);
                    }
                    HandleTranslation.extractTranslation(jsonResponse);
                    _translationCallback.translationSuccessful();
                    timer.cancel();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
