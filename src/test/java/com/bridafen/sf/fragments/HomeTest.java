/*
 * Checks the home screen after login. The first test waits for the index names and the
 * purchase-value summary to appear. The second test relies on home data being cached in shared
 * preferences under HOME_JSONDATA plus the client code. It switches to another family client and
 * checks that the first client's entry is left unchanged.
 */
package com.bridafen.sf.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridafen.sf.AppTestSupport;
import com.bridafen.sf.MainActivity;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeShowsTheServersSummaryAndIndices() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        boolean shown = AppTestSupport.waitFor(() -> {
            String texts = AppTestSupport.texts(main.getWindow().getDecorView());
            // The rupee sign after the label proves that the summary values arrived, not just the
            // index names.
            return texts.contains("NIFTY") && texts.contains("SENSEX") && texts.contains("Purchase value\n\u20B9 ");
        }, 10000);
        assertTrue(AppTestSupport.texts(main.getWindow().getDecorView()), shown);
    }

    @Test
    public void homeDataOfAnotherClientIsCachedUnderThatClient() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        // Waits until the logged-in client's cache entry is filled before copying it.
        AppTestSupport.waitFor(() -> !ObjectHolder.sharedPref.getValue(SharedPref.HOME_JSONDATA + "AB1234", "").isEmpty(), 10000);
        String own = ObjectHolder.sharedPref.getValue(SharedPref.HOME_JSONDATA + "AB1234", "");
        // Position 1 of the family spinner must be the client whose entry is keyed with AB1235.
        MainActivity.familtCCodesSpinner.setSelection(1);
        assertTrue(AppTestSupport.waitFor(() -> !ObjectHolder.sharedPref.getValue(SharedPref.HOME_JSONDATA + "AB1235", "").isEmpty(), 10000));
        // Caching the second client must not overwrite the first client's entry.
        assertEquals(own, ObjectHolder.sharedPref.getValue(SharedPref.HOME_JSONDATA + "AB1234", ""));
    }
}
