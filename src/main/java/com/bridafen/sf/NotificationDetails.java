/*
 * Displays one stored message: at creation it reads the "Message" and "Time" string extras of the
 * launching Intent into two TextViews, and it returns nothing to its caller.
 */
package com.bridafen.sf;

import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows one message with its time, from the extras "Message" and "Time".
 */
public class NotificationDetails extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_details);
        ((TextView) findViewById(R.id.message)).setText(getIntent().getStringExtra("Message"));
        ((TextView) findViewById(R.id.time)).setText(getIntent().getStringExtra("Time"));
    }
}
