/*
 * Drives the notifications screen, shown at position 12 of MainActivity, against the test server
 * under Robolectric. Each test logs in and waits until the pulled calls fill the list before it
 * acts. The shared list field is assigned when a test opens the screen, and the rows and shows
 * helpers read it afterwards. Actions go through real clicks, the latest popup menu and the latest
 * alert dialog. confirm advances the main looper so the delayed reload runs before the next
 * assertion. Results are checked on the adapter count and the visible texts, and in two places on
 * the stored rows themselves.
 */
package com.bridafen.sf.fragments.tradedetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.bridafen.sf.AppTestSupport;
import com.bridafen.sf.MainActivity;
import com.bridafen.sf.NotificationDetails;
import com.bridafen.sf.R;
import com.bridafen.sf.RealmDB.RealM_DBOperations;
import com.bridafen.sf.dateutil.DFConstraint;
import com.bridafen.sf.dateutil.DateUtil;
import com.bridafen.sf.fcm.SFNotificationServiceTest;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

/** Research calls pulled with 9007 and shown at position 12; alerts at position 28. */
@RunWith(RobolectricTestRunner.class)
public class Notifcation_ScreenTest {

    /**
     * Holds the ListView of the screen currently open. It must be assigned before rows or shows
     * are called.
     */
    private ListView list;

    /**
     * Counts through the adapter rather than laid-out children, so rows scrolled off screen are
     * included. An adapter that is not yet set counts as zero, which lets waitFor poll before the
     * first load.
     */
    private int rows() {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /**
     * Checks the text against what AppTestSupport.texts returns for the list. waitFor uses it to
     * wait for content, not only for a row count.
     */
    private boolean shows(String text) {
        return AppTestSupport.texts(list).contains(text);
    }

    /**
     * Acts on the most recent PopupMenu, so it must come right after the click or long press that
     * opened the menu. It calls the click listener directly instead of tapping a menu view.
     */
    private void menu(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    /** Confirms the dialog; the screen reloads 700 ms later. */
    private static void confirm() {
        // Only the latest dialog is pressed, so each confirm must follow the action that opened
        // its dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Running the main looper 800 ms ahead executes delayed posted work. Without this step the
        // reload would never run and the row counts would not change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    /** Opens the research calls with an empty store, once the server's four calls show. */
    private View openCalls() throws Exception {
        // Emptying the store first makes the four rows come only from the server's reply.
        SFNotificationServiceTest.clearStore();
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        View root = AppTestSupport.show(main, 12).getView();
        list = root.findViewById(R.id.listView);
        // The 30 s limit leaves time for the pull that follows login. The assertion fails the test
        // if the four rows never appear.
        assertTrue(AppTestSupport.waitFor(() -> rows() == 4, 30000));
        return root;
    }

    private void startMultiDelete(View root) {
        // Opens the screen's own menu so that menu() below finds it as the latest popup.
        root.findViewById(R.id.mainmenu).performClick();
        menu(R.id.multidelete);
        // The condition never holds, so this call only lets 300 ms pass while the list switches to
        // selection mode.
        AppTestSupport.waitFor(() -> false, 300);
    }

    /**
     * One session runs through listing, search, details, favourites, single delete, multi-delete
     * and the alerts screen. Each step depends on the rows the previous one left: 4, then 3, then
     * 1.
     */
    @Test
    public void pulledResearchCallsListSearchOpenDeleteAndMultiDelete() throws Exception {
        // The calls were queued on the server before the app started: MainActivity pulls them.
        SFNotificationServiceTest.clearStore();
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        // The cast also checks that position 12 really is a Notifcation_Screen.
        Notifcation_Screen screen = (Notifcation_Screen) AppTestSupport.show(main, 12);
        View root = screen.getView();
        list = root.findViewById(R.id.listView);

        // The count and a known message must hold together, so the check passes only once the
        // adapter holds the pulled messages.
        assertTrue(AppTestSupport.waitFor(() -> rows() == 4 && shows("Sell TATAMOTORS below 942"), 30000));
        assertFalse(shows("GOLD"));
        // Each shows the day it was sent (the server's date numbers), none in the future.
        long now = System.currentTimeMillis();
        for (String time : AppTestSupport.column(list, R.id.time)) {
            // Each time cell is parsed with DFConstraint.DDMMMYYHHMMSS, and parse throws if a text
            // does not fit that pattern.
            long at = new SimpleDateFormat(DFConstraint.DDMMMYYHHMMSS).parse(time).getTime();
            // The window is 3 * 24 * 3600 * 1000 = 259,200,000 ms back from now. Passing time as
            // the message shows the offending text on failure.
            assertTrue(time, at <= now && at > now - 3 * 24 * 3600 * 1000L);
        }

        // Search narrows the list; clearing it shows all again.
        root.findViewById(R.id.searchicon).performClick();
        EditText search = root.findViewById(R.id.searchET);
        // Typing "nifty" must leave exactly the one NIFTY call.
        search.setText("nifty");
        assertTrue(AppTestSupport.waitFor(() -> rows() == 1 && shows("Buy NIFTY current month future"), 5000));
        // Clearing back to an empty text must bring all four rows back.
        search.setText("");
        assertTrue(AppTestSupport.waitFor(() -> rows() == 4 && shows("Buy NIFTY"), 5000));

        // Tapping a row opens its details.
        View first = list.getChildAt(0);
        String message = ((TextView) first.findViewById(R.id.message)).getText().toString();
        // The click goes to the row's active_list view, not through the ListView's item listener.
        first.findViewById(R.id.active_list).performClick();
        // startNext waits up to 3 s for the next started activity and expects it to be
        // NotificationDetails.
        NotificationDetails details = AppTestSupport.startNext(NotificationDetails.class, 3000);
        assertEquals(message, ((TextView) details.findViewById(R.id.message)).getText().toString());
        assertEquals(((TextView) first.findViewById(R.id.time)).getText().toString(),
                ((TextView) details.findViewById(R.id.time)).getText().toString());

        // Star one and see it alone under favourites, then back to the list.
        ((android.widget.CheckBox) list.getChildAt(1).findViewById(R.id.fav)).performClick();
        root.findViewById(R.id.favourites).performClick();
        assertTrue(AppTestSupport.waitFor(() -> rows() == 1, 5000));
        root.findViewById(R.id.list).performClick();
        assertTrue(AppTestSupport.waitFor(() -> rows() == 4, 5000));

        // Delete from the row's long-press menu.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        menu(R.id.delete);
        confirm();
        assertTrue(AppTestSupport.waitFor(() -> rows() == 3 && !shows(message), 5000));

        // Multi-delete two of the three.
        startMultiDelete(root);
        // In multi-delete mode a tap on active_list selects the row instead of opening details.
        list.getChildAt(0).findViewById(R.id.active_list).performClick();
        list.getChildAt(1).findViewById(R.id.active_list).performClick();
        root.findViewById(R.id.deletebtn).performClick();
        confirm();
        assertTrue(AppTestSupport.waitFor(() -> rows() == 1 && shows("Buy HDFCBANK"), 5000));
        // Checks the Realm store as well as the adapter, so the deletes must have reached storage.
        assertEquals(1, RealM_DBOperations.getAllNotification(1, 0).size());

        // The general alerts of the same reply are at position 28.
        // Opening them clears the toolbar's count of unread alerts.
        ObjectHolder.sharedPref.storeData(SharedPref.ALERT_COUNT, 2);
        MainActivity.recreateMenu.RecreateMenu();
        // The menu is captured once. Later reads still see the title changes made to its items.
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertTrue(AppTestSupport.waitFor(() -> "Alerts (2)".equals(menu.findItem(R.id.ic_alert).getTitle().toString()), 3000));
        View alerts = AppTestSupport.show(main, 28).getView();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.texts(alerts).contains("Pay-in for today's purchases is due by 4 pm."), 5000));
        // Opening position 28 must reset the title to plain "Alerts".
        assertEquals("Alerts", menu.findItem(R.id.ic_alert).getTitle().toString());
    }

    @Test
    public void multiDeleteKeepsRowsCheckedBeforeScrolling() throws Exception {
        // Starts from an empty store holding only the four pulled calls.
        View root = openCalls();
        // Twenty older notes below the pulled calls: more rows than the screen shows.
        Calendar day = Calendar.getInstance();
        // Five days back keeps these notes older than the pulled calls.
        day.add(Calendar.DAY_OF_YEAR, -5);
        long older = DateUtil.toDateNumber(day.getTime());
        for (int i = 1; i <= 20; i++)
            RealM_DBOperations.doInsert("Note " + i, older - i, 1, 5000 + i, root.getContext(), 0, "N" + i);
        // Tapping the list tab reloads from the store, giving 4 + 20 = 24 rows.
        root.findViewById(R.id.list).performClick();
        assertTrue(AppTestSupport.waitFor(() -> rows() == 24, 5000));

        // Check the top row, scroll to the bottom, check the last row, delete.
        startMultiDelete(root);
        String top = ((TextView) list.getChildAt(0).findViewById(R.id.message)).getText().toString();
        list.getChildAt(0).findViewById(R.id.active_list).performClick();
        // Scrolls to the last index. Waiting until position 23 is the last visible one makes sure
        // getChildCount() - 1 really is the bottom row.
        list.setSelection(23);
        assertTrue(AppTestSupport.waitFor(() -> list.getLastVisiblePosition() == 23, 3000));
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.active_list).performClick();
        root.findViewById(R.id.deletebtn).performClick();
        confirm();
        // 24 rows minus the two checked ones leaves 22. The top row's removal shows that its check
        // survived the scroll.
        assertTrue(AppTestSupport.waitFor(() -> rows() == 22, 5000));
        assertEquals(0, SFNotificationServiceTest.stored(1, top));
        assertEquals(0, SFNotificationServiceTest.stored(1, "Note 20"));
    }

    @Test
    public void cancellingMultiDeleteLetsATapOpenTheRowAgain() throws Exception {
        // Starts from the screen with its four pulled calls.
        View root = openCalls();

        startMultiDelete(root);
        // Cancelling must leave selection mode; the pause below lets the screen settle first.
        root.findViewById(R.id.cancelmultidelete).performClick();
        AppTestSupport.waitFor(() -> false, 300);
        list.getChildAt(0).findViewById(R.id.active_list).performClick();
        // startNext fails the test unless the tap opens NotificationDetails again within 3 s.
        AppTestSupport.startNext(NotificationDetails.class, 3000);
    }
}
