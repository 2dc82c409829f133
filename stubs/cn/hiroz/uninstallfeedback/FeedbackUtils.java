/*
 * Stand-in for the uninstall-feedback library (not served): the real one watches, from a native
 * process, for the app's removal and then opens the URL. The stand-in only keeps the URL.
 */
package cn.hiroz.uninstallfeedback;

import android.content.Context;

public class FeedbackUtils {
    private static String uninstallUrl;

    public static void openUrlWhenUninstall(Context context, String url) {
        uninstallUrl = url;
    }
}
