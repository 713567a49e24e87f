/*
 * Robolectric tests of the contact and credits screens. The contact fragment is reached through
 * position 4 of MainActivity and filled with the manager's details from the server. The test then
 * checks the feedback mail intent and compares the social buttons, and the credits panel's first
 * link, against the string resources. Started intents are read from the application's shadow
 * queue.
 */
package com.bridafen.sf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AboutusTest {

    @Test
    public void contactUsShowsTheManagersDataFeedbackAndSocialLinks() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("CD5678", "9123456780");
        AppTestSupport.show(main, 4).getView().findViewById(R.id.tvContactus).performClick();
        // Gives the click's fragment transaction time to run on the main looper.
        AppTestSupport.waitFor(() -> false, 300);
        View about = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        assertTrue(AppTestSupport.texts(about).contains("CD5678"));

        // Opening it asks the server (9013) for the selected client's manager, one account or more.
        TextView name = about.findViewById(R.id.managerName);
        // The details arrive after an asynchronous server reply, so the test polls for up to 10
        // seconds before reading them.
        assertTrue(AppTestSupport.waitFor(() -> name.getText().length() > 0, 10000));
        assertEquals("Arjun Rao", name.getText().toString());
        assertEquals("080-41112222", ((TextView) about.findViewById(R.id.managercontactno)).getText().toString());
        assertTrue(AppTestSupport.texts(about).contains("Example Towers, MG Road, Bengaluru 560001"));
        // The most recent dialog must be closed once the reply is shown.
        assertFalse("Please wait... left open", ShadowDialog.getLatestDialog().isShowing());

        Application app = RuntimeEnvironment.getApplication();
        // Drains activities started earlier, so each later read sees only what the next click
        // started.
        while (shadowOf(app).getNextStartedActivity() != null) { }
        about.findViewById(R.id.send).performClick();
        assertNull("an empty message is not sent", shadowOf(app).getNextStartedActivity());
        ((EditText) about.findViewById(R.id.messageBox)).setText("Please call me");
        about.findViewById(R.id.send).performClick();
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"appsuggestions@examplecompany.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The typed text follows a blank line, after whatever text the app puts first.
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("\n\nPlease call me"));

        about.findViewById(R.id.bttwitter).performClick();
        assertEquals(main.getString(R.string.twitter), shadowOf(app).getNextStartedActivity().getDataString());
        about.findViewById(R.id.btfacebook).performClick();
        assertEquals(main.getString(R.string.facebook), shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void creditsPanelOpensItsSocialLinks() {
        Application app = RuntimeEnvironment.getApplication();
        // The panel is built on a plain, fully set-up Activity rather than reached through the
        // app's screens.
        credits panel = new credits(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get());
        android.view.ViewGroup links = panel.findViewById(R.id.sociallinks);
        links.getChildAt(0).performClick();
        assertEquals(app.getString(R.string.facebook), shadowOf(app).getNextStartedActivity().getDataString());
    }
}
