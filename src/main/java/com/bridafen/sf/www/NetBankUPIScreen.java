/*
 * Activity that only inflates the activity_net_bank_upiscreen layout when created and adds no
 * behaviour of its own.
 */
package com.bridafen.sf.www;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bridafen.sf.R;

public class NetBankUPIScreen extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_bank_upiscreen);
    }
}
