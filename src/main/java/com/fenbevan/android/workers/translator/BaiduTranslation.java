/*
 * Parses a Baidu JSON response and collects the translated text into a shared static
 * StringBuilder. It also converts Google language codes to Baidu codes. extractTranslation clears
 * all three builders and then runs the worker. The worker appends "dst" from
 * "trans_result.data[0]" and from top-level "data[0]", whichever are present. Callers read the
 * result from the static fields after the call, so calls must not overlap.
 */
package com.fenbevan.android.workers.translator;

import com.fenbevan.android.workers.utils.Utilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class BaiduTranslation {
    private static boolean debug = Utilities.debug;
    /**
     * Holds the text from the latest call. extractTranslation resets it to empty first.
     */
    private static StringBuilder translation = new StringBuilder();
    private static StringBuilder romanization = new StringBuilder();
    private static StringBuilder typoSuggestion = new StringBuilder();
    public static void extractTranslation(String jsonResponse, boolean romanizationOnly) throws JSONException {
        translation.setLength(0);
        romanization.setLength(0);
        typoSuggestion.setLength(0);
        extractTranslationWorker(jsonResponse);
    }
    private static void extractTranslationWorker(String html) throws JSONException {
        if (debug) {
            log("extractTranslation: html = " + html);
        }
        JSONObject jsonObject = new JSONObject(html);
        if (debug) {
            log("extractTranslation: jsonObject = " + jsonObject);
        }
        // Both keys can be present in one response. Each branch appends its "dst" with no
        // separator, so the translation is the dictionary meaning followed directly by the data
        // translation.
        if (jsonObject.has("trans_result")) {
            handleDictionaryMeaning(jsonObject);
        }
        if (jsonObject.has("data")) {
            handleTranslation(jsonObject);
        }
    }
    private static void handleTranslation(JSONObject jsonObject) throws JSONException {
        JSONArray dataJsonArray = jsonObject.getJSONArray("data");
        // Only the first element is used. An empty "data" array makes getJSONObject(0) throw
        // JSONException.
        JSONObject data = dataJsonArray.getJSONObject(0);
        if (debug) {
            log("extractTranslation: data = " + data);
        }
        // get accepts any JSON type, and append stores its string form, so a numeric "dst" is
        // added as its digits.
        Object dst = data.get("dst");
        if (debug) {
            log("extractTranslation: dst = " + dst);
        }
        translation.append(dst);
    }
    private static void handleDictionaryMeaning(JSONObject jsonObject) throws JSONException {
        // Throws JSONException if any level of this chain is missing or has the wrong type.
        String meaning = jsonObject.getJSONObject("trans_result").getJSONArray("data").getJSONObject(0).getString("dst");
        if (debug) {
            log("handleDictionaryMeaning: meaning = " + meaning);
        }
        translation.append(meaning);
    }
    // Maps a Google language code to the code Baidu uses; defaults to English.
    public static String getBaiduLangShortCode(String googleShortCode) {
        // Matching is by prefix, so "zh-TW" and "zh-pinyin" both give "zh", and "ja-romaji" gives
        // "jp". An unlisted code such as "sv" falls through to "en".
        if (googleShortCode.startsWith("zh")) {
            return "zh";
        } if (googleShortCode.startsWith("ja")) {
            return "jp";
        } if (googleShortCode.startsWith("es")) {
            return "spa";
        } if (googleShortCode.startsWith("fr")) {
            return "fra";
        } if (googleShortCode.startsWith("th")) {
            return "th";
        } if (googleShortCode.startsWith("ar")) {
            return "ara";
        } if (googleShortCode.startsWith("ko")) {
            return "kor";
        } if (googleShortCode.startsWith("ru")) {
            return "ru";
        } if (googleShortCode.startsWith("pt")) {
            return "pt";
        } if (googleShortCode.startsWith("de")) {
            return "de";
        } if (googleShortCode.startsWith("it")) {
            return "it";
        } if (googleShortCode.startsWith("nl")) {
            return "nl";
        } if (googleShortCode.startsWith("el")) {
            return "el";
        } else {
            return "en";
        }
    }
    private static void log(String message) {
        String logMessage = "### HandleTranslation: " + message;
        System.err.println(logMessage);
    }
    public static void main(String[] args) {
        String[] jsonResponses = new String[] {};
        debug = true;
        try {
            for (int i = 0; i < jsonResponses.length; i++) {
                String jsonResponse = jsonResponses[i];
                // Calls the worker directly, so the builders are not cleared between samples and
                // their results pile up.
                BaiduTranslation.extractTranslationWorker(jsonResponse);
                if (debug) {
                    log("extractTranslation: results: = main.translatedTextString = " + translation);
                }
                if (debug) {
                    log("extractTranslation: results: = main.romanizationText = " + romanization);
                }
                if (debug) {
                    log("extractTranslation: results: = main.typoSuggestion = " + typoSuggestion);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
