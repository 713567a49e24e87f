/*
 * Covers guest registration. An unknown number leads through LoginOptions to GuestLogin, where a
 * name and a mobile number request an OTP. The tests reuse ClientLoginTest's helpers, so each one
 * starts from a new device against the test server and reads the sent OTP from SharedPref.
 * Refusals appear as toasts or alert dialogs. One test feeds a server reply straight into
 * GuestLogin.process.
 */
package com.bridafen.sf.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.bridafen.sf.AppTestSupport;
import com.bridafen.sf.MainActivity;
import com.bridafen.sf.R;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuestLoginTest {

    /** From the login screen: an unknown number, then the guest choice of LoginOptions. */
    static GuestLogin openGuestLogin(String mobile) throws Exception {
        // Submitting a number the server does not know leads to LoginOptions, whose Guest Login
        // button opens GuestLogin.
        ClientLoginTest.submit(ClientLoginTest.startNewDevice(), mobile);
        LoginOptions options = AppTestSupport.startNext(LoginOptions.class, 10000);
        LoginOptionsTest.clickButton(options, "Guest Login");
        return AppTestSupport.startNext(GuestLogin.class, 5000);
    }

    static void register(GuestLogin guest, String name, String mobile) {
        ((EditText) guest.findViewById(R.id.guestName)).setText(name);
        ((EditText) guest.findViewById(R.id.MobileNo)).setText(mobile);
        // generateOTP sends both fields; what happens next depends on the validation and on the
        // server's reply.
        guest.findViewById(R.id.generateOTP).performClick();
    }

    @Test
    public void guestRegistersWithOtp() throws Exception {
        GuestLogin guest = openGuestLogin("9000000001");
        register(guest, "Meena", "9000000001");
        OTP_Activity otp = AppTestSupport.startNext(OTP_Activity.class, 10000);
        // The OTP screen shows the number with a +91 prefix, though it was entered without one.
        assertEquals("OTP code sent to: +91 9000000001", ((TextView) otp.findViewById(R.id.mobilenumber)).getText().toString());
        ClientLoginTest.typeOtp(otp, ClientLoginTest.sentOtp());
        MainActivity main = AppTestSupport.startNext(MainActivity.class, 5000);
        // findViewById can return null until the guest layout is in place, hence the null check
        // before reading its visibility.
        assertTrue(AppTestSupport.waitFor(() -> main.findViewById(R.id.guestportfolio) != null
                && main.findViewById(R.id.guestportfolio).getVisibility() == View.VISIBLE, 5000));
        assertEquals("9000000001", ObjectHolder.sharedPref.getValue(SharedPref.MOBILE_NO, ""));
        String guestCode = ObjectHolder.sharedPref.getValue(SharedPref.FAMILY_CLIENT_CODES, "");
        // The stored family code must start with GUEST and be the spinner's selected item.
        assertTrue(guestCode.startsWith("GUEST"));
        assertEquals(guestCode, MainActivity.familtCCodesSpinner.getSelectedItem());
        // The read defaults to true, so a missing clientLogin value would fail the check, not pass
        // it.
        assertEquals(false, ObjectHolder.sharedPref.getValue(SharedPref.clientLogin, true));
    }

    @Test
    public void shortNameAndClientNumberAreRefused() throws Exception {
        GuestLogin guest = openGuestLogin("9000000002");
        register(guest, "M", "9000000002");
        // A one-letter name is refused with a toast.
        assertEquals("Guest name is very small in length", ShadowToast.getTextOfLatestToast());
        // This is the client number from ClientLoginTest, which the server reports as belonging to
        // a client.
        register(guest, "Ravi", "9876543210");
        assertTrue(AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("This number is registered to a client. Please log in as a client.",
                org.robolectric.Shadows.shadowOf(dialog).getMessage().toString());
        // The dialog's positive button leads back to ClientLogin.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.startNext(ClientLogin.class, 5000);
    }

    @Test
    public void resentGuestOtpKeepsTheGuestLogin() throws Exception {
        GuestLogin guest = openGuestLogin("9000000003");
        register(guest, "Meena", "9000000003");
        OTP_Activity otp = AppTestSupport.startNext(OTP_Activity.class, 10000);
        otp.findViewById(R.id.resendotp).performClick();
        // waitFor returning false after 3 s means clientLogin never became true after the resend.
        assertFalse(AppTestSupport.waitFor(() -> ObjectHolder.sharedPref.getValue(SharedPref.clientLogin, false), 3000));
    }

    @Test
    public void errorWithoutClientCodeShowsTheServersMessage() throws Exception {
        GuestLogin guest = openGuestLogin("9000000004");
        // Passes a reply with result 3, a message and no client code to process with request code
        // 9006, without going through the server.
        guest.process("{\"result\":3,\"msg\":\"Please register again\"}", 9006);
        assertTrue(AppTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5000));
        // The server's msg must appear as the dialog's message.
        assertEquals("Please register again",
                org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
