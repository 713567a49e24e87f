/*
 * Runs the app's startup sequence behind an animated loader, then sends the user to the login
 * screen or the main screen. onCreate resets notification state and calls process with
 * "notification", which opens a first connection. The connected callback asks that server for an
 * address, and process then opens a second connection to the address returned. After permissions,
 * startThread either skips ahead or sends an update check; its reply leads to an update popup or
 * to sendClientInfo, and process turns the login reply into the final navigation. The
 * connectingToAuthServer flag, shared by process and connected, tells which connection a callback
 * belongs to.
 */
package com.bridafen.sf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.iid.FirebaseInstanceId;
import com.bridafen.sf.JSONParser.FormJSONData;
import com.bridafen.sf.connection.Connect;
import com.bridafen.sf.connection.ConnectionProcess;
import com.bridafen.sf.connection.MobileInfo;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.customview.CustomAlertDialog;
import com.bridafen.sf.fcm.SFNotificationService;
import com.bridafen.sf.login.ClientLogin;
import com.bridafen.sf.req.ReqSent;
import com.bridafen.sf.req.SendDataToServer;
import com.bridafen.sf.www.Connectivity;
import com.bridafen.sf.www.NetProcess;
import com.bridafen.sf.www.ObjectHolder;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements three callback interfaces so that network replies (process), connection events
 * (connected, serverNotAvailable) and send progress (reqSent) come back to this activity, which
 * passes itself as the listener whenever it starts a connection or request.
 */
public class splashscreen extends Activity implements NetProcess,ConnectionProcess,ReqSent {

    TextView WaitStatus;
    /**
     * Launch mode read from the "time" intent extra, 3 when the extra is absent; the value 1 skips
     * the update check and login request and opens the next screen right after permissions, and
     * the value is passed on to MainActivity.
     */
    int notificationTap = 3;
    /**
     * Compared with -1 to decide whether the login screen intent gets a hint text.
     */
    int regcount = 0;
    /**
     * Newest version reported by the login reply; it stays 0 unless that reply carries a non-empty
     * "version", so with no report the update comparison in process is false for any positive
     * installed version.
     */
    private double versionNumber = 0;
    /**
     * Request code sent with the permission request and checked in onRequestPermissionsResult, so
     * results for other codes are ignored.
     */
    private final int REQUEST_PERMISSION = 101;
    /**
     * True while the first connection is being made, false once the second connection to the
     * returned address has been started; connected() branches on it.
     */
    private boolean connectingToAuthServer = true;
    TextView version;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        // requestFeature must run before setContentView, otherwise Android throws when the window
        // feature is requested.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash_new);
        GlobalClass.initvals(this);
        ImageView iv = findViewById(R.id.loaderimg);
        iv.setBackgroundResource(R.drawable.loaderanim);
        // The cast needs loaderanim to be an animation drawable resource, or it fails with a
        // ClassCastException before the rest of startup runs.
        AnimationDrawable frameAnimation = (AnimationDrawable) iv.getBackground();
        frameAnimation.start();
        // Clears every shown notification and the service's stored message list, so earlier
        // messages do not carry over into this launch.
        NotificationManager nMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancelAll();
        SFNotificationService.messageList.clear();
        // Resolved before any request, because the first request built in connected() sends it as
        // "imei".
        GlobalClass.IMEI_NUMBER = getDeviceID(splashscreen.this);
        MobileInfo.telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        ObjectHolder.sharedPref.storeData(com.bridafen.sf.www.SharedPref.SMSCOUNT, 0);

        // versionName is read here and used later both as a label and as a decimal number in
        // process; if the lookup fails, GlobalClass.versionName keeps whatever value it already
        // had.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            int versionCode = pInfo.versionCode;
            GlobalClass.versionName = pInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only shows a warning toast; startup continues whether or not a network is present.
        checkTypeOfConnection();

        Intent i = getIntent();
        notificationTap = i.getIntExtra("time", notificationTap);

        // Notification type: the "type" intent extra wins, otherwise the stored value, 1 if none
        // was stored; the result is written back so a later launch without the extra keeps it.
        SFNotificationService.type = i.getIntExtra("type", ObjectHolder.sharedPref.getValue(GlobalClass.type, 1));
        SharedPreferences.Editor editor = ObjectHolder.sharedPref.sharedPref.edit();
        editor.putInt(GlobalClass.type, SFNotificationService.type);
        editor.apply();
        // Starts the network sequence with the marker string that process treats as a command
        // rather than as a reply; the code 200 is not read on that path.
        process("notification", 200);
        version = findViewById(R.id.version);
        version.setText("App version: "+GlobalClass.versionName);
    }


    /**
     * Runs one ping command and blocks the calling thread until it exits; returns true only on
     * exit code 0, and false on a non-zero exit, on interruption or when the process cannot be
     * started.
     */
    private boolean executeCommand() {
        System.out.println("executeCommand");
        Runtime runtime = Runtime.getRuntime();
        try {
            Process mIpAddrProcess = runtime.exec("/system/bin/ping -c 1 8.8.8.8");
            int mExitValue = mIpAddrProcess.waitFor();
            System.out.println(" mExitValue " + mExitValue);
            if (mExitValue == 0) {
                return true;
            } else {
                return false;
            }
        } catch (InterruptedException ignore) {
            ignore.printStackTrace();
            System.out.println(" Exception:" + ignore);
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println(" Exception:" + e);
        }
        return false;
    }

    /**
     * Warns when there is no connection at all, or when mobile data is in use and reported as
     * slow; a Wi-Fi connection never triggers the slow warning here.
     */
    private void checkTypeOfConnection() {
        if (Connectivity.isInternetOn(splashscreen.this)) {

            if (Connectivity.isConnectedMobile(splashscreen.this)) {
                if (!Connectivity.isConnectedFast(splashscreen.this)) {
                    Toast.makeText(splashscreen.this, "You Don't have a fast internet connection may cause problems", Toast.LENGTH_LONG).show();
                }
            }
        } else {
            Toast.makeText(splashscreen.this, "You Are not connected to internet ", Toast.LENGTH_LONG).show();
        }
    }

    ///////////////////////// NEW UPDATE CHECK /////////////////////////////////////

    public void openupdatePopup(int mandatory, String msg)
    {
        // The popup is built inside runOnUiThread so it can be called from any thread. "Update"
        // opens the store and closes this screen; the second button continues with sendClientInfo.
        // When mandatory is 1 the second button gets an empty label instead of "Skip".
        splashscreen.this.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                CustomAlertDialog dialog = new CustomAlertDialog(splashscreen.this);
                dialog.setHeader("New Version Available");
                dialog.setBody(msg);
                dialog.setCenterIcon(R.drawable.ic_updated);

                dialog.setPositiveBtn((view) ->
                {
                    dialog.dismiss();
                    launchPlayStore(splashscreen.this, getPackageName());
                    finish(false);
                });

                dialog.setNegativeBtn((view) ->
                {
                    dialog.dismiss();
                    sendClientInfo();
                });

                dialog.showDialog("Update", isForceUpdate(mandatory) ? "" : "Skip");
            }
        });
    }

    /**
     * Closes the activity; the slide-out transition runs only when isBackPressed is true, so the
     * update path, which passes false, closes with the default animation.
     */
    public void finish(boolean isBackPressed) {
        if (isBackPressed) {
            overridePendingTransitionExit();
        }
        super.finish();
    }

    protected void overridePendingTransitionExit() {
        overridePendingTransition(R.anim.slide_from_left, R.anim.slide_to_right);
    }

    /**
     * Tries the store app's market scheme first; if no activity handles it, falls back to the web
     * page for the same package, started from this activity without the new-task flag.
     */
    private void launchPlayStore(Context context, String appPackageName) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("market://details?id=" + appPackageName));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Handles both the startup command and every server reply, chosen by res and msgCode:
     * "notification" opens the first connection, GET_SERVER_IP opens the second, CHECK_UPDATE
     * leads to the popup or the login request, and any other code is read as the login reply. A
     * parse error or missing key is caught at the end and printed, and the splash screen stays
     * open.
     */
    @Override
    public void process(String res, int msgCode) {
        try {

            if(res.equalsIgnoreCase("notification"))
            {
                // This flag tells connected() which phase the new connection belongs to. It must
                // be set before connectTo, because connected() reads it: true means the
                // first connection, which asks for the server address.
                connectingToAuthServer = true;
                Connect.connectTo(splashscreen.this, splashscreen.this, GlobalClass.SERVER_HOST, 4001, false);
            }
            else
            {
                if(msgCode == MsgConstant.GET_SERVER_IP)
                {
                    JSONObject json = new JSONObject(res);
                    // Missing keys leave ipaddr empty and port 0; PUBLIC_IP is assigned even when
                    // the address is empty.
                    String ipaddr = "";
                    if(json.has("ipaddress"))
                        ipaddr = json.getString("ipaddress");
                    int port = 0;
                    if(json.has("port"))
                        port = json.getInt("port");

                    GlobalClass.PUBLIC_IP = ipaddr;

                    // Only a non-empty address starts the second connection; with none, the user
                    // gets a toast and nothing else is called, so the splash stays.
                    if( ! ipaddr.equalsIgnoreCase("") )
                    {
                        connectingToAuthServer = false;
                        Connect.connectTo(splashscreen.this, splashscreen.this, ipaddr, 46036, true);
                    }
                    else
                    {
                        splashscreen.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                Toast.makeText(splashscreen.this, "No Server IP available contact head office  ", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }
                else if(msgCode == MsgConstant.CHECK_UPDATE)
                {
                    // "tag" is required: when it is absent, getBoolean throws and the outer catch
                    // stops the flow. A missing "mandatory" counts as 0, not forced, and a missing
                    // "message" gives an empty body.
                    final JSONObject obj = new JSONObject(res);
                    if (obj.getBoolean("tag"))
                    {
                        int mandatory=obj.has("mandatory") ? obj.getInt("mandatory") : 0;
                        String msg=obj.has("message") ? obj.getString("message") : "";

                        openupdatePopup(mandatory,msg);
                    }
                    else
                    {
                        sendClientInfo();
                    }
                }
                else
                {
                    // Login reply. "result" may be a number or a numeric string, since it goes
                    // through toString before parseInt. Result 3 opens login without reading
                    // settings, result 2 shows the server's "msg" and then login, and any other
                    // result compares the installed version with versionNumber.
                    final JSONObject obj = new JSONObject(res);
                    int result = Integer.parseInt(obj.get("result").toString());
                    if (result != 3) {
                        // "version" must be present when result is not 3, because getString throws
                        // on a missing key; an empty value keeps the previous versionNumber.
                        if (!obj.getString("version").trim().equalsIgnoreCase("")) {
                            versionNumber = Double.parseDouble(obj.getString("version").trim());
                        }

                        GlobalClass.processCallSettingData(obj);
                    }
                    if (result == 3)
                    {
                        Intent in = new Intent(splashscreen.this, ClientLogin.class);
                        if (regcount == -1) {
                            in.putExtra("hint", "We Cannot Login Application Correctly might be due to mobile/email changed. Please try Again");
                        }
                        startActivity(in);
                        finish();
                    } else if (result == 2)
                    {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(splashscreen.this);
                                // set dialog message
                                try {
                                    alertDialogBuilder.setMessage(obj.get("msg").toString()).setCancelable(false).setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                    startActivity(new Intent(splashscreen.this, ClientLogin.class));
                                                    finish();
                                                }
                                            });
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                AlertDialog alertDialog = alertDialogBuilder.create();
                                alertDialog.show();
                            }
                        });


                    } else if (Double.parseDouble(GlobalClass.versionName) < versionNumber) // UPDATE APP
                    {
                        try {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(splashscreen.this);
                                    String mess = "Please Update the Application";
                                    // set dialog message
                                    alertDialogBuilder.setMessage(mess).setCancelable(false).setPositiveButton("OK",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Only the "details?id=" path with the package name
                                                    // is passed on. The dialog cannot be cancelled, so
                                                    // the user must either update or press EXIT, which
                                                    // through finishAffinity closes this activity and
                                                    // those below it in the task.
                                                    String url = "details?id=" + getPackageName();
                                                    GlobalClass.openAppInPlayStore(splashscreen.this, url);
                                                    dialog.dismiss();
                                                }
                                            }).setNegativeButton("EXIT", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            finishAffinity();
                                        }
                                    });
                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else // SHOW HOME PAGE
                    {
                        goToNextScreen();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * First connection: sends the device id with an empty client code to ask for the address.
     * Second connection: on Android 6.0 and later all four runtime permissions must be granted
     * before startThread, otherwise they are requested and onRequestPermissionsResult continues
     * the flow; older versions grant permissions at install time, so the thread starts directly.
     */
    @Override
    public void connected()
    {
        if(connectingToAuthServer)
        {
            FormJSONData formJson = new FormJSONData();
            formJson.add("imei",GlobalClass.IMEI_NUMBER);
            formJson.add("clientcode", "");

            SendDataToServer auth = new SendDataToServer(splashscreen.this, splashscreen.this, MsgConstant.GET_SERVER_IP, true, formJson.getByteArr(), false,this);
            auth.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        else
        {
            GlobalClass.log("connected");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                if (checkPermission())
                    startThread();
                else
                    requestPermission();
            } else {
                startThread();
            }
        }
    }

    /**
     * Returns true only when all four permissions are granted; the first one missing returns false
     * at once.
     */
    private boolean checkPermission()
    {
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
            return false;

        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            return false;


        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            return false;

        return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_NOTIFICATION_POLICY) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Asks for all four permissions in one request; READ_PHONE_STATE comes first, which
     * onRequestPermissionsResult relies on when it reads index 0.
     */
    private void requestPermission()
    {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NOTIFICATION_POLICY}, REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // An empty result array means the request was interrupted, and it is ignored. Only the
        // phone permission decides whether to go on; the storage and notification results are not
        // checked. If phone access is denied and no rationale is to be shown, nothing further
        // happens and the splash stays.
        if (requestCode == REQUEST_PERMISSION && grantResults.length > 0) {

            boolean PhonePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            if (PhonePermission) {
                startThread();
            } else {
                if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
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
     * Cancel only closes the dialog, which leaves the splash open with no further step.
     */
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(splashscreen.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    /**
     * Runs the next step off the UI thread, so the update request and goToNextScreen are both
     * started from a background thread.
     */
    private void startThread() {
        Thread splashThread = new Thread() {
            @Override
            public void run()
            {
                try {
                    sleep(0);
                    // With notificationTap == 1 the next screen opens at once, without the update check, so
                    // no reply opens it a second time.
                    if(notificationTap != 1)
                        checknewUpdate();

                    if(notificationTap == 1)
                        goToNextScreen();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
        splashThread.start();
    }

    /**
     * Sends the installed version name; the reply comes back to process with CHECK_UPDATE. A
     * failure while building or starting the request is only printed.
     */
    private void checknewUpdate() {
        try {

            FormJSONData formJson = new FormJSONData();
            formJson.add("version", GlobalClass.versionName);

            SendDataToServer sendToServer = new SendDataToServer(splashscreen.this, splashscreen.this, MsgConstant.CHECK_UPDATE, true, formJson.getByteArr(), false, splashscreen.this);
            sendToServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends the login refresh whose reply process handles in its last branch. With no mobile
     * number, the routing in goToNextScreen runs at once. With the clientLogin flag (true by
     * default), a client code is also needed, otherwise the login screen opens; with the flag
     * false, the guest request is sent.
     */
    private void sendClientInfo()
    {
        boolean clientLogin = ObjectHolder.sharedPref.getValue(com.bridafen.sf.www.SharedPref.clientLogin,true);

        // The stored FCM token is preferred; Firebase is asked directly only when the stored value
        // is empty.
        String mRegId = ObjectHolder.sharedPref.getValue(com.bridafen.sf.www.SharedPref.FCM_TOKEN,"");
        if(TextUtils.isEmpty(mRegId))
            mRegId = FirebaseInstanceId.getInstance().getToken();

        if(!GlobalClass.getMOBILE_NO().equalsIgnoreCase("")) {
            if (clientLogin) {
                if (!GlobalClass.getCLIENT_CODE().equalsIgnoreCase("") && !GlobalClass.getMOBILE_NO().equalsIgnoreCase("")) {
                    ObjectHolder.sharedPref.storeData(com.bridafen.sf.www.SharedPref.clientLogin,true);
                    //send format
                    FormJSONData formdata = new FormJSONData();
                    formdata.add("regid", mRegId);
                    formdata.add("gcmregid", mRegId);
                    formdata.add("imei", GlobalClass.IMEI_NUMBER);
                    formdata.add("mobileno", GlobalClass.getMOBILE_NO());
                    formdata.add("clientcode", GlobalClass.getCLIENT_CODE());
                    // Field names differ between the client and guest requests ("regid" against
                    // "regId", "mobileno" against "mobileNo"), so each must stay exactly as
                    // written.
                    formdata.add("os", "af");
                    formdata.add("reqtype", "update");
                    formdata.add("version", GlobalClass.versionName);
                    formdata.add("mailId", "");

                    SendDataToServer p = new SendDataToServer(splashscreen.this, splashscreen.this, MsgConstant.CLIENT_LOGIN, true, formdata.getByteArr(), true, splashscreen.this);
                    p.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else
                {
                    startActivity(new Intent(splashscreen.this, ClientLogin.class));
                    finish();
                }
            }
            else {
                if (!GlobalClass.getMOBILE_NO().equalsIgnoreCase("")) {
                    // When a guest mobile number is stored, it is copied into the MOBILE_NO
                    // preference before the guest request is built.
                    if (!ObjectHolder.sharedPref.getValue(com.bridafen.sf.www.SharedPref.GUEST_MOB_NO, "").isEmpty())
                        ObjectHolder.sharedPref.storeData(com.bridafen.sf.www.SharedPref.MOBILE_NO, ObjectHolder.sharedPref.getValue(com.bridafen.sf.www.SharedPref.GUEST_MOB_NO, ""));
                    //send format
                    FormJSONData formdata = new FormJSONData();
                    formdata.add("regId", mRegId);
                    formdata.add("gcmregid", mRegId);
                    formdata.add("imei", GlobalClass.IMEI_NUMBER);
                    formdata.add("mobileNo", GlobalClass.getMOBILE_NO());
                    formdata.add("version", GlobalClass.versionName);
                    formdata.add("os", "af");
                    formdata.add("isGuestLogin", Variables.isGuestLogin+"");
                    formdata.add("name", "");
                    formdata.add("mailId", "");

                    SendDataToServer p = new SendDataToServer(splashscreen.this, splashscreen.this, MsgConstant.GUEST_LOGIN, true, formdata.getByteArr(), true, splashscreen.this);
                    p.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
                else
                {
                    startActivity(new Intent(splashscreen.this, ClientLogin.class));
                    finish();
                }
            }
        }
        else
        {
            goToNextScreen();
        }
    }

    /**
     * REG_STATUS 0 opens the login screen, with a hint when regcount is -1; any other value opens
     * MainActivity on the UI thread and passes notificationTap along. Either way this screen
     * finishes.
     */
    private void goToNextScreen() {
        if (GlobalClass.getREG_STATUS() == 0)
        {
            Intent in = new Intent(splashscreen.this, ClientLogin.class);
            if (regcount == -1) {
                in.putExtra("hint", "We Cannot Register Application Correctly Please try Again");

            }
            startActivity(in);
            finish();

        }
        else {
            splashscreen.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(splashscreen.this, MainActivity.class).putExtra("notificationTap", notificationTap));
                    finish();
                }
            });
        }

    }

    /**
     * A failure of either connection skips the remaining checks and goes straight to the routing
     * in goToNextScreen.
     */
    @Override
    public void serverNotAvailable() {
        goToNextScreen();
    }

    /**
     * Returns the cached id first. Otherwise it uses the telephony device id, or the current time
     * in milliseconds as a string when that id is null, empty or throws. A null context falls back
     * to GlobalClass.mainContext.
     */
    public static String getDeviceID(Context c) {
        String deviceId = "";
        try {
            if (c == null)
                c = GlobalClass.mainContext;
            deviceId = ObjectHolder.sharedPref.getValue(GlobalClass.IMEI, "");
            if (!deviceId.equalsIgnoreCase(""))
                return deviceId;

            TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE, the time-based id is returned before the storeData call at
            // the end, so it is not cached and a later call makes a new one; it is also written to
            // GlobalClass.IMEI_NUMBER directly.
            if (ActivityCompat.checkSelfPermission(c,
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                GlobalClass.IMEI_NUMBER = new Date().getTime() + "";
                return GlobalClass.IMEI_NUMBER;
            }
            try {

                deviceId = tm.getDeviceId();
            } catch (Exception e) {
                e.printStackTrace();
                deviceId = "";
            }

            if (deviceId == null || deviceId.equalsIgnoreCase("")) {

                deviceId = new Date().getTime() + "";
            }

        } catch (Exception e) {
            e.printStackTrace();
            deviceId = new Date().getTime() + "";

        }
        ObjectHolder.sharedPref.storeData(GlobalClass.IMEI, deviceId);
        return deviceId;
    }

    /**
     * Only 1 means forced; 0, 2 or any other value lets the user skip the update.
     */
    public boolean isForceUpdate(int force)
    {
        boolean forceupdate=false;

        if(force==1)
        {
            forceupdate=true;
        }
        return  forceupdate;
    }

    @Override
    public void reqSent(int bytesSent) {

    }
}
