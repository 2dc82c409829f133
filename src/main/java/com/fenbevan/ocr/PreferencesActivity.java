/*
 * Hosts the visual translator's settings screen in a preference fragment and gives CaptureActivity
 * and FingerPaint static readers for its two values. Both readers go to the default shared
 * preferences.
 */
package com.fenbevan.ocr;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceFragmentCompat;

import com.fenbevan.android.translator.R;

/**
 * The visual translator's settings, read by CaptureActivity and FingerPaint.
 */
public class PreferencesActivity extends AppCompatActivity {
    /**
     * Keys in the default shared preferences; the static readers below look up these same strings.
     */
    static final String KEY_SHOW_RECOGNIZED_TEXT = "ocrShowRecognizedText";
    static final String KEY_STROKE_WIDTH = "fingerPaintStrokeWidth";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added only on first creation; after recreation the fragment manager restores the
        // existing fragment, so a second one is not stacked.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new OcrPreferencesFragment()).commit();
        }
    }

    public static class OcrPreferencesFragment extends PreferenceFragmentCompat {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.ocr_preferences);
        }
    }

    static boolean isShowRecognizedText(Context context) {
        // Defaults to true, so recognized text is shown until the setting is turned off.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_SHOW_RECOGNIZED_TEXT, true);
    }

    static int getStrokeWidth(Context context) {
        // Stored as a string and parsed, defaulting to "8". A stored value that is not an integer
        // makes parseInt throw NumberFormatException.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_STROKE_WIDTH, "8"));
    }
}
