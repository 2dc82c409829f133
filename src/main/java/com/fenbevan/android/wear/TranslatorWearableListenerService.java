/*
 * Receives messages from a paired watch and answers them through WearConnectionManager.
 * onMessageReceived only stores the message path and payload in static fields and, once per
 * service instance, brings MainActivity to the front. The request is handled later, when
 * processRequest is called, so the stored fields must be set before that call. A languages request
 * replies with the saved language pair. A translation request is parsed and passed to
 * TranslatorManager, whose shared callback sends the result, or a fixed retry message, back on the
 * same path. Only the latest message is kept, so a second message that arrives before processing
 * replaces the first.
 */
package com.fenbevan.android.wear;

import android.content.Intent;

import com.google.android.gms.wearable.Channel;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableListenerService;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.workers.Entry;
import com.fenbevan.android.workers.translator.TranslationCallback;
import com.fenbevan.android.workers.translator.TranslatorManager;
import com.fenbevan.android.workers.utils.Utilities;

import java.util.List;

/**
 * Listens for messages from the watch.
 */
public class TranslatorWearableListenerService extends WearableListenerService {
    /**
     * Set by openApp and never reset, so later messages to the same service instance do not start
     * the activity again; a new instance starts at false.
     */
    private boolean isAppOpened = false;
    /**
     * Static so the static processRequest can read it; it holds only the most recent message's
     * path and payload.
     */
    private static String pathString;
    private static String dataString;

    /**
     * Used both as the incoming request path and as the path of the reply sent back to the watch.
     */
    public static final String TRANSLATION_REQUEST = "translation_request";
    private static final String LANGS_REQUEST = "langs_request";

    public TranslatorWearableListenerService() {
        if (Utilities.debug)
            Utilities.log("### TranslatorWearableListenerService: ");
    }

    @Override
    public void onMessageReceived(final MessageEvent messageEvent) {
        if (Utilities.debug)
            Utilities.log("### TranslatorWearableListenerService: onMessageReceived: messageEvent = "
                    + messageEvent);

        // String.valueOf turns a null path into the text "null", so after any message this field
        // is non-null and the null check in processRequest only covers the case where no message
        // has arrived yet.
        pathString = String.valueOf(messageEvent.getPath());
        // Decodes with the platform default charset, the same one String.getBytes uses when
        // WearConnectionManager sends text.
        dataString = new String(messageEvent.getData());
        // The request is not handled here; it waits in the static fields until processRequest
        // runs.
        if (!isAppOpened)
            openApp();
    }

    /**
     * Replies with four fields joined by "|": langFrom, its long name, langTo and its long name.
     * With no saved preferences the first two are "en" and "English", and the last two come from
     * the default locale via LanguagesManager.
     */
    private static void handleLanguagesRequest() {
        Entry entry = new Entry();
        entry.readSelectedLanguagesFromPrefs();
        String langFrom = entry.getLangFrom();
        String langFromLongName = entry.getLangFromLong();

        String langTo = entry.getLangTo();
        String langToLongName = entry.getLangToLong();

        WearConnectionManager.sendDataToWear(LANGS_REQUEST, langFrom + "|" + langFromLongName + "|" + langTo + "|" + langToLongName);
    }

    /**
     * Expects "langFrom|langTo|text" with at least three fields. Null or empty input, or fewer
     * fields, sends nothing back. split drops trailing empty strings, so "en|es|" gives only two
     * fields, and text after a third "|" is not used.
     */
    private static void handleTranslationRequest(String pDataString) {
        if (Utilities.debug)
            Utilities.log("### TranslatorWearableListenerService: handleTranslationRequest: dataString = "
                    + pDataString);

        if (!Utilities.isEmpty(pDataString)) {
            // The translation engine is initialized on every non-empty request, before the payload
            // is checked for enough fields.
            TranslatorManager.initializeTranslationEngine();

            // format: langFrom|langTo|text
            String[] strings = pDataString.split("\\|");
            if (strings.length < 3) {
                return;
            }
            String langFrom = strings[0];
            String langTo = strings[1];
            String textToTranslate = strings[2];

            // A fresh Entry is built per request; setLangFrom and setLangTo also schedule the
            // pinyin preload when either code is "zh-pinyin".
            Entry entry = new Entry();
            entry.setLangFrom(langFrom);
            entry.setLangTo(langTo);
            entry.setFromText(textToTranslate);
            // The result arrives asynchronously through translationCallback, which sends the reply
            // to the watch.
            TranslatorManager.performTranslation(entry, translationCallback);
        }
    }

    /**
     * Dispatches on the stored path and ignores any other path. The stored fields are not cleared,
     * so calling this twice repeats the same request.
     */
    public static void processRequest() {
        if (pathString != null) {
            if (pathString.equals(LANGS_REQUEST)) {
                handleLanguagesRequest();
            } else if (pathString.equals(TRANSLATION_REQUEST)) {
                handleTranslationRequest(dataString);
            }
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a Service context. CLEAR_TOP
     * together with SINGLE_TOP reuses an existing MainActivity at the top of its task instead of
     * creating another one.
     */
    private void openApp() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP
        );
        startActivity(intent);

        isAppOpened = true;
    }

    /**
     * Shared by all translation requests. On success it sends the static
     * Entry.translatedTextString, not a field of the Entry that was translated. On failure it
     * ignores the message and sends a fixed text.
     */
    static TranslationCallback translationCallback = new TranslationCallback() {
        @Override
        public void translationSuccessful() {
            WearConnectionManager.sendDataToWear(TRANSLATION_REQUEST, Entry.translatedTextString);
        }

        @Override
        public void translationFailed(String message) {
            WearConnectionManager.sendDataToWear(TRANSLATION_REQUEST, "Please try again.");
        }
    };

    /**
     * This override and the ones below call the base class first and then only log when
     * Utilities.debug is set; they change no state of this service.
     */
    @Override
    public void onChannelOpened(Channel channel) {
        super.onChannelOpened(channel);
        if (Utilities.debug)
            Utilities.log("### TranslatorWearableListenerService: onChannelOpened: channel = "
                    + channel);
    }

    @Override
    public void onConnectedNodes(List<Node> list) {
        super.onConnectedNodes(list);
        if (Utilities.debug)
            Utilities.log("### TranslatorWearableListenerService: onConnectedNodes: list = "
                    + list);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Utilities.debug)
            Utilities.log("### TranslatorWearableListenerService: onCreate");
    }

    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        super.onDataChanged(dataEventBuffer);
        if (Utilities.debug)
            Utilities.log("### TranslatorWearableListenerService: onDataChanged: dataEventBuffer = "
                    + dataEventBuffer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (Utilities.debug)
            Utilities.log("### TranslatorWearableListenerService: onDestroy");
    }

    @Override
    public void onInputClosed(Channel channel, int i, int i1) {
        super.onInputClosed(channel, i, i1);
        if (Utilities.debug)
            Utilities.log("### TranslatorWearableListenerService: onInputClosed: channel = "
                    + channel + ", i = " + i + ", i1 = " + i1);
    }

    @Override
    public void onPeerConnected(Node node) {
        super.onPeerConnected(node);
        if (Utilities.debug)
            Utilities.log("### TranslatorWearableListenerService: onPeerConnected: node = "
                    + node);
    }

    @Override
    public void onPeerDisconnected(Node node) {
        super.onPeerDisconnected(node);
        if (Utilities.debug)
            Utilities.log("### TranslatorWearableListenerService: onPeerDisconnected: node = "
                    + node);
    }

}
