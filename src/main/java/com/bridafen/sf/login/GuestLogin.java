/*
 * Runs the guest sign-up screen, which takes a guest name and a mobile number. registerGuestUser
 * is static so ClientLogin can also use it. It stores the guest mobile and name in GlobalClass and
 * Variables, then sends a GUEST_LOGIN request whose reply goes to the NetProcess passed in.
 * process handles that reply on the UI thread: result 0 opens the OTP screen, 1 enters
 * MainActivity through done(), and 2 shows the server's message and then returns to ClientLogin.
 * Back also leads to ClientLogin.
 */
package com.bridafen.sf.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.JSONParser.FormJSONData;
import com.bridafen.sf.MainActivity;
import com.bridafen.sf.R;
import com.bridafen.sf.constants.Keys;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.req.ReqSent;
import com.bridafen.sf.req.SendDataToServer;
import com.bridafen.sf.www.NetProcess;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;

import org.json.JSONException;
import org.json.JSONObject;

public class GuestLogin extends Activity implements NetProcess, ReqSent {

    private EditText guestName, mobileNo;
    private TextView generateOTPBtn, help;
    /**
     * Set only in onResume and nulled before leaving. The toasts and the help click read it, and
     * they fire after onResume.
     */
    public static Context context;
    private int smscode;
    private ImageView backarrow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guestlogin_new);

        guestName = findViewById(R.id.guestName);
        mobileNo = findViewById(R.id.MobileNo);
        generateOTPBtn = findViewById(R.id.generateOTP);
        backarrow = findViewById(R.id.left_arrow);
        backarrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });
        generateOTPBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checks only the lengths of the raw, untrimmed text: the name needs at least 2
                // characters and the mobile at least 10.
                if (guestName.length() < 2)
                    Toast.makeText(context, "Guest name is very small in length", Toast.LENGTH_SHORT).show();
                else if (mobileNo.length() < 10)
                    Toast.makeText(context, "Please enter valid mobile number", Toast.LENGTH_SHORT).show();
                else {

                    // The trimmed guest name is stored before the request is sent.
                    ObjectHolder.sharedPref.storeData(SharedPref.GUESTNAME, guestName.getText().toString().trim());
                    registerGuestUser(mobileNo.getText().toString().trim(), guestName.getText().toString().trim(), GuestLogin.this, GuestLogin.this, GuestLogin.this);
                }
            }
        });

        help = findViewById(R.id.help);
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalClass.goToHelpScreen(context);

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        context = this;
    }

    /**
     * Sets the guest globals before sending, because ClientLogin's GUEST_LOGIN branch and both
     * done() methods read GlobalClass.guestMobile and Variables.guestMobile later. The reply is
     * delivered to the netProcess argument, not to this class.
     */
    public static void registerGuestUser(String mobileNo, String guestName, Context context, ReqSent reqSent, NetProcess netProcess) {
        String FCMID = ObjectHolder.sharedPref.getValue(SharedPref.FCM_TOKEN, "");
        if (TextUtils.isEmpty(FCMID)) {
            FCMID = FirebaseInstanceId.getInstance().getToken();
        }
        GlobalClass.guestMobile = mobileNo.trim();
        Variables.guestMobile = mobileNo.trim();
        Variables.guestName = guestName.trim();
        // The flag is always 1 here and is sent as the string "1".
        Variables.isGuestLogin = 1;
        FormJSONData js = new FormJSONData();
        js.add("regId", FCMID);
        js.add("gcmregid", FCMID);
        js.add("imei", GlobalClass.IMEI_NUMBER);
        js.add("mobileNo", Variables.guestMobile.trim());
        js.add("version", GlobalClass.versionName);
        js.add("os", "af");
        js.add("isGuestLogin", "" + Variables.isGuestLogin);
        js.add("name", Variables.guestName.trim());
        // mailId is always empty, since guests register with a mobile number only.
        js.add("mailId", "");
        SendDataToServer sd2 = new SendDataToServer(context, reqSent, MsgConstant.GUEST_LOGIN, true, js.getByteArr(), false, netProcess);
        sd2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public void process(final String response, final int msgCode) {
        // Handling the reply reads views, shows dialogs and starts activities, so it is posted to
        // the UI thread whichever thread delivers it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (msgCode == MsgConstant.GUEST_LOGIN) {
                    try {
                        JSONObject js = new JSONObject(response);
                        int result = Integer.parseInt(js.get("result").toString());
                        // optString gives "" instead of throwing when the reply has no clientCode.
                        GlobalClass.guestCode = js.optString("clientCode");
                        GlobalClass.closeProgressDialog();
                        if (result == 0) {
                            smscode = Integer.parseInt(js.get("sms").toString());
                            ObjectHolder.sharedPref.storeData(SharedPref.CNAME, js.get("name").toString());
                            ObjectHolder.userName = js.get("name").toString();
                            GlobalClass.saveSMS(smscode);
                            context = null;
                            Intent ii = new Intent(GuestLogin.this, OTP_Activity.class);
                            ii.putExtra(Keys.isGuestUsers, true);
                            // The user extra comes from the stored CLIENT_CODE, while GGNAME
                            // carries the name typed on this screen.
                            ii.putExtra(Keys.user, ObjectHolder.sharedPref.getValue(SharedPref.CLIENT_CODE, ""));
                            ii.putExtra("GGNAME", guestName.getText().toString().trim());
                            ii.putExtra(Keys.mobile, Variables.guestMobile.trim());
                            startActivity(ii);
                        } else if (result == 1) {
                            done();
                        } else if (result == 2) {
                            // Result 2's dialog cannot be cancelled, and its OK button opens
                            // ClientLogin.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setMessage(js.get("msg").toString()).setCancelable(false)
                                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent ii = new Intent(GuestLogin.this, ClientLogin.class);
                                            startActivity(ii);
                                        }
                                    });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        } else {
                            GlobalClass.showMsg(js.get("msg").toString(), GuestLogin.this);
                        }
                        // clientLogin is stored as false for every result of a guest reply.
                        ObjectHolder.sharedPref.storeData(SharedPref.clientLogin, false);
                        GlobalClass.processCallSettingData(js);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });


    }

    @Override
    public void reqSent(int requestCode) {

    }

    /**
     * Completes guest login. It clears the sms code, saves the name "Guest" and the guest mobile
     * and code, opens MainActivity with a hint extra, and finishes this screen.
     */
    public void done() {
        context = null;
        GlobalClass.clearSMS();
        GlobalClass.completeReg();
        ObjectHolder.sharedPref.storeData(SharedPref.CNAME, "Guest");
        GlobalClass.saveMC(GlobalClass.guestMobile, GlobalClass.guestCode);
        ObjectHolder.sharedPref.storeData(SharedPref.clientLogin, false);
        Intent ii = new Intent(GuestLogin.this, MainActivity.class);
        ii.putExtra("hint", "To Delete any notification \n" + "Long Press on the row");
        startActivity(ii);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back opens ClientLogin with request code 0 and does not finish this screen.
        Intent a = new Intent(getApplicationContext(), ClientLogin.class);
        startActivityForResult(a, 0);
    }
}
