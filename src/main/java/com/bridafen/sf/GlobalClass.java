/*
 * Holds app-wide static state and helpers shared across screens: preference-key strings,
 * notification-server URLs, formatters, and references such as the main context that other classes
 * set and read. Registration and login data pass through ObjectHolder.sharedPref via small getter
 * and setter pairs. Notifications live in a local notificationDB SQLite table that initvals
 * creates, doInsert appends to, and deleteHistory, the count queries and updateTimeInDatabase read
 * or trim. Timestamps move between epoch values and a 1980-based second count through
 * getLongTime1980 and getLongTime1970. Many UI helpers cast mainContext to MainActivity, so it
 * must hold that activity before they run.
 */
package com.bridafen.sf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bridafen.sf.alermService.AlarmReceiver;
import com.bridafen.sf.alermService.AlermSet;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.constants.PositionContraints;
import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.customview.CustomPopUpWindow_Sorting;
import com.bridafen.sf.customview.CustomPopupWindowMW;
import com.bridafen.sf.customview.CustomPopupWindow_LongClickScrip;
import com.bridafen.sf.enums.Exch;
import com.bridafen.sf.enums.ExchType;
import com.bridafen.sf.enums.Exchange;
import com.bridafen.sf.exception.NotFoundException;
import com.bridafen.sf.fonts.Fonts;
import com.bridafen.sf.fonts.OverrideFont;
import com.bridafen.sf.fragments.Portfolio;
import com.bridafen.sf.interfaces.PortfolioSorting;
import com.bridafen.sf.lib.DBHelper;
import com.bridafen.sf.listener.OnPopupListener;
import com.bridafen.sf.req.ReqSent;
import com.bridafen.sf.req.SendDataToServer;
import com.bridafen.sf.req.structure.StructAddScripInGroupReq;
import com.bridafen.sf.respstructure.GroupScripDetails;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;
import com.bridafen.sf.www.WebLog;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so the state here is shared by all callers for the life of the process,
 * and any field written by one screen is seen by the others.
 */
public class GlobalClass {
    /**
     * These three are preference key names; the strings are the keys under which data is stored,
     * not the data itself.
     */
    public static final String GUEST_MOB_NO = "gmobno";
    public static final String SOUNDS = "Sounds";
    public static final String VIBRATION = "Vibration";
    /**
     * Set by initvals to the app's cache directory; null until initvals has run.
     */
    public static File cDir;
    /**
     * Read by the color, navigation, spinner and popup helpers below, several of which cast it to
     * MainActivity; it is not assigned in this class, so it must already hold the main activity
     * before those helpers are called.
     */
    public static Context mainContext;
    /**
     * Obtained from the clipboard system service in initvals.
     */
    public static ClipboardManager myClipboard;
    public static final String ClientCode = "";
    /**
     * Loaded from the comic.ttf asset in initvals; if that load throws, the field stays null.
     */
    public static Typeface tf;    //font declaration
    /**
     * SimpleDateFormat instances are not thread-safe, so these shared static formatters should
     * only be used from one thread at a time.
     */
    public static SimpleDateFormat datetimeFormat = new SimpleDateFormat(
            "EEE, MMM d, h:mm a");
    public static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "EEE, MMM d");
    public static SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");

    /**
     * Both currency formatters use the en-IN locale; the static block below sets their fraction
     * digits once at class load.
     */
    public static Format moneyFormat_noDecimal = NumberFormat
            .getCurrencyInstance(new Locale("en", "in"));
    public static Format moneyFormat_twoDecimal = NumberFormat
            .getCurrencyInstance(new Locale("en", "in"));

    static {
        ((NumberFormat) moneyFormat_noDecimal).setMaximumFractionDigits(0);
        ((NumberFormat) moneyFormat_noDecimal).setMinimumFractionDigits(0);
        ((NumberFormat) moneyFormat_twoDecimal).setMaximumFractionDigits(0);
        ((NumberFormat) moneyFormat_twoDecimal).setMinimumFractionDigits(0);
    }

    /**
     * Not assigned in this class; other code stores its handlers here so background work can post
     * messages to the UI.
     */
    public static Handler initUiHander;
    public static Handler uiHander;

    public static String type = "TYPE";
    public static String SAVESETTINGS = "SAVESETTINGS";
    public static final String ARG_PARAM1 = "section_number";
    public static boolean saveCallSettings = true;
    public static String versionName = "";
    public static String guestCode = "";
    public static String guestMobile = "";
    public static String guestLogin = "guestLogin";
    public static String GCM_REG_ID = "GCM_REG_ID";

    public static WebView webView = null;
    public static Bundle webViewBundle;


    public static boolean select = true;


    public static boolean inNotification = true;

    public static GroupScripDetails selectedGSDetails;
    /**
     * Twenty pie-chart slice colors; entries with eight hex digits are parsed by Color.parseColor
     * as alpha first, so for example #b4195298 has alpha 0xb4 and is partly transparent.
     */
    public static Integer[] colorsforportfoliopiechart = new Integer[]{Color.parseColor("#4bb5c4"),
            Color.parseColor("#c0f667"),
            Color.parseColor("#3dc19c"),
            Color.parseColor("#79f440"),
            Color.parseColor("#26ade4"),
            Color.parseColor("#ec1010"),
            Color.parseColor("#b4195298"),
            Color.parseColor("#FF7F6B"),
            Color.parseColor("#F0A19C"),
            Color.parseColor("#FFFF2A"),
            Color.parseColor("#9B7F19"),
            Color.parseColor("#b476a229"),
            Color.parseColor("#c5c0c0"),
            Color.parseColor("#FF7FFF"),
            Color.parseColor("#B0CE23"),
            Color.parseColor("#fce6c0"),
            Color.parseColor("#e5f7ae"),
            Color.parseColor("#28438C"),
            Color.parseColor("#5CCEB5"),
            Color.parseColor("#D4FF00")

    };

    public static String IMEI_NUMBER = "0000000000000000";

    public static String GCMString = "GCM";
    public static String ALLString = "ALL";

    public static String clientLogin = "clientLogin";

    public static String PUBLIC_IP = "";

    public static String IMEI = "IMEI";

    /**
     * Private key used by completeReg and getREG_STATUS; it is a separate flag from
     * SharedPref.REG_COMPLETED.
     */
    private static String CLIENT_CODE = "CLIENT_CODE";
    private static String REG_STATUS = "REG_STATUS";


    /** The server host (auth socket, reconnect socket, HTTP); system property sf.server.host overrides it. */
    public static String SERVER_HOST = System.getProperty("sf.server.host", "203.0.113.10");
    /**
     * Built once when the class loads, as are the endpoint strings below, so changing SERVER_HOST
     * afterwards does not change any of these URLs.
     */
    public static String connection = "http://" + SERVER_HOST + ":51527/notification/";
    public static String Messageconformation = connection + "Messageconformation";
    public static String ResendSMS = connection + "ResendSMS";

    public static String CallSettings = connection + "CallSettings";
    public static String FetchMsgs = connection + "WindowsNotificationLog";
    /**
     * Ends with the query parameter name, so callers must append the client code to form the full
     * request URL.
     */
    public static String getEncryptedClientCode = connection + "getEncryptedClientCode?clientCode=";
    public static String tradeOnlineURL = "https://itrading.broker.example/html5/";
    /**
     * Preference key holding the number of days of notification history that deleteHistory keeps.
     */
    public static String DeleteHistory = "DELETE_HISTORY";


    public static String SMSCODE = "SMSCODE";
    private static String SMSCOUNT = "SMSCOUNT";
    private static String MOBCHANGE = "MOBCHANGE";
    private static String CNAME = "CNAME";




    /**
     * Preference key read by getFontSize; the stored value is a float size.
     */
    public static String FontSize = "FONTSIZE";

    /**
     * Preference keys under which processCallSettingData stores the per-category integer settings
     * received from the server.
     */
    public static String Intraday = "INTRADAY";
    public static String ShortTerm = "SHORTTERM";
    public static String RealTimeTrade = "REALTIMETRADE";
    public static String Investment = "INVESTMENT";
    public static String LongTerm = "LONGTERM";
    public static String FnO = "FNO";
    public static String CommCurr = "COMMCURR";


    public static String tradeOnlinepPackageName = "com.example.tradeonline";
    /**
     * Single-letter codes for small, medium and large text size choices.
     */
    public static String smallFont = "s";
    public static String mediumFont = "m";
    public static String largeFont = "l";

    public static int eventCount = 0;
    public static int tradeCount = 0;

    public static ArrayList messageEventList = new ArrayList<>();
    public static ArrayList messageTradeList = new ArrayList<>();
    public static boolean saveSettings = true;
    public static boolean saveWebViewState = false;
    /**
     * Used as the prefix of the error messages logged by the deleteScrip overloads.
     */
    private static String className = GlobalClass.class.getSimpleName();

    public static String selectedSegment = "";
    public static boolean  isAppRunning = false;
    public static String OS = "ANDROID_F";

    /**
     * Rebuilds the family client spinner. Each entry is split on "|" into code and name; a guest's
     * entry is the bare code, which then stands for the name too. Only caller 9 adds an "All" entry.
     */
    public static void resetSpinner(Context context, int caller){
        try {
            List<String> familyClientCodes=new ArrayList<>();
            // The map is replaced, not cleared, so codes from an earlier family list do not linger
            // after a refresh.
            Variables.clientCodeANDNameHM = new HashMap<>();
            for(int i=0;i<Variables.familyClientCodesWithName.length;i++){
                // split takes a regex, so the pipe must be escaped; "C1|Name One" gives
                // ["C1","Name One"] and a bare "G7" gives ["G7"], whose last element doubles as
                // the name.
                String[] account=Variables.familyClientCodesWithName[i].split("\\|");
                if(account[0]!=null){
                    familyClientCodes.add(account[0]);
                    Variables.clientCodeANDNameHM.put(account[0],account[account.length - 1]);
                }
            }
            if (caller == PositionContraints.PORTFOLIO) {
                familyClientCodes.add("All");
                Variables.clientCodeANDNameHM.put("All","All");
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.simple_spinner_item,familyClientCodes);
            adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_1);
            MainActivity.familtCCodesSpinner.setAdapter(adapter);
            // Stays -1 when the saved selection matches none of the family codes.
            int position = -1;
            // The selected code falls back to the logged-in client code when no explicit selection
            // has been saved.
            String cCode = ObjectHolder.sharedPref.getValue(SharedPref.CLIENT_CODE, "");
            String SelectedClientCode = ObjectHolder.sharedPref.getValue(SharedPref.SELECTED_CLIENT_CODE, cCode);
            // The loop is bounded by the original array length, so an "All" entry appended at the
            // end can never be chosen as the saved selection.
            for (int j = 0; j < Variables.familyClientCodesWithName.length; j++) {
                if (familyClientCodes.get(j).trim().equalsIgnoreCase(SelectedClientCode.trim())) {
                    position = j;
                    break;
                }
            }
            MainActivity.familtCCodesSpinner.setSelection(position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns true only when an active network exists and reports connected and available; a null
     * manager or no active network gives false.
     */
    public static boolean isConnectionAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.isConnectedOrConnecting() && networkInfo.isAvailable()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Tries the store app's market URI first and falls back to a web URL when no activity handles
     * it; the fallback call is not guarded, so a second ActivityNotFoundException reaches the
     * caller.
     */
    public static void openAppInPlayStore(Context context, String appPackageName) {
        context.getPackageName();

        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/" + appPackageName)));
        }
    }

    /**
     * Below API 23, or with a null context or permission list, this returns true because runtime
     * permission checks do not apply; otherwise it stops at the first permission not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds a plain-text send intent to the fixed feedback address with an empty body for the
     * user's mail app to complete.
     */
    public static void sendEmail(Context context) {
        String[] emailIds = new String[1];
        emailIds[0] = "feedback@vendor.example";
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setData(Uri.parse("mailto:"));
        emailIntent.setType("text/plain");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, emailIds);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Marble - Feedback");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        try {
            // If no app can handle the intent, the exception is printed and nothing is shown to
            // the user.
            context.startActivity(emailIntent);
        } catch (ActivityNotFoundException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Converts using the display density, e.g. 10 dp on a screen with density 2.0 gives 20 px.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * The context must be an Activity, otherwise the cast throws; the dialog is built on the UI
     * thread, so this can be called from background threads, and it closes only through OK.
     */
    public static void showMsg(final String msg, final Context context) {
        Activity act = (Activity) context;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);


                builder.setMessage(msg).setCancelable(
                        false).setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog customAlert = builder.create();
                customAlert.show();
            }
        });
    }

    /**
     * Same non-cancelable dialog as showMsg, but OK also starts MainActivity from
     * MainActivity.mainContext.
     */
    public static void showMsgAndReopenMain(final String msg, final Context context) {
        Activity act = (Activity) context;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setMessage(msg).setCancelable(
                        false).setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                Intent intent = new Intent(MainActivity.mainContext, MainActivity.class);
                                MainActivity.mainContext.startActivity(intent);
                            }
                        });
                AlertDialog customAlert = builder.create();
                customAlert.show();
            }
        });
    }
    /**
     * OK dismisses the dialog and then switches the main activity to the NETUPI screen through
     * displayView.
     */
    public static void showMsgAndOpenNetUpi(final String msg, final Context context) {
        Activity act = (Activity) context;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(msg).setCancelable(
                        false).setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                GlobalClass.displayView(PositionContraints.NETUPI);
                            }
                        });
                AlertDialog customAlert = builder.create();
                customAlert.show();
            }
        });
    }

    /**
     * Shared state for showRateAlertMsg: alert is non-null while a rate alert is on screen, and
     * alertMessage holds all text shown in it so far.
     */
    private static AlertDialog alert = null;
    private static AlertDialog.Builder builder = null;
    private static String alertMessage = "";

    /**
     * Merges rapid messages into one dialog instead of stacking several; e.g. "A" followed by "B"
     * before dismissal shows "A" and "B" on two lines in a single alert.
     */
    public static void showRateAlertMsg(final String msg, final Context context) {
        Activity act = (Activity) context;
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // No alert on screen, so a fresh dialog is created and the accumulated text
                // restarts from this message.
                if (GlobalClass.alert == null) {
                    builder = new AlertDialog.Builder(context);
                    alertMessage = "";
                    alertMessage = msg;
                    builder.setMessage(msg).setCancelable(
                            false).setPositiveButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });
                    alert = builder.create();
                    alert.show();
                } else {
                    // An alert is already showing, so the new line is appended and written
                    // straight into its message view.
                    alertMessage = alertMessage + "\n" + msg;
                    // android.R.id.message is the TextView that AlertDialog uses for the text set
                    // with setMessage.
                    final TextView textView = alert.findViewById(android.R.id.message);
                    textView.setText(alertMessage);
                }
                // Clearing the field on dismissal makes the next message open a new dialog rather
                // than append to a closed one; the listener is set again on every call.
                alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        alert = null;
                    }
                });
            }
        });
    }

    /**
     * Returns the SHA-256 digest of the message's default-charset bytes as 64 lowercase hex
     * characters.
     */
    public static String hashCal(String msg) {
        byte[] input = msg.getBytes();

        StringBuffer strBuf = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            md.reset();
            md.update(input);
            byte byteData[] = md.digest();
            for (int i = 0; i < byteData.length; i++) {
                // Masking with 0xff removes sign extension, so byte -1 becomes 255 and prints as
                // "ff" instead of a long negative hex value.
                String hex = Integer.toHexString(0xff & byteData[i]);
                // Pads single-digit bytes so each byte takes two characters, e.g. 0x0a gives "0a"
                // rather than "a".
                if (hex.length() == 1) strBuf.append("0");
                strBuf.append(hex);
            }

        } catch (NoSuchAlgorithmException e) {

        }
        // When SHA-256 is unavailable, nothing is appended and the result is an empty string.
        return strBuf.toString();
    }

    public static void log(String msg) {
        System.out.println(msg);
    }


    /**
     * Deletes notifications older than the configured number of days, keeping rows of type 2
     * regardless of age.
     */
    public static void deleteHistory() {
        try {
            int dayCount = ObjectHolder.sharedPref.getValue(DeleteHistory, 7);
            // Out-of-range values fall back to the 7-day default; for example 120 is reset to 7,
            // while 0 keeps only rows stamped after the current moment.
            if (dayCount < 0 || dayCount > 91) {
                dayCount = 7;
            }
            Calendar cutoff = Calendar.getInstance();
            cutoff.add(Calendar.DAY_OF_YEAR, -dayCount);
            DBHelper.openDB(MainActivity.mainContext);
            if (DBHelper.myDataBase.isOpen()) {
                // The cutoff is in seconds, so rows must hold mtime in seconds for this comparison
                // to work; e.g. 7 days before now removes rows older than now minus 604,800
                // seconds.
                DBHelper.myDataBase.execSQL("delete from notificationDB where mtime <" + cutoff.getTimeInMillis() / 1000 + " and type!=2;");
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public static long getCurrentTimeInSeconds() {
        return Calendar.getInstance().getTimeInMillis() / 1000;
    }

    /**
     * Counts rows of type 1; it does not open the database, so DBHelper.myDataBase must already be
     * open, and any failure returns 0.
     */
    public static int getEventCount() {
        int count = 0;
        try {
            // count(*) returns a single row, so the loop runs once and keeps that value.
            Cursor c = DBHelper.myDataBase.rawQuery("select count(*) from notificationDB where type=1;", null);
            while (c.moveToNext()) {
                count = c.getInt(0);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Counts rows of type 2, the same rows deleteHistory keeps; the database must already be open,
     * and any failure returns 0.
     */
    public static int getTradeConfCount() {
        int count = 0;
        try {
            Cursor c = DBHelper.myDataBase.rawQuery("select count(*) from notificationDB where type=2;", null);
            while (c.moveToNext()) {
                count = c.getInt(0);
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Scales by the user's font scale as well as density and truncates, e.g. 14 sp at a scaled
     * density of 2.5 gives 35 px.
     */
    public static int intToSP(Context context, int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, context.getResources().getDisplayMetrics());
    }

    /**
     * Falls back to the small-font dimension resource, which getDimension returns already
     * converted to pixels.
     */
    public static float getFontSize(Context context) {
        return ObjectHolder.sharedPref.getValue(FontSize, context.getResources().getDimension(R.dimen.smallFont));
    }

    /**
     * Stores the pair that getCLIENT_CODE and getMOBILE_NO later read back, and that doInsert
     * stamps on each notification row.
     */
    public static void saveMC(String mobileNo, String clientCode) {
        ObjectHolder.sharedPref.storeData(SharedPref.CLIENT_CODE, clientCode);
        ObjectHolder.sharedPref.storeData(SharedPref.MOBILE_NO, mobileNo);
    }

    /**
     * Writes 1 under the private REG_STATUS key; getREG_STATUS returns 0 until this has been
     * called.
     */
    public static void completeReg() {
        ObjectHolder.sharedPref.storeData(REG_STATUS, 1);
    }

    public static int getREG_STATUS() {
        return ObjectHolder.sharedPref.getValue(REG_STATUS, 0);
    }
    /**
     * Sets the SharedPref.REG_COMPLETED flag, which is independent of REG_STATUS;
     * getRegistratinStatus returns 0 until this runs.
     */
    public static void RegistrationCompletionStatus() {
        ObjectHolder.sharedPref.storeData(SharedPref.REG_COMPLETED, 1);
    }
    public static int getRegistratinStatus() {
        return ObjectHolder.sharedPref.getValue(SharedPref.REG_COMPLETED, 0);
    }
    public static String getMOBILE_NO() {
        return ObjectHolder.sharedPref.getValue(SharedPref.MOBILE_NO, "");
    }
    public static String getCLIENT_CODE() {
        return ObjectHolder.sharedPref.getValue(SharedPref.CLIENT_CODE, "");
    }

    /**
     * Stores 1 under SMSCODE, the same key saveSMS writes.
     */
    public static void clearSMS() {
        ObjectHolder.sharedPref.storeData(SharedPref.SMSCODE, 1);
    }

    public static void saveSMS(int val) {
        ObjectHolder.sharedPref.storeData(SharedPref.SMSCODE, val);
    }

    /**
     * Allows the first three calls and refuses every later one, since the stored count goes 0, 1,
     * 2 and then 3 or more; nothing in this class resets it.
     */
    public static boolean isAllowedSMS() {
        int count = ObjectHolder.sharedPref.getValue(SharedPref.SMSCOUNT, 0);
        // The counter is increased before the check, so refused calls also raise it.
        ObjectHolder.sharedPref.storeData(SharedPref.SMSCOUNT, count + 1);
        if (count < 3) {
            return true;
        }
        return false;
    }



    /**
     * Stores the name under the private CNAME key that getCNAME reads back, with "" when nothing
     * has been saved.
     */
    public static void saveCname(String cname) {
        ObjectHolder.sharedPref.storeData(CNAME, cname);
    }


    public static String getCNAME() {
        return ObjectHolder.sharedPref.getValue(CNAME, "");
    }

    /**
     * Sets up shared resources once at startup: cache dir, clipboard, override fonts, a typeface,
     * the version name and the notification table.
     */
    public static void initvals(Context context) {
        cDir = context.getCacheDir();
        myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ObjectHolder.overrideFonts = new OverrideFont(context, Fonts.AVENIR_NORMAL);
        ObjectHolder.overrideFontsBold = new OverrideFont(context, Fonts.AVENIR_BOLD);

        try {
            // All remaining steps share one try block, so a missing comic.ttf asset leaves
            // versionName empty and skips creating the table here.
            tf = Typeface.createFromAsset(context.getAssets(), "comic.ttf");

            // get version name
            versionName = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionName;


            // create table
            DBHelper.openDB(context);
            // This schema already includes the tag column, so tables created here need no later
            // ALTER in doInsert.
            if (DBHelper.myDataBase.isOpen()) {
                DBHelper.myDataBase.execSQL("create table if not exists "
                        + "notificationDB" + "(mobileno TEXT,ccode TEXT,type INT,id INT,message TEXT,mtime BIGINT,tag INT NOT NULL DEFAULT 0);");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the newest notification time as 1980-based seconds, or 0 when the table is empty or
     * the query fails.
     */
    public static long getLatestMsgTime(Context context) {

        long latestMsgTimestamp = 0;
        try {

            DBHelper.openDB(context);
            if (DBHelper.myDataBase.isOpen()) {
                Cursor allRows = DBHelper.myDataBase
                        .rawQuery(
                                "select MAX(mtime) from notificationDB;", null);

                if (allRows != null) {
                    while (allRows.moveToNext()) {
                        long time;
                        time = allRows.getLong(0);
                        // MAX over an empty table yields NULL, which getLong reads as 0, so an
                        // empty table returns 0 at this point.
                        if (time == 0)
                            return 0;
                        // Stored times are seconds, so they are scaled to milliseconds before
                        // getLongTime1980 converts them.
                        latestMsgTimestamp = getLongTime1980(time * 1000);
                    }
                }
            }

        } catch (Exception e) {
            WebLog.log(e);
            return 0;
        }
        return latestMsgTimestamp;
    }


    /**
     * Maps a message to a category tag by the first matching phrase: 1 Intraday, 2 Short Term, 3
     * long term, 4 fno, 5 commodity, else 0.
     */
    public static int getTag(String data) {
        try {
            // The first two checks are case-sensitive while the later ones lowercase the text;
            // e.g. "intraday call" matches none of them, and "Long Term buy" returns 3.
            if (data.contains("Intraday")) {
                return 1;
            } else if (data.contains("Short Term")) {
                return 2;
            } else if (data.toLowerCase().contains("long term")) {
                return 3;
            } else if (data.toLowerCase().contains("fno")) {
                return 4;
            } else if (data.toLowerCase().contains("commodity")) {
                return 5;
            }
        } catch (Exception e) {
            WebLog.log("setTag method", e);
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Converts epoch milliseconds to seconds counted from 1 January 1980 local midnight, shifted
     * forward by 5.5 hours.
     */
    public static long getLongTime1980(long time) {
        try {
            String str = String.valueOf(time);
            // A value with more than 13 digits is divided by 1000 once; a 13-digit value such as
            // 1700000000000 passes through unchanged.
            if (str.length() > 13) {
                time = time / 1000;
            }
            // new Date(80, 0, 1) counts years from 1900 and months from 0, giving local midnight
            // on 1 January 1980; 19,800,000 ms is 5.5 hours. If time equals that midnight, the
            // result is 19,800 seconds.
            long time2 = time - new Date(80, 0, 1).getTime() + 19800000;
            return time2 / 1000;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return 0;
    }


    /**
     * Reverses the 1980 shift: the input is taken in milliseconds relative to the 1980 mark, 5.5
     * hours are removed, and epoch seconds are returned.
     */
    public static long getLongTime1970(long time) {
        try {
            // Example: an input of 19,800,000 returns the epoch seconds of local midnight on 1
            // January 1980.
            long temTime = time - 19800000 + new Date(80, 0, 1).getTime();
            return temTime / 1000;

        } catch (Exception e) {
            e.printStackTrace();

        }
        return 0;
    }

    /**
     * Formats a timestamp as day, short month and 24-hour time, e.g. "01Jan 05:30:00" for 0 when
     * the device time zone is UTC.
     */
    public static String getDateTime1970(long lDateTime1970) {


        try {
            SimpleDateFormat sharedFormat = new SimpleDateFormat("ddMMM HH:mm:ss");
            // Accepts seconds or milliseconds: more than ten digits means milliseconds, which are
            // cut back to seconds first.
            if (String.valueOf(lDateTime1970).trim().length() > 10) {
                lDateTime1970 = lDateTime1970 / 1000;
            }
            // Back to milliseconds plus a 5.5-hour shift, and the formatter then applies the
            // device's default time zone on top of it.
            lDateTime1970 = (lDateTime1970 * 1000) + 19800000;
            Date date = new Date(lDateTime1970);
            String sd = sharedFormat.format(date);
            return sd;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * Appends one notification row tagged with the stored mobile number and client code; the
     * database is opened here, so callers need not open it first.
     */
    public static void doInsert(final String message, final long mtime, final int type, final int id, final Context context, final int tag) {

        DBHelper.openDB(context);
        if (DBHelper.myDataBase.isOpen()) {
            // create table
            DBHelper.myDataBase
                    .execSQL("create table if not exists "
                            + "notificationDB"
                            + "(mobileno TEXT,ccode TEXT,type int,id int,message TEXT,mtime BIGINT);");


            // insert into database
            String mobileno = getMOBILE_NO();
            // The client code is stored in lowercase, so lookups on ccode must lowercase their
            // input too.
            String ccode = getCLIENT_CODE().toLowerCase();

            // adds the tag column to tables created without it
            try {
                // Compiling a query on a missing column throws, which is how older tables without
                // tag are detected and then altered.
                DBHelper.myDataBase
                        .rawQuery(
                                "select tag from notificationDB ;", null);
            } catch (Exception e) {

                DBHelper.myDataBase.execSQL("ALTER TABLE "
                        + "notificationDB" + " ADD COLUMN tag int NOT NULL DEFAULT 0;");
            }

            // The insert is positional, so the seven bindings must follow the table's column
            // order: mobileno, ccode, type, id, message, mtime, tag; binding a null message
            // throws.
            SQLiteStatement compiledinsert = DBHelper.myDataBase
                    .compileStatement("insert into "
                            + "notificationDB"
                            + " values(?,?,?,?,?,?,?) ");
            compiledinsert.bindString(1, mobileno);
            compiledinsert.bindString(2, ccode);
            compiledinsert.bindLong(3, type);
            compiledinsert.bindLong(4, id);
            compiledinsert.bindString(5, message);
            compiledinsert.bindLong(6, mtime);
            compiledinsert.bindLong(7, tag);
            compiledinsert.executeInsert();

        }
    }

    /**
     * Starts the animation resource on the view after a start offset of delay milliseconds; a null
     * view gives null and starts nothing.
     */
    public static Animation PlayAnim(View v, Context context, int animType,
                                     int delay) {
        if (v != null) {
            Animation anim = AnimationUtils.loadAnimation(context, animType);
            anim.setStartOffset(delay);
            // The fixed 500 ms duration overrides whatever duration the animation resource
            // declares.
            anim.setDuration(500);
            v.startAnimation(anim);
            return anim;
        } else {
            return null;
        }
    }

    /**
     * Normalizes rows whose mtime is later than now in seconds, which catches times stored in
     * milliseconds, down to seconds; the database must already be open.
     */
    public static void updateTimeInDatabase() {

        try {
            long timestamp = getCurrentTimeInSeconds();
            // A 13-digit millisecond value such as 1700000000000 is far larger than the current
            // seconds count, so rows stored in milliseconds are selected.
            Cursor c = DBHelper.myDataBase.rawQuery("select id,mtime from notificationDB where mtime > " + timestamp + ";", null);
            if (c != null) {
                while (c.moveToNext()) {
                    long mTime = c.getLong(1);
                    // More than ten digits means milliseconds; 1700000000000 becomes 1700000000,
                    // while a future time already in seconds is written back unchanged.
                    if (String.valueOf(mTime).trim().length() > 10) {
                        mTime = c.getLong(1) / 1000;
                    }
                    int id = c.getInt(0);
                    ContentValues updateValues = new ContentValues();
                    updateValues.put("mtime", mTime);
                    // The update matches on id, so every row sharing that id receives this value.
                    DBHelper.myDataBase.update("notificationDB", updateValues, "id=" + id, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies the server's call settings: alarm reminder, family or guest client codes and
     * per-category integer preferences.
     */
    public static void processCallSettingData(JSONObject obj) {
        try {
            // These six keys are required; a missing one throws JSONException, which is printed,
            // and the remaining steps, including the preference writes, are skipped.
            int shortTerm = obj.getInt("short");
            int longTerm = obj.getInt("long");
            int intraday = obj.getInt("intraday");
            int fno = obj.getInt("fno");
            int comcur = obj.getInt("comcur");
            int realTimeTrade = obj.getInt("realTimeTrade");
            // The alarm keys are optional; missing values fall back to -1 and "".
            Variables.alarmInterval = obj.has("alarminterval") ? obj.getInt("alarminterval") : -1;
            Variables.alarmMsg = obj.has("alarmmsg") ? obj.getString("alarmmsg") : "";
            // The reminder fires alarmInterval seconds on; AlarmReceiver posts it if the app is not
            // running then.
            Context alarmContext = MyApplication.getContext();
            new AlermSet(alarmContext).triggerAlarmManager(Variables.alarmInterval, PendingIntent.getBroadcast(alarmContext, 0,
                    new Intent(alarmContext, AlarmReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT));
            // A logged-in client gets a comma-separated family list, each entry in the "code|name"
            // form that resetSpinner splits; a guest gets a single-entry list of its own code.
            if (ObjectHolder.sharedPref.getValue(SharedPref.clientLogin, false)) {
                ObjectHolder.sharedPref.storeData(SharedPref.FAMILY_CLIENT_CODES, obj.getString("familyClientCodes"));
                Variables.familyClientCodesWithName = obj.getString("familyClientCodes").split(",");
            } else {
                GlobalClass.guestCode = obj.getString("clientCode");
                ObjectHolder.sharedPref.storeData(SharedPref.FAMILY_CLIENT_CODES, GlobalClass.guestCode);
                Variables.familyClientCodesWithName = new String[]{GlobalClass.guestCode};
            }
            // The six category settings are written in one editor batch, so they are saved
            // together.
            SharedPreferences.Editor editor = ObjectHolder.sharedPref.sharedPref.edit();
            editor.putInt(Intraday, intraday);
            editor.putInt(ShortTerm, shortTerm);
            editor.putInt(LongTerm, longTerm);
            editor.putInt(FnO, fno);
            editor.putInt(CommCurr, comcur);
            editor.putInt(RealTimeTrade, realTimeTrade);
            // apply() commits to memory at once and writes to disk in the background, so later
            // reads in the same process already see the new values.
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Hides the soft keyboard attached to the view's window; any failure, such as a null view, is
     * printed and ignored.
     */
    public static void hideKeyboard(View v, Context context) {
        try {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The context must be an Activity; otherwise the cast throws, the exception is printed and no
     * toast appears.
     */
    public static void handleUiThread_Toast(final Context context, final String msg) {
        try {
            Activity act = (Activity) context;
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showCustomToast(context, msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the inflated custom layout for the long toast duration.
     */
    public static void showCustomToast(Context context, String msg) {
        getCustomToast(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showCustomToastLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * Inflates mycustom_toast, writes the message into its textToast view and centers the toast 50
     * px below the middle of the screen.
     */
    private static Toast getCustomToast(Context context, String toastMsg, int length) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View layout = inflater.inflate(R.layout.mycustom_toast,
                null);

        TextView toastTxtView = layout.findViewById(R.id.textToast);

        toastTxtView.setText(toastMsg);

        Toast toast = new Toast(context);

        toast.setView(layout);

        toast.setGravity(Gravity.CENTER, 0, 50);

        toast.setDuration(length);

        return toast;
    }


    /**
     * Only the most recently shown progress dialog is tracked, so closeProgressDialog dismisses
     * just that one.
     */
    private static ProgressDialog progressDialog = null;
    /**
     * Prints the message and stack trace to standard output only; nothing is shown to the user.
     */
    public static void onError(String msg, Exception e) {
        System.out.println(msg);
        e.printStackTrace();
    }

    /**
     * Shows a fixed "Requesting Server..." dialog that outside touches cannot close; exceptions,
     * such as showing on a finished activity, are swallowed.
     */
    public static void showProgressDialog(Context context,RelativeLayout aivLayout) {
     try {
        if (progressDialog != null) {
             progressDialog = null;
        }

        progressDialog = new ProgressDialog(context);

        progressDialog.setMessage("Requesting Server...");

        progressDialog.show();

        progressDialog.setCanceledOnTouchOutside(false);

     } catch (Exception e) {

     }
    }
    /**
     * Same as the other overload but with caller-supplied text.
     */
    public static void showProgressDialog(Context context, String msg) {
        try {
            if (progressDialog != null) {
                progressDialog = null;
            }
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(msg);
            progressDialog.show();
            progressDialog.setCanceledOnTouchOutside(false);
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses the tracked dialog and clears the field, so calling this again is harmless.
     */
    public static void closeProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }
    }
    /**
     * Any minus sign in the text counts as negative: "-1.25" turns red and returns "", while
     * "0.00" turns navy and returns "+" for the caller to prefix.
     */
    public static String setPosNegativeColor(TextView textView) {

        if (textView.getText().toString().trim().contains("-")) {
            textView.setTextColor(mainContext.getResources().getColor(
                    R.color.low_red));
            return "";
        } else {
            textView.setTextColor(mainContext.getResources()
                    .getColor(R.color.txt_navyblue));
            return "+";
        }
    }
    /**
     * Same rule as setPosNegativeColor, but non-negative text is shown in green instead of navy.
     */
    public static String setPosNegativeColorwithValue(TextView textView) {

        if (textView.getText().toString().trim().contains("-")) {
            textView.setTextColor(mainContext.getResources().getColor(R.color.low_red));
            return "";
        } else {
            textView.setTextColor(mainContext.getResources().getColor(R.color.colorGreen));
            return "+";
        }
    }

    /**
     * Colors only, from the given string rather than the view's text; nothing is returned for a
     * sign prefix.
     */
    public static void setPosNegativeColor(TextView textView, String val) {

        if (val.contains("-")) {
            textView.setTextColor(mainContext.getResources().getColor(
                    R.color.low_red));

        } else {
            textView.setTextColor(mainContext.getResources().getColor(
                    R.color.colorGreen));

        }

    }

    /**
     * Delegates screen switching to MainActivity, so mainContext must hold that activity or the
     * cast throws.
     */
    public static void displayView(final int position) {

        ((MainActivity) GlobalClass.mainContext).displayFragment(position);

    }

    public static void disablespinnerView(boolean val) {

        ((MainActivity) GlobalClass.mainContext).disablespinner(val);

    }
    public static void setspinnerView(boolean val) {

        ((MainActivity) GlobalClass.mainContext).setspinner(val);

    }
    public static boolean showPerChg=true;

    /**
     * Opens Variables.helpLink in a browser; if no app can view it, startActivity throws to the
     * caller.
     */
    public static void goToHelpScreen(Context context) {


        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(Variables.helpLink));
        context.startActivity(browserIntent);


    }


    //Email validation
    public static boolean isEmailValid(String email) {
        // Matches the whole string against Android's email pattern; a null argument throws.
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    //Mobile number Validation
    public static boolean isValidMobile(String phone) {
        // Patterns.PHONE is a loose pattern that accepts digits with common separators, so it does
        // not check length or country format.
        return Patterns.PHONE.matcher(phone).matches();
    }

    /**
     * Rebuilds the whole menu on the UI thread through MainActivity.RecreateMenu; the context must
     * be a MainActivity.
     */
    public static void setBadgeCount(Context context, int menuItemId, int count) {
        ((MainActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((MainActivity) GlobalClass.mainContext).RecreateMenu();
            }
        });
    }


    /**
     * Clears every drawer row and then highlights one; failures, such as an index with no row, are
     * swallowed.
     */
    public static void highLightDrawer(int val) {

        try {
            resetSelection();
            // getChildAt indexes the list's currently laid-out child views, so val is a position
            // among visible rows.
            View selectedView = NavigationDrawerFragment.mDrawerListView
                    .getChildAt(val);
            LinearLayout ll = (LinearLayout) selectedView
                    .findViewById(R.id.drawer_item_ll);
            ll.setBackgroundColor(mainContext.getResources().getColor(
                    R.color.selected_item_bg));
        } catch (Exception e) {

        }

    }

    /**
     * Same highlight as the index version, but for a row view the caller already holds; errors go
     * to onError.
     */
    public static void highLightDrawer(View view) {
        try {
            resetSelection();
            LinearLayout ll = (LinearLayout) view
                    .findViewById(R.id.drawer_item_ll);
            ll.setBackgroundColor(mainContext.getResources().getColor(
                    R.color.selected_item_bg));
        } catch (Exception e) {
            onError("", e);
        }

    }

    /**
     * Paints every visible drawer row back to the default drawer background so only one row looks
     * selected.
     */
    private static void resetSelection() {
        try {
            int childcount = NavigationDrawerFragment.mDrawerListView
                    .getChildCount();
            for (int i = 0; i < childcount; i++) {
                View selectedView = NavigationDrawerFragment.mDrawerListView
                        .getChildAt(i);
                LinearLayout ll = (LinearLayout) selectedView
                        .findViewById(R.id.drawer_item_ll);
                ll.setBackgroundColor(mainContext.getResources().getColor(
                        R.color.navigation_drawer_bg));
            }
        } catch (Exception e) {
            onError("", e);
        }
    }

    public static String selectedSegmentTV = "";
    public static String selectedSegmentTV_test = "";
    /**
     * Returns the family member chosen in the spinner, or "" when no selection has been stored.
     */
    public static String getClientCode() {
        try {
            return ObjectHolder.sharedPref.getValue(SharedPref.SELECTED_CLIENT_CODE, "");
        } catch (Exception e) {
            onError("", e);
        }
        return "";
    }


    /**
     * Each popup factory builds its window on mainContext rather than on the anchor view's
     * context.
     */
    public static CustomPopupWindowMW getPopupWindowObject(View view, OnPopupListener onPopupListener, String sortBy, ListView afamiliyList) {
        return new CustomPopupWindowMW(mainContext, onPopupListener, view, sortBy, afamiliyList);
    }

    public static CustomPopUpWindow_Sorting getPopupWindowObject(View view, Portfolio fragment, PortfolioSorting portfolioSorting) {
        return new CustomPopUpWindow_Sorting(mainContext, view, portfolioSorting);
    }

    public static CustomPopUpWindow_Sorting getPopupWindowObject(View view, String caller, String watchname) {
        return new CustomPopUpWindow_Sorting(mainContext, view, caller, watchname);
    }
    public static CustomPopupWindowMW getPopupWindowObject(View view, OnPopupListener popupListener, String sortBy, ListView familiyList, Dialog familycode) {
        return new CustomPopupWindowMW(mainContext, popupListener, view, sortBy, familiyList, familycode);
    }
    public static CustomPopupWindow_LongClickScrip getPopupWindowObject(final View anchor, Portfolio fragment) {
        return new CustomPopupWindow_LongClickScrip(mainContext, anchor);
    }

    /**
     * Posts a REFRESH_MKTWATCH message with an empty payload and the given tag to the market watch
     * handler; if the handler is null nothing is sent.
     */
    public static void notifyMktWatchScreen(String tag) {
        try {
            Handler mktWatchHndlr = ObjectHolder.mktWatch.mktWatchHandler;
            if (mktWatchHndlr != null) {
                Message msg = Message.obtain(mktWatchHndlr);
                Bundle bundle = new Bundle();
                bundle.putInt("msgCode", MsgConstant.REFRESH_MKTWATCH);
                // The receiver reads orgData, so an empty array is sent rather than leaving the
                // key out.
                bundle.putByteArray("orgData", new byte[0]);
                bundle.putString("tag", tag);
                msg.setData(bundle);
                mktWatchHndlr.sendMessage(msg);
            }
        } catch (Exception e) {
            onError("Error", e);
        }
    }

    /**
     * Removes a scrip from the currently selected group both on the server and in the local cache,
     * then refreshes the market watch screen.
     */
    public static void deleteScrip(String scripName, int tkn, ReqSent listner) throws Exception {
        try {
            String selectedGrpName = ObjectHolder.mktGroupHandler.getSelectedGrpName();
            StructAddScripInGroupReq structAddScripInGroupReq = new StructAddScripInGroupReq();
            // The request's client code field carries the stored mobile number, since getCCode_Mob
            // reads MOBILE_NO.
            structAddScripInGroupReq.clientCode.setValue(getCCode_Mob());
            structAddScripInGroupReq.groupName.setValue(selectedGrpName);
            structAddScripInGroupReq.scripCode.setValue(tkn);
            structAddScripInGroupReq.expiry.setValue((int) Exchange.getExpiryFromScripName(scripName));
            byte[] finalData = structAddScripInGroupReq.data.getByteArr(MsgConstant.DELETE_SCRIP_FROM_GROUP);
            SendDataToServer sendDataToServer = new SendDataToServer(GlobalClass.mainContext, listner, MsgConstant.DELETE_SCRIP_FROM_GROUP, finalData);
            // The request runs asynchronously, so the local removal and screen refresh below
            // happen without waiting for the server's reply.
            sendDataToServer.execute();
            long selectedGrpCode = ObjectHolder.mktGroupHandler.getSelectedGrpCode();
            ObjectHolder.gScripHandler.removeScrip(tkn, selectedGrpCode);
            notifyMktWatchScreen("delete");
        } catch (Exception e) {
            onError("Error in " + className, e);
        }
    }

    /**
     * Sends the delete request for the named group only; unlike the other overload, it neither
     * removes the scrip from the local cache nor refreshes the screen.
     */
    public static void deleteScrip(String grpname, String scripName, int tkn, ReqSent listner) throws Exception {
        try {
            StructAddScripInGroupReq structAddScripInGroupReq = new StructAddScripInGroupReq();
            structAddScripInGroupReq.clientCode.setValue(getCCode_Mob());
            structAddScripInGroupReq.groupName.setValue(grpname);
            structAddScripInGroupReq.scripCode.setValue(tkn);
            structAddScripInGroupReq.expiry.setValue((int) Exchange.getExpiryFromScripName(scripName));
            byte[] finalData = structAddScripInGroupReq.data.getByteArr(MsgConstant.DELETE_SCRIP_FROM_GROUP);
            SendDataToServer sendDataToServer = new SendDataToServer(GlobalClass.mainContext, listner, MsgConstant.DELETE_SCRIP_FROM_GROUP, finalData);
            sendDataToServer.execute();
        } catch (Exception e) {
            onError("Error in " + className, e);
        }
    }

    public static int getColor(Context context, int colorId) {
        return context.getResources().getColor(colorId);
    }

    /**
     * Maps a category name to its exchange code, ignoring case; any unmatched name, e.g. "bonds",
     * gives -1.
     */
    public static int exchange(String exch) {
        if (exch.equalsIgnoreCase(Exch.STOCKS.name))
            return 10;
        else if (exch.equalsIgnoreCase(Exch.DERIVATIVES.name))
            return 2;
        else if (exch.equalsIgnoreCase(Exch.COMMODITIES.name))
            return 46;
        else if (exch.equalsIgnoreCase(Exch.CURRENCY.name))
            return 3;
        else
            return -1;
    }

    /**
     * Resets both toggle halves to unselected and then selects one; both views must be TextViews
     * or the cast fails and the error is logged.
     */
    public static void setToggleBG(View leftView, View rightView, short isLeft) {
        try {
            leftView.setBackgroundResource(R.drawable.unselected_toggle_border);
            ((TextView) leftView).setTextColor(getColor(mainContext, R.color.white_text));

            rightView.setBackgroundResource(R.drawable.unselected_toggle_border);
            ((TextView) rightView).setTextColor(getColor(mainContext, R.color.white_text));
            // 0 selects the left view; any other value, such as 1 or 5, selects the right.
            if (isLeft == 0) {
                leftView.setBackgroundResource(R.drawable.selected_toggle_border);
                ((TextView) leftView).setTextColor(getColor(mainContext, R.color.txt_navyblue));
            } else {
                rightView.setBackgroundResource(R.drawable.selected_toggle_border);
                ((TextView) rightView).setTextColor(getColor(mainContext, R.color.txt_navyblue));
            }
        } catch (Exception e) {
            onError("", e);
        }
    }
    /**
     * Same selection rule as setToggleBG, with an off-white base and a blue bottom line marking
     * the chosen side.
     */
    public static void setToggleBGdetdep(View leftView, View rightView, short isLeft) {
        try {
            leftView.setBackgroundResource(R.color.offwhite);
            ((TextView) leftView).setTextColor(getColor(mainContext, R.color.black));

            rightView.setBackgroundResource(R.color.offwhite);
            ((TextView) rightView).setTextColor(getColor(mainContext, R.color.black));
            if (isLeft == 0) {
                leftView.setBackgroundResource(R.drawable.bottom_blue_line);
                ((TextView) leftView).setTextColor(getColor(mainContext, R.color.Helptxtcolour));
            } else {
                rightView.setBackgroundResource(R.drawable.bottom_blue_line);
                ((TextView) rightView).setTextColor(getColor(mainContext, R.color.Helptxtcolour));
            }
        } catch (Exception e) {
            onError("", e);
        }
    }
    /**
     * Same selection rule again, filling the chosen side with a solid color and white text.
     */
    public static void setToggleBGfutopt(View leftView, View rightView, short isLeft) {
        try {
            // Resource id 0 removes the background entirely.
            leftView.setBackgroundResource(0);
            ((TextView) leftView).setTextColor(getColor(mainContext, R.color.hintgray));

            rightView.setBackgroundResource(0);
            ((TextView) rightView).setTextColor(getColor(mainContext, R.color.hintgray));
            if (isLeft == 0) {
                leftView.setBackgroundResource(R.color.Helptxtcolour);
                ((TextView) leftView).setTextColor(getColor(mainContext, R.color.white));
            } else {
                rightView.setBackgroundResource(R.color.Helptxtcolour);
                ((TextView) rightView).setTextColor(getColor(mainContext, R.color.white));
            }
        } catch (Exception e) {
            onError("", e);
        }
    }
    /**
     * Returns the stored mobile number, which the scrip requests use as their client code.
     */
    public static String getCCode_Mob() {
        return ObjectHolder.sharedPref.getValue(SharedPref.MOBILE_NO, "");
    }

    /**
     * Base64 DEFAULT wraps lines every 76 characters, and getByteArrFromSPref decodes with the
     * same flag, so the pair round-trips.
     */
    public static void storeByteArrInSPref(byte[] data, String key) {
        String encodedTerms = Base64.encodeToString(data, Base64.DEFAULT);
        ObjectHolder.sharedPref.storeData(key, encodedTerms);
    }

    /**
     * Reads back a byte array saved by storeByteArrInSPref under the same key.
     */
    public static byte[] getByteArrFromSPref(String key) {
        String base64 = ObjectHolder.sharedPref.getValue(key, "");
        return Base64.decode(base64, Base64.DEFAULT);
    }

    /**
     * Picks the exchange from the text before the first hyphen; both future and option prefixes of
     * a segment map to the same exchange, and unmatched prefixes return -1 without throwing.
     */
    public static int getExchCodeFromScripName(String scripName) throws NotFoundException {

        // A name with no hyphen is compared whole, so a plain name returns -1 unless it equals one
        // of the prefixes.
        String[] sName = scripName.split("-");
        if (sName[0].equalsIgnoreCase(ExchType.NSECASH.name))
            return Exch.NSE.value;
        else if (sName[0].equalsIgnoreCase(ExchType.BSECASH.name))
            return Exch.BSE.value;
        else if (sName[0].equalsIgnoreCase(ExchType.NFUTURE.name))
            return Exch.FNO.value;
        else if (sName[0].equalsIgnoreCase(ExchType.NOPTIONS.name))
            return Exch.FNO.value;
        else if (sName[0].equalsIgnoreCase(ExchType.CURFUTURE.name))
            return Exch.NCUR.value;
        else if (sName[0].equalsIgnoreCase(ExchType.CUROPTIONS.name))
            return Exch.NCUR.value;
        else if (sName[0].equalsIgnoreCase(ExchType.MCXFUTURE.name))
            return Exch.MCX.value;
        else if (sName[0].equalsIgnoreCase(ExchType.NCDEXFUTURE.name))
            return Exch.NCDEX.value;
        return -1;
    }

    /**
     * Lowercases each space-separated word and capitalizes its first letter, e.g. "hELLO wORLD"
     * becomes "Hello World"; blank input gives "".
     */
    public static String titleCaseConversion(String titleCase) {
        if (StringUtils.isBlank(titleCase)) {
            return "";
        }
        // A one-character input is simply uppercased, e.g. "a" becomes "A".
        if (StringUtils.length(titleCase) == 1) {
            return titleCase.toUpperCase();
        }
        StringBuffer sb = new StringBuffer(titleCase.length());
        // Words are rejoined with single spaces, so runs of spaces survive: "a  b" becomes "A  B".
        Stream.of(titleCase.split(" ")).forEach(e -> {
            char[] stringArray = e.toLowerCase().toCharArray();
            // consecutive spaces yield empty words
            if (stringArray.length > 0) {
                stringArray[0] = Character.toUpperCase(stringArray[0]);
            }
            sb.append(new String(stringArray));
            sb.append(" ");

        });
        // Trimming removes the space appended after the last word.
        return StringUtils.trim(sb.toString());
    }
    /**
     * Flips the toggle flag: 0 becomes 1 and any other value, e.g. 2, becomes 0.
     */
    public static short getToggleSelection(short isLeft) {
        return (isLeft == 0) ? (short) 1 : (short) 0;
    }
}
