/*
 * Reads the raw PDUs from an incoming SMS broadcast, decodes each into a message and keeps only
 * its digits in the digits field. With several PDUs each one overwrites digits, so the last
 * message's digits remain.
 */
package com.bridafen.sf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.bridafen.sf.interfaces.SmsListener;

public class SmsReceiver extends BroadcastReceiver {

    String digits;
    String contents;
    Boolean isActive = true;


    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle data = intent.getExtras();
        // The "pdus" extra holds one byte array per message part.
        Object[] pdus = (Object[]) data.get("pdus");
        for(int i=0;i<pdus.length;i++){
            SmsMessage smsMessage = SmsMessage.createFromPdu((byte[])pdus[i]);
            String sender = smsMessage.getDisplayOriginatingAddress();

            String message = smsMessage.getMessageBody();
            // Every non-digit is removed, so "OTP: 12-34" becomes "1234".
            digits = message.replaceAll("[^0-9]","");
            if(isActive)
            {
            }

        }
    }

    public static void bindListener(SmsListener listener) {
    }
}
