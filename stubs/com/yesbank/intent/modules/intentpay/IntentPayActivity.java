// Stand-in for the bank's UPI payment SDK screen (com.yesbank.intent.modules.intentpay) because
// the SDK is not served and no payment can be made here. It takes the order BHIMUPIDetailScreen
// sends and at once finishes with the result extras that screen reads back, answering UNPAID: a
// failed status with the given order number. Only a test may set answerPaid; no app code does.
package com.yesbank.intent.modules.intentpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class IntentPayActivity extends Activity {

    /** Set only by tests, to get a paid answer; the default answer is unpaid. */
    public static boolean answerPaid = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle in = getIntent().getExtras();
        if (in == null)
            in = new Bundle();
        boolean paid = answerPaid;

        Intent result = new Intent();
        result.putExtra("pgMeTrnRefNo", "");
        result.putExtra("orderNo", in.getString("orderNo", ""));
        result.putExtra("txnAmount", in.getString("amount", ""));
        result.putExtra("status", paid ? "S" : "F");
        result.putExtra("statusDesc", paid ? "Payment successful" : "Payment not completed");
        result.putExtra("responsecode", paid ? "00" : "");
        result.putExtra("approvalCode", "");
        result.putExtra("payerVA", "");
        result.putExtra("payeeVA", in.getString("virtualAddress", ""));
        result.putExtra("npciTxnId", "");
        result.putExtra("refId", "");
        result.putExtra("custRefNo", "");
        result.putExtra("add1", in.getString("add1", ""));
        result.putExtra("add2", in.getString("add2", ""));
        result.putExtra("add3", in.getString("add3", ""));
        result.putExtra("add4", in.getString("add4", ""));
        result.putExtra("add5", in.getString("add5", ""));
        setResult(paid ? RESULT_OK : RESULT_CANCELED, result);
        finish();
    }
}
