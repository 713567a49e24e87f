/*
 * Robolectric tests of MainActivity for a logged-in client. Switching the client in the family
 * spinner must reload the purchase value and update the selected client code, and the bottom bar
 * must show and mark a fragment. The toolbar menu must show badge counts, and tapping a
 * notification must open the matching fragment.
 */
package com.bridafen.sf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.bridafen.sf.fcm.SFNotificationService;
import com.bridafen.sf.fragments.Portfolio;
import com.bridafen.sf.fragments.pricealert;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String purchaseValue(MainActivity main) {
        String texts = AppTestSupport.texts(main.getWindow().getDecorView());
        int at = texts.indexOf("Purchase value\n");
        // 15 skips the label and its newline, so the result is the label plus the value line that
        // follows it.
        return at < 0 ? "" : texts.substring(at, texts.indexOf('\n', at + 15));
    }

    @Test
    public void spinnerSelectsTheClientAndBottomBarShowsAPosition() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        // Waits for the server's figures before taking the first client's value as the baseline.
        assertTrue(AppTestSupport.waitFor(() -> purchaseValue(main).contains("\u20B9 "), 10000));
        String ownValue = purchaseValue(main);
        assertEquals("AB1234", ObjectHolder.sharedPref.getValue(SharedPref.SELECTED_CLIENT_CODE, ""));

        // Position 1 is the second code in the family list, AB1235 as asserted below; the purchase
        // value must then change from the baseline.
        MainActivity.familtCCodesSpinner.setSelection(1);
        assertTrue(AppTestSupport.waitFor(() -> !purchaseValue(main).equals(ownValue)
                && purchaseValue(main).contains("\u20B9 "), 10000));
        assertEquals("AB1235", ObjectHolder.sharedPref.getValue(SharedPref.SELECTED_CLIENT_CODE, ""));

        View portfolioItem = main.findViewById(R.id.bottomMenu).findViewWithTag("9");
        portfolioItem.performClick();
        AppTestSupport.waitFor(() -> false, 300);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof Portfolio);
        // The selection state follows the click: the tapped item is marked and item 0 is not.
        assertTrue(portfolioItem.isSelected());
        assertFalse(main.findViewById(R.id.bottomMenu).findViewWithTag("0").isSelected());
    }

    @Test
    public void badgesAndNotificationTap() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        ObjectHolder.sharedPref.storeData(SharedPref.TRADES_COUNT, 2);
        // Rebuilds the toolbar menu so the stored count shows in the Trades title.
        MainActivity.recreateMenu.RecreateMenu();
        AppTestSupport.waitFor(() -> false, 200);
        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertEquals("Trades (2)", menu.findItem(R.id.ic_trades).getTitle().toString());
        assertEquals("Alerts", menu.findItem(R.id.ic_alert).getTitle().toString());
        assertFalse(MainActivity.selectAll.isVisible() || MainActivity.deleteOption.isVisible());

        // A rate-alert notification (type 5) tapped: MainActivity opens on the rate alerts.
        SFNotificationService.type = 5;
        // Built only after type is set, since the fragment is chosen during setup.
        MainActivity tapped = Robolectric.buildActivity(MainActivity.class,
                new Intent(main, MainActivity.class).putExtra("notificationTap", 1)).setup().get();
        AppTestSupport.waitFor(() -> false, 300);
        assertTrue(tapped.getSupportFragmentManager().findFragmentById(R.id.container) instanceof pricealert);
        // The tapped instance must become the one GlobalClass points at.
        assertEquals(tapped, GlobalClass.mainContext);
    }
}
