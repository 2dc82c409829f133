/*
 * Receives the phone's messages on the watch and writes them into WearTranslator's static state. A
 * language message replaces all four language fields and then refreshes the button labels. A
 * translation message hands its whole text on. A message with any other path is ignored.
 */
package com.fenbevan.android;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

/**
 * The watch side's listener: the phone's answers to WearTranslator's requests.
 */
public class WearListenerService extends WearableListenerService {
    private static final String LANGS_REQUEST = "langs_request";
    private static final String TRANSLATION_REQUEST = "translation_request";

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {
        String data = new String(messageEvent.getData());
        if (LANGS_REQUEST.equals(messageEvent.getPath())) {
            // from|fromLong|to|toLong
            String[] langs = data.split("\\|");
            if (langs.length == 4) {
                WearTranslator.langFrom = langs[0];
                WearTranslator.langFromLongName = langs[1];
                WearTranslator.langTo = langs[2];
                WearTranslator.langToLongName = langs[3];
                WearTranslator.updateButtonLabels();
            }
        } else if (TRANSLATION_REQUEST.equals(messageEvent.getPath())) {
            WearTranslator.updateTranslation(data);
        }
    }
}
