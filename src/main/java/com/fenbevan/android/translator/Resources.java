/*
 * Nested classes named like R's let the notification code write Resources.id.fnWord just as it
 * would write R.id.fnWord. Each field simply copies the R constant, so within a build the two
 * values are always equal.
 */
package com.fenbevan.android.translator;

/**
 * The resources that the word-of-the-day notification uses, by the names it uses. R is final, so
 * this repeats R's values instead of extending it.
 */
public final class Resources {
    public static final class layout {
        public static final int notification = R.layout.notification;
    }

    public static final class id {
        public static final int fnWord = R.id.fnWord;
        public static final int fnWordType = R.id.fnWordType;
        public static final int enWord = R.id.enWord;
        public static final int fnPhrase = R.id.fnPhrase;
    }

    public static final class drawable {
        public static final int icon = R.drawable.icon;
        public static final int translator_notification_icon = R.drawable.translator_notification_icon;
    }
}
