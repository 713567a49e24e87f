/*
 * Verifies a one-time code sent to a mobile number or email and completes client or guest login.
 * process stores the code the server returns in shared preferences, and ConformSMS compares the
 * typed code against it. On a match, done sends a version check and opens MainActivity. The static
 * fields otpkey, otpET, loginBtn and context let the SMS receiver listener fill in and submit the
 * code, so onCreate must have run before a message arrives. Resending repeats the client or guest
 * registration request, and its reply comes back through process.
 */
package com.bridafen.sf.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.JSONParser.FormJSONData;
import com.bridafen.sf.MainActivity;
import com.bridafen.sf.R;
import com.bridafen.sf.SmsBroadcastReceiver;
import com.bridafen.sf.constants.Keys;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.req.ReqSent;
import com.bridafen.sf.req.SendDataToServer;
import com.bridafen.sf.www.NetProcess;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class OTP_Activity extends Activity implements ReqSent, NetProcess {

    private TextView resendBtn, mobileNumTxt, headertxt, help;
    /**
     * Static so getOtpFromMessage can reach the views from the static listener; they always point
     * at the most recently created instance.
     */
    public static TextView loginBtn;
    public static EditText otpET;
    private boolean isGuestUser;
    private String mobileNumber, user, clientCode;
    /**
     * Set again in onCreate and onResume so that toasts, dialogs and the help screen use the
     * visible instance.
     */
    public static Context context;

    /**
     * A code filled in before this screen opens; when it is non-empty, onCreate puts it in the
     * field and submits it at once.
     */
    public static String otpkey = "";

    @Override
    protected void onResume() {
        super.onResume();
        context = this;
    }

    protected void onCreate(Bundle savedInstanceState) {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_otp_new);
            context = this;
            mobileNumTxt = findViewById(R.id.mobilenumber);
            otpET = findViewById(R.id.otp);
            loginBtn = findViewById(R.id.submit);
            resendBtn = findViewById(R.id.resendotp);
            help = findViewById(R.id.help);
            headertxt = findViewById(R.id.headertxt);

            // Guest users take their name from the stored GUESTNAME preference, with GUEST as the
            // default; clients take it from the Keys.user extra. The value is sent as clientcode
            // when a client resends.
            isGuestUser = getIntent().getBooleanExtra(Keys.isGuestUsers, false);
            clientCode = getIntent().getStringExtra("GGNAME");

            if (isGuestUser) {
                user = ObjectHolder.sharedPref.getValue(SharedPref.GUESTNAME, "GUEST");
            } else {
                user = getIntent().getStringExtra(Keys.user);
            }
            mobileNumber = getIntent().getStringExtra(Keys.mobile);
            String str = "";
            // An '@' selects the email wording and shows the address unchanged; otherwise the
            // number gets a +91 prefix, so 9876543210 shows as +91 9876543210.
            if (mobileNumber.contains("@")) {
                str = mobileNumber;
                headertxt.setText("Verify your email");
            } else {
                str = ("+91 " + mobileNumber);
                headertxt.setText("Verify your number");
            }
            mobileNumTxt.setText("OTP code sent to: " + str);


            loginBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ConformSMS();
                }
            });

            resendBtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ReSendSMS();
                }
            });

            help.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    GlobalClass.goToHelpScreen(context);
                }
            });

            // Must come after the click listener is set, because performClick runs ConformSMS
            // through that listener.
            otpET.setText(otpkey);
            if (!otpkey.equalsIgnoreCase("")) {
                loginBtn.performClick();
            }

        } catch (Resources.NotFoundException e) {
            GlobalClass.onError("Error in " + getClass().getName().toString(), e);
        }
    }

    /**
     * The typed text is parsed as an int and compared with the stored SMSCODE value, so leading
     * zeros do not matter: 0042 matches a stored 42. Empty or non-numeric input throws
     * NumberFormatException, which is reported as Incomplete Code. On a match, done runs first,
     * and the mobile preferences are still written afterwards because finish only schedules the
     * close.
     */
    public void ConformSMS() {
        try {
            String s = otpET.getText().toString();
            int n = Integer.parseInt(s);
            int code = ObjectHolder.sharedPref.getValue(SharedPref.SMSCODE, 0);
            if (n == code) {
                String name = GlobalClass.getCNAME();
                Toast.makeText(context, "Welcome " + name, Toast.LENGTH_SHORT).show();
                done();
                if (isGuestUser) {
                    ObjectHolder.sharedPref.storeData(SharedPref.GUEST_MOB_NO, mobileNumber);
                    ObjectHolder.sharedPref.storeData(SharedPref.MOBILE_NO, mobileNumber);
                } else {
                    ObjectHolder.sharedPref.storeData(SharedPref.GUEST_MOB_NO, "");
                }
            } else {
                Toast.makeText(this, "Invalid Code ", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(this, "Incomplete Code ", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Clears SMS state, completes registration and fires the version-check request. It then sets
     * clientLogin to false for guests (with CNAME Guest and a hint extra) or to true for clients,
     * before replacing this screen with MainActivity.
     */
    public void done() {
        GlobalClass.clearSMS();
        GlobalClass.completeReg();
        sendLoginDetails();
        if (isGuestUser) {
            ObjectHolder.sharedPref.storeData(SharedPref.CNAME, "Guest");
            ObjectHolder.sharedPref.storeData(SharedPref.clientLogin, false);

            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("hint", "To Delete any notification \nLong Press on the row");
            startActivity(intent);
            finish();

        } else {
            ObjectHolder.sharedPref.storeData(SharedPref.clientLogin, true);
            startActivity(new Intent(OTP_Activity.this, MainActivity.class));
            finish();
        }
    }

    public void ReSendSMS() {
        // isAllowedSMS limits how often a resend is allowed. The success toast appears before the
        // request is sent, not after the server replies.
        if (GlobalClass.isAllowedSMS()) {
            GlobalClass.showCustomToastLong(OTP_Activity.this, "OTP Sent Successfully");
            if (isGuestUser) {
                registerGuestUser();
            } else {
                registerClient();
            }

        } else {
            Toast.makeText(this, "You have reached maximum limit of resending sms", Toast.LENGTH_SHORT).show();
        }

    }

    private void registerClient() {
        String regIdStr = "";
        // The stored FCM token is preferred, and Firebase is asked only when none is stored; regid
        // and gcmregid both carry the same token.
        regIdStr = ObjectHolder.sharedPref.getValue(SharedPref.FCM_TOKEN, "");
        if (TextUtils.isEmpty(regIdStr))
            regIdStr = FirebaseInstanceId.getInstance().getToken();
        FormJSONData formJSONData = new FormJSONData();
        formJSONData.add("regid", regIdStr);
        formJSONData.add("gcmregid", regIdStr);
        formJSONData.add("imei", GlobalClass.IMEI_NUMBER);
        // The identifier goes in mobileno or mailId, depending on which validator accepts it; if
        // neither accepts it, both keys are left out.
        if (GlobalClass.isValidMobile(mobileNumber)) {
            formJSONData.add("mobileno", mobileNumber);
            formJSONData.add("mailId", "");
        } else if (GlobalClass.isEmailValid(mobileNumber)) {
            formJSONData.add("mobileno", "");
            formJSONData.add("mailId", mobileNumber);
        }
        formJSONData.add("clientcode", user);
        formJSONData.add("os", "af");
        formJSONData.add("reqtype", "login");
        formJSONData.add("version", GlobalClass.versionName);
        SendDataToServer sendDataToServer = new SendDataToServer(this, this, MsgConstant.CLIENT_LOGIN, true, formJSONData.getByteArr(), false, this);
        sendDataToServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void registerGuestUser() {
        String regIdStr = "";
        regIdStr = ObjectHolder.sharedPref.getValue(SharedPref.FCM_TOKEN, "");
        if (TextUtils.isEmpty(regIdStr))
            regIdStr = FirebaseInstanceId.getInstance().getToken();
        // The guest mobile is also written to shared static fields, and process reads
        // GlobalClass.guestMobile when it saves the returned guest code.
        GlobalClass.guestMobile = mobileNumber;
        Variables.guestMobile = mobileNumber;
        Variables.isGuestLogin = 1;
        FormJSONData formJSONData = new FormJSONData();
        formJSONData.add("regId", regIdStr);
        formJSONData.add("gcmregid", regIdStr);
        formJSONData.add("imei", GlobalClass.IMEI_NUMBER);
        formJSONData.add("mobileNo", Variables.guestMobile.trim());
        formJSONData.add("version", GlobalClass.versionName);
        formJSONData.add("os", "af");
        formJSONData.add("isGuestLogin", Variables.isGuestLogin + "");
        formJSONData.add("name", Variables.guestName.trim());
        formJSONData.add("mailId", "");
        SendDataToServer sendDataToServer = new SendDataToServer(this, this, MsgConstant.GUEST_LOGIN, true, formJSONData.getByteArr(), false, this);
        sendDataToServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void sendLoginDetails() {
        try {
            // Failures while creating or starting the request are passed to GlobalClass.onError
            // rather than thrown, so done always goes on to open MainActivity.
            SendDataToServer sendDataToServer = new SendDataToServer(this, this, MsgConstant.VERSION_CHECK, false);
            sendDataToServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            GlobalClass.onError("Error in class : ", e);
        }
    }

    /**
     * Handles each server reply. Result 0 stores the sms field as the expected code, 1 completes
     * login, 2 shows msg in a dialog, and any other value goes to showMsg. For guests the
     * clientCode field is saved with the guest mobile, and clientLogin is set from isGuestUser
     * after every reply. A non-JSON reply or a missing field throws JSONException, which is
     * printed and skips the remaining steps.
     */
    @Override
    public void process(String data, int request) {
        try {
            JSONObject jObj = new JSONObject(data);
            int result = Integer.parseInt(jObj.get("result").toString());
            // The progress dialog is closed before the result is examined, whatever the outcome.
            GlobalClass.closeProgressDialog();
            if (result == 1 || result == 0) {
                if (isGuestUser) {
                    GlobalClass.guestCode = jObj.getString("clientCode");
                    GlobalClass.saveMC(GlobalClass.guestMobile, GlobalClass.guestCode);
                }
            }
            if (result == 0) {
                int code = Integer.parseInt(jObj.get("sms").toString());
                ObjectHolder.sharedPref.storeData(SharedPref.SMSCODE, code);
            } else if (result == 1) {
                done();
            } else if (result == 2) {
                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setMessage(jObj.get("msg").toString()).setCancelable(
                        false).setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alertDialog = alert.create();
                alertDialog.show();
            } else {
                GlobalClass.showMsg(jObj.get("msg").toString(), this);
            }
            if (isGuestUser) {
                GlobalClass.guestCode = jObj.getString("clientCode");
                GlobalClass.saveMC(GlobalClass.guestMobile, GlobalClass.guestCode);
            }
            ObjectHolder.sharedPref.storeData(SharedPref.clientLogin, !isGuestUser);
            GlobalClass.processCallSettingData(jObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reqSent(int reqId) {
    }


    /**
     * Static so the SMS receiver can reach it without an instance; a failure callback does
     * nothing.
     */
    public static SmsBroadcastReceiver.SmsBroadcastReceiverListener smsBroadcastReceiverListener =
            new SmsBroadcastReceiver.SmsBroadcastReceiverListener() {
                @Override
                public void onSuccess(String message) {
                    System.out.println("Inside OTP class fetching ");
                    getOtpFromMessage(message);
                }

                @Override
                public void onFailure() {

                }
            };

    /**
     * For example, 'Your code 4821 expires soon' yields 4821, while '123456' yields only 1234. The
     * match is written to otpET and submitted through loginBtn, so onCreate must already have
     * assigned both.
     */
    public static void getOtpFromMessage(String message) {
        // This will match the first 4 digit number in the message
        Pattern pattern = Pattern.compile("(|^)\\d{4}");
        Matcher matcher = pattern.matcher(message);
        if (matcher.find()) {
            otpET.setText(matcher.group(0));
            loginBtn.performClick();
        }
    }
}
