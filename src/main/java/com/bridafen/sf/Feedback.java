/*
 * Feedback form view with a message box and a send button. Tapping send hands the text, prefixed
 * with the client's code and mobile number, to an email app.
 */
package com.bridafen.sf;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bridafen.sf.www.WebLog;

public class Feedback extends LinearLayout {

    EditText messageText;
    Button sendBtn;

    public Feedback(Context context) {
        super(context);
        addView(LayoutInflater.from(getContext()).inflate(R.layout.feedback_form, null));

        messageText = findViewById(R.id.messageBox);
        sendBtn = findViewById(R.id.send);
        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SendFeedback();
            }
        });
    }

    /**
     * Trims the input and shows a prompt if it is empty. Otherwise it builds a plain-text
     * ACTION_SEND intent with a fixed recipient, subject and body.
     */
    private void SendFeedback(){
        try {
        String text = messageText.getText().toString().trim();
        String clientCode = GlobalClass.getCLIENT_CODE();
        String mobileNumber = GlobalClass.getMOBILE_NO();
        if(text.equalsIgnoreCase(""))
            Toast.makeText(getContext(), "Please enter your message.", Toast.LENGTH_SHORT).show();
        else{
            // With client code C1, mobile 99 and text "hi", the body is "Client Code : C1",
            // "Mobile Number : 99", a blank line, then "hi".
            String message = "Client Code : " + clientCode + "\nMobile Number : " + mobileNumber + "\n\n" + text;
            String[] recipients = {"appsuggestions@brokerage.example"};
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setData(Uri.parse("mailto:"));
            // setType clears the mailto data set just above, so apps are matched by MIME type
            // alone.
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, recipients);
            intent.putExtra(Intent.EXTRA_SUBJECT, "Example Brokerage - Feedback");
            intent.putExtra(Intent.EXTRA_TEXT, message);
            try {
                getContext().startActivity(intent);
                Log.i("Finished sending email...", "");
            } catch (ActivityNotFoundException ex) {
                WebLog.log(ex);
            }
        }
        }
        catch(Exception e){
            e.printStackTrace();
            WebLog.log(e);
        }
    }
}
