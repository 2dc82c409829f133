/*
 * Launches the camera or finger-drawing capture screen once camera and storage permissions are
 * available, and routes its recognized text into the app's translator. handleOCRButtonOnClick
 * requests the permissions. When they are granted or already held, it calls launchOCRorFingerPaint
 * and logs a usage event. That method installs a static Translator whose performTranslation loads
 * the text into the shared ocrEntry and starts an asynchronous translation. translationCallbackOCR
 * sends the outcome to handleOcr, which either retries with a typo suggestion or hands the result
 * to TranslateAsyncTask. All state is static, so only one capture session's entry and timed-event
 * tag are tracked at a time.
 */
package com.fenbevan.android.translator.view;

import android.Manifest;
import android.content.Intent;

import com.fenbevan.android.workers.Entry;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.translator.TranslationCallback;
import com.fenbevan.android.workers.translator.TranslatorManager;
import com.fenbevan.android.workers.utils.AnalyticsManager;
import com.fenbevan.android.workers.utils.LocationProvider;
import com.fenbevan.android.workers.utils.PermissionsManager;
import com.fenbevan.android.workers.utils.Utilities;
import com.fenbevan.ocr.CaptureActivity;
import com.fenbevan.ocr.FingerPaint;
import com.fenbevan.ocr.language.TranslateAsyncTask;
import com.fenbevan.ocr.language.Translator;

class OcrManager {
    /**
     * Single Entry reused by every capture translation; each performTranslation call overwrites
     * its languages and text, and handleOcr reuses it when retrying with a suggestion.
     */
    private static final Entry ocrEntry = new Entry();
    /** The timed event of the screen that asked for the translation. */
    private static String ocrAnalyticsTag = "translate-ocr";
    /**
     * Used both for the first translation and for the typo-suggestion retry, so both outcomes end
     * up in handleOcr.
     */
    private static TranslationCallback translationCallbackOCR = new TranslationCallback() {
        @Override
        public void translationSuccessful() {
            handleOcr(true);
        }

        @Override
        public void translationFailed(String error) {
            handleOcr(false);
        }
    };

    /**
     * Picks the analytics tag, message and usage-count key for the chosen mode; for example
     * isFingerPaint true gives "translate-finger" and "FingerUsageCount". The count logged by the
     * callbacks below is only read here, while performTranslation does the increment.
     */
    static void handleOCRButtonOnClick(final String langFrom, final String langTo, final boolean isFingerPaint) {
        String analyticsTag = "translate-ocr";
        String msg = "Visual Translator";
        String pref = "OcrUsageCount";
        if (isFingerPaint) {
            analyticsTag = "translate-finger";
            msg = "Writing Translator";
            pref = "FingerUsageCount";
        }
        msg = "Camera and storage permission is required for " + msg + " to work. Please grant the permission and " +
                "try again.";
        final String finalAnalyticsTag = analyticsTag;
        final String finalPref = pref;
        // The granted and already-held callbacks both launch the capture screen and log the same
        // event; a denial launches nothing and only logs in debug mode.
        PermissionsManager.requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission
                .WRITE_EXTERNAL_STORAGE}, msg, new PermissionsManager.PermissionsCallback() {
            @Override
            public void onPermissionDenied(boolean permanently) {
                if (Utilities.debug) {
                    Utilities.log("##### TranslatorFragment: onPermissionDenied: permanentlyDenied = "
                            + permanently);
                }
            }

            @Override
            public void onPermissionGranted() {
                if (Utilities.debug) Utilities.log("##### TranslatorFragment: onPermissionGranted");
                launchOCRorFingerPaint(langFrom, langTo, isFingerPaint);
                int usageCount;
                // The analytics map is a shared static, so it is cleared before filling to keep
                // keys from an earlier event out of this one.
                AnalyticsManager.flurryMap.clear();
                AnalyticsManager.flurryMap.put("country", LocationProvider.getCountryCode());
                usageCount = TranslatorPreferences.getInt(finalPref, 0);
                AnalyticsManager.flurryMap.put("usageCount", "" + usageCount);
                AnalyticsManager.flurryMap.put("lang", langFrom + " to " + langTo);
                AnalyticsManager.logEvent(finalAnalyticsTag, AnalyticsManager.flurryMap);
            }

            @Override
            public void hasPermissions() {
                if (Utilities.debug) Utilities.log("##### TranslatorFragment: hasPermissions");
                launchOCRorFingerPaint(langFrom, langTo, isFingerPaint);
                int usageCount;
                AnalyticsManager.flurryMap.clear();
                AnalyticsManager.flurryMap.put("country", LocationProvider.getCountryCode());
                usageCount = TranslatorPreferences.getInt(finalPref, 0);
                AnalyticsManager.flurryMap.put("usageCount", "" + usageCount);
                AnalyticsManager.flurryMap.put("lang", langFrom + " to " + langTo);
                AnalyticsManager.logEvent(finalAnalyticsTag, AnalyticsManager.flurryMap);
            }
        });
    }

    private static void launchOCRorFingerPaint(final String langFrom, final String langTo, final boolean
            isFingerPaint) {
        String analyticsTag = "translate-ocr";
        Class activityClass = CaptureActivity.class;
        if (isFingerPaint) {
            analyticsTag = "translate-finger";
            activityClass = FingerPaint.class;
        }
        final String finalAnalyticsTag = analyticsTag;
        // A new static Translator.translator is installed on each launch, so its isFingerPaint
        // value and analytics tag come from the most recent launch.
        Translator.translator = new Translator() {
            @Override
            public String performTranslation(String langFrom, String langTo, String text) {
                ocrEntry.setLangFrom(langFrom);
                ocrEntry.setLangTo(langTo);
                ocrEntry.setFromText(text);
                TranslatorManager.performTranslation(ocrEntry, translationCallbackOCR);
                int usageCount;
                String pref = isFingerPaint ? "FingerUsageCount" : "OcrUsageCount";
                // Increments the per-mode counter once per translation request, e.g. a stored 4
                // becomes 5, and 5 is both saved and logged.
                usageCount = TranslatorPreferences.getInt(pref, 0) + 1;
                TranslatorPreferences.saveInt(pref, usageCount);
                AnalyticsManager.flurryMap.clear();
                AnalyticsManager.flurryMap.put("country", LocationProvider.getCountryCode());
                AnalyticsManager.flurryMap.put("text", text);
                AnalyticsManager.flurryMap.put("usageCount", "" + usageCount);
                AnalyticsManager.flurryMap.put("lang", ocrEntry.getLangFrom() + " to " + ocrEntry.getLangTo());
                // Starts a timed event that handleOcr closes under the same tag when a translation
                // succeeds.
                ocrAnalyticsTag = finalAnalyticsTag;
                AnalyticsManager.logTimedEvent(finalAnalyticsTag, AnalyticsManager.flurryMap);
                // Returns a marker string rather than a translation, because the result arrives
                // later through handleOcr and TranslateAsyncTask.translationCallback.
                return "ASYNC_TRANSLATION_MSG";
            }
        };
        // The language pair travels as extras named langFrom and langTo to the chosen activity,
        // started from the activity held by GfContextManager.
        Intent ocrIntent = new Intent(GfContextManager.getActivity(), activityClass);
        ocrIntent.putExtra("langFrom", langFrom);
        ocrIntent.putExtra("langTo", langTo);
        GfContextManager.getActivity().startActivity(ocrIntent);
    }

    private static void handleOcr(boolean isSuccess) {
        // A non-empty typo suggestion left on Entry by the translation takes priority over its
        // translated text.
        final boolean isTypoSuggestion = !Utilities.isEmpty(Entry.typoSuggestionString);
        if (!isSuccess) {
            TranslateAsyncTask.translationCallback(false, null);
        } else if (isTypoSuggestion) {
            // Strips b and i tags, so "<b>hello</b>" becomes "hello", then translates that text
            // again with the same callback, so handleOcr runs once more for the new result.
            String text = Entry.typoSuggestionString.replace("<b>", "").replace("</b>", "").replace
                    ("<i>", "").replace("</i>", "");
            ocrEntry.setFromText(text);
            TranslatorManager.performTranslation(ocrEntry, translationCallbackOCR);
        } else {
            // Reports the translation and closes the timed event under the tag stored by
            // performTranslation; the failure branch reports null and does not close the event.
            String translation = Entry.translatedTextString;
            TranslateAsyncTask.translationCallback(true, translation);
            AnalyticsManager.flurryMap.clear();
            AnalyticsManager.flurryMap.put("translation", translation);
            AnalyticsManager.endTimedEvent(ocrAnalyticsTag, AnalyticsManager.flurryMap);
        }
    }
}
