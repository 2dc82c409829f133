/*
 * Lists the text-to-speech operations the app uses, with languages given as code strings.
 */
package com.fenbevan.android.workers.tts;

import java.util.List;
import java.util.Locale;
import java.util.Set;

public interface AnyMemoTTS {

    interface OnTextToSpeechCompletedListener {
        void onTextToSpeechCompleted(String text);
    }

    /** Returns one of TextToSpeech's LANG_ codes. */
    int setLocale(String lang);

    void sayText(String text, OnTextToSpeechCompletedListener onTextToSpeechCompletedListener);

    void stop();

    void destroy();

    /**
     * Returns the same kind of code as setLocale, without changing the current language.
     */
    int isLanguageSupported(String lang);

    List getAvailableEngines();

    void setSpeechRate(float speechRate);

    Set<Locale> getAvailableLanguages();
}
