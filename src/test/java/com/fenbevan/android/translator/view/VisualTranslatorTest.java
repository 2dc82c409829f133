/*
 * Tests the camera and handwriting capture screens and their settings. MainActivity's OCR action
 * asks for camera and storage permission; answerPermissions answers that request and returns the
 * next explicit activity intent, from which the test builds CaptureActivity or FingerPaint.
 * Camera.show and Handwriting.write set the text a capture is expected to read, so they are called
 * before the capture or recognize click. Translations finish asynchronously, so results are
 * awaited with Driver.waitFor rather than asserted at once.
 */
package com.fenbevan.android.translator.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenbevan.android.Driver;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.workers.Constants;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.ocr.CaptureActivity;
import com.fenbevan.ocr.FingerPaint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ocr.Camera;
import standin.ocr.Handwriting;

@RunWith(RobolectricTestRunner.class)
public class VisualTranslatorTest {
    /**
     * The order must match the two-element result array built in answerPermissions, one result per
     * permission.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /** The user answers the permission request. */
    private static Intent answerPermissions(MainActivity activity, boolean grant) {
        // The same result is used for both permissions, so the answer is all granted or all
        // denied.
        int result = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        // Granting the permissions on the application before delivering the callback means any
        // permission check run inside onRequestPermissionsResult already sees them. On denial
        // nothing is granted.
        if (grant) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        // Reuses the request code of the activity's own last request, so the activity treats this
        // as the answer to that request.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                PERMISSIONS, new int[]{result, result});
        Driver.idle();
        Intent started;
        // Intents with no component, such as the permission dialog, are skipped. The result is the
        // first explicit intent, or null when none was started.
        do { // the system's permission dialog was started too
            started = shadowOf(activity).getNextStartedActivity();
        } while (started != null && started.getComponent() == null);
        return started;
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void capturesReadsAndTranslatesWhatTheCameraSees() {
        MainActivity activity = Driver.start();
        Driver.click(activity, R.id.btnOCR);
        Intent capture = answerPermissions(activity, true);
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        // The extras carry the pair used here: English to Indonesian.
        assertEquals("en", capture.getStringExtra("langFrom"));
        assertEquals("id", capture.getStringExtra("langTo"));

        Camera.show("thank you");
        final CaptureActivity screen = Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();
        screen.findViewById(R.id.captureButton).performClick();
        Driver.waitFor(() -> "terima kasih".equals(text(screen, R.id.ocrTranslation)));
        assertEquals("thank you", text(screen, R.id.ocrText));

        // a misspelt text is translated as the suggestion
        Camera.show("good mornin");
        screen.findViewById(R.id.captureButton).performClick();
        Driver.waitFor(() -> "selamat pagi".equals(text(screen, R.id.ocrTranslation)));

        // Nothing listens on port 1 of the loopback address, so the next capture's translation
        // request fails and the screen shows the failure text. The static URL stays changed for
        // the rest of this test.
        Constants.TRANSLATE_URL = "http://127.0.0.1:1/translate_a/single";
        screen.findViewById(R.id.captureButton).performClick();
        Driver.waitFor(() -> "Translation failed. Please try again.".equals(text(screen, R.id.ocrTranslation)));
    }

    @Test
    public void recognizesHandwritingAndTranslatesIt() {
        MainActivity activity = Driver.start();
        // The third argument true starts FingerPaint rather than CaptureActivity, as the class
        // check below confirms.
        OcrManager.handleOCRButtonOnClick("en", "id", true);
        Intent writing = answerPermissions(activity, true);
        assertEquals(FingerPaint.class.getName(), writing.getComponent().getClassName());

        final FingerPaint screen = Robolectric.buildActivity(FingerPaint.class, writing).setup().get();
        Handwriting.write("good night");
        // The drawing view is the first child of the fingerPaintPad container.
        View pad = ((ViewGroup) screen.findViewById(R.id.fingerPaintPad)).getChildAt(0);
        long now = SystemClock.uptimeMillis();
        // Down, move and up events 10 ms apart draw one stroke from (10,10) to (40,60), so the
        // recognize click has something to read.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, 40, 60, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, 40, 60, 0));
        screen.findViewById(R.id.recognizeButton).performClick();
        Driver.waitFor(() -> "selamat malam".equals(text(screen, R.id.ocrTranslation)));
        assertEquals("good night", text(screen, R.id.ocrText));
        // Handwriting counts only in FingerUsageCount; camera use goes to OcrUsageCount, which
        // stays 0.
        assertEquals(1, TranslatorPreferences.getInt("FingerUsageCount", 0));
        assertEquals(0, TranslatorPreferences.getInt("OcrUsageCount", 0));

        // After clear, recognize finds no stroke and reports at once, so no waitFor is needed.
        screen.findViewById(R.id.clearButton).performClick();
        screen.findViewById(R.id.recognizeButton).performClick();
        assertEquals("No text found. Please try again.", text(screen, R.id.ocrText));
    }

    @Test
    public void theSettingsAreReadByTheScreens() throws Exception {
        MainActivity activity = Driver.start();
        // commit() writes synchronously, so the screens built afterwards read the new values.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("ocrShowRecognizedText", false).putString("fingerPaintStrokeWidth", "12").commit();
        Driver.click(activity, R.id.btnOCR);
        Intent capture = answerPermissions(activity, true);
        Camera.show("hello");
        final CaptureActivity screen = Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();
        screen.findViewById(R.id.captureButton).performClick();
        Driver.waitFor(() -> "halo".equals(text(screen, R.id.ocrTranslation)));
        // With ocrShowRecognizedText false, the recognized text view is GONE while the translation
        // still shows.
        assertEquals(View.GONE, screen.findViewById(R.id.ocrText).getVisibility());

        OcrManager.handleOCRButtonOnClick("en", "id", true);
        // The permissions were granted earlier in this test, so no request is made and the next
        // started activity is FingerPaint itself.
        FingerPaint writing = Robolectric.buildActivity(FingerPaint.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        Object pad = ((ViewGroup) writing.findViewById(R.id.fingerPaintPad)).getChildAt(0);
        // Reads the pad's private field "paint" by reflection, because its stroke width has no
        // public getter.
        java.lang.reflect.Field paint = pad.getClass().getDeclaredField("paint");
        paint.setAccessible(true);
        // The setting is in dp: "12" becomes 12 times the display density, for example 24 px at
        // density 2.0, within 0.01.
        assertEquals(12 * writing.getResources().getDisplayMetrics().density,
                ((android.graphics.Paint) paint.get(pad)).getStrokeWidth(), 0.01f);

        com.fenbevan.ocr.PreferencesActivity settings = Robolectric.buildActivity(com.fenbevan.ocr.PreferencesActivity.class).setup().get();
        android.support.v7.preference.PreferenceFragmentCompat screenSettings = (android.support.v7.preference.PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The settings screen is expected to hold exactly two preferences.
        assertEquals(2, screenSettings.getPreferenceScreen().getPreferenceCount());
    }

    @Test
    public void withoutThePermissionsNothingStarts() {
        MainActivity activity = Driver.start();
        Driver.click(activity, R.id.btnOCR);
        // A denial starts no explicit activity, so answerPermissions returns null.
        assertNull(answerPermissions(activity, false));
    }
}
