/*
 * Helpers shared by the app's Robolectric tests: bringing up the local server, pumping the main
 * looper while background work finishes, launching the activities the app asks for, navigating
 * MainActivity and reading visible text. Robolectric only queues the activities the app starts, so
 * startNext builds them itself. waitFor is the single wait used throughout, and a condition of ()
 * -> false turns it into a fixed-length pump.
 */
package com.bridafen.sf;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.BrokerServer;

/**
 * Shared steps of the app's tests: the stand-in server on loopback, waiting while the main looper
 * runs, and starting the app from its launcher as a registered client.
 */
public final class AppTestSupport {

    /**
     * Never reset here, so each class loader starts the server at most once.
     */
    private static BrokerServer server;

    private AppTestSupport() {
    }

    /** Starts the stand-in server on 127.0.0.1 once per JVM (the app's ports are fixed). */
    public static synchronized void startServer() throws Exception {
        if (server == null) {
            try {
                server = BrokerServer.start("127.0.0.1");
            } catch (java.net.BindException e) {
                // Started already by a test of another Robolectric sandbox in this JVM.
            }
        }
    }

    /** Recreates the activity, as the system does on rotation; gives the new one. */
    public static MainActivity recreated(MainActivity main) {
        main.recreate();
        waitFor(() -> false, 300);
        // Relies on MainActivity.mainContext pointing at the newest instance once the looper has
        // run; the main passed in is stale afterwards.
        return (MainActivity) MainActivity.mainContext;
    }

    /** Runs the main looper until cond holds or timeoutMs passes; returns cond. */
    public static boolean waitFor(BooleanSupplier cond, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // Idling first runs everything posted to the main thread, including work posted from
            // network threads, before the condition is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The short sleep lets background threads make progress between pumps.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as if it had timed out.
                return false;
            }
        }
    }

    /** Starts the activity that the app last asked to start, or fails. */
    public static <T extends Activity> T startNext(Class<T> type, long timeoutMs) {
        Application app = RuntimeEnvironment.getApplication();
        // A one-element array, so the lambda can store what it finds.
        Intent[] next = new Intent[1];
        boolean started = waitFor(() -> {
            Intent i = shadowOf(app).getNextStartedActivity();
            // Intents for other classes are taken off the queue and dropped while looking for the
            // wanted one.
            while (i != null && next[0] == null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(type.getName())) {
                    next[0] = i;
                } else {
                    i = shadowOf(app).getNextStartedActivity();
                }
            }
            return next[0] != null;
        }, timeoutMs);
        if (!started) {
            throw new AssertionError(type.getSimpleName() + " was not started");
        }
        // Builds the activity and runs its lifecycle with the app's own intent, so the intent's
        // extras reach the new activity.
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }

    /**
     * Leaves the device registered as the client, as a finished OTP login does, then starts the
     * app from splashscreen and returns the MainActivity it opens.
     */
    public static MainActivity startLoggedIn(String clientCode, String mobile) throws Exception {
        // Order matters: the server must be listening and the login state stored before
        // splashscreen starts and decides where to go.
        startServer();
        GlobalClass.saveMC(mobile, clientCode);
        GlobalClass.completeReg();
        ObjectHolder.sharedPref.storeData(SharedPref.clientLogin, true);
        grantPermissions();
        Robolectric.buildActivity(splashscreen.class).setup();
        return startNext(MainActivity.class, 20000);
    }

    /** Grants what the app asks for, as the user does at the prompt. */
    public static void grantPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_NOTIFICATION_POLICY);
    }

    /** Shows a position in MainActivity and returns the fragment in its container. */
    public static Fragment show(MainActivity activity, int position) {
        activity.displayFragment(position);
        waitFor(() -> false, 300);
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps the bottom bar's item for a position, as the user does; returns the fragment it shows. */
    public static Fragment tapBottom(MainActivity activity, int position) {
        // Bottom bar items carry their position as a string tag, so position 9 is found by the tag
        // "9".
        activity.findViewById(R.id.bottomMenu).findViewWithTag(String.valueOf(position)).performClick();
        waitFor(() -> false, 300);
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The number a text shows, without currency signs, commas or percent signs. */
    public static double number(CharSequence text) {
        // Keeps digits, dots and minus signs: ₹ 1,234.50 gives 1234.5, and -2.5% gives -2.5.
        return Double.parseDouble(text.toString().replaceAll("[^0-9.\\-]", ""));
    }

    /** The text of the view with the given id in each shown row of a list, in row order. */
    public static List<String> column(ViewGroup list, int id) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only rows currently laid out as children are read, and every row must hold a
            // TextView with this id.
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** The texts of the visible TextViews under a view, one per line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        // An invisible or gone view hides its whole subtree, so any text nested under it is
        // skipped.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; buttons are TextViews, so their labels appear, and every entry
        // ends with a newline.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }
}
