/*
 * Drives the UPI payment flow from MainActivity: choosing UPI on the payment chooser, refusing an
 * empty amount, starting the payment SDK activity for a result, and handling the answer it
 * returns. openUpi returns the UPI screen only after the server's 9019 answer has filled the
 * segment spinner with three entries. Both tests catch the SDK launch in ShadowActivity's queue of
 * activities started for result and hand an answer back with receiveResult. One answer comes from
 * the SDK activity itself; the other is a plain cancel with no data.
 */
package com.bridafen.sf.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.bridafen.sf.AppTestSupport;
import com.bridafen.sf.MainActivity;
import com.bridafen.sf.R;
import com.yesbank.intent.modules.intentpay.IntentPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BHIMUPIDetailScreenTest {

    /** Chooses UPI on the payment screen; gives the UPI screen once the server's 9019 segments show. */
    private static View openUpi(MainActivity main) {
        View chooser = AppTestSupport.show(main, 24).getView();
        chooser.findViewById(R.id.upi).performClick();
        chooser.findViewById(R.id.submit).performClick();
        // The condition never holds, so this waits the full 300 ms for the chooser to swap in the
        // UPI fragment.
        AppTestSupport.waitFor(() -> false, 300);
        View upi = main.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        Spinner segment = upi.findViewById(R.id.segmentSpinner);
        // The assertion message names the request, so a timeout shows which server answer never
        // came.
        assertTrue("9019 segments", AppTestSupport.waitFor(() -> segment.getCount() == 3, 10000));
        return upi;
    }

    @Test
    public void upiRefusesAnEmptyAmountThenPaysThroughTheSdkAndShowsTheLoggedResult() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        View upi = openUpi(main);
        Spinner segment = upi.findViewById(R.id.segmentSpinner);
        // NSE is the segment selected by default.
        assertEquals("NSE", segment.getSelectedItem());

        ShadowActivity shadow = shadowOf(main);
        // Drains any activities already started for result, so the later peek sees only what
        // submit starts. The loop body is empty because each getNext call removes one entry.
        while (shadow.getNextStartedActivityForResult() != null) { }
        upi.findViewById(R.id.submit).performClick();
        AppTestSupport.waitFor(() -> false, 500);
        // An empty amount shows a toast with a custom view, which is searched with
        // AppTestSupport.texts, and starts nothing.
        assertTrue(ShadowToast.shownToastCount() > 0);
        assertTrue(AppTestSupport.texts(ShadowToast.getLatestToast().getView()).contains("Enter Amount"));
        assertNull(shadow.peekNextStartedActivityForResult());

        ((EditText) upi.findViewById(R.id.amount)).setText("500");
        upi.findViewById(R.id.submit).performClick();
        ShadowActivity.IntentForResult[] pay = new ShadowActivity.IntentForResult[1];
        // The lambda assigns the found entry to pay[0], because getNextStartedActivityForResult
        // removes it from the queue.
        assertTrue("payment SDK started", AppTestSupport.waitFor(() -> (pay[0] = shadow.getNextStartedActivityForResult()) != null, 10000));
        Intent order = pay[0].intent;
        assertEquals(IntentPayActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("500", order.getStringExtra("amount"));
        // The order intent carries the typed amount as text, merchant id MID0001, and an order
        // number with a fixed prefix that ends in the client code.
        assertEquals("MID0001", order.getStringExtra("mid"));
        String orderNo = order.getStringExtra("orderNo");
        assertTrue(orderNo, orderNo.startsWith("YESB") && orderNo.endsWith("AB1234"));

        // The SDK activity is built from the same intent. Its result code and result intent are
        // passed back to MainActivity as if it had returned.
        IntentPayActivity sdk = Robolectric.buildActivity(IntentPayActivity.class, order).setup().get();
        shadow.receiveResult(order, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        // MainActivity is expected to log the result and answer with a TRANSACTION FAILED dialog
        // that ends with the order number. It is waited for up to 10 s.
        assertTrue("answer to the logged result", AppTestSupport.waitFor(() -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).startsWith("TRANSACTION FAILED");
        }, 10000));
        assertEquals("TRANSACTION FAILED \nMessage : Payment not completed\nOrder No :" + orderNo,
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void leavingThePaymentScreenWithoutAnAnswerKeepsTheUpiScreen() throws Exception {
        MainActivity main = AppTestSupport.startLoggedIn("AB1234", "9876543210");
        View upi = openUpi(main);
        ((EditText) upi.findViewById(R.id.amount)).setText("500");
        ShadowActivity shadow = shadowOf(main);
        upi.findViewById(R.id.submit).performClick();
        ShadowActivity.IntentForResult[] pay = new ShadowActivity.IntentForResult[1];
        assertTrue("payment SDK started", AppTestSupport.waitFor(() -> (pay[0] = shadow.getNextStartedActivityForResult()) != null, 10000));
        // A cancel with no data intent must leave BHIMUPIDetailScreen in the container instead of
        // navigating away.
        shadow.receiveResult(pay[0].intent, Activity.RESULT_CANCELED, null);
        AppTestSupport.waitFor(() -> false, 300);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof BHIMUPIDetailScreen);
    }
}
