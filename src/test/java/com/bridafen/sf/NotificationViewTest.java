/*
 * Exercises NotificationView on rows put into the SQLite table notificationDB: tab filtering by
 * type, opening a message's details, copying, the delayed single delete, multi-delete through
 * MainActivity's menu items, and a table without the tag column. Rows go in through
 * GlobalClass.doInsert or raw SQL on DBHelper.myDataBase before the view is built and added to the
 * activity's container, since the view lists rows when it is built. Popup choices are driven
 * through the latest ShadowPopupMenu rather than by touching menu items.
 */
package com.bridafen.sf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.bridafen.sf.fcm.SFNotificationService;
import com.bridafen.sf.lib.DBHelper;
import com.bridafen.sf.www.ObjectHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;

/** Messages kept in the SQLite table notificationDB, shown by NotificationView. */
@RunWith(RobolectricTestRunner.class)
public class NotificationViewTest {

    /**
     * Calls the latest popup's own click listener with the item found by id, as if the user chose
     * it.
     */
    private static void menu(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void listsStoredRowsOfItsTabOpensCopiesDeletesAndMultiDeletes() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        DBHelper.openDB(main);
        // Emptied first so rows from earlier tests or the start-up do not appear.
        DBHelper.myDataBase.execSQL("delete from notificationDB");
        // Times are in seconds; each row is given a different age so the newest-first order is
        // known.
        long now = System.currentTimeMillis() / 1000;
        // Three type-1 rows and one type-2 row, the type-1 ones inserted oldest first.
        GlobalClass.doInsert("Research one", now - 90, 1, 11, main, 1);
        GlobalClass.doInsert("Research two", now - 60, 1, 12, main, 2);
        GlobalClass.doInsert("Research three", now - 30, 1, 13, main, 3);
        GlobalClass.doInsert("Trade one", now - 10, 2, 14, main, 0);

        // Settings saved before, so the view does not post its first-run call settings.
        ObjectHolder.sharedPref.storeData(GlobalClass.SAVESETTINGS, false);
        NotificationView view = new NotificationView(main, main.getLayoutInflater());
        ((ViewGroup) main.findViewById(R.id.container)).addView(view);
        LinearLayout rows = view.findViewById(R.id.NotificationList);
        // The opening tab lists the type-1 rows, newest first.
        assertEquals("Research three\nResearch two\nResearch one", messages(rows));
        // The TradeConf tab lists only the type-2 row.
        view.findViewById(R.id.TradeConf).performClick();
        assertEquals("Trade one", messages(rows));
        // Event returns to the tab listing the type-1 rows, which the following steps use.
        view.findViewById(R.id.Event).performClick();

        rows.getChildAt(0).performClick();
        // Tapping a row starts NotificationDetails with that row's message.
        NotificationDetails details = AppTestSupport.startNext(NotificationDetails.class, 3000);
        assertEquals("Research three", ((TextView) details.findViewById(R.id.message)).getText().toString());

        rows.getChildAt(1).performLongClick();
        menu(R.id.copy);
        ClipboardManager clip = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Research two", clip.getPrimaryClip().getItemAt(0).getText().toString());

        rows.getChildAt(0).performLongClick();
        menu(R.id.delete);
        // The row stays, marked red, while the UI runs on; it goes 500 ms later.
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper goes idle the deleted row is still listed.
        assertEquals("Research three\nResearch two\nResearch one", messages(rows));
        // 600 ms passes the 500 ms delay, after which the row leaves the list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(AppTestSupport.waitFor(() -> "Research two\nResearch one".equals(messages(rows)), 3000));

        // Multi-delete: select all and delete from MainActivity's menu items.
        rows.getChildAt(0).performLongClick();
        menu(R.id.mul_delete);
        // Choosing multi-delete shows MainActivity's delete item.
        assertTrue(MainActivity.deleteOption.isVisible());
        main.onOptionsItemSelected(MainActivity.selectAll);
        main.onOptionsItemSelected(MainActivity.deleteOption);
        AppTestSupport.waitFor(() -> false, 300);
        // Select-all followed by delete empties the type-1 tab.
        assertEquals("", messages(rows));
        view.findViewById(R.id.TradeConf).performClick();
        // The type-2 row is not touched by deleting the other tab's rows.
        assertEquals("Trade one", messages(rows));
    }

    @Test
    public void tableWithoutTagColumnListsItsRowsLongPressOnlyOpensMenuAndRefreshNotifies() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        // A database of an older version: its table has no tag column.
        DBHelper.myDataBase = SQLiteDatabase.create(null);
        DBHelper.myDataBase.execSQL("create table notificationDB(mobileno TEXT,ccode TEXT,type int,id int,message TEXT,mtime BIGINT);");
        DBHelper.myDataBase.execSQL("insert into notificationDB values(?,?,?,?,?,?)",
                new Object[]{"9876543210", "ab1234", 1, 31, "Old research", System.currentTimeMillis() / 1000});

        ObjectHolder.sharedPref.storeData(GlobalClass.SAVESETTINGS, false);
        SFNotificationService.type = 1;
        NotificationView view = new NotificationView(main, main.getLayoutInflater());
        ((ViewGroup) main.findViewById(R.id.container)).addView(view);
        LinearLayout rows = view.findViewById(R.id.NotificationList);
        assertEquals("Old research", messages(rows));

        // Held past the long-press time and released: the menu opens, the details do not.
        AppTestSupport.waitFor(() -> false, 300);
        while (shadowOf(main.getApplication()).getNextStartedActivity() != null) ;
        View row = rows.getChildAt(0);
        // Down, a second of looper time past the long-press timeout, then up at 1000 ms.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        AppTestSupport.waitFor(() -> false, 300);
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu());
        // The long press opens the menu and the release does not open the details.
        assertNull(shadowOf(main.getApplication()).getNextStartedActivity());

        // A refresh message posts a notification the platform accepts: small icon and channel.
        GlobalClass.uiHander.sendEmptyMessage(0);
        AppTestSupport.waitFor(() -> false, 300);
        // Notification id 0 is the one the refresh message posts.
        Notification posted = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertNotNull(posted.getSmallIcon());
        assertEquals(SFNotificationService.CHANNEL_THREE_ID, posted.getChannelId());
    }

    private static String messages(LinearLayout rows) {
        StringBuilder sb = new StringBuilder();
        // Messages are joined by newlines with none after the last, so an empty list gives "".
        for (int i = 0; i < rows.getChildCount(); i++)
            sb.append(i > 0 ? "\n" : "").append(((TextView) rows.getChildAt(i).findViewById(R.id.message)).getText());
        return sb.toString();
    }
}
