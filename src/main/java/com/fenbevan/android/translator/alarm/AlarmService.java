/*
 * Schedules a daily repeating RTC_WAKEUP alarm that broadcasts to OnAlarmReceiver, and cancels
 * that alarm. As an IntentService, it refreshes the word-of-the-day notification when an intent
 * arrives. startAlarm and stopAlarm build matching PendingIntents, so cancel removes what start
 * registered.
 */
package com.fenbevan.android.translator.alarm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.fenbevan.android.translator.util.Preferences;
import com.fenbevan.android.workers.GfContextManager;
import com.fenbevan.android.workers.utils.Utilities;

import java.util.Calendar;
import java.util.Random;

public class AlarmService extends IntentService {
	
	private static Random randomGenerator = new Random();


	public AlarmService() {
		super("Translator");
	}

	public static void startAlarm(final Context context) {
		if (Utilities.debug) Utilities.log("##### AlarmService: startAlarm: enabled = " + Preferences.isWotdNotificationEnabled());
		Calendar cal = Calendar.getInstance();

		Calendar now = Calendar.getInstance();
		final int hour_of_day = now.get(Calendar.HOUR_OF_DAY);
		// At 9:00 or later the first trigger moves to tomorrow. For example, at 14:30 the calendar
		// advances one day before its time is set below.
		if (hour_of_day >= 9) {
			cal.add(Calendar.DAY_OF_YEAR, 1);
		}

		// broadcast to OnAlarmReceiver when the alarm triggers
		Intent intentAlarm = new Intent(context, OnAlarmReceiver.class);
		intentAlarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0, flags 0, and the same receiver class. stopAlarm has to rebuild exactly
		// this intent for cancel to match.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, 0);

		// The parity of the current milliseconds picks one of two slots. Even gives 8:59, and odd
		// gives 9:00 to 9:02, because nextInt(3) returns 0 to 2.
		if (System.currentTimeMillis() % 2 == 0){
			cal.set(Calendar.HOUR_OF_DAY, 8);
			cal.set(Calendar.MINUTE, 59);
		} else {
			cal.set(Calendar.HOUR_OF_DAY, 9);
			cal.set(Calendar.MINUTE, randomGenerator.nextInt(3));
		}
		// nextInt(59) yields 0 to 58 seconds. The milliseconds field keeps the current value.
		cal.set(Calendar.SECOND, randomGenerator.nextInt(59));
		// 1000 × 60 × 60 × 24 = 86,400,000 ms.
		long repeat = 1000 * 60 * 60 * 24; // update frequency = 24 hours

		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		mgr.setRepeating(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), repeat, pendingIntent);
	}

	public static void stopAlarm(final Context context) {
		if (Utilities.debug) Utilities.log("##### AlarmService: stopAlarm");

		Intent intentAlarm = new Intent(context, OnAlarmReceiver.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intentAlarm, 0);

		AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		mgr.cancel(pendingIntent);
	}
    
    @Override
    protected void onHandleIntent(final Intent intent) {
    	if (Utilities.debug) Utilities.log("##### AlarmService: onHandleIntent: intent = " + intent);
    	// Registers this service as the app context before the notification refresh that follows.
    	GfContextManager.setAppContext(this);
    	 NotificationManager.refreshNotifications(this);
    }
}
