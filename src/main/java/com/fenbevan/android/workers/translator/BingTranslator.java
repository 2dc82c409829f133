/*
 * Sends translation requests from inside a hidden WebView that has loaded the Bing translator
 * page, so the XMLHttpRequest runs in that page. The reply comes back through a JavaScript bridge.
 * setupWebView must run before performTranslation or playAudio, because both use webView without a
 * null check. performTranslation stores the callback and starts a 15-second timeout. It then
 * injects a POST script on the UI thread. The page calls JSInterface.handleResponse, which parses
 * items[0].text, cancels the timer, sets the Entry fields and reports success. If no response
 * parses before the timer fires, the callback gets translationFailed.
 */
package com.fenbevan.android.workers.translator;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.fenbevan.android.workers.Entry;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.utils.AnalyticsManager;
import com.fenbevan.android.workers.utils.Utilities;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

class BingTranslator {
    private static WebView webView = null;
    /**
     * A new Timer is made for each request because a cancelled Timer cannot schedule tasks again.
     */
    private static Timer timer = new Timer();
    private static final boolean debug = Utilities.debug;
    /**
     * Shared by every request, so a newer request replaces the callback that a pending response or
     * timeout will notify.
     */
    private static TranslationCallback _translationCallback;
    public static void performTranslation(final String url, final String postData, TranslationCallback translationCallback) {
        _translationCallback = translationCallback;
        // The timer starts before the UI-thread task is queued, so any wait for the UI thread
        // counts toward the timeout.
        startTimer();
        Activity activity = GfContextManager.getActivity();
        // WebView methods must be called on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                performTranslationWorker(url, postData);
            }
        });
    }
    private static void startTimer() {
        // Cancelling drops any pending timeout left from an earlier request.
        timer.cancel();
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                _translationCallback.translationFailed("Timed out. Please try again.");
            }
        };
        timer.schedule(timerTask, 15000);
    }

    public static String getPostData(String textToTranslate) {
        // JSONObject.quote adds double quotes and escapes the text, so "hi" becomes
        // [{'id':31020571,'text':"hi"}].
        return "[{'id':31020571,'text':" + JSONObject.quote(textToTranslate) + "}]";
    }

    // Escapes text so it can be placed inside a quoted JavaScript string literal.
    private static String escapeJavaScriptString(String text) {
        // A null input is returned as null, which string concatenation then writes as the text
        // null.
        if (text == null) {
            return null;
        }
        // Backslashes are replaced first so the backslashes added by the later replacements are
        // not doubled again. For example, a"b becomes a\"b.
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }

    // Posts the request from inside the web view; the response comes back through JSInterface.
    private static void performTranslationWorker(String bingUrl, String postData) {
        if (Utilities.debug) {
            System.err.println("##### BingTranslator: performTranslationWorker: bingUrl = " + bingUrl + ", postData = " + postData);
        }
        // onreadystatechange fires on every state change, not just at completion. handleResponse
        // can therefore receive empty or partial text, which fails to parse and is logged as an
        // exception.
        String html = "var http = new XMLHttpRequest();" +
                "  var url = '" + bingUrl + "';" +
                " var params = \"" + escapeJavaScriptString(postData) + "\";" +
                " http.open('POST', url, true);" +
                " http.setRequestHeader('Content-type', 'application/json');" +
                " http.onreadystatechange = function() {" +
                " /*if(http.readyState == 4 && http.status == 200) {alert(http.responseText);}*/ " +
                " /*console.log(http.responseText);" +
                " document.write(http.responseText);*/" +
                " window.responseText = http.responseText;" +
                " window.JSInterface.handleResponse(http.responseText);" +
                " };" +
                " http.send(params);";
        // evaluateJavascript exists from KitKat on. Older versions run the script as a javascript:
        // URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(html, null);
        } else {
            webView.loadUrl("javascript:" + html);
        }
    }
    public static void playAudio(String lang, String originalTextString) {
        lang = "es-ES";
        // Uri.encode percent-encodes the text so it can sit in the query string.
        String url = "https://www.bing.com/translator/api/language/Speak?locale=" + lang + "&gender=male&media=audio/mp3&text=" + Uri.encode(originalTextString);
        if (Utilities.debug) {
            System.err.println("##### BingTranslator: playAudio: url = " + url);
        }
        // The script starts playback only once the canplaythrough event reports enough audio is
        // buffered.
        String html = "var audioElement = document.createElement('audio');" +
                "audioElement.setAttribute('src', '" + escapeJavaScriptString(url) +"');" +
                "audioElement.load(); " +
                "audioElement.addEventListener('canplaythrough', function() {console.log('going to play'); audioElement.play();}, true);";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(html, null);
        } else {
            webView.loadUrl("javascript:" + html);
        }
    }
    /**
     * Creates a new view on every call, replacing the previous one, then loads the translator page
     * so injected scripts run inside it.
     */
    static void setupWebView() {
        if (Utilities.debug) {
            System.err.println("##### BingTranslator: setupWebView");
        }
        Activity activity = GfContextManager.getActivity();
        setupWebViewWorker(activity);
        String url = "https://www.bing.com/translator";
        webView.loadUrl(url);
    }
    private static void setupWebViewWorker(Context context) {
        // The override makes the view report itself to the input system as a text editor.
        webView = new WebView(context){
            @Override
            public boolean onCheckIsTextEditor(){
                return true;
            }
        };
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        // The name "JSInterface" must match window.JSInterface in the injected request script.
        webView.addJavascriptInterface(new GfJavaScriptInterface(), "JSInterface");
        if (Utilities.debug && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
    }
    public static String getMediaUrl(String text, String toLang) throws IOException {
        String url = null;
        return url;
    }

    private static class GfJavaScriptInterface {
        @JavascriptInterface
        public void handleResponse(String bingTranslation) {
            if (Utilities.debug) {
                System.err.println("##### BingTranslator: GfJavaScriptInterface: handleResponse: bingTranslation = " + bingTranslation);
            }
            try {
                JSONObject bingTranslationObject = new JSONObject(bingTranslation);
                // For example, {"items":[{"text":"hola"}]} yields "hola".
                String translation = bingTranslationObject.getJSONArray("items").getJSONObject(0).getString("text");
                // The timer is cancelled only after a successful parse. A failed parse leaves it
                // running, so the timeout can still report failure.
                timer.cancel();
                Entry.translatedTextString = translation;
                Entry.success = true;
                _translationCallback.translationSuccessful();
            } catch (Exception e) {
                // The raw response is sent to analytics under "bingTranslation" so failed parses
                // can be seen.
                e.printStackTrace();
                AnalyticsManager.flurryMap.clear();
                AnalyticsManager.flurryMap.put("bingTranslation", bingTranslation);
                AnalyticsManager.logEvent("Exception", AnalyticsManager.flurryMap);
            }
        }
    }
    public static void main(String[] args) {
        String[] jsonResponses = new String[] {
                "[{\"Alignment\":\"0:4-0:5\",\"From\":\"en\",\"OriginalTextSentenceLengths\":[5],\"TranslatedText\":\"siendo\",\"TranslatedTextSentenceLengths\":[6]}]",};
        try {
            for (int i = 0; i < jsonResponses.length; i++) {
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
