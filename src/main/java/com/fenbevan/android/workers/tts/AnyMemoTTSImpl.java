/*
 * Wraps one TextToSpeech instance. sayText queues text under a fresh utterance id and records the
 * caller's listener and text under that id. The progress listener looks them up when the utterance
 * finishes or fails and calls back once.
 */
package com.fenbevan.android.workers.tts;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.fenbevan.android.workers.utils.Utilities;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * AnyMemoTTS over the platform's TextToSpeech. The first of the given engine package names is
 * used when there is one, else the default engine.
 */
public class AnyMemoTTSImpl implements AnyMemoTTS, TextToSpeech.OnInitListener {
    private final TextToSpeech tts;
    /**
     * Keyed by utterance id. Progress callbacks can arrive on a different thread from sayText,
     * hence the concurrent maps. ConcurrentHashMap rejects null values, so text must not be null
     * when a listener is given.
     */
    private final Map<String, OnTextToSpeechCompletedListener> listeners = new ConcurrentHashMap<>();
    private final Map<String, String> texts = new ConcurrentHashMap<>();
    /**
     * Only grows, and each sayText takes the next value, giving the ids "utterance1", "utterance2"
     * and so on.
     */
    private int utteranceCount = 0;

    public AnyMemoTTSImpl(Context context, List<String> engines) {
        // engines must not be null; only its first entry is passed on, and the rest are ignored.
        tts = engines.isEmpty() ? new TextToSpeech(context, this) : new TextToSpeech(context, this, engines.get(0));
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                // remove makes each listener fire at most once, even if the engine reports the
                // same id twice.
                OnTextToSpeechCompletedListener listener = listeners.remove(utteranceId);
                String text = texts.remove(utteranceId);
                if (listener != null) {
                    listener.onTextToSpeechCompleted(text);
                }
            }

            @Override
            public void onError(String utteranceId) {
                // An error is handled like completion, so the caller's listener is called after a
                // failed utterance too.
                onDone(utteranceId);
            }
        });
    }

    @Override
    public void onInit(int status) {
        // The status is only logged, not stored, so no method checks whether the engine is ready.
        if (Utilities.debug) {
            Utilities.log("### AnyMemoTTSImpl: onInit: status = " + status);
        }
    }

    /** "zh-TW" is Locale("zh", "TW"); "ja" is Locale("ja"). */
    private static Locale toLocale(String lang) {
        // Splits on '-' or '_' and drops any third part, so "en_US_x" becomes Locale("en", "US").
        String[] parts = lang.split("[-_]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(lang);
    }

    @Override
    public int setLocale(String lang) {
        Locale locale = toLocale(lang);
        int available = tts.isLanguageAvailable(locale);
        // LANG_AVAILABLE is 0, the closer matches are 1 and 2, and missing data and unsupported
        // are negative, so only a usable locale is applied. The code is returned either way.
        if (available >= TextToSpeech.LANG_AVAILABLE) {
            tts.setLanguage(locale);
        }
        return available;
    }

    @Override
    public void sayText(String text, OnTextToSpeechCompletedListener onTextToSpeechCompletedListener) {
        String utteranceId = "utterance" + (++utteranceCount);
        if (onTextToSpeechCompletedListener != null) {
            listeners.put(utteranceId, onTextToSpeechCompletedListener);
            texts.put(utteranceId, text);
        }
        // QUEUE_ADD appends after speech already queued instead of cutting it off.
        tts.speak(text, TextToSpeech.QUEUE_ADD, new Bundle(), utteranceId);
    }

    @Override
    public void stop() {
        // stop discards the queued utterances as well as the current one.
        tts.stop();
    }

    @Override
    public void destroy() {
        // Releases the engine, so this instance can't speak afterwards.
        tts.shutdown();
    }

    @Override
    public int isLanguageSupported(String lang) {
        return tts.isLanguageAvailable(toLocale(lang));
    }

    @Override
    public List getAvailableEngines() {
        return tts.getEngines();
    }

    @Override
    public void setSpeechRate(float speechRate) {
        tts.setSpeechRate(speechRate);
    }

    @Override
    public Set<Locale> getAvailableLanguages() {
        return tts.getAvailableLanguages();
    }
}
