/*
 * Handles the alarm broadcast and posts a system notification showing Variables.alarmMsg, but only
 * when that text is not blank and the app is not running. Tapping the notification opens the
 * splash screen. Lights are always requested, while sound and vibration follow the SOUNDS and
 * VIBRATION preferences, each enabled by default.
 */
package com.bridafen.sf.alermService;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.R;
import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.splashscreen;
import com.bridafen.sf.www.ObjectHolder;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        setNotification(context);

    }

    public void setNotification(Context context) {


        if (!Variables.alarmMsg.trim().isEmpty() && !GlobalClass.isAppRunning) {
            NotificationManager mNotifyManager;
            mNotifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Request code 0 with FLAG_UPDATE_CURRENT makes each alarm reuse one PendingIntent,
            // updating its extras instead of creating a new one.
            PendingIntent pIntent = PendingIntent.getActivity(context, 0, new Intent(context, splashscreen.class), PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setContentTitle("Notify Hub").setSmallIcon(R.drawable.ic_launcher)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(Variables.alarmMsg))
                    .setAutoCancel(true);
            int defaultConfigration = Notification.DEFAULT_LIGHTS;
            if (ObjectHolder.sharedPref.getValue(GlobalClass.SOUNDS, 1) == 1)
                defaultConfigration = defaultConfigration | Notification.DEFAULT_SOUND;
            if (ObjectHolder.sharedPref.getValue(GlobalClass.VIBRATION, 1) == 1)
                defaultConfigration = defaultConfigration | Notification.DEFAULT_VIBRATE;
            else
                builder.setVibrate(new long[]{0});

            builder.setDefaults(defaultConfigration);
            builder.setContentIntent(pIntent);
            // The fixed id 0 makes each new alarm notification replace the previous one instead of
            // stacking.
            mNotifyManager.notify(0, builder.build());
        }

    }

}
