/*
 * Runs the login screen, where the user enters a mobile number or e-mail. The value is validated
 * and then sent to the server to check whether it is registered. An unknown value goes to
 * LoginOptions. A guest value is registered through GuestLogin.registerGuestUser, and any other
 * value is sent as a CLIENT_LOGIN request. process routes each reply by the msgCode the request
 * was sent with: result 0 leads to the OTP screen, 1 goes straight to MainActivity through done(),
 * and 2 shows the server's message. The fields mobNoEmail, clientCode and isGuestUser carry state
 * from one request to the next. The static context is cleared before the screen is left. The
 * buttons only get listeners once the permission check has run.
 */
package com.bridafen.sf.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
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

import static android.Manifest.permission.ACCESS_NOTIFICATION_POLICY;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class ClientLogin extends Activity implements NetProcess, ReqSent {
    /**
     * Request code that onRequestPermissionsResult matches to recognise this screen's own
     * permission request.
     */
    private final int REQUEST_PERMISSION = 101;
    private EditText mobileNOEmail;
    /**
     * mobNoEmail is set on every submit click, and clientCode comes from the existence reply. Both
     * are reused by the later login request, the OTP intent and done().
     */
    private String mobNoEmail, clientCode;
    private TextView button;
    TextView help;
    /**
     * Set from the existence reply's isguest flag; it picks the guest branches in process and
     * done().
     */
    private boolean isGuestUser = false;
    /**
     * Static handle on the live screen. onCreate and onResume set it, and it is nulled before
     * leaving. It is used to build dialogs and to open help.
     */
    public static Context context;
    int smscode;
    private int isGuest = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires requestWindowFeature to run before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clientlogin);
        if (getIntent().getStringExtra("hint") != null) {
            Toast.makeText(ClientLogin.this, getIntent().getStringExtra("hint").toString(), Toast.LENGTH_SHORT).show();
        }
        help = findViewById(R.id.help);
        mobileNOEmail = findViewById(R.id.mobileEmail);
        context = this;
        button = findViewById(R.id.submit);

        // Runtime permissions exist only from Android M. On older versions the buttons are wired
        // at once, because nothing needs to be requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkPermission()) {
                initMethods();
            } else {
                requestPermission();
            }
        } else {
            initMethods();
        }
    }

    /**
     * Returns true only when all four permissions are granted, stopping at the first one that is
     * missing.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), READ_PHONE_STATE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        result = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        result = ContextCompat.checkSelfPermission(getApplicationContext(), READ_EXTERNAL_STORAGE);
        if (result != PackageManager.PERMISSION_GRANTED) {
            return false;
        }

        result = ContextCompat.checkSelfPermission(getApplicationContext(), ACCESS_NOTIFICATION_POLICY);
        if (result != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        return true;
    }

    private void requestPermission() {


        // READ_PHONE_STATE must stay first, because onRequestPermissionsResult reads only
        // grantResults[0].
        String[] permissions = {
                READ_PHONE_STATE,
                WRITE_EXTERNAL_STORAGE,

                READ_EXTERNAL_STORAGE, ACCESS_NOTIFICATION_POLICY};


        ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults means the request was interrupted. initMethods is then not called,
        // so the buttons stay without listeners.
        if (requestCode == REQUEST_PERMISSION && grantResults.length > 0) {
            // Only the first result, READ_PHONE_STATE, is inspected; the other three do not affect
            // the outcome.
            boolean phoneStateGranted = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (phoneStateGranted) {
                initMethods();
            } else {
                // The buttons work without the permissions too, so a denial does not leave them dead.
                initMethods();
                // The re-ask dialog appears only when the system says a rationale should be shown.
                // Otherwise the denial is accepted silently.
                if (shouldShowRequestPermissionRationale(READ_PHONE_STATE)) {
                    showMessageOKCancel("You need to allow access the permissions",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    requestPermission();
                                }
                            });
                }
            }
        }
    }

    /**
     * OK runs the given listener; Cancel has no listener and only closes the dialog.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Restores the static reference when the screen comes back, since openOtpScreen and done()
        // null it.
        context = this;
    }

    /**
     * Input made only of digits must have at least 10 of them, with no upper limit; any other
     * input must pass the e-mail check. For example, "98765" is all digits but too short, so it is
     * rejected, while "a1" is not all digits, so it is judged as an e-mail.
     */
    private boolean isValid() {
        Editable mobile = mobileNOEmail.getText();
        boolean isNum = false;
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(ClientLogin.this, "Please enter registered Email ID or Mobile No", Toast.LENGTH_SHORT).show();
            return false;
        } else {
            isNum = mobile.toString().matches("[0-9]+");
            if (isNum) {
                if (mobile.length() < 10) {
                    Toast.makeText(ClientLogin.this, "Please enter valid Email ID or Mobile No", Toast.LENGTH_SHORT).show();
                    return false;

                }
            } else {
                if (!GlobalClass.isEmailValid(mobile.toString().trim())) {
                    Toast.makeText(ClientLogin.this, "Please enter valid Email ID or Mobile No", Toast.LENGTH_SHORT).show();
                    return false;

                }
            }
        }
        return true;
    }

    /**
     * Wires the submit and help buttons. It runs only after the permission step, which is the only
     * place the buttons get listeners.
     */
    private void initMethods() {

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored trimmed before validation so the later requests and intents reuse the
                // same value.
                mobNoEmail = mobileNOEmail.getText().toString().trim();
                if (isValid()) {
                    checkIfmobileExists(mobNoEmail);
                }

            }
        });
        help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalClass.goToHelpScreen(context);

            }
        });
    }

    /** Opens the OTP screen for the client code and mobile number or e-mail entered. */
    private void openOtpScreen() {
        // isGuestUser and clientCode come from the existence reply, and the mobile extra from the
        // last submit.
        Intent ii = new Intent(ClientLogin.this, OTP_Activity.class);
        ii.putExtra(Keys.isGuestUsers, isGuestUser);
        ii.putExtra(Keys.user, clientCode);
        ii.putExtra(Keys.mobile, mobNoEmail);
        startActivity(ii);
        context = null;
    }

    /**
     * Sends the first request, the existence check. Its reply reaches process under
     * IF_MOBILE_EMAIL_EXISTS. Any exception is only printed, which leaves the screen unchanged.
     */
    public void checkIfmobileExists(String mobNo) {
        try {
            FormJSONData js = new FormJSONData();
            js.add("mobileEmail", mobNo);
            SendDataToServer sd = new SendDataToServer(this, this, MsgConstant.IF_MOBILE_EMAIL_EXISTS, true, js.getByteArr(), false, this);
            sd.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendMobileNo(String mob, String scode) {

        // Prefers the stored push token and falls back to FirebaseInstanceId when the stored value
        // is empty or absent, since the default is "".
        String FCMID = ObjectHolder.sharedPref.getValue(SharedPref.FCM_TOKEN, "");
        if (TextUtils.isEmpty(FCMID)) {
            FCMID = FirebaseInstanceId.getInstance().getToken();
        }



        FormJSONData js = new FormJSONData();
        js.add("regid", FCMID);
        js.add("gcmregid", FCMID);
        js.add("imei", GlobalClass.IMEI_NUMBER);

        // At most one of mobileno and mailId is filled. If the value passes neither the mobile nor
        // the e-mail check, both keys are left out of the request.
        if (GlobalClass.isValidMobile(mob)) {
            js.add("mobileno", mob);
            js.add("mailId", "");
        } else if (GlobalClass.isEmailValid(mob)) {
            js.add("mobileno", "");
            js.add("mailId", mob);
        }

        js.add("clientcode", scode);
        js.add("os", "af");
        js.add("reqtype", "login");
        js.add("version", GlobalClass.versionName);


        // The reply is handled in process's CLIENT_LOGIN branch, which in this class is every code
        // other than the existence check and guest login.
        SendDataToServer sd = new SendDataToServer(this, this, MsgConstant.CLIENT_LOGIN, true, js.getByteArr(), false, this);
        sd.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    @Override
    public void process(String response, int msgCode) {
        JSONObject js = null;

        try {

            // A reply that is not JSON, or that lacks a field read with get or getInt, throws
            // JSONException. The exception is only printed, so nothing changes on screen.
            js = new JSONObject(response);

            if (msgCode == MsgConstant.IF_MOBILE_EMAIL_EXISTS) {

                // Result 1 means the value is registered. Any other result sends the user to
                // LoginOptions, passing the entered value along.
                if (js.getInt("result") == 1) {

                    clientCode = js.getString("clientcode");
                    isGuest = js.getInt("isguest");
                    // A guest entry is registered again through GUEST_LOGIN, using the entered
                    // value as the mobile and the returned clientcode as the guest name. Its reply
                    // lands in the last branch of this method.
                    if (isGuest == 1) {
                        isGuestUser = true;
                        ObjectHolder.sharedPref.storeData(SharedPref.GUESTNAME, clientCode.trim());
                        GuestLogin.registerGuestUser(mobNoEmail, clientCode, this, this, this);
                    } else {
                        isGuestUser = false;
                        // Clears guest values left over from an earlier guest attempt before the
                        // regular login request is sent.
                        GlobalClass.guestCode = "";
                        GlobalClass.guestMobile = "";
                        sendMobileNo(mobNoEmail, clientCode);
                    }

                } else {
                    Intent ii = new Intent(this, LoginOptions.class);
                    ii.putExtra(Keys.mobile, mobNoEmail);
                    startActivity(ii);
                }

            } else if (msgCode != MsgConstant.GUEST_LOGIN) {
                int result = Integer.parseInt(js.get("result").toString());
                GlobalClass.closeProgressDialog();
                // For a guest, results 0 and 1 both save the reply's clientCode with the guest
                // mobile.
                if (result == 1 || result == 0) {
                    if (isGuestUser) {
                        GlobalClass.guestCode = js.getString("clientCode");
                        GlobalClass.saveMC(GlobalClass.guestMobile, GlobalClass.guestCode);
                    }
                }
                if (result == 0) {

                    // Result 0 means an OTP step is needed. The sms code, name and mobile from the
                    // reply are saved before the OTP screen opens.
                    smscode = Integer.parseInt(js.get("sms").toString());
                    GlobalClass.saveCname(js.get("name").toString());
                    GlobalClass.saveSMS(smscode);
                    GlobalClass.saveMC(js.get("mobile").toString(), clientCode);


                    // Both listeners open the OTP screen, so the flow continues whether or not the
                    // SMS Retriever starts.
                    Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();

                    task.addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            System.out.println("SMS Retriever started");
                            openOtpScreen();
                        }
                    });

                    task.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            System.out.println("Failed to start SMS Retriever");
                            // Without auto-read the user types the OTP on the same screen.
                            openOtpScreen();
                        }
                    });

                } else if (result == 1) {
                    // Result 1 skips the OTP step and finishes login at once.
                    done();
                } else if (result == 2) {
                    // Result 2 shows the server's message in a dialog the user must dismiss with
                    // OK. The dialog is built on the static context.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(js.get("msg").toString()).setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    GlobalClass.showMsg(js.get("msg").toString(), this);
                }
                // Runs for every result, so a guest's code and mobile are saved even on an error
                // reply.
                if (isGuestUser) {
                    GlobalClass.guestCode = js.getString("clientCode");
                    GlobalClass.saveMC(GlobalClass.guestMobile, GlobalClass.guestCode);
                }
                // clientLogin is stored as true for every result of this branch, including errors.
                ObjectHolder.sharedPref.storeData(SharedPref.clientLogin, true);
                GlobalClass.processCallSettingData(js);
            } else {

                // Handles the GUEST_LOGIN reply, the same way GuestLogin.process does, with
                // optString giving "" when clientCode is missing.
                int result = Integer.parseInt(js.get("result").toString());
                GlobalClass.guestCode = js.optString("clientCode");
                GlobalClass.closeProgressDialog();
                if (result == 0) {

                    smscode = Integer.parseInt(js.get("sms").toString());
                    ObjectHolder.sharedPref.storeData(SharedPref.CNAME, js.get("name").toString());
                    ObjectHolder.userName = js.get("name").toString();
                    GlobalClass.saveSMS(smscode);
                    context = null;
                    // The OTP screen opens straight away rather than waiting for the retriever
                    // task.
                    Task<Void> task = SmsRetriever.getClient(this).startSmsRetriever();
                    Intent ii = new Intent(this, OTP_Activity.class);
                    ii.putExtra(Keys.isGuestUsers, true);
                    ii.putExtra(Keys.user, ObjectHolder.sharedPref.getValue(SharedPref.CLIENT_CODE, ""));
                    // GGNAME carries clientCode, which was sent as the guest name when the guest
                    // was registered.
                    ii.putExtra("GGNAME", clientCode);
                    ii.putExtra(Keys.mobile, Variables.guestMobile.trim());
                    startActivity(ii);
                } else if (result == 1) {
                    done();
                } else if (result == 2) {
                    // Here result 2's OK button also takes the user to LoginOptions.
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage(js.get("msg").toString()).setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent ii = new Intent(ClientLogin.this, LoginOptions.class);
                                    startActivity(ii);
                                }
                            });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                } else {
                    GlobalClass.showMsg(js.get("msg").toString(), this);
                }
                // A guest attempt always leaves clientLogin stored as false, whatever the result.
                ObjectHolder.sharedPref.storeData(SharedPref.clientLogin, false);
                GlobalClass.processCallSettingData(js);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void reqSent(int requestCode) {

    }

    /**
     * Ends the login: it clears the stored sms code, completes registration and saves the mobile
     * and code pair. Guests have their name set to "Guest" and are marked as non-client. finish()
     * removes this screen so Back from MainActivity does not return here.
     */
    public void done() {
        context = null;
        GlobalClass.clearSMS();
        GlobalClass.completeReg();
        if (isGuestUser) {

            ObjectHolder.sharedPref.storeData(SharedPref.CNAME, "Guest");
            GlobalClass.saveMC(GlobalClass.guestMobile, GlobalClass.guestCode);
            ObjectHolder.sharedPref.storeData(SharedPref.clientLogin, false);
            Intent ii = new Intent(ClientLogin.this, MainActivity.class);
            ii.putExtra("hint", "To Delete any notification \n" + "Long Press on the row");
            startActivity(ii);
            finish();
        } else {
            GlobalClass.saveMC(mobNoEmail, clientCode);
            ObjectHolder.sharedPref.storeData(SharedPref.clientLogin, true);
            startActivity(new Intent(ClientLogin.this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the launcher instead of finishing, so this screen stays on the
        // back stack.
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(homeIntent);
    }
}
