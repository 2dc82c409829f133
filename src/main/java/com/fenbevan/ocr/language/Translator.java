/*
 * Declares the translation hook that the visual translator's screens call, held in one static
 * field.
 */
package com.fenbevan.ocr.language;

/**
 * The translation that the visual translator's screens use; the app installs one before it starts
 * them.
 */
public abstract class Translator {
    /**
     * Read on TranslateAsyncTask's background thread; it must be set before any translation
     * starts.
     */
    public static Translator translator;

    /**
     * Returns the translation, or TranslateAsyncTask.ASYNC_TRANSLATION_MSG when it arrives later
     * through TranslateAsyncTask.translationCallback.
     */
    public abstract String performTranslation(String langFrom, String langTo, String text);
}
