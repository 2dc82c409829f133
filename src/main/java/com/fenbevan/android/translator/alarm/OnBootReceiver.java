/*
 * When the broadcast arrives, initializes the application and, if word-of-the-day notifications
 * are enabled, schedules the daily alarm through AlarmService.startAlarm.
 */
package com.fenbevan.android.translator.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenbevan.android.translator.App;
import com.fenbevan.android.translator.util.Preferences;
import com.fenbevan.android.workers.utils.Utilities;

public class OnBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, final Intent intent) {
    	// Initialization runs before the preference is read below.
    	App.initializeApplication(context);

    	if (Utilities.debug) Utilities.log("##### OnBootReceiver: onReceive: enabled = " + Preferences.isWotdNotificationEnabled());    	
    	if (Preferences.isWotdNotificationEnabled()) {
    		AlarmService.startAlarm(context);
    	}
    }
}
