/*
 * Builds a CardTTSUtil for the database at dbPath on the loader's background thread, with
 * RoboGuice's context scope entered for the loader's context during construction and exited even
 * if the constructor throws.
 */
package com.fenbevan.android.flashcards.ui.loader;

import android.content.Context;

import com.fenbevan.android.flashcards.utils.CardTTSUtil;

import roboguice.RoboGuice;
import roboguice.inject.ContextScope;

public class CardTTSUtilLoader extends DBLoader<CardTTSUtil> {

    public CardTTSUtilLoader(Context context, String dbPath) {
        super(context, dbPath);
    }

    @Override
    public CardTTSUtil dbLoadInBackground() {
        ContextScope scope =
                RoboGuice
                        .getInjector(getContext()).getInstance(ContextScope.class);
        // Locking on the ContextScope class object serializes each enter/exit pair across loader
        // threads, so two background loads cannot interleave their scope entries.
        synchronized (ContextScope.class) {
            scope.enter(getContext());
            try {
                return new CardTTSUtil(getContext(), dbPath);
            } finally {
                scope.exit(getContext());
            }
        }
    }

}
