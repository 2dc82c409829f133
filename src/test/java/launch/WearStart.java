/*
 * Plays the round trip between watch and phone in a single process. The watch activity is built
 * and the looper idled so its request is sent; the last message recorded by Wearable is handed to
 * the phone's listener service. MainActivity is then built and idled so the phone answers, and
 * that answer, again the last recorded message, is handed to the watch's listener. The watch
 * screen is dumped only after the final idle.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenbevan.android.WearListenerService;
import com.fenbevan.android.WearTranslator;
import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.wear.TranslatorWearableListenerService;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * Starts the wear app's WearTranslator under Robolectric, the host, with the stand-in phone-watch
 * link: the watch asks for the phone's languages, the host carries the request to the phone
 * (TranslatorWearableListenerService, which opens MainActivity) and the answer back to the watch.
 * Run: mvn -q test -Dtest=WearStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WearStart {

    @Test
    public void start() throws Exception {
        WearTranslator watch = Robolectric.buildActivity(WearTranslator.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        List<MessageEvent> sent = Wearable.sentMessages();
        // Only the most recent message is delivered; earlier ones in the list are ignored.
        Robolectric.buildService(TranslatorWearableListenerService.class).create().get()
                .onMessageReceived(sent.get(sent.size() - 1));
        // Robolectric only records activities that are started, so MainActivity is built here by
        // hand for the phone to answer.
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();

        sent = Wearable.sentMessages();
        Robolectric.buildService(WearListenerService.class).create().get()
                .onMessageReceived(sent.get(sent.size() - 1));
        shadowOf(Looper.getMainLooper()).idle();
        // Dumps the watch's screen, not the phone's.
        Screen.show(watch, "wear");
    }
}
