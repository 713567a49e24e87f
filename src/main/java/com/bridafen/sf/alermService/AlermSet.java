/*
 * Schedules a one-shot wake-up alarm that fires the given PendingIntent a number of seconds from
 * now, using the stored context to reach AlarmManager.
 */
package com.bridafen.sf.alermService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import java.util.Calendar;

public class AlermSet {
    private Context context;

    public AlermSet(Context context) {
        this.context = context;
    }

    public void triggerAlarmManager(int delayInSeconds, PendingIntent pendingIntent) {
        try {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.SECOND, delayInSeconds);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC_WAKEUP uses wall-clock time and wakes the device, so a delay of 60 fires one
            // minute after the current time; any exception is swallowed.
            alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pendingIntent);
        } catch (Exception e) {
        }
    }
}
