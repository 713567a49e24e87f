/*
 * Starts the splash activity under Robolectric from different saved registration states and checks
 * which activity it opens next. launch starts the local test server and grants permissions before
 * building the activity, because setup runs the splash lifecycle at once and its requests go to
 * that server. GlobalClass.saveMC and completeReg prepare the saved mobile and code. The
 * clientLogin flag tells a client (true) from a guest (false).
 */
package com.bridafen.sf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bridafen.sf.login.ClientLogin;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashscreenTest {

    private static void launch() throws Exception {
        AppTestSupport.startServer();
        AppTestSupport.grantPermissions();
        Robolectric.buildActivity(splashscreen.class).setup();
    }

    @Test
    public void newDeviceOpensClientLogin() throws Exception {
        launch();
        // With nothing registered, the next started activity must be ClientLogin, waited for up to
        // 20 s.
        AppTestSupport.startNext(ClientLogin.class, 20000);
    }

    @Test
    public void registeredClientOpensMainActivity() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        // After a client login, the family codes are stored as code|name pairs joined by commas,
        // in the order the server gives them.
        assertEquals("AB1234|RAVI KUMAR,AB1235|SUNITA KUMAR", ObjectHolder.sharedPref.getValue(SharedPref.FAMILY_CLIENT_CODES, ""));
        // MainActivity must also have registered itself as GlobalClass.mainContext.
        assertEquals(main, GlobalClass.mainContext);
    }

    /** The server no longer knows the registered mobile for the code (9005 result 3): back to login. */
    @Test
    public void changedMobileSendsTheClientToLogin() throws Exception {
        // This saved mobile differs from 9876543210, the one the other tests log AB1234 in with.
        GlobalClass.saveMC("9999999999", "AB1234");
        GlobalClass.completeReg();
        ObjectHolder.sharedPref.storeData(SharedPref.clientLogin, true);
        launch();
        AppTestSupport.startNext(ClientLogin.class, 20000);
    }

    /** A registered guest re-registers with 9006 and opens MainActivity. */
    @Test
    public void registeredGuestOpensMainActivity() throws Exception {
        GlobalClass.saveMC("9811122233", "GUEST1001");
        GlobalClass.completeReg();
        ObjectHolder.sharedPref.storeData(SharedPref.clientLogin, false);
        launch();
        AppTestSupport.startNext(MainActivity.class, 20000);
        // A guest has only its own code stored, with no name and no family entries.
        assertEquals("GUEST1001", ObjectHolder.sharedPref.getValue(SharedPref.FAMILY_CLIENT_CODES, ""));
    }

    /** Opened from a notification tap (time 1): MainActivity opens once, no reply opens it again. */
    @Test
    public void notificationTapOpensMainActivityOnce() throws Exception {
        AppTestSupport.startServer();
        GlobalClass.saveMC("9876543210", "AB1234");
        GlobalClass.completeReg();
        ObjectHolder.sharedPref.storeData(SharedPref.clientLogin, true);
        AppTestSupport.grantPermissions();
        Robolectric.buildActivity(splashscreen.class, new Intent().putExtra("time", 1)).setup();
        AppTestSupport.startNext(MainActivity.class, 20000);
        // Waits 3 s so that any late server reply has a chance to start another activity. After
        // that, the queue of started activities must be empty.
        AppTestSupport.waitFor(() -> false, 3000);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
