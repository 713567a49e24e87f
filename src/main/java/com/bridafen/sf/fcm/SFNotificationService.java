/*
 * Turns incoming Firebase Cloud Messaging payloads into grouped system notifications and keeps
 * related counters and settings in shared preferences. handleMessage reads the first data value as
 * JSON, picks a title from the message type and calls showNotification unless either of two UI
 * handlers is set. showNotification appends to the static messageList, chooses one of four
 * channels from the stored sound and vibration settings, and posts a child notification followed
 * by an inbox-style summary. Channels are created when a new token arrives, or on the first
 * notification in a service instance whose manager is still unset. The static helpers read and
 * write badge counts, topic flags and broadcast count text.
 */
package com.bridafen.sf.fcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.bridafen.sf.BROADCAST_Message;
import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.R;
import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.fragments.tradedetails.Notifcation_Screen;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;
import com.bridafen.sf.www.WebLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public class SFNotificationService extends FirebaseMessagingService {
    public static final String CHANNEL_ONE_ID = "com.bridafen.sf.ONE";
    public static final String CHANNEL_ONE_NAME = "Channel One";
    public static final String CHANNEL_TWO_ID = "com.bridafen.sf.TWO";
    public static final String CHANNEL_TWO_NAME = "Channel Two";
    public static final String CHANNEL_THREE_ID = "com.bridafen.sf.THREE";
    public static final String CHANNEL_THREE_NAME = "Channel Three";
    public static final String CHANNEL_FOUR_ID = "com.bridafen.sf.FOUR";
    public static final String CHANNEL_FOUR_NAME = "Channel Four";

    /**
     * The summary is always posted under this fixed id, so each new summary replaces the previous
     * one instead of stacking.
     */
    private int SUMMARY_ID = 0;
    public static int type = 1;
    private String NOTIFICATION_GROUP_KEY = "com.bridafen.sf.GROUP";

    private NotificationManager notifManager;
    public static TextView msgBCCountTxt;
    public static int bcMsgCount = 0;
    public final static String BCMSGTAG = "bc_Msg";
    /**
     * Static, so it persists across messages handled in the same process; each shown notification
     * adds one "title: text" line, and the summary renders all of them.
     */
    public static ArrayList<String> messageList = new ArrayList<>();

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        // Stores the refreshed token so other code can read it from shared preferences under
        // FCM_TOKEN.
        ObjectHolder.sharedPref.storeData(SharedPref.FCM_TOKEN, token);
        // Notification channels exist only from API 26, and createChannels is annotated to require
        // it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannels();
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage message) {
        super.onMessageReceived(message);
        handleMessage(message);
    }


    private void handleMessage(RemoteMessage remoteMessage) {
        String jsonData = "{}";
        try {

            // This runs before any parsing, so it fires even for a payload that later fails to
            // parse.
            if (GlobalClass.isAppRunning)
                NotificationHandler.SendNotificationRequest();

            Map<String, String> data = remoteMessage.getData();
            if (data != null && data.size() > 0) {
                // Only the first value the map yields is parsed; with a null or empty map the "{}"
                // default leaves every field at its initial value below.
                ArrayList<String> list = new ArrayList<>(data.values());
                jsonData = list.get(0);
            }

            JSONObject object = new JSONObject(jsonData);
            String msgString = "";
            long time = 0;
            int msgType = 0;
            int msgId = 0;
            if (object.has("msg"))
                msgString = object.getString("msg");

            if (object.has("time"))
                time = object.getLong("time");
            // Integer division truncates, e.g. 2500 becomes 2; an absent "time" stays 0.
            time = time / 1000;

            if (object.has("type"))
                msgType = object.getInt("type");

            String cCode = "";
            if (object.has("cCode"))
                cCode = object.getString("cCode");

            if (object.has("id"))
                msgId = object.getInt("id");

            if (TextUtils.isEmpty(cCode.trim())) {
                String clientCode = ObjectHolder.sharedPref.getValue(SharedPref.SELECTED_CLIENT_CODE, "");
            }

            long alertId = 0;
            if (object.has("alertId"))
                alertId = object.getLong("alertId");

            long alertLocalId = 0;
            if (object.has("alertLocalId"))
                alertLocalId = object.getLong("alertLocalId");

            // A message of the form "title|text" carries its text after the separator
            String msgTitle = "";
            if (msgString.contains("|")) {
                // The pipe is escaped because split takes a regex. "Buy|Filled|x" gives title
                // "Buy" and text "Filled", dropping "x"; "abc|" splits to just ["abc"] because
                // trailing empty strings are removed, so msgString keeps the pipe.
                String[] splitStrings = msgString.split("\\|");
                if (splitStrings != null && splitStrings.length > 0)
                    msgTitle = splitStrings[0];
                if (splitStrings != null && splitStrings.length > 1)
                    msgString = splitStrings[1];

            }
            String title = "Trade Conf";

            // The research check is a separate if, not part of the chain below. Any type matching
            // none of these, including 0 when "type" is absent, keeps "Trade Conf".
            if (msgType == Variables.RESEARCH_NOTIFICATIONS)
                title = "Research calls";
            if (msgType == Variables.BROADCAST_NOTIFICATIONS)
                title = "Broadcast Message";
            else if (msgType == Variables.RATE_ALERT_NOTIFICATION)
                title = "Rate Alert";
            else if (msgType == Variables.ALERT_MESSAGE_NOTIFICATION)
                title = "Alert";

            // When either handler is non-null, nothing is posted and the message is not added to
            // messageList.
            if (BROADCAST_Message.bcHandler == null && Notifcation_Screen.uiHandler == null)
                showNotification(title, msgString, msgType);

        } catch (Exception e) {
            // Any failure, such as a first data value that isn't valid JSON or a field of the
            // wrong type, drops the message after printing the trace.
            e.printStackTrace();
        }
    }

    //region Helper methods
    public static void storePermanent(String key, int value) {
        // Writes through the wrapped SharedPreferences directly; apply() commits asynchronously.
        SharedPreferences.Editor editor = ObjectHolder.sharedPref.sharedPref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static int getBcMsgCount(String key) {
        return ObjectHolder.sharedPref.getValue(key, 0);
    }

    /**
     * Posts one child notification per call plus a refreshed group summary built from every line
     * collected so far.
     */
    private void showNotification(String title, String message, int msgType) {
        // Added before the summary is built so the inbox style already includes this message.
        messageList.add(title + ": " + message);
        Intent intent = new Intent(getApplicationContext(), PendingIntentReceiver.class);
        intent.putExtra("type", msgType);
        // Using msgType as the request code gives each type its own PendingIntent.
        // FLAG_UPDATE_CURRENT keeps it valid for the earlier notifications of that type.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), msgType, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Both settings default to 1, so sound and vibration are on unless stored otherwise; any
        // value other than 1 counts as off.
        int sound = ObjectHolder.sharedPref.getValue(GlobalClass.SOUNDS, 1);
        int vibration = ObjectHolder.sharedPref.getValue(GlobalClass.VIBRATION, 1);

        boolean isPlaySound = (sound == 1);
        boolean isVibration = (vibration == 1);

        NotificationCompat.Builder childBuilder;
        NotificationCompat.Builder summaryBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String notificationChannelID = CHANNEL_FOUR_ID;
            // From API 26 a channel's sound and vibration override the builder's, so the
            // preferences take effect by channel choice: both on gives ONE, sound only TWO,
            // vibration only THREE, neither FOUR.
            if (isPlaySound && !isVibration) {
                notificationChannelID = CHANNEL_TWO_ID;
            } else if (!isPlaySound && isVibration) {
                notificationChannelID = CHANNEL_THREE_ID;
            } else if (!isPlaySound && !isVibration) {
                notificationChannelID = CHANNEL_FOUR_ID;
            } else {
                notificationChannelID = CHANNEL_ONE_ID;
            }

            // notifManager is set only by getManager, so a null value means this service instance
            // has not yet created its channels.
            if (notifManager == null) {
                createChannels();
            }
            childBuilder = new NotificationCompat.Builder(getApplicationContext(), notificationChannelID);
            summaryBuilder = new NotificationCompat.Builder(getApplicationContext(), notificationChannelID);
        } else {
            // Below API 26 there are no channels, and the setSound and setVibrate calls below
            // decide the behaviour.
            childBuilder = new NotificationCompat.Builder(getApplicationContext());
            summaryBuilder = new NotificationCompat.Builder(getApplicationContext());
        }
        NotificationManager notificationManager = getManager();

        childBuilder.setSmallIcon(R.drawable.general_new_1);
        childBuilder.setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setContentIntent(pendingIntent)
                .setColor(Color.argb(255, 28, 172, 224));

        if (isVibration)
            childBuilder.setVibrate(new long[]{100, 200, 300, 400, 500});
        else
            childBuilder.setVibrate(null);

        if (isPlaySound)
            childBuilder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
        else
            childBuilder.setSound(null);

        // Child and summary share this key so the system bundles the children under the summary.
        childBuilder.setGroup(NOTIFICATION_GROUP_KEY);
        Notification childNotification = childBuilder.build();

        summaryBuilder.setContentTitle("Broker App")
                .setContentIntent(pendingIntent)
                .setColor(Color.argb(255, 28, 172, 224))
                .setContentText("New messages")
                .setSmallIcon(R.drawable.general_new_1)
                .setStyle(getInboxStyle())
                .setGroup(NOTIFICATION_GROUP_KEY)
                .setGroupSummary(true);


        Notification summaryNotification = summaryBuilder.build();

        // Casting keeps the low 32 bits of the clock, so the id changes every millisecond and may
        // be negative; each child gets its own slot unless two arrive in the same millisecond.
        int rightNow = (int) System.currentTimeMillis();

        // The child is posted before the summary so the summary's group already has a member when
        // it appears.
        notificationManager.notify(rightNow, childNotification);
        notificationManager.notify(SUMMARY_ID, summaryNotification);
    }

    private NotificationCompat.Style getInboxStyle() {
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        // Works on a copy so reversing does not reorder the shared list; the newest message is
        // listed first, e.g. three stored lines give the title "3 New messages".
        ArrayList<String> list = new ArrayList<String>();
        list.addAll(messageList);
        Collections.reverse(list);
        for (String message : list) {
            inboxStyle.addLine(message);
        }
        inboxStyle.setBigContentTitle(list.size() + " New messages");
        inboxStyle.setSummaryText("Notifications");
        return inboxStyle;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createChannels() {
        setChannel(CHANNEL_ONE_ID, CHANNEL_ONE_NAME);
        setChannel(CHANNEL_TWO_ID, CHANNEL_TWO_NAME);
        setChannel(CHANNEL_THREE_ID, CHANNEL_THREE_NAME);
        setChannel(CHANNEL_FOUR_ID, CHANNEL_FOUR_NAME);
    }

    /**
     * ONE keeps the default sound with lights and vibration; TWO keeps the default sound only;
     * THREE is silent with vibration; FOUR is fully silent. The red light colour only shows where
     * lights are enabled, i.e. on ONE.
     */
    private void setChannel(String channelId, String channelName) {
        boolean enableLights = false;
        boolean enableVibration = false;

        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);

        if (channelId.equalsIgnoreCase(CHANNEL_ONE_ID)) {
            enableLights = true;
            enableVibration = true;
        } else if (channelId.equalsIgnoreCase(CHANNEL_THREE_ID)) {
            notificationChannel.setSound(null, null);
            enableVibration = true;
        } else if (channelId.equalsIgnoreCase(CHANNEL_FOUR_ID)) {
            notificationChannel.setSound(null, null);
        }

        notificationChannel.enableLights(enableLights);
        notificationChannel.setShowBadge(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(enableVibration);
        getManager().createNotificationChannel(notificationChannel);
    }

    private NotificationManager getManager() {
        // Lazily caches the system service so later calls reuse the same manager.
        if (notifManager == null) {
            notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notifManager;
    }

    /**
     * Tags 1 to 5 map to stored flags, where a nonzero value means enabled. Other tags return
     * true, and any exception returns false.
     */
    public static boolean isTagEnabled(final int tag) {
        try {
            if (tag == 1) {
                return ObjectHolder.sharedPref.getValue(GlobalClass.Intraday, 0) != 0;
            } else if (tag == 2) {
                return ObjectHolder.sharedPref.getValue(GlobalClass.ShortTerm, 0) != 0;
            } else if (tag == 3) {
                return ObjectHolder.sharedPref.getValue(GlobalClass.LongTerm, 0) != 0;
            } else if (tag == 4) {
                return ObjectHolder.sharedPref.getValue(GlobalClass.FnO, 0) != 0;
            } else if (tag == 5) {
                return ObjectHolder.sharedPref.getValue(GlobalClass.CommCurr, 0) != 0;
            }
            return true;
        } catch (Exception e) {
            WebLog.log(e);
            return false;
        }
    }

    public static String getBCMSGTEXT(String text) {
        // Builds an HTML fragment: the text in white, then the count in red in parentheses when
        // bcMsgCount is nonzero, e.g. "Inbox" with 3 gives "... (3) ..."; with 0 the red span
        // holds only spaces.
        return "<font color=#ffffff>" + text + "</font>" + " <font color=#FF0000> " + ((bcMsgCount != 0) ? (" (" + bcMsgCount + ") ") : "") + " </font>";
    }

    /**
     * Increments the stored counter for the given type and, for research, trade and alert types,
     * updates the matching badge; rate alerts only update the stored count, and other types change
     * nothing.
     */
    public static void setBadgeCount(int type) {
        try {
            if (type == Variables.RESEARCH_NOTIFICATIONS) {
                int rCount = ObjectHolder.sharedPref.getValue(SharedPref.RESEARCH_CALLS_COUNT, 0);
                rCount++;
                ObjectHolder.sharedPref.storeData(SharedPref.RESEARCH_CALLS_COUNT, rCount);
                GlobalClass.setBadgeCount(GlobalClass.mainContext, R.id.ic_research, rCount);
            } else if (type == Variables.REAL_TIME_TRADE_NOTIFICATIONS) {
                int rCount = ObjectHolder.sharedPref.getValue(SharedPref.TRADES_COUNT, 0);
                rCount++;
                ObjectHolder.sharedPref.storeData(SharedPref.TRADES_COUNT, rCount);
                GlobalClass.setBadgeCount(GlobalClass.mainContext, R.id.ic_trades, rCount);
            } else if (type == Variables.RATE_ALERT_NOTIFICATION) {
                int count = ObjectHolder.sharedPref.getValue(SharedPref.RATE_ALERT_COUNT, 0);
                count++;
                ObjectHolder.sharedPref.storeData(SharedPref.RATE_ALERT_COUNT, count);
            } else if (type == Variables.ALERT_MESSAGE_NOTIFICATION) {
                int count = ObjectHolder.sharedPref.getValue(SharedPref.ALERT_COUNT, 0);
                count++;
                ObjectHolder.sharedPref.storeData(SharedPref.ALERT_COUNT, count);
                GlobalClass.setBadgeCount(GlobalClass.mainContext, R.id.ic_alert, count);
            }

        } catch (Exception e) {
            GlobalClass.onError("PNIS", e);
        }
    }
    //endregion
}
