/*
 * Tests price alerts set from a cash depth screen and managed from the alert list at position 21.
 * setAlert fills the depth screen's alert popup and presses OK. lastToast reads the resulting
 * message. serverAlerts asks the server directly through CASHMarketDepthTest.serverReply, so
 * storage and deletion are checked on both sides. The tests cover setting, refusing and deleting
 * one alert, multi-delete followed by clear all, and the list surviving activity recreation.
 */
package com.bridafen.sf.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bridafen.sf.AppTestSupport;
import com.bridafen.sf.MainActivity;
import com.bridafen.sf.R;
import com.bridafen.sf.marketDepth.CASHMarketDepthTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PricealertTest {

    /** Opens the alert popup of a depth screen, types a rate and presses OK; returns the popup. */
    private static PopupWindow setAlert(View depthRoot, String rate) {
        depthRoot.findViewById(R.id.setAlert).performClick();
        // The latest popup window is the alert popup that the setAlert click just opened.
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((TextView) pw.getContentView().findViewById(R.id.rate)).setText(rate);
        pw.getContentView().findViewById(R.id.ok).performClick();
        AppTestSupport.waitFor(() -> false, 300);
        return pw;
    }

    private static String lastToast() {
        Toast t = ShadowToast.getLatestToast();
        // Reads the custom toast layout's textToast, or returns an empty string when no toast has
        // been shown.
        return t == null ? "" : ((TextView) t.getView().findViewById(R.id.textToast)).getText().toString();
    }

    /** The server's pending-alert list (612) for a client, as text. */
    private static String serverAlerts(String client) throws Exception {
        // Builds a 14-byte little-endian request: the client code's ASCII bytes from offset 0,
        // then a zero int written at offset 10.
        ByteBuffer req = ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN);
        req.put(client.getBytes(StandardCharsets.US_ASCII)).position(10);
        req.putInt(0);
        ByteBuffer b = CASHMarketDepthTest.serverReply(612, req.array());
        // The reply is decoded as UTF-8 so callers can search it for scrip names.
        return StandardCharsets.UTF_8.decode(b).toString();
    }

    @Test
    public void alertSetFromDepthIsListedRefusedTwiceOrEmptyAndDeleted() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        View depth = CASHMarketDepthTest.openDepth(main, 2885, "NE-RELIANCE", "STOCKS", 16);

        // A successful alert must close the popup.
        assertFalse(setAlert(depth, "9999.55").isShowing());
        assertTrue(lastToast(), lastToast().startsWith("Alert set for NE-RELIANCE"));
        assertTrue(AppTestSupport.waitFor(() -> {
            try {
                return serverAlerts("AB1234").contains("NE-RELIANCE");
            } catch (Exception e) {
                return false;
            }
        }, 5000));

        // The same rate written with a thousands separator must be refused as a duplicate.
        setAlert(depth, "9,999.55");
        assertTrue(lastToast(), lastToast().startsWith("You have already set an alert"));
        // An empty rate must leave the popup open instead of sending anything.
        PopupWindow empty = setAlert(depth, "");
        assertTrue(empty.isShowing());
        empty.dismiss();
        // With limit -1, split keeps trailing empty pieces, so the number of pieces minus one
        // counts occurrences; the server must hold exactly one alert.
        assertEquals(1, serverAlerts("AB1234").split("NE-RELIANCE", -1).length - 1);

        View alerts = AppTestSupport.tapBottom(main, 21).getView();
        ListView list = alerts.findViewById(R.id.listView);
        assertTrue(AppTestSupport.waitFor(() -> list.getChildCount() == 1, 10000));
        String row = AppTestSupport.texts(list.getChildAt(0));
        // The row shows scrip, condition and rate on consecutive lines.
        assertTrue(row, row.contains("NE-RELIANCE\nAbove or equal to\n9999.55\n"));

        list.getChildAt(0).findViewById(R.id.more1).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup menu's listener directly with the delete item, then confirms in the
        // dialog.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.delete));
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        assertTrue(AppTestSupport.waitFor(() -> list.getChildCount() == 0, 5000));
        // The deletion must also reach the server, polled because the request is asynchronous.
        assertTrue(AppTestSupport.waitFor(() -> {
            try {
                return !serverAlerts("AB1234").contains("NE-RELIANCE");
            } catch (Exception e) {
                return false;
            }
        }, 5000));
    }

    /** Opens a menu anchored at a view and picks one of its items. */
    private static void menuItem(View anchor, int item) {
        anchor.performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        AppTestSupport.waitFor(() -> false, 300);
    }

    @Test
    public void multiDeleteFromTheRowMenuDeletesOnlyTheRowLeftChecked() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        setAlert(CASHMarketDepthTest.openDepth(main, 2885, "NE-RELIANCE", "STOCKS", 16), "9999.55");
        setAlert(CASHMarketDepthTest.openDepth(main, 11536, "NE-TCS", "STOCKS", 16), "9999.55");
        View host = AppTestSupport.tapBottom(main, 21).getView();
        ListView list = host.findViewById(R.id.listView);
        assertTrue(AppTestSupport.waitFor(() -> list.getChildCount() == 2, 10000));
        String kept = AppTestSupport.texts(list.getChildAt(0));

        // Enters multi-delete mode from the first row's menu.
        menuItem(list.getChildAt(0).findViewById(R.id.more1), R.id.mul_delete);
        // The first row is toggled twice, returning it to its state on entering the mode, and the
        // second row once; afterwards exactly the first row must remain.
        list.getChildAt(0).findViewById(R.id.active_list).performClick();
        list.getChildAt(0).findViewById(R.id.active_list).performClick();
        list.getChildAt(1).findViewById(R.id.active_list).performClick();
        host.findViewById(R.id.optionsLayout).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        assertTrue(AppTestSupport.waitFor(() -> list.getChildCount() == 1, 5000));
        assertEquals(kept, AppTestSupport.texts(list.getChildAt(0)));

        // Clear all from the main menu, confirmed in the dialog, must empty the list.
        menuItem(host.findViewById(R.id.mainmenu), R.id.clearall);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        assertTrue(AppTestSupport.waitFor(() -> list.getChildCount() == 0, 5000));
    }

    @Test
    public void alertListSurvivesRecreatingTheActivity() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        AppTestSupport.tapBottom(main, 21);
        // After recreation, the container must still hold a fragment whose view has the alert
        // list.
        MainActivity again = AppTestSupport.recreated(main);
        View host = again.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertTrue(host.findViewById(R.id.listView) != null);
    }
}
