/*
 * Checks the conversation between the phone app and the watch app through the Wearable messages
 * recorded in tests. Phone-side tests deliver watch messages to a new listener service, launch the
 * MainActivity it starts and wait for the answer it sends back. The watch-side test drives
 * WearTranslator's screen and feeds the phone's answers to WearListenerService. Every test starts
 * with Driver's reset, so static managers from earlier tests are gone.
 */
package com.fenbevan.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.TextView;

import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.wear.TranslatorWearableListenerService;
import com.fenbevan.android.wear.WearConnectionManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.fenbevan.android.workers.Constants;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WearTest {

    /**
     * The toString of a sent message reads "path: data", as the assertions below compare.
     */
    private static String lastSent() {
        List<MessageEvent> sent = Wearable.sentMessages();
        return sent.isEmpty() ? null : sent.get(sent.size() - 1).toString();
    }

    /** The host carries a watch message to a new instance of the phone's listener service. */
    private static void toPhone(String path, String data) {
        // Each message goes to a newly created service, as when a separate message arrives.
        Robolectric.buildService(TranslatorWearableListenerService.class).create().get()
                .onMessageReceived(Wearable.message(path, data.getBytes()));
    }

    @Test
    public void thePhoneAnswersTheWatchsRequests() throws Exception {
        Driver.freshProcess();
        toPhone("langs_request", "");
        // The languages request makes the listener start MainActivity; the test launches that
        // intent itself.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        Driver.launch(open);
        // The phone's reply lists code|name pairs, here two languages.
        Driver.waitFor(() -> "langs_request: en|English|id|Indonesian".equals(lastSent()));

        // A request's data is from|to|text separated by bars.
        toPhone("translation_request", "en|es|good morning");
        Driver.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Driver.waitFor(() -> "translation_request: buenos días".equals(lastSent()));

        // With the translate URL changed, the request fails, and the phone's reply is the "Please
        // try again." text.
        Constants.TRANSLATE_URL = "http://127.0.0.1:1/translate_a/single";
        toPhone("translation_request", "en|es|thank you");
        Driver.launch(open);
        Driver.waitFor(() -> "translation_request: Please try again.".equals(lastSent()));

        // a manager dropped after the watch went away releases its client when its retries end
        GoogleApiClient client = (GoogleApiClient) field(field(null, "wearConnectionManager"), "apiClient");
        Wearable.setPeerConnected(false);
        try {
            TranslatorWearableListenerService.processRequest();
            // The wait gives the manager's retries time to end.
            Driver.sleepFor(300);
        } finally {
            Wearable.setPeerConnected(true);
        }
        assertNull(field(null, "wearConnectionManager"));
        assertFalse(client.isConnected());
    }

    /**
     * With a null manager this reads a static field of WearConnectionManager.
     */
    private static Object field(Object manager, String name) throws Exception {
        Field field = WearConnectionManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(manager);
    }

    private static String label(int id) {
        // Reads the label from the screen's static THIS instance.
        return ((TextView) WearTranslator.THIS.findViewById(id)).getText().toString();
    }

    private static void speak(WearTranslator watch, String text) {
        watch.findViewById(R.id.mic).performClick();
        // The mic press starts a speech recognizer for a result; the test answers it with
        // RESULT_OK and the spoken text as the only result.
        Intent request = shadowOf(watch).getNextStartedActivityForResult().intent;
        shadowOf(watch).receiveResult(request, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(text))));
        Driver.idle();
    }

    @Test
    public void theWatchAsksTheLanguagesSendsSpeechAndShowsTheAnswers() {
        Driver.freshProcess();
        ActivityController<WearTranslator> screen = Robolectric.buildActivity(WearTranslator.class).setup();
        WearTranslator watch = screen.get();
        Driver.idle();
        // On start, the watch sends a languages request with empty data.
        assertEquals("langs_request: ", lastSent());
        WearListenerService listener = Robolectric.buildService(WearListenerService.class).create().get();
        listener.onMessageReceived(Wearable.message("langs_request", "en|English|id|Indonesian".getBytes()));
        Driver.idle();
        assertEquals("English", label(R.id.langFrom));
        assertEquals("Indonesian", label(R.id.langTo));

        speak(watch, "good morning");
        assertEquals("translation_request: en|id|good morning", lastSent());
        assertEquals("good morning", label(R.id.textToTranslate));
        // The reply carries two lines; only the first is shown as the translation.
        listener.onMessageReceived(Wearable.message("translation_request", "selamat pagi\nselamat".getBytes()));
        Driver.idle();
        assertEquals("selamat pagi", label(R.id.translatedText));

        watch.findViewById(R.id.langSwitch).performClick();
        assertEquals("Indonesian", label(R.id.langFrom));
        assertEquals("English", label(R.id.langTo));

        // With no peer, speaking shows the not-connected toast, and the labels read English and
        // Spanish.
        Wearable.setPeerConnected(false);
        try {
            speak(watch, "selamat malam");
            assertTrue(ShadowToast.showedToast("Error: not connected to phone."));
            assertEquals("English", label(R.id.langFrom));
            assertEquals("Spanish", label(R.id.langTo));
        } finally {
            Wearable.setPeerConnected(true);
        }
        assertTrue(watch.apiClient.isConnected());
        // The client stays connected while the screen lives and disconnects when it is destroyed.
        screen.pause().stop().destroy();
        assertFalse(watch.apiClient.isConnected());
    }

    @Test
    public void shortDataUnknownPathsAndEmptyTextGetNoAnswer() {
        Driver.start();
        int sent = Wearable.sentMessages().size();
        // Missing text, empty text, an unknown path and empty data must all be ignored.
        for (String[] request : new String[][]{{"translation_request", "en|es"}, {"translation_request", "en|es|"},
                {"other_request", "en|es|hello"}, {"translation_request", ""}}) {
            toPhone(request[0], request[1]);
            // Each request is processed, and given time to answer, before the sent count is
            // checked.
            TranslatorWearableListenerService.processRequest();
            Driver.sleepFor(300);
        }
        assertEquals(sent, Wearable.sentMessages().size());
    }
}
