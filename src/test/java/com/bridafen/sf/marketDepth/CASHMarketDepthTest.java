/*
 * Exercises the cash market depth screen against the test server. openDepth sets the static
 * GlobalClass selection, then shows the fragment at the given position. serverReply asks the
 * server directly over a socket, so the depth rows on screen can be compared with the server's own
 * numbers. Other tests check the NSE/BSE toggle, the alert popup, and that live price ticks resume
 * after the activity is stopped and restarted.
 */
package com.bridafen.sf.marketDepth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Instrumentation;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.test.platform.app.InstrumentationRegistry;

import androidx.fragment.app.Fragment;

import com.bridafen.sf.AppTestSupport;
import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.MainActivity;
import com.bridafen.sf.R;
import com.bridafen.sf.respstructure.GroupScripDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CASHMarketDepthTest {

    /** Opens the cash depth screen as the market watch list does: selected scrip, segment, position 16. */
    public static View openDepth(MainActivity main, int code, String name, String segment, int position) {
        GroupScripDetails gsd = new GroupScripDetails();
        gsd.scripCode.setValue(code);
        gsd.scripName.setValue(name);
        // The selection is set before show is called. The toggle test later reads the same static
        // fields to see the switch.
        GlobalClass.selectedGSDetails = gsd;
        GlobalClass.selectedSegment = segment;
        Fragment f = AppTestSupport.show(main, position);
        return f.getView();
    }

    /** The server's own reply (payload) to one request, read over a plain socket. */
    public static ByteBuffer serverReply(int code, byte[] payload) throws Exception {
        // Opens one connection per call, which try-with-resources closes.
        try (Socket s = new Socket("127.0.0.1", 46036)) {
            ByteBuffer req = ByteBuffer.allocate(payload.length + 4).order(ByteOrder.LITTLE_ENDIAN);
            // Frame: a two-byte length that counts the four header bytes plus the payload, a
            // two-byte code, then the payload, all little-endian. A 14-byte payload gives a length
            // of 18.
            req.putShort((short) (payload.length + 4)).putShort((short) code).put(payload);
            OutputStream out = s.getOutputStream();
            out.write(req.array());
            DataInputStream in = new DataInputStream(s.getInputStream());
            // Replies with other codes are read and dropped until one with the request's code
            // arrives. readFully throws EOFException if the socket closes first.
            while (true) {
                byte[] head = new byte[4];
                in.readFully(head);
                ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
                // & 0xFFFF reads the length as unsigned, so values above 32767 do not turn
                // negative. Subtracting 4 leaves the payload size.
                byte[] p = new byte[(h.getShort() & 0xFFFF) - 4];
                in.readFully(p);
                // This getShort reads the second header field, the code, because the first read
                // moved the position.
                if (h.getShort() == code) {
                    return ByteBuffer.wrap(p).order(ByteOrder.LITTLE_ENDIAN);
                }
            }
        }
    }

    /** The server's 5002 reply for a scrip: {qty, orders} of its 10 entries. */
    static int[][] serverDepth(int code) throws Exception {
        // The 14-byte request holds the scrip code in its first four bytes and zeros after them.
        ByteBuffer b = serverReply(5002, ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN).putInt(code).array());
        int[][] rows = new int[10][2];
        for (int i = 0; i < 10; i++) {
            // Entries are 16 bytes apart starting at offset 24, and their first four bytes are
            // skipped. Entry 0 is read from offset 28: an int into qty, one int skipped, then a
            // short into orders.
            b.position(24 + i * 16 + 4);
            rows[i][0] = b.getInt();
            b.getInt();
            rows[i][1] = b.getShort();
        }
        return rows;
    }

    /** The header's last price, once the server's first quote shows in it. */
    static TextView pricedLtp(View root) {
        TextView ltp = root.findViewById(R.id.ltp);
        // The pattern matches texts made only of zeros and dots, including an empty text, so the
        // wait lasts until a real price shows.
        assertTrue(AppTestSupport.waitFor(() -> !ltp.getText().toString().matches("[0.]*"), 10000));
        return ltp;
    }

    /** Fails unless a tick from the server changes the shown price within 15 s. */
    static void assertFollowsTicks(TextView ltp) {
        String shown = ltp.getText().toString();
        // Any change from the captured text within 15 s counts as a tick. The captured text is the
        // message on failure.
        assertTrue(shown, AppTestSupport.waitFor(() -> !ltp.getText().toString().equals(shown), 15000));
    }

    private static String rowText(View depthSide, int row, int id) {
        LinearLayout rows = depthSide.findViewById(R.id.depthDataLayout);
        // row selects the child of depthDataLayout by index.
        return ((TextView) rows.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void cashDepthShowsTheServersHeaderDepthAndIndicator() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        View root = openDepth(main, 2885, "NE-RELIANCE", "STOCKS", 16);
        TextView ltp = pricedLtp(root);
        assertEquals("RELIANCE", ((TextView) root.findViewById(R.id.scripName)).getText().toString());

        root.findViewById(R.id.marketdepth).performClick();
        View buy = root.findViewById(R.id.depthBuyLayout);
        View sell = root.findViewById(R.id.depthSellLayout);
        // Waits until the buy side is filled before asking the server for its depth.
        assertTrue(AppTestSupport.waitFor(() -> !rowText(buy, 0, R.id.qty).equals("0"), 10000));
        int[][] server = serverDepth(2885);
        // The server's first five entries must match the buy side, and the next five the sell
        // side.
        for (int i = 0; i < 5; i++) {
            assertEquals(String.valueOf(server[i][0]), rowText(buy, i, R.id.qty));
            assertEquals(String.valueOf(server[i][1]), rowText(buy, i, R.id.number));
            assertEquals(String.valueOf(server[i + 5][0]), rowText(sell, i, R.id.qty));
            assertEquals(String.valueOf(server[i + 5][1]), rowText(sell, i, R.id.number));
        }
        // Commas are removed before parsing. The best bid must be positive and below the best
        // offer.
        double bestBid = Double.parseDouble(rowText(buy, 0, R.id.rate).replace(",", ""));
        double bestOffer = Double.parseDouble(rowText(sell, 0, R.id.rate).replace(",", ""));
        assertTrue(bestBid + " < " + bestOffer, bestBid > 0 && bestBid < bestOffer);

        root.findViewById(R.id.indicator).performClick();
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.texts(root).contains("Oil & Gas"), 10000));
        assertTrue(AppTestSupport.texts(root).contains("Large Cap"));
        root.findViewById(R.id.iicon).performClick();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        info.findViewById(R.id.ok_button).performClick();
        assertTrue(!info.isShowing());
    }

    @Test
    public void exchangeSwitchShowsTheTwinOrKeepsTheToggleWhenThereIsNone() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        View root = openDepth(main, 2885, "NE-RELIANCE", "STOCKS", 16);
        View toggle = root.findViewById(R.id.futOpt_nseBse);
        toggle.findViewById(R.id.toggle1).performClick();   // BSE
        // Switching to BSE swaps the selection to the twin's code 500325 and name BE-RELIANCE.
        assertTrue(AppTestSupport.waitFor(() -> GlobalClass.selectedGSDetails.scripCode.getValue() == 500325, 10000));
        assertEquals("BE-RELIANCE", GlobalClass.selectedGSDetails.scripName.getValue());
        // After the switch the toggle's tag must read 0.
        assertEquals((short) 0, toggle.getTag());

        root = openDepth(main, 13611, "NE-IRCTC", "STOCKS", 16);
        View toggle2 = root.findViewById(R.id.futOpt_nseBse);
        toggle2.findViewById(R.id.toggle1).performClick();   // BSE: IRCTC has no BSE twin
        // With no BSE twin, a dialog saying "No Data Available" must appear.
        assertTrue(AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && AppTestSupport.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No Data Available"), 10000));
        // The tag stays 1 and the scrip code stays 13611, so the toggle and the selection are left
        // unchanged.
        assertEquals((short) 1, toggle2.getTag());
        assertEquals(13611, GlobalClass.selectedGSDetails.scripCode.getValue());
    }

    /** Sends the app to the background and back, as the home key and the recents list do. */
    public static void backgroundAndBack(MainActivity main) {
        Instrumentation inst = InstrumentationRegistry.getInstrumentation();
        // Stops the activity, lets a second pass, then calls restart and start in the order the
        // platform uses when an app returns.
        inst.callActivityOnStop(main);
        AppTestSupport.waitFor(() -> false, 1000);
        inst.callActivityOnRestart(main);
        inst.callActivityOnStart(main);
    }

    @Test
    public void alertTakesTheExchangeTheToggleShows() throws Exception {
        // Logs in as a different client from the other tests.
        MainActivity main = AppTestSupport.startLoggedIn("CD5678", "9123456780");
        // The scrip is given here as "NSE,TCS,EQ". The toast below must instead name it NE-TCS,
        // the exchange the toggle shows.
        View root = openDepth(main, 11536, "NSE,TCS,EQ", "STOCKS", 16);
        root.findViewById(R.id.futOpt_nseBse).findViewById(R.id.toggle2).performClick();   // NSE
        root.findViewById(R.id.setAlert).performClick();
        // The alert form is the latest PopupWindow the application opened.
        PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((TextView) pw.getContentView().findViewById(R.id.rate)).setText("3900");
        pw.getContentView().findViewById(R.id.ok).performClick();
        Toast t = ShadowToast.getLatestToast();
        String toast = ((TextView) t.getView().findViewById(R.id.textToast)).getText().toString();
        // Only the start of the toast is fixed, since the text after the name is not checked.
        assertTrue(toast, toast.startsWith("Alert set for NE-TCS "));
    }

    @Test
    public void headerFollowsTicksAgainAfterTheAppComesBack() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        View root = openDepth(main, 13611, "NE-IRCTC", "STOCKS", 16);
        TextView ltp = pricedLtp(root);
        // The header must pick up ticks again after the stop and restart.
        backgroundAndBack(main);
        assertFollowsTicks(ltp);
    }
}
