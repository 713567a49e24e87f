/*
 * Opens each row of the More screen and checks where it leads. The tap helper reopens More from
 * the bottom bar before every row and drains the queue of started intents first. That way, a later
 * nextIntent returns only what the row launched. In-app rows are judged by the fragment left in
 * the container, and outgoing rows by the last started intent. Back office is followed to the
 * server page to confirm it names the client. A second test checks that trade online loads
 * tradeOnlineURL into GlobalClass.webView.
 */
package com.bridafen.sf.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.bridafen.sf.Aboutus;
import com.bridafen.sf.AppTestSupport;
import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.MainActivity;
import com.bridafen.sf.R;
import com.bridafen.sf.Settings;
import com.bridafen.sf.constants.Variables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    /**
     * Empties Robolectric's queue of started activities and returns the last one, or null when
     * nothing was started; calling it also discards every earlier intent.
     */
    private static Intent nextIntent() {
        Application app = RuntimeEnvironment.getApplication();
        Intent last = null;
        for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
            last = i;
        }
        return last;
    }

    /** Opens More from the bottom bar and taps one of its rows. */
    private static Fragment tap(MainActivity main, int rowId) {
        // The bottom bar item tagged "4" opens More.
        main.findViewById(R.id.bottomMenu).findViewWithTag("4").performClick();
        AppTestSupport.waitFor(() -> false, 200);
        Fragment more = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(more instanceof More);
        // Clears any intents started before the row tap, so the caller sees only the one this row
        // starts.
        nextIntent();
        more.getView().findViewById(rowId).performClick();
        AppTestSupport.waitFor(() -> false, 300);
        // Returns whatever fragment is now in the container; for rows that start an activity this
        // is still More.
        return main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void everyRowReachesItsPositionAndBackOfficeOpensTheServersPage() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        assertTrue(tap(main, R.id.myprofile) instanceof ProfileFragment);
        assertTrue(tap(main, R.id.tvContactus) instanceof Aboutus);
        assertTrue(tap(main, R.id.multimedia) instanceof Aboutus);
        assertTrue(tap(main, R.id.circular) instanceof Aboutus);
        assertTrue(tap(main, R.id.settings) instanceof Settings);
        tap(main, R.id.tvHelp);
        assertEquals(Variables.helpLink, nextIntent().getDataString());
        tap(main, R.id.tvRateus);
        assertEquals("market://details?id=" + main.getPackageName(), nextIntent().getDataString());
        // Share and tutorial both launch a chooser that wraps an ACTION_SEND intent.
        for (int row : new int[]{R.id.tvShare, R.id.tutorial}) {
            tap(main, row);
            Intent chooser = nextIntent();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        }
        tap(main, R.id.tvDisclaimer);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        tap(main, R.id.tvbackoffice);
        Intent[] tab = new Intent[1];
        // The back office URL is started asynchronously, so the queue is polled; the one-element
        // array carries the result out of the lambda, which can only capture effectively final
        // locals.
        AppTestSupport.waitFor(() -> (tab[0] = nextIntent()) != null, 10000);
        assertNotNull("no custom tab started", tab[0]);
        assertEquals(Intent.ACTION_VIEW, tab[0].getAction());
        String url = tab[0].getDataString();
        assertTrue(url, url.startsWith(GlobalClass.connection + "page/"));
        // Fetches the page itself to confirm that the URL was built for AB1234.
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(page, page.contains("Back office: AB1234"));
        }
    }

    @Test
    public void tradeOnlineLoadsTheTradingPage() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        main.findViewById(R.id.tradeOnline).performClick();
        AppTestSupport.waitFor(() -> false, 200);
        WebView web = GlobalClass.webView;
        assertNotNull(web);
        assertEquals(GlobalClass.tradeOnlineURL, shadowOf(web).getLastLoadedUrl());
    }
}
