/*
 * Speaks text through GfTTSUtil and, when that reports false, tells the user with a toast.
 */
package com.fenbevan.android.workers.tts;

import com.fenbevan.android.translator.util.ToastManager;
import com.fenbevan.android.workers.language.TranslationLanguageManager;
import com.fenbevan.android.workers.utils.GfTTSUtil;

public class Media {

    public static void speakText(String text, String lang) {
        if (!GfTTSUtil.speakText(text, lang)) {
            // The long name is preferred. An unknown code is shown as given, and a null lang is
            // shown as "null".
            String langLongName = lang == null ? null : TranslationLanguageManager.getLangLongName(lang);
            ToastManager.showToast("Sorry, " + (langLongName == null ? lang : langLongName) + " can't be spoken on this device.");
        }
    }
}
