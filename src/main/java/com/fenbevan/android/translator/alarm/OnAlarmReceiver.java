/*
 * Turns each alarm broadcast into a start of AlarmService through an explicit intent. None of the
 * received intent's extras are passed on.
 */
package com.fenbevan.android.translator.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the daily alarm that AlarmService.startAlarm schedules and starts AlarmService, which
 * posts the word of the day.
 */
public class OnAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, AlarmService.class));
    }
}
