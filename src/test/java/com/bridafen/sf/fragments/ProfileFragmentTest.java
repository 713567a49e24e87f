/*
 * Shows the profile at position 26 for AB1234 and checks the personal, bank and DP details,
 * including that only the first bank row carries the default tick. Edit must start a VIEW intent
 * that carries the Custom Tabs session extra, with a URL under the notification page path.
 */
package com.bridafen.sf.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.bridafen.sf.AppTestSupport;
import com.bridafen.sf.MainActivity;
import com.bridafen.sf.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Profile (position 26): 9014 details, bank and DP rows, and the edit link in a Custom Tab. */
@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    @Test
    public void showsTheClientsDetailsAndBankRowsAndEditOpensTheLink() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        View root = AppTestSupport.show(main, 26).getView();
        RecyclerView banks = root.findViewById(R.id.recycler_view);
        // Exactly two bank rows are expected; on timeout the message dumps every text on screen.
        boolean shown = AppTestSupport.waitFor(() -> banks.getChildCount() == 2, 10000);
        assertTrue(AppTestSupport.texts(root), shown);
        String texts = AppTestSupport.texts(root);
        for (String s : new String[]{"Ravi Kumar", "12/05/1978", "ABCPK1234F", "9876543210", "001234567890", "HDFC0000123",
                "3322110099", "SBIN0000456", "1203320000123456", "CDSL"}) {
            assertTrue(s + " not in\n" + texts, texts.contains(s));
        }
        // Only the first bank row carries the default tick.
        assertEquals(View.VISIBLE, banks.getChildAt(0).findViewById(R.id.defaulttick).getVisibility());
        assertEquals(View.GONE, banks.getChildAt(1).findViewById(R.id.defaulttick).getVisibility());

        root.findViewById(R.id.edit).performClick();
        Intent[] started = new Intent[1];
        // The link is started asynchronously, so the activity's queue is polled; the array holds
        // the result because the lambda can capture only effectively final locals.
        AppTestSupport.waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null, 10000);
        assertEquals(Intent.ACTION_VIEW, started[0].getAction());
        assertTrue(started[0].getDataString(), started[0].getDataString().startsWith("http://127.0.0.1:51527/notification/page/"));
        // The session extra is what marks the intent as a Custom Tabs launch.
        assertTrue(started[0].hasExtra("android.support.customtabs.extra.SESSION"));
    }
}
