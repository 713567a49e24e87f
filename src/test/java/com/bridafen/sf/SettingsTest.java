/*
 * Drives the settings screen of a logged-in client through MainActivity under Robolectric and
 * checks what saving does, both locally and on the server. It also checks how the post that sends
 * the call subscriptions reports its HTTP status. The first test seeds two stored notifications,
 * flips every call checkbox, the sound switch, the history length and the font size, and saves. It
 * then clears the local subscriptions and logs in again, so that only the server's copy can
 * restore them. The other two tests post through ReadTaskPostNoDialog, once to a local HttpServer
 * answering 204 and once to a port with no listener, and read the status the callback receives.
 */
package com.bridafen.sf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Spinner;

import com.bridafen.sf.RealmDB.Notification;
import com.bridafen.sf.RealmDB.RealM_DBOperations;
import com.bridafen.sf.dateutil.DateUtil;
import com.bridafen.sf.fragments.Home;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.ReadTaskPostNoDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Date;

import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Kept parallel to CALL_BOXES: index i names the preference key toggled by the checkbox at the
     * same index, so both arrays must keep the same order and length.
     */
    private static final String[] CALL_KEYS = {GlobalClass.Intraday, GlobalClass.ShortTerm, GlobalClass.LongTerm,
            GlobalClass.FnO, GlobalClass.CommCurr, GlobalClass.RealTimeTrade};
    private static final int[] CALL_BOXES = {R.id.intraday, R.id.shortTerm, R.id.longTerm, R.id.fno, R.id.comm_curr,
            R.id.realtimeTrade};

    /**
     * Reports whether any stored Notification row's message contains the text. Calling refresh
     * first lets the default Realm see rows written or deleted on other threads since it was
     * opened.
     */
    private static boolean stored(String message) {
        Realm realm = Realm.getDefaultInstance();
        realm.refresh();
        return realm.where(Notification.class).contains("message", message).findFirst() != null;
    }

    /**
     * Reads the six call subscriptions in CALL_KEYS order and gives -1 for an absent key. The
     * restart check relies on this to tell a cleared preference from a saved 0 or 1.
     */
    private static int[] callSettings() {
        int[] v = new int[CALL_KEYS.length];
        for (int i = 0; i < v.length; i++) {
            v[i] = ObjectHolder.sharedPref.getValue(CALL_KEYS[i], -1);
        }
        return v;
    }

    @Test
    public void savesAndSendsTheSubscriptionsPurgesOldHistoryAndGoesHome() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("CD5678", "9123456780");
        // One day in milliseconds. The two rows are dated 40 days and 1 day back, so a 30-day
        // history limit removes only the first.
        long day = 24L * 3600 * 1000;
        RealM_DBOperations.doInsert("forty days old", DateUtil.toDateNumber(new Date(System.currentTimeMillis() - 40 * day)),
                1, 901, main, 1, "CD5678");
        RealM_DBOperations.doInsert("one day old", DateUtil.toDateNumber(new Date(System.currentTimeMillis() - day)),
                1, 902, main, 1, "CD5678");
        // Taken before any click, because each click flips a subscription: a value v must become 1
        // - v, so 1 turns into 0 and 0 into 1.
        int[] before = callSettings();

        View more = AppTestSupport.show(main, 4).getView();
        more.findViewById(R.id.settings).performClick();
        // The condition never holds, so waitFor simply waits the full 300 ms, letting the fragment
        // transaction finish before the container is read.
        AppTestSupport.waitFor(() -> false, 300);
        View settings = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        for (int box : CALL_BOXES) {
            settings.findViewById(box).performClick();
        }
        // As the assertions after saving expect, history spinner index 3 should store 30 in
        // DeleteHistory, and font spinner index 2 should give the largeFont dimension.
        settings.findViewById(R.id.SoundStatus).performClick();
        ((Spinner) settings.findViewById(R.id.historytill)).setSelection(3);
        ((Spinner) settings.findViewById(R.id.fontSize)).setSelection(2);
        AppTestSupport.waitFor(() -> false, 300);
        settings.findViewById(R.id.save).performClick();
        AppTestSupport.waitFor(() -> false, 300);

        // Saving shows a toast, returns to Home and purges history older than the chosen limit at
        // once, keeping the one-day row.
        assertEquals("Settings Saved", ShadowToast.getTextOfLatestToast());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Home);
        assertEquals(30, ObjectHolder.sharedPref.getValue(GlobalClass.DeleteHistory, 0));
        assertEquals(main.getResources().getDimension(R.dimen.largeFont), GlobalClass.getFontSize(main), 0.01);
        assertEquals(0, ObjectHolder.sharedPref.getValue("Sounds", 1));
        assertFalse(stored("forty days old"));
        assertTrue(stored("one day old"));
        int[] chosen = callSettings();
        for (int i = 0; i < chosen.length; i++) {
            // The assertion message names the key, so a failure shows which subscription did not
            // flip.
            assertEquals(CALL_KEYS[i], 1 - before[i], chosen[i]);
        }

        // The server kept them: a fresh start takes the subscriptions from its 9005 answer.
        AppTestSupport.waitFor(() -> false, 1000);
        // The one-second wait above gives the save's post time to reach the server. The keys are
        // then removed so callSettings reads -1, and any value seen after the restart must come
        // from the server.
        SharedPreferences.Editor editor = ObjectHolder.sharedPref.sharedPref.edit();
        for (String key : CALL_KEYS) {
            editor.remove(key);
        }
        editor.commit();
        AppTestSupport.startLoggedIn("CD5678", "9123456780");
        // Waits up to 10 s for the login flow to write Intraday back before comparing all six
        // values.
        assertTrue(AppTestSupport.waitFor(() -> ObjectHolder.sharedPref.getValue(GlobalClass.Intraday, -1) != -1, 10000));
        for (int i = 0; i < chosen.length; i++) {
            assertEquals(CALL_KEYS[i], chosen[i], callSettings()[i]);
        }
    }

    /** Posts the call settings form to url as Settings does; returns the status handed to the callback (0: none). */
    private static int postCallSettings(String url) {
        GlobalClass.IMEI_NUMBER = "123456789012345";
        // A one-element array lets the lambda store the status. 0 means the callback has not run
        // yet, and it is also the result if nothing arrives within 10 s.
        int[] code = {0};
        new ReadTaskPostNoDialog((response, status) -> code[0] = status, new ArrayList<>()).execute(url);
        AppTestSupport.waitFor(() -> code[0] != 0, 10000);
        return code[0];
    }

    @Test
    public void callSettingsReplyWithNoContentReachesTheCallback() throws Exception {
        // Port 0 lets the system pick a free loopback port. The handler drains the request body
        // and answers 204; the -1 length means no response body.
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", x -> {
            x.getRequestBody().readAllBytes();
            x.sendResponseHeaders(204, -1);
            x.close();
        });
        http.start();
        try {
            // A 204 reply must reach the callback as HTTP_OK (200), not as 0 or 204.
            assertEquals(HttpURLConnection.HTTP_OK, postCallSettings("http://127.0.0.1:" + http.getAddress().getPort() + "/notification/CallSettings"));
        } finally {
            // Stopped in finally so the server thread and port are released even when the
            // assertion fails.
            http.stop(0);
        }
    }

    @Test
    public void refusedCallSettingsPostIsNotReportedAsOk() throws Exception {
        // Binding and then closing at once gives a port with no listener, so the connection is
        // refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        closed.close();
        int status = postCallSettings("http://127.0.0.1:" + closed.getLocalPort() + "/notification/CallSettings");
        // The refusal must still reach the callback, as a non-zero status other than 200.
        assertTrue(status != 0 && status != HttpURLConnection.HTTP_OK);
    }
}
