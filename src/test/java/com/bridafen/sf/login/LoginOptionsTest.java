/*
 * Tests the choices LoginOptions offers after an unknown email: a client popup and the guest path.
 * Client Login opens its popup only once READ_PHONE_STATE is granted; while it is denied, the
 * system permission request starts instead. Buttons are found by their visible text in the decor
 * view, as a user would find them.
 */
package com.bridafen.sf.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.bridafen.sf.AppTestSupport;
import com.bridafen.sf.R;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginOptionsTest {

    /** Clicks the button showing text, as the user taps it. */
    static void clickButton(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches the views showing this text.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // get(0) throws if no view matched. performClick must return true, meaning a click
        // listener ran.
        assertTrue(text, found.get(0).performClick());
    }

    @Test
    public void unknownEmailOffersClientAndGuestChoices() throws Exception {
        ClientLoginTest.submit(ClientLoginTest.startNewDevice(), "new.user@example.com");
        LoginOptions options = AppTestSupport.startNext(LoginOptions.class, 10000);
        // The screen must state that the email was not found.
        assertEquals("Email Id not found", ((TextView) options.findViewById(R.id.numbertxt)).getText().toString());
        clickButton(options, "Client Login");
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // ok_button must dismiss the popup.
        popup.findViewById(R.id.ok_button).performClick();
        assertTrue(!popup.isShowing());
        clickButton(options, "Guest Login");
        AppTestSupport.startNext(GuestLogin.class, 5000);
    }

    @Test
    public void clientLoginShowsItsPopupOnceThePermissionsAreGranted() throws Exception {
        ClientLoginTest.submit(ClientLoginTest.startNewDevice(), "new.user@example.com");
        LoginOptions options = AppTestSupport.startNext(LoginOptions.class, 10000);
        // With the permission denied, Client Login must start the system permission request
        // instead of showing its popup.
        org.robolectric.Shadows.shadowOf(options.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        clickButton(options, "Client Login");
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
                org.robolectric.Shadows.shadowOf(options.getApplication()).getNextStartedActivity().getAction());
        org.robolectric.Shadows.shadowOf(options.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Replays the result with GRANTED for request code 101, as the system would after the user
        // allows it.
        options.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_PHONE_STATE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The popup must now show, and no further activity may have been started.
        assertNull(org.robolectric.Shadows.shadowOf(options.getApplication()).getNextStartedActivity());
    }
}
