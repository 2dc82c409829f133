/*
 * Turns a text into tappable spans in a TextView. The text is scanned left to right and whitespace
 * is skipped. Each run of non-whitespace gets a ClickableSpan, or each single character does when
 * GfTTSUtil.isAsianLocale accepts lang. A tap speaks that piece through Media.speakText on
 * GfAsyncTask. Spans are drawn in the given color without an underline.
 */
package com.fenbevan.android.translator;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.fenbevan.android.translator.util.GfAsyncTask;
import com.fenbevan.android.workers.tts.Media;
import com.fenbevan.android.workers.utils.GfTTSUtil;

/**
 * Makes each word of a text (each character for Japanese and Chinese) speak itself when tapped.
 */
public class ClickableWords {

    public static void init(TextView textView, String text, final String lang, final int color) {
        // A null text produces an empty view.
        if (text == null) {
            text = "";
        }
        boolean perCharacter = GfTTSUtil.isAsianLocale(lang);
        SpannableString spannable = new SpannableString(text);
        int start = 0;
        while (start < text.length()) {
            if (Character.isWhitespace(text.charAt(start))) {
                start++;
                continue;
            }
            // Worked example: "hi yo" gives the spans [0,2) and [3,5). In per-character mode each
            // character gets its own span, for example [0,1) and [1,2).
            int end = start + 1;
            while (!perCharacter && end < text.length() && !Character.isWhitespace(text.charAt(end))) {
                end++;
            }
            final String word = text.substring(start, end);
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    GfAsyncTask.execute(new Runnable() {
                        @Override
                        public void run() {
                            Media.speakText(word, lang);
                        }
                    });
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setColor(color);
                    ds.setUnderlineText(false);
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end;
        }
        textView.setText(spannable);
        // A TextView passes taps to its ClickableSpans only through a movement method such as
        // LinkMovementMethod.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
