package com.bridafen.sf.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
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
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(text, found.get(0).performClick());
    }

    @Test
    public void unknownEmailOffersClientAndGuestChoices() throws Exception {
        ClientLoginTest.submit(ClientLoginTest.startNewDevice(), "new.user@example.com");
        LoginOptions options = AppTestSupport.startNext(LoginOptions.class, 10000);
        assertEquals("Email Id not found", ((TextView) options.findViewById(R.id.numbertxt)).getText().toString());
        clickButton(options, "Client Login");
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.ok_button).performClick();
        assertTrue(!popup.isShowing());
        clickButton(options, "Guest Login");
        AppTestSupport.startNext(GuestLogin.class, 5000);
    }
}
