/*
 * Tests the actions around a translation: copy, paste, share, speaking the text and single words,
 * the voice speed dialog, and whether the mic is offered. Each test starts MainActivity through
 * Driver and reads results from Robolectric shadows for the clipboard, toasts, started intents,
 * TextToSpeech and the package manager. lastSpoken reads the most recent TextToSpeech instance and
 * returns null until one exists, so it is polled with waitFor.
 */
package com.fenbevan.android.translator;

import static com.fenbevan.android.Driver.translation;
import static com.fenbevan.android.Driver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenbevan.android.Driver;
import com.fenbevan.android.workers.TranslatorPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TranslatorActionsTest {

    /**
     * Fixed width and height qualifiers give a phone-sized window, so with native graphics the
     * output buttons have real sizes for the layout check.
     */
    @Test
    @Config(qualifiers = "w411dp-h731dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void copiesPastesAndShares() {
        final MainActivity activity = Driver.start();
        Driver.translate(activity, "good morning", "selamat pagi");
        for (int id : new int[]{R.id.btnListenTranslation, R.id.btnCopyTo, R.id.btnShare, R.id.btnAddToFavorites}) {
            Rect onScreen = new Rect();
            // getGlobalVisibleRect must return true and the rect must have height, meaning the
            // button is laid out on screen and not clipped away.
            assertTrue(activity.findViewById(id).getGlobalVisibleRect(onScreen) && onScreen.height() > 0);
        }

        Driver.click(activity, R.id.btnCopyFrom);
        assertEquals("good morning", Driver.clipboardText(activity));
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
        Driver.click(activity, R.id.btnCopyTo);
        assertEquals("selamat pagi", Driver.clipboardText(activity));

        ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("text", "thank you"));
        Driver.click(activity, R.id.btnPaste);
        assertEquals("thank you", ((TextView) activity.findViewById(R.id.text)).getText().toString());
        waitFor(() -> "terima kasih".equals(translation(activity)));

        Driver.click(activity, R.id.btnShare);
        // Share wraps, in a chooser, an ACTION_SEND intent that carries the current translation.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("terima kasih", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static String lastSpoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return tts == null ? null : shadowOf(tts).getLastSpokenText();
    }

    @Test
    public void speaksTextAndWordsSavesTheVoiceSpeedAndOffersMissingVoices() {
        // Only English is available at first, so asking to hear Indonesian shows a toast and a
        // dialog offering a voice download.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("en"));
        final MainActivity activity = Driver.start();
        Driver.translate(activity, "good morning", "selamat pagi");

        Driver.click(activity, R.id.btnListenTranslation);
        waitFor(() -> Driver.dialogWith("Do you want to download") != null);
        assertTrue(ShadowToast.showedToast("Sorry, Indonesian can't be spoken on this device."));

        ShadowTextToSpeech.addLanguageAvailability(new Locale("id"));
        Driver.click(activity, R.id.btnListenTranslation);
        waitFor(() -> "selamat pagi".equals(lastSpoken()));
        Driver.click(activity, R.id.btnListenInput);
        waitFor(() -> "good morning".equals(lastSpoken()));

        TextView translationView = (TextView) activity.findViewById(R.id.translation);
        // Each word of the translation is a ClickableSpan; selamat pagi gives two, and clicking
        // the second speaks pagi alone.
        ClickableSpan[] words = ((Spanned) translationView.getText()).getSpans(0, translationView.length(), ClickableSpan.class);
        assertEquals(2, words.length);
        words[1].onClick(translationView);
        waitFor(() -> "pagi".equals(lastSpoken()));

        // set to the middle, then touched where it stands
        AlertDialog speedDialog = null;
        // Two rounds: the first sets the seek bar to its middle, and the second opens the dialog
        // again and touches the same spot, which must still leave the speed at 0.5.
        for (int round = 0; round < 2; round++) {
            if (speedDialog != null) speedDialog.dismiss();
            activity.findViewById(R.id.btnListenTranslation).performLongClick();
            Driver.idle();
            speedDialog = Driver.dialogWith("Voice speed");
            SeekBar speed = (SeekBar) shadowOf(speedDialog).getView();
            long now = SystemClock.uptimeMillis();
            // x is the middle of the track inside the padding; with width 300 and padding 20 on
            // each side, x is 20 + 260 * 0.5 = 150.
            float x = speed.getPaddingLeft() + (speed.getWidth() - speed.getPaddingLeft() - speed.getPaddingRight()) * 0.5f;
            speed.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, speed.getHeight() / 2f, 0));
            speed.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, speed.getHeight() / 2f, 0));
            // The speed is stored as soon as the touch ends, and must be within 0.02 of 0.5.
            assertEquals(0.5f, TranslatorPreferences.getPlaybackSpeed(), 0.02f);
        }
        // Confirming the dialog speaks the translation again.
        speedDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "selamat pagi".equals(lastSpoken()));
    }

    @Test
    public void theMicShowsOnlyWithASpeechRecognizerAndStartsIt() {
        MainActivity activity = Driver.start();
        // With no activity able to handle ACTION_RECOGNIZE_SPEECH, the mic is gone.
        assertEquals(View.GONE, activity.findViewById(R.id.btnMic).getVisibility());

        ResolveInfo recognizer = new ResolveInfo();
        recognizer.activityInfo = new ActivityInfo();
        recognizer.activityInfo.packageName = "com.example.voice";
        recognizer.activityInfo.name = "com.example.voice.Recognizer";
        // Registering a resolve info for the recognition intent and then starting a new activity
        // makes the mic available.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), recognizer);
        activity = Driver.start();
        // in the action menu: hidden (not gone) while the menu is closed
        assertNotEquals(View.GONE, activity.findViewById(R.id.btnMic).getVisibility());
        Driver.click(activity, R.id.btnMic);
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, started.intent.getAction());
        // The recognizer is started with request code 1234 and the source language code en.
        assertEquals(1234, started.requestCode);
        assertEquals("en", started.intent.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
    }
}
