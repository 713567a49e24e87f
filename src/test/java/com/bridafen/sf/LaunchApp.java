/*
 * Drives a whole launch by hand. Each round pumps the main looper, builds whatever activity the
 * app last started, and acts on the one in front, typing the login or delivering the OTP broadcast
 * at most once each. The run ends when the main screen shows a rupee purchase value, or when no
 * new activity appears before a deadline that each step pushes out. Whatever activity is current
 * at the end is printed and drawn to a PNG.
 */
package com.bridafen.sf;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.bridafen.sf.login.ClientLogin;
import com.bridafen.sf.login.OTP_Activity;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a phone would, against the stand-in server already running at the
 * sf.server.host address (start it first, see README): `mvn -B test -Dtest=LaunchApp
 * -Dsurefire.failIfNoSpecifiedTests=false [-Dsf.login=MOBILE]`. It plays the host's part only:
 * starts splashscreen, grants the permissions, starts each activity the app asks for, runs the main
 * looper, and with sf.login types the number, submits and delivers the server's SMS through the
 * SMS Retriever broadcast. Prints the activity reached and its texts and saves its window as a PNG
 * (sf.png, default target/launch.png).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LaunchApp.SmsRetrieverService.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    /** Play services' side of the SMS Retriever: the phone starts listening when asked. */
    @Implements(className = "com.google.android.gms.internal.auth-api-phone.zzab", isInAndroidSdk = false)
    public static class SmsRetrieverService {
        /**
         * Replaces the SMS Retriever start call with an already-completed task, so the app's
         * listener is set up without Play services.
         */
        @Implementation
        protected Task<Void> startSmsRetriever() {
            return Tasks.forResult(null);
        }
    }

    /**
     * The activity the loop built last; the typing, the OTP and the final dump all act on it.
     */
    private Activity current;

    @Test
    public void launch() throws Exception {
        String login = System.getProperty("sf.login", "");
        AppTestSupport.grantPermissions();
        current = Robolectric.buildActivity(splashscreen.class).setup().get();
        // Each of these steps happens at most once per run.
        boolean typed = false, smsSent = false;
        long quietUntil = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < quietUntil) {
            AppTestSupport.waitFor(() -> false, 100);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                // Splash gets 30 seconds for its server work, MainActivity 15 and any other screen
                // 5 before the run stops waiting.
                quietUntil = System.currentTimeMillis() + (current instanceof splashscreen ? 30000 : current instanceof MainActivity ? 15000 : 5000);
            }
            // An empty sf.login skips typing, which leaves the run at ClientLogin until its
            // deadline.
            if (!login.isEmpty() && !typed && current instanceof ClientLogin) {
                ((EditText) current.findViewById(R.id.mobileEmail)).setText(login);
                current.findViewById(R.id.submit).performClick();
                typed = true;
                // Typing restarts the wait, giving the server's reply 15 seconds.
                quietUntil = System.currentTimeMillis() + 15000;
            }
            if (!smsSent && current instanceof OTP_Activity) {
                // The SMS the server sent for this login, as the phone hands it to the app.
                int otp = ObjectHolder.sharedPref.getValue(SharedPref.SMSCODE, 0);
                RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                        .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                        .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> " + otp + " is your OTP to log in."));
                smsSent = true;
            }
            // The label line followed by a rupee sign marks a loaded dashboard; another 1.5
            // seconds lets the rest of it fill.
            if (current instanceof MainActivity && AppTestSupport.texts(current.getWindow().getDecorView())
                    .contains("Purchase value\n\u20B9 ")) {
                AppTestSupport.waitFor(() -> false, 1500);
                break;
            }
        }
        // A last idle, so the dump sees any pending layout.
        shadowOf(Looper.getMainLooper()).idle();
        View window = current.getWindow().getDecorView();
        System.out.println("Activity reached: " + current.getClass().getName());
        System.out.println("Visible texts:\n" + AppTestSupport.texts(window));
        File png = new File(System.getProperty("sf.png", "target/launch.png")).getAbsoluteFile();
        // The drawing is wrapped in a Throwable catch because native graphics may fail to load,
        // and a zero-sized window makes createBitmap throw.
        try {
            Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Window saved: " + png);
        } catch (Throwable e) {
            System.out.println("No PNG: native graphics failed here: " + e);
        }
    }
}
