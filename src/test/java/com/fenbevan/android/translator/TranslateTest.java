/*
 * Covers how the translator tab starts a translation and handles the answer, using Driver helpers
 * for typing, clicking and waiting, and TranslateServer to count requests. The triggers tested are
 * the button, the Done action, a hardware Enter, a pause in typing, shared text and speech
 * results. The outcomes include history entries, failure and retry, no network, spelling
 * suggestions and offers of a detected language. Many checks take TranslateServer.requests()
 * before an action and compare it after a wait, which is how a duplicate send from the typing
 * timer would show.
 */
package com.fenbevan.android.translator;

import static com.fenbevan.android.Driver.click;
import static com.fenbevan.android.Driver.translation;
import static com.fenbevan.android.Driver.type;
import static com.fenbevan.android.Driver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.RecognizerIntent;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenbevan.android.Driver;
import com.fenbevan.android.translator.history.HistoryManager;
import com.fenbevan.android.workers.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import standin.translate.TranslateServer;

@RunWith(RobolectricTestRunner.class)
public class TranslateTest {

    /** Typed without the pause that the auto-translate timer waits for: setting the same text again disarms it. */
    private static void enter(MainActivity activity, String text) {
        type(activity, text);
        type(activity, text);
    }

    @Test
    public void translatesFromTheButtonTheDoneKeyAndAPauseInTyping() {
        final MainActivity activity = Driver.start();

        // Entered without the pause, so only the button click below can start this translation.
        enter(activity, "good morning");
        click(activity, R.id.btnTranslate);
        waitFor(() -> "selamat pagi".equals(translation(activity)));
        // Once the answer arrives, the progress bar is gone and the output view is visible.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.translateOutputView).getVisibility());
        // History is written asynchronously, so the test waits for it instead of checking at once;
        // HistoryManager.historyManager is a shared static instance, and this is its first entry.
        waitFor(() -> HistoryManager.historyManager.getSize() == 1);
        assertEquals("good morning", HistoryManager.historyManager.getEntry(0).getFromText());
        assertEquals("selamat pagi", HistoryManager.historyManager.getEntry(0).TranslatedText);

        enter(activity, "thank you");
        ((EditText) activity.findViewById(R.id.text)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> "terima kasih".equals(translation(activity)));

        // Typed only once, so the pause timer alone has to translate it.
        type(activity, "good night");
        waitFor(() -> "selamat malam".equals(translation(activity)));
        // a text swapped for one as long is translated too
        type(activity, "hello food");
        waitFor(() -> "halo makanan".equals(translation(activity)));

        // Enter on a hardware keyboard translates once
        click(activity, R.id.btnClearText);
        enter(activity, "hello");
        // The count is taken before Enter, so a single extra request proves that the key event and
        // the timer did not both send the text.
        int requests = TranslateServer.requests();
        EditText source = (EditText) activity.findViewById(R.id.text);
        // Both the down and the up event are dispatched, as in a real key press; the 1.5 s sleep
        // afterwards gives any second send time to arrive.
        source.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        source.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> "halo".equals(translation(activity)));
        Driver.sleepFor(1500);
        assertEquals(requests + 1, TranslateServer.requests());

        // a failed text is sent again
        String server = Constants.TRANSLATE_URL;
        // The static URL is pointed at port 1 on loopback, where nothing answers, so the request
        // fails; it is restored before the button is pressed again, and that press must send the
        // same text anew.
        Constants.TRANSLATE_URL = "http://127.0.0.1:1/translate_a/single";
        enter(activity, "good morning");
        click(activity, R.id.btnTranslate);
        waitFor(() -> translation(activity).startsWith("Translation failed"));
        Constants.TRANSLATE_URL = server;
        click(activity, R.id.btnTranslate);
        waitFor(() -> "selamat pagi".equals(translation(activity)));
    }

    @Test
    public void emptyTextSendsNothingAndNoNetworkShowsTheInternetDialog() {
        final MainActivity activity = Driver.start();
        // Empty text followed by Done must leave the progress bar gone, so no request was started.
        enter(activity, "");
        ((EditText) activity.findViewById(R.id.text)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        Driver.idle();
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be restored later; clearing all networks and
        // setting a null active network makes the app see no connection.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        enter(activity, "good morning");
        click(activity, R.id.btnTranslate);
        assertNotNull(Driver.dialogWith("No internet connection"));
        // No request was made, so the output stays empty.
        assertEquals("", translation(activity));

        // a language picked offline leaves the translated entry its text
        Driver.dialogWith("No internet connection").dismiss();
        shadowOf(connectivity).setActiveNetworkInfo(online);
        // With the network back, a real translation fills the tab; then, offline again, picking
        // Spanish as the target shows the dialog while the input text stays, as copying it
        // confirms.
        Driver.translate(activity, "good morning", "selamat pagi");
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Driver.pick(Driver.openLanguagePicker(activity, R.id.spinnerLangTo), "Spa", "Spanish");
        assertNotNull(Driver.dialogWith("No internet connection"));
        click(activity, R.id.btnCopyFrom);
        assertEquals("good morning", Driver.clipboardText(activity));
    }

    @Test
    public void offersTheSpellingSuggestionAndTranslatesIt() {
        final MainActivity activity = Driver.start();
        // The misspelling leads to a Did you mean dialog carrying the corrected text.
        enter(activity, "good mornin");
        click(activity, R.id.btnTranslate);
        waitFor(() -> Driver.dialogWith("Did you mean") != null);
        AlertDialog dialog = Driver.dialogWith("Did you mean");
        assertEquals("Did you mean: good morning", shadowOf(dialog).getMessage().toString());
        int requests = TranslateServer.requests();
        // Accepting the suggestion puts the corrected text in the field and translates it with
        // exactly one request.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "selamat pagi".equals(translation(activity)));
        assertEquals("good morning", ((TextView) activity.findViewById(R.id.text)).getText().toString());
        // the pause after the text was set sends it no second time
        Driver.sleepFor(1500);
        assertEquals(requests + 1, TranslateServer.requests());
    }

    @Test
    public void textInAnotherLanguageOffersThatSourceLanguage() {
        final MainActivity activity = Driver.start();
        // Mixed Spanish and English input draws a dialog offering Spanish as the source language.
        enter(activity, "hola amigo friend");
        click(activity, R.id.btnTranslate);
        waitFor(() -> Driver.dialogWith("Looks like") != null);
        AlertDialog dialog = Driver.dialogWith("Looks like");
        Button use = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Use Spanish", use.getText().toString());
        // The history entry from the first translation must exist before the offer is accepted, so
        // the later check sees that entry unchanged.
        waitFor(() -> HistoryManager.historyManager.getSize() == 1);
        use.performClick();
        // Translated again from Spanish, the English word passes through as it is.
        waitFor(() -> "halo teman friend".equals(translation(activity)));
        assertEquals("Spanish", LanguagePickerActivity.leftLanguageSpinner.getSelectedItem());
        // the entry stored before keeps the language it was translated from
        assertEquals("en", HistoryManager.historyManager.getEntry(0).getLangFrom());
    }

    @Test
    public void textInTheTargetLanguageOffersToSwitchLanguages() {
        final MainActivity activity = Driver.start();
        // Indonesian text under the default English to Indonesian pair draws an offer to swap both
        // languages.
        enter(activity, "selamat pagi teman");
        click(activity, R.id.btnTranslate);
        waitFor(() -> Driver.dialogWith("Looks like") != null);
        Button use = Driver.dialogWith("Looks like").getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Use Indonesian to English", use.getText().toString());
        int requests = TranslateServer.requests();
        use.performClick();
        waitFor(() -> "good morning friend".equals(translation(activity)));
        // A short 300 ms wait before counting checks that the swap sent no extra request.
        Driver.sleepFor(300);
        assertEquals(requests + 1, TranslateServer.requests());
        assertEquals("Indonesian", LanguagePickerActivity.leftLanguageSpinner.getSelectedItem());
        assertEquals("English", LanguagePickerActivity.rightLanguageSpinner.getSelectedItem());
    }

    @Test
    public void translatesTextSharedFromAnotherApp() {
        // Shared plain text arrives in the start intent; it must be translated and shown in the
        // field, and MainActivity.receivedText must be null again afterwards.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "thank you");
        final MainActivity activity = Driver.start(share);
        waitFor(() -> "terima kasih".equals(translation(activity)));
        assertEquals("thank you", ((TextView) activity.findViewById(R.id.text)).getText().toString());
        assertNull(MainActivity.receivedText);
    }

    @Test
    public void translatesAndSpeaksSpeechInput() {
        // Indonesian is made available to the text-to-speech shadow before start, so the
        // translation can be spoken.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("id"));
        final MainActivity activity = Driver.start();
        click(activity, R.id.btnMic);
        // The mic starts recognition for a result; the test feeds back a list of candidates, and
        // the first one is the text expected in the field.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("good morning", "good mourning")));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);

        waitFor(() -> "selamat pagi".equals(translation(activity)));
        assertEquals("good morning", ((TextView) activity.findViewById(R.id.text)).getText().toString());
        // The last TextToSpeech instance may not exist yet, so it is checked for null before
        // reading what it spoke.
        waitFor(() -> {
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            return tts != null && "selamat pagi".equals(shadowOf(tts).getLastSpokenText());
        });
    }

}
