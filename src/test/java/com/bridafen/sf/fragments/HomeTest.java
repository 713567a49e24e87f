package com.bridafen.sf.fragments;

import static org.junit.Assert.assertTrue;

import com.bridafen.sf.AppTestSupport;
import com.bridafen.sf.MainActivity;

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
            return texts.contains("NIFTY") && texts.contains("SENSEX") && texts.contains("Purchase value\n\u20B9 ");
        }, 10000);
        assertTrue(AppTestSupport.texts(main.getWindow().getDecorView()), shown);
    }
}
