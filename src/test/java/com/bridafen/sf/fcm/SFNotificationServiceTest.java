/*
 * Tests SFNotificationService: storing a push in Realm, posting its system notification, updating
 * the research calls badge and opening screens from a tap. It also covers PendingIntentReceiver
 * and the reminder alarm set at login. push builds a RemoteMessage whose message field is a JSON
 * object with msg, time, type, cCode and id. clearStore and stored are public so other tests can
 * reset and count the Realm rows that persist across the process. The first test calls clearStore
 * before logging in, because the rows pulled at login are counted against an empty store.
 */
package com.bridafen.sf.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.appcompat.widget.Toolbar;

import com.bridafen.sf.AppTestSupport;
import com.bridafen.sf.BROADCAST_Message;
import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.MainActivity;
import com.bridafen.sf.R;
import com.bridafen.sf.RealmDB.RealM_DBOperations;
import com.bridafen.sf.fragments.tradedetails.Notifcation_Screen;
import com.bridafen.sf.splashscreen;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** Push messages, their system notification and its tap, and the reminder alarm. */
@RunWith(RobolectricTestRunner.class)
public class SFNotificationServiceTest {

    private static final String TATA = "Sell TATAMOTORS below 942, target 928, stop loss 950.";

    private static RemoteMessage push(int type, String msg, int id) {
        // msg is spliced into the JSON without escaping, so it must hold no quote or backslash.
        // time is taken when the message is built.
        return new RemoteMessage.Builder("sender@fcm").addData("message", "{\"msg\":\"" + msg + "\",\"time\":"
                + System.currentTimeMillis() + ",\"type\":" + type + ",\"cCode\":\"AB1234\",\"id\":" + id + "}").build();
    }

    /** The Realm store lives as long as the process, so earlier tests' rows are removed. */
    public static void clearStore() {
        for (int type : new int[]{1, 2, 4, 5, 7})
            RealM_DBOperations.deleteAll(type, "", 0);
        RealM_DBOperations.deleteAll(1, "", 1);
        // The call subscriptions as AB1234's data has them (other tests may have saved others).
        for (String kind : new String[]{GlobalClass.Intraday, GlobalClass.ShortTerm, GlobalClass.LongTerm, GlobalClass.FnO})
            ObjectHolder.sharedPref.storeData(kind, 1);
        ObjectHolder.sharedPref.storeData(GlobalClass.CommCurr, 0);
    }

    /** Stored messages of the type whose text contains part. */
    public static int stored(int type, String part) {
        // Counts the substring matches among every row of the type returned by getAllNotification.
        // A message stored twice would give 2.
        int n = 0;
        for (com.bridafen.sf.RealmDB.Notification row : RealM_DBOperations.getAllNotification(type, 0))
            if (row.getMessage().contains(part)) n++;
        return n;
    }

    /**
     * Skips group summaries and returns the last other notification the shadow lists, or null if
     * there is none.
     */
    private static Notification lastPosted(NotificationManager nm) {
        List<Notification> all = shadowOf(nm).getAllNotifications();
        Notification last = null;
        for (Notification n : all)
            if ((n.flags & Notification.FLAG_GROUP_SUMMARY) == 0) last = n;
        return last;
    }

    @Test
    public void pushStoresServersMessagesOnceRaisesBadgeAndTapOpensScreen() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        clearStore();
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        // MainActivity pulls what the server queued while the app was closed, with no push.
        // AB1234 takes intraday, short, long term and FNO calls but not commodity ones.
        assertTrue(AppTestSupport.waitFor(() -> stored(1, "NIFTY") == 1
                && ObjectHolder.sharedPref.getValue(SharedPref.RESEARCH_CALLS_COUNT, 0) == 4, 30000));
        // setupService creates the service; onNewToken must then store the token under FCM_TOKEN.
        SFNotificationService service = Robolectric.setupService(SFNotificationService.class);
        service.onNewToken("token-1");
        assertEquals("token-1", ObjectHolder.sharedPref.getValue(SharedPref.FCM_TOKEN, ""));

        // The push of a call pulled already shows it and stores nothing twice.
        service.onMessageReceived(push(1, "Intraday|" + TATA, 1003));
        // The expected result is that nothing changes, so there is no condition to wait for; a
        // fixed 2 s gives any duplicate insert time to show up.
        AppTestSupport.waitFor(() -> false, 2000);
        assertEquals(1, stored(1, TATA));
        assertEquals(4, (int) ObjectHolder.sharedPref.getValue(SharedPref.RESEARCH_CALLS_COUNT, 0));
        // No GOLD row exists, in line with the commodity subscription that clearStore set to 0.
        assertEquals(0, stored(1, "GOLD"));
        Toolbar bar = main.findViewById(R.id.toolbar);
        // The badge count appears in the toolbar item's title. It is waited for because the menu
        // is updated after the push is handled.
        AppTestSupport.waitFor(() -> "Calls (4)".equals(bar.getMenu().findItem(R.id.ic_research).getTitle().toString()), 3000);
        assertEquals("Calls (4)", bar.getMenu().findItem(R.id.ic_research).getTitle().toString());

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The push appears on CHANNEL_ONE_ID, titled Research calls, with the text of TATA: the
        // Intraday| prefix of the pushed msg is not shown.
        Notification shown = lastPosted(nm);
        assertEquals("Research calls", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(TATA, shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SFNotificationService.CHANNEL_ONE_ID, shown.getChannelId());

        // The same message again, with the stored time reset so the server sends everything again;
        // only the NIFTY call, removed meanwhile and sent after TATAMOTORS, is stored again.
        RealM_DBOperations.delete(1004, "AB1234");
        // LAST_MSG_TIME set to 0 makes the next pull ask for everything again. Sounds set to 0 is
        // expected to move the notification to CHANNEL_THREE_ID.
        ObjectHolder.sharedPref.storeData(SharedPref.LAST_MSG_TIME, "0");
        ObjectHolder.sharedPref.storeData("Sounds", 0);
        // cancelAll empties the shadow's list, so lastPosted afterwards sees only what this push
        // posts.
        nm.cancelAll();
        service.onMessageReceived(push(1, "Intraday|" + TATA, 1003));
        assertTrue(AppTestSupport.waitFor(() -> stored(1, "NIFTY") == 1
                && ObjectHolder.sharedPref.getValue(SharedPref.RESEARCH_CALLS_COUNT, 0) == 5, 30000));
        // The call resent by the server still has only one row, because rows already stored are
        // not stored again. The badge rises from 4 to 5 only for the deleted call.
        assertEquals(1, stored(1, TATA));
        assertEquals(SFNotificationService.CHANNEL_THREE_ID, lastPosted(nm).getChannelId());

        // Tapping it while the app runs opens the research calls.
        lastPosted(nm).contentIntent.send();
        AppTestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Notifcation_Screen, 3000);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Notifcation_Screen);
        assertEquals(0, (int) ObjectHolder.sharedPref.getValue(SharedPref.RESEARCH_CALLS_COUNT, 0));
    }

    @Test
    public void olderOfTwoNotificationsOfATypeStillOpensOnTap() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The app is marked not running and both handlers are cleared, so a tap can only go
        // through the splashscreen launch.
        GlobalClass.isAppRunning = false;
        BROADCAST_Message.bcHandler = null;
        Notifcation_Screen.uiHandler = null;
        SFNotificationService service = Robolectric.setupService(SFNotificationService.class);
        service.onMessageReceived(push(2, "Bought INFY 10", 21));
        // The 5 ms pause gives the two pushes different time values. Tapping the older
        // notification must still carry its own type to splashscreen.
        Thread.sleep(5);
        service.onMessageReceived(push(2, "Sold TCS 5", 22));

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only the older notification is tapped. The next started activity must be splashscreen
        // with type 2.
        for (Notification n : shadowOf(nm).getAllNotifications())
            if ("Bought INFY 10".equals(n.extras.getString(Notification.EXTRA_TEXT)))
                n.contentIntent.send();
        AppTestSupport.waitFor(() -> false, 300);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(splashscreen.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("type", 0));
    }

    @Test
    public void tapWhileAppIsClosedStartsSplashWithType() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        GlobalClass.isAppRunning = false;
        // With the app not running, the receiver starts splashscreen with the type passed on and
        // time 1, the extra that SplashscreenTest uses for a tap launch.
        new PendingIntentReceiver().onReceive(app, new Intent(app, PendingIntentReceiver.class).putExtra("type", 7));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(splashscreen.class.getName(), next.getComponent().getClassName());
        assertEquals(7, next.getIntExtra("type", 0));
        assertEquals(1, next.getIntExtra("time", 0));
    }

    @Test
    public void loginSchedulesTheReminderWhichOpensSplash() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Login leaves an alarm scheduled. Its operation's saved intent must name the
        // AlarmReceiver class.
        android.app.PendingIntent op = shadowOf(am).getNextScheduledAlarm().operation;
        Intent fired = shadowOf(op).getSavedIntent();
        assertEquals("com.bridafen.sf.alermService.AlarmReceiver", fired.getComponent().getClassName());

        // Finishing MainActivity and clearing isAppRunning makes the fired alarm act as if the app
        // were closed. It posts notification id 0 with the reminder text, and tapping that opens
        // splashscreen.
        main.finish();
        GlobalClass.isAppRunning = false;
        op.send();
        AppTestSupport.waitFor(() -> false, 300);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification reminder = shadowOf(nm).getNotification(0);
        assertEquals("Markets open at 9:15. Check your watch list.", reminder.extras.getString(Notification.EXTRA_BIG_TEXT));
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(splashscreen.class.getName(), open.getComponent().getClassName());
    }
}
