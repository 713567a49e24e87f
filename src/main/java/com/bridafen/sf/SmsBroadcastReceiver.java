/*
 * Handles the SMS Retriever broadcast that delivers a one-time-password message. On success the
 * message text goes to the listener held statically by OTP_Activity, or, when none is registered,
 * a four-digit code is pulled from it into OTP_Activity.otpkey; on timeout only a registered
 * listener is told. Other actions and status codes are ignored.
 */
package com.bridafen.sf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.bridafen.sf.login.OTP_Activity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsBroadcastReceiver extends BroadcastReceiver 
{
	/**
	 * Implemented on the OTP side; onSuccess receives the full message text, not just the code.
	 */
	public interface SmsBroadcastReceiverListener 
	{
        void onSuccess(String otp);
        void onFailure();
    }
	
	@Override
    public void onReceive(Context context, Intent intent) 
	{
        // The listener is read once per broadcast, so it is whatever OTP_Activity holds when the
        // message arrives.
        SmsBroadcastReceiverListener listner = OTP_Activity.smsBroadcastReceiverListener;
    	if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) 
    	{
             Bundle extra = intent.getExtras();
             Status status = (Status)extra.get(SmsRetriever.EXTRA_STATUS);

             switch (status.getStatusCode()) 
             {
             case CommonStatusCodes.SUCCESS:
                  System.out.println("SMS received");
                  String message = extra.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
                  if(listner != null)
                  {
                 	 System.out.println("going to OTP CLASS listner");
                	 listner.onSuccess(message);
                  }
                  else 
                  {
                	  System.out.println("fetching OTP");
                	  getOtpFromMessage(message);
                  }
                  break;
                  
             case CommonStatusCodes.TIMEOUT:
                  if(listner != null)
                  {
                 	 listner.onFailure();
                  }
                  else
                  {
                	  System.out.println("Time out error");
                  }
                  break;
             }
    	}
    	return;
    }
	
	public static void getOtpFromMessage(String message)
	{
		// Finds the first run of four digits anywhere in the text, since the empty alternative
		// lets a match start at any position; e.g. "code 123456" yields "1234". With no match
		// otpkey keeps its previous value.
		Pattern pattern = Pattern.compile("(|^)\\d{4}");
		Matcher matcher = pattern.matcher(message);
		if (matcher.find())
		{
			OTP_Activity.otpkey = matcher.group(0);
			return;
		}
	}
}
