/*
 * Offers received SMS text as input to the translator. getSMS counts the use and opens a timed
 * analytics event. Builds with a different package name get an alert with an install link. The
 * build with the matching package name asks for the read-SMS permission, and once it is granted or
 * already held, getSMSWorker reads inbox bodies into a picker dialog. A pick puts the text in the
 * translator fragment and translates it. The dialog's click or cancel listener ends the timed
 * event.
 */
package com.fenbevan.android.translator.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.fenbevan.android.material.PagerRootFragment;
import com.fenbevan.android.translator.R;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.TranslatorPreferences;
import com.fenbevan.android.workers.utils.AnalyticsManager;
import com.fenbevan.android.workers.utils.PermissionsManager;
import com.fenbevan.android.workers.utils.Utilities;

import java.util.ArrayList;
import java.util.List;

public class SMSHelper {

    /**
     * Preference key for the use counter. getSMS reads it with a default of 1 and stores one more,
     * so the first call reports 1 and saves 2.
     */
    public static final String SMS_USAGE_COUNT = "smsUsageCount";
    private static final int RC_SETTINGS_SCREEN = 8910;

    /**
     * Records one use and starts the "sms" timed event, which getSMSWorker's picker ends on a pick
     * or a cancel.
     */
    public static void getSMS() {
        // Save and report usage
        int count = TranslatorPreferences.getInt(SMS_USAGE_COUNT, 1);
        TranslatorPreferences.saveInt(SMS_USAGE_COUNT, count + 1);
        // The analytics map is static and shared, so it is cleared before filling to keep keys
        // from earlier events out of this one.
        AnalyticsManager.flurryMap.clear();
        AnalyticsManager.flurryMap.put("package", Utilities.PACKAGE_NAME);
        AnalyticsManager.flurryMap.put("build", "" + Build.VERSION.SDK_INT);
        AnalyticsManager.flurryMap.put("sms-usage-count", "" + count);
        AnalyticsManager.logTimedEvent("sms", AnalyticsManager.flurryMap);

        // Only this exact package name goes on to read SMS. Every other package gets an alert
        // carrying the URI from getAppInstallUri(true) and returns before any permission request.
        if (!Utilities.PACKAGE_NAME.equals("com.fenbevan.android.translator.enes.b")) {
            // Not the SMS reading version. Inform user
            String message = "SMS Translation feature is available on 'Talking Translator Pro' from App store!";
            AlertManager.showAlertOnUiThread(message, Utilities.getAppInstallUri(true));
            return;
        }
        handleMarshMellowOrNewer();
    }

    /**
     * Requests READ_SMS with a rationale text. The newly granted path and the already-held path
     * both lead to getSMSWorker. A denial, permanent or not, is only logged, and the "sms" timed
     * event is left open.
     */
    private static void handleMarshMellowOrNewer() {

        if (Utilities.debug)
            Utilities.log("##### SMSHelper: handleMarshMellowOrNewer");
        PermissionsManager.requestPermission("android.permission.READ_SMS",
                "To translate SMS, the app needs permission to read SMS.", new PermissionsManager.PermissionsCallback() {
                    @Override
                    public void onPermissionDenied(boolean permanentlyDenied) {
                        if (Utilities.debug)
                            Utilities.log("##### SMSHelper: onPermissionDenied: permanentlyDenied = " + permanentlyDenied);
                    }

                    @Override
                    public void onPermissionGranted() {
                        if (Utilities.debug)
                            Utilities.log("##### SMSHelper: onPermissionGranted");
                        getSMSWorker();
                    }

                    @Override
                    public void hasPermissions() {
                        if (Utilities.debug)
                            Utilities.log("##### SMSHelper: hasPermissions");
                        getSMSWorker();
                    }
                });

    }

    /**
     * Any exception while reading the inbox is printed and treated as an empty inbox. An empty
     * list then gets one placeholder string, so the dialog always has at least one item.
     */
    private static void getSMSWorker() {
        List<String> smsList;
        final String[] items;
        try {
            smsList = SMSHelper.readInboxSMSBody(GfContextManager.getAppContext(), 15);
        } catch (Exception e) {
            smsList = new ArrayList<>();
            e.printStackTrace();
        }
        if (smsList.size() == 0)
            smsList.add(GfContextManager.getActivity().getString(R.string.message_sms_no_found));
        // The array is final so the click listener can index it by the tapped position.
        items = smsList.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(GfContextManager.getActivity());
        builder.setTitle(GfContextManager.getActivity().getString(R.string.message_pick_message));
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                String sms = items[item];
                // A pick ends the timed event with no parameters, while the cancel listener below
                // ends it with "cancelled" set to "true".
                AnalyticsManager.endTimedEvent("sms", null);
                PagerRootFragment.getTranslatorFragment().setSourceText(sms);
                PagerRootFragment.getTranslatorFragment().performTranslation();
                dialog.dismiss();
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                AnalyticsManager.flurryMap.clear();
                AnalyticsManager.flurryMap.put("cancelled", "true");
                AnalyticsManager.endTimedEvent("sms", AnalyticsManager.flurryMap);
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns message bodies from the inbox content provider in the cursor's default order. The
     * size check runs after each add, so up to limit + 1 bodies are kept: with limit 15, the
     * sixteenth add makes the size 16, which is greater than 15, and stops the loop.
     */
    private static List<String> readInboxSMSBody(Context context, final int limit) {
        Cursor smsInboxCursor = context.getContentResolver().query(Uri.parse("content://sms/inbox"), null, null, null, null);
        List<String> list = new ArrayList<String>();
        while (smsInboxCursor.moveToNext()) {
            list.add(smsInboxCursor.getString(smsInboxCursor.getColumnIndex("body")));
            if (list.size() > limit)
                break;
        }
        smsInboxCursor.close();
        return list;
    }
}
