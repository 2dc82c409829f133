/*
 * Builds alert dialogs on the current activity from GfContextManager and hands each one to show,
 * which posts the display to that activity's UI thread. The public methods only configure an
 * AlertDialog.Builder, and nothing is drawn until show runs on the UI thread, so callers on worker
 * threads never touch views. A null button listener makes that button simply dismiss the dialog.
 */
package com.fenbevan.android.translator.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.workers.GfContextManager;

/**
 * Dialogs of the current activity. Each may be called from any thread; it is shown on the UI
 * thread.
 */
public class AlertManager {

    /**
     * Not cancelable, so only the OK button closes it.
     */
    public static void showAlert(String message) {
        showAlert(message, false);
    }

    /** A cancelable alert also closes on Back or a tap outside it. */
    public static void showAlert(final String message, final boolean cancelable) {
        show(new AlertDialog.Builder(GfContextManager.getActivity())
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton("OK", null));
    }

    /** The button opens the uri, such as the Pro app's store page. */
    public static void showAlertOnUiThread(String message, final String uri) {
        // Captured once, so the button's listener starts the viewer from the same activity the
        // dialog is built on.
        final Activity activity = GfContextManager.getActivity();
        show(new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNegativeButton("Close", null)
                .setPositiveButton("Get it", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // An ACTION_VIEW intent throws ActivityNotFoundException when no installed
                        // app handles the uri's scheme, and a toast is shown instead of a crash.
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
                        } catch (ActivityNotFoundException e) {
                            ToastManager.showToast("No app can open " + uri);
                        }
                    }
                }));
    }

    /** Offers to change the text colour when it is hard to read on the background. */
    public static void showFontNotCompatibleDialog() {
        show(new AlertDialog.Builder(GfContextManager.getActivity())
                .setMessage("The text colour is hard to read on the background colour. Please choose another text colour.")
                .setNegativeButton("Later", null)
                .setPositiveButton("Change colour", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PagerRootFragment.showPreferences(true);
                    }
                }));
    }

    public static void showInternetDialog() {
        final Activity activity = GfContextManager.getActivity();
        show(new AlertDialog.Builder(activity)
                .setMessage("No internet connection. Please connect to the internet and try again.")
                .setNegativeButton("Close", null)
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system wireless settings screen, and the button click
                        // dismisses the dialog.
                        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }));
    }

    private static void show(final AlertDialog.Builder builder) {
        final Activity activity = GfContextManager.getActivity();
        // runOnUiThread runs the Runnable at once when already on the UI thread and posts it
        // otherwise, so the dialog itself is created by builder.show on that thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity can no longer host a new window, so the dialog is dropped
                // rather than shown.
                if (!activity.isFinishing()) {
                    builder.show();
                }
            }
        });
    }
}
