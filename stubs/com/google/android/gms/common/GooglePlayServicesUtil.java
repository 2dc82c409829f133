/* Stand-in for Google Play services' availability check: the stand-in services are always there. */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class GooglePlayServicesUtil {
    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static boolean showErrorDialogFragment(int errorCode, Activity activity, int requestCode,
                                                  DialogInterface.OnCancelListener cancelListener) {
        new AlertDialog.Builder(activity).setMessage("Google Play services are not available (" + errorCode + ")")
                .setOnCancelListener(cancelListener).show();
        // Always true here, even for codes Play services would not resolve, where it returns
        // false.
        return true;
    }
}
