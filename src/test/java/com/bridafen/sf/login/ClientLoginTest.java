/*
 * Runs client login from the splash screen to MainActivity against the test server. A mobile
 * number or email is submitted, the OTP screen checks the code, and on success the client and
 * family codes are stored in SharedPref. Tests never guess the OTP: sentOtp reads the code the app
 * kept from the server's reply. A shadow over the SMS Retriever can be made to fail through its
 * static fails flag. Any test that sets the flag resets it in finally, so later tests get the
 * working retriever.
 */
package com.bridafen.sf.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.bridafen.sf.AppTestSupport;
import com.bridafen.sf.LaunchApp;
import com.bridafen.sf.MainActivity;
import com.bridafen.sf.R;
import com.bridafen.sf.splashscreen;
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
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Registers the SmsRetrieverService shadow for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClientLoginTest.SmsRetrieverService.class)
public class ClientLoginTest {

    /** The SMS Retriever as LaunchApp plays it, or failing to start, as on a device without Google services. */
    @Implements(className = "com.google.android.gms.internal.auth-api-phone.zzab", isInAndroidSdk = false)
    public static class SmsRetrieverService extends LaunchApp.SmsRetrieverService {
        /**
         * Static so a test can switch it before the app starts. It is read on each
         * startSmsRetriever call.
         */
        static boolean fails;

        @Implementation
        protected Task<Void> startSmsRetriever() {
            // When fails is set, returns a task that has already failed with an exception.
            // Otherwise it defers to LaunchApp's shadow.
            return fails ? Tasks.forException(new Exception("no Google services")) : super.startSmsRetriever();
        }
    }

    /** A new device: the app starts at its launcher and reaches the login screen. */
    static ClientLogin startNewDevice() throws Exception {
        // The server and the permissions are set up before the splash activity, which then has up
        // to 20 s to reach ClientLogin.
        AppTestSupport.startServer();
        AppTestSupport.grantPermissions();
        Robolectric.buildActivity(splashscreen.class).setup();
        return AppTestSupport.startNext(ClientLogin.class, 20000);
    }

    static void submit(ClientLogin login, String mobileOrMail) {
        ((EditText) login.findViewById(R.id.mobileEmail)).setText(mobileOrMail);
        login.findViewById(R.id.submit).performClick();
    }

    /** The OTP the server sent in its SMS, as the app keeps it from the reply. */
    static int sentOtp() {
        // Returns 0 while no code has been stored.
        return ObjectHolder.sharedPref.getValue(SharedPref.SMSCODE, 0);
    }

    static void typeOtp(OTP_Activity otp, int code) {
        ((EditText) otp.findViewById(R.id.otp)).setText(String.valueOf(code));
        otp.findViewById(R.id.submit).performClick();
    }

    @Test
    public void clientLogsInByMobileAndOtp() throws Exception {
        submit(startNewDevice(), "9876543210");
        OTP_Activity otp = AppTestSupport.startNext(OTP_Activity.class, 10000);
        int sent = sentOtp();
        // The wrong code is sent + 1, so it always differs from the sent code; 9999 maps to 1000
        // rather than 10000.
        typeOtp(otp, sent == 9999 ? 1000 : sent + 1);
        assertEquals("Invalid Code ", ShadowToast.getTextOfLatestToast());
        // A wrong code keeps the OTP screen open.
        assertFalse(otp.isFinishing());
        // The stored code must then finish the OTP screen and start MainActivity.
        typeOtp(otp, sent);
        MainActivity main = AppTestSupport.startNext(MainActivity.class, 5000);
        assertTrue(otp.isFinishing());
        assertEquals("AB1234", ObjectHolder.sharedPref.getValue(SharedPref.CLIENT_CODE, ""));
        // Both family codes from the server's reply are stored together in one preference string.
        assertEquals("AB1234|RAVI KUMAR,AB1235|SUNITA KUMAR", ObjectHolder.sharedPref.getValue(SharedPref.FAMILY_CLIENT_CODES, ""));
        assertTrue(AppTestSupport.waitFor(() -> AppTestSupport.texts(main.getWindow().getDecorView())
                .contains("Purchase value\n\u20B9 "), 10000));
    }

    @Test
    public void emailLoginReadsTheOtpFromTheSms() throws Exception {
        submit(startNewDevice(), "ravi.kumar@example.com");
        OTP_Activity otp = AppTestSupport.startNext(OTP_Activity.class, 10000);
        assertEquals("OTP code sent to: ravi.kumar@example.com", ((android.widget.TextView) otp.findViewById(R.id.mobilenumber)).getText().toString());
        // Broadcasts the intent the SMS Retriever sends, with a success status and a message
        // holding the code. The app must then log in without anything being typed.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> " + sentOtp() + " is your OTP to log in."));
        AppTestSupport.startNext(MainActivity.class, 5000);
    }

    @Test
    public void resendSendsANewOtpAtMostThreeTimes() throws Exception {
        submit(startNewDevice(), "9876543210");
        OTP_Activity otp = AppTestSupport.startNext(OTP_Activity.class, 10000);
        boolean renewed = false;
        // Presses resend three times. renewed needs only one of them to change the code, since a
        // new code may equal the old one.
        for (int i = 0; i < 3; i++) {
            int before = sentOtp();
            otp.findViewById(R.id.resendotp).performClick();
            renewed |= AppTestSupport.waitFor(() -> sentOtp() != before, 3000);
        }
        assertTrue(renewed);
        // A fourth press is refused with a toast.
        otp.findViewById(R.id.resendotp).performClick();
        assertEquals("You have reached maximum limit of resending sms", ShadowToast.getTextOfLatestToast());
        // The latest code must still log in after the resends.
        typeOtp(otp, sentOtp());
        AppTestSupport.startNext(MainActivity.class, 5000);
    }

    @Test
    public void otpScreenOpensWhenTheSmsRetrieverCannotStart() throws Exception {
        // With the retriever failing, the OTP screen must still open and accept a typed code.
        SmsRetrieverService.fails = true;
        try {
            submit(startNewDevice(), "9876543210");
            OTP_Activity otp = AppTestSupport.startNext(OTP_Activity.class, 10000);
            typeOtp(otp, sentOtp());
            AppTestSupport.startNext(MainActivity.class, 5000);
        } finally {
            // Resets the flag even when the test fails.
            SmsRetrieverService.fails = false;
        }
    }

    @Test
    public void submitWorksAfterThePermissionsAreDenied() throws Exception {
        startNewDevice();
        // Denies READ_PHONE_STATE and then replays the result callback with DENIED for request
        // code 101, as the system would after the user refuses.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                android.Manifest.permission.READ_PHONE_STATE);
        ClientLogin login = Robolectric.buildActivity(ClientLogin.class).setup().get();
        login.onRequestPermissionsResult(101, new String[]{android.Manifest.permission.READ_PHONE_STATE},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        // Submit must still reach the OTP screen after the refusal.
        submit(login, "9876543210");
        AppTestSupport.startNext(OTP_Activity.class, 10000);
    }
}
