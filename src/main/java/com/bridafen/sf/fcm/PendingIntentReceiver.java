/*
 * Handles a tap on a posted notification. The type extra is read, defaulting to 1. When the app is
 * running, the type is stored on SFNotificationService and the screen for trade, research,
 * rate-alert or alert messages is opened; other types open nothing. Otherwise the splash screen is
 * started in a new task, carrying the type so it can be handled after startup.
 */
package com.bridafen.sf.fcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.constants.PositionContraints;
import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.splashscreen;

public class PendingIntentReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(Context context, Intent intent) {

        int type = intent.getIntExtra("type", 1);
        if (GlobalClass.isAppRunning) {

            SFNotificationService.type = type;

            if (SFNotificationService.type == Variables.TRADE_NOTIFICATIONS || SFNotificationService.type == Variables.REAL_TIME_TRADE_NOTIFICATIONS) {
                GlobalClass.displayView(PositionContraints.TRADE_DETAILS);
            } else if (SFNotificationService.type == Variables.RESEARCH_NOTIFICATIONS) {
                GlobalClass.displayView(PositionContraints.RESEARCH_CALLS);
            } else if (SFNotificationService.type == Variables.RATE_ALERT_NOTIFICATION) {
                GlobalClass.displayView(PositionContraints.RATEVIEW_ALERT);
            } else if (SFNotificationService.type == Variables.ALERT_MESSAGE_NOTIFICATION) {
                GlobalClass.displayView(PositionContraints.ALERT);
            }
        } else {
            Intent splashIntent = new Intent(context, splashscreen.class);
            splashIntent.putExtra("time", 1);
            splashIntent.putExtra("type", type);
            // The setFlags on the next line replaces this value, so the intent ends with only
            // CLEAR_TASK and NEW_TASK. NEW_TASK is required to start an activity from a receiver's
            // context.
            splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            splashIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(splashIntent);

        }

    }

}
