/*
 * Runs the phone app as it would open for a user and dumps its first screen. The local translate
 * server is started and Constants.TRANSLATE_URL points to it before MainActivity is built, so
 * every request made during startup goes to that server. Pending main-looper work is run before
 * Screen.show captures the texts and the PNG.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenbevan.android.translator.MainActivity;
import com.fenbevan.android.workers.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.translate.TranslateServer;

/**
 * Starts the phone app under Robolectric, the host: App, then MainActivity, with the stand-in
 * translator server on this machine. Run: mvn -q test -Dtest=PhoneStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class PhoneStart {

    @Test
    public void start() throws Exception {
        TranslateServer server = TranslateServer.start();
        Constants.TRANSLATE_URL = server.getUrl();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs everything posted to the main looper during startup, so the captured screen has
        // settled.
        shadowOf(Looper.getMainLooper()).idle();
        Screen.show(activity, "phone");
        server.stop();
    }
}
