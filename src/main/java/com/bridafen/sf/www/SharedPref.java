/*
 * Wraps one private SharedPreferences file in typed store and get overloads, plus Gson JSON
 * storage for lists, SortParams objects and a map of scrip rate alerts. Every write uses apply(),
 * so the in-memory values update at once and the disk write happens later. The string constants
 * are the keys that callers pass in. storeScripAlertMap reads both the unread-message list and the
 * alert map and writes both back. clearPref wipes everything except the FCM token.
 */
package com.bridafen.sf.www;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.MarketWatch.SortParams;
import com.bridafen.sf.respstructure.StructScripRateAlertResp;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class SharedPref {

    public static final String PREF_ALERT_LIST = "alertMap";
    public static final String PREF_UNREADMSG = "UnreadMsg";
    public static String isLoggedIn = "isLoggedIn";

    /**
     * Public, so callers can also read or edit the preferences directly without these helpers.
     */
    public SharedPreferences sharedPref;
    private String className = "Shared Pref ";
    /**
     * Several stored key strings differ from their field names (FCM_TOKEN is "fcm_token_tag1",
     * PORTFOLIOSORT is "PORTFOLIOSORT_1"); changing a value leaves data under the old key
     * unreachable.
     */
    public static String CLIENT_CODE = "CLIENT_CODE", MOBILE_NO = "MOBILE_NO", CNAME = "CNAME", FCM_TOKEN = "fcm_token_tag1", GUESTNAME = "GUESTNAME", MWSORT = "MWSORT", SORTKEY = "sortkey", PORTFOLIOSORT = "PORTFOLIOSORT_1", PORTFOLIO_DATA = "PORTFOLIO__DATA_2", SEARCH = "SEARCH", SELECTED_CLIENT_CODE = "SELECTED_CLIENT_CODE", REG_STATUS = "REG_STATUS", CLIENTCODE_SENT = "CLIENTCODE_SENT", SMSCODE = "SMSCODE", SMSCOUNT = "SMSCOUNT", ALERT_COUNT = "ALERT_COUNT", REG_COMPLETED = "REG_COMPLETED";

    public static String GUEST_MOB_NO = "gmobno";
    public static String LAST_MSG_TIME = "last_msg_time";

    public static String HOME_JSONDATA = "HOME_JSONDATA";
    public static String clientLogin = "clientLogin";
    public static String VIEW_RATE_ALERT = "VIEW_RATE_ALERT";
    public static String RATE_ALERT_COUNT = "RATE_ALERT_COUNT";
    public static String RESEARCH_CALLS_COUNT = "RESEARCH_CALLS_COUNT";
    public static String TRADES_COUNT = "TRADES_COUNT";
    public static String FAMILY_CLIENT_CODES = "FAMILY_CLIENT_CODES";


    /**
     * Constructor
     **/
    public SharedPref(Context context) {
        // Every instance opens the same named file, so all instances see the same data.
        sharedPref = context.getSharedPreferences("com.bridafen.sushilfinance", Context.MODE_PRIVATE);
    }

    /**
     * Save primitive data
     **/
    public void storeData(String key, String value) {
        // apply() updates memory before returning, so a getValue right after a store already sees
        // the new value.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void storeData(String key, int value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void storeData(String key, long value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void storeData(String key, float value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putFloat(key, value);
        editor.apply();
    }

    public void storeData(String key, boolean value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Get saved data from Preferences
     **/
    public String getValue(String key, String defaultvalue) {
        // getString throws ClassCastException when the key holds another type; the catch then
        // returns "" rather than the caller's default.
        try {
            return sharedPref.getString(key, defaultvalue);
        }
        catch (Exception e) {

        }
        return "";
    }

    /**
     * Same pattern as the String getter: a type mismatch returns false whatever the default was.
     */
    public boolean getValue(String key, boolean defaultvalue) {
        try {
            return sharedPref.getBoolean(key, defaultvalue);

        } catch (Exception e) {
        }

        return false;
    }

    /**
     * A type mismatch returns 0, ignoring the default.
     */
    public int getValue(String key, int defaultvalue) {
        try {
            return sharedPref.getInt(key, defaultvalue);

        } catch (Exception e) {
        }

        return 0;
    }

    /**
     * A type mismatch returns 0.0f, ignoring the default.
     */
    public float getValue(String key, float defaultvalue) {
        try {
            return sharedPref.getFloat(key, defaultvalue);

        } catch (Exception e) {
        }

        return 0.0f;
    }

    public void storeArrListInPref(String key, ArrayList arrlist) {
        SharedPreferences.Editor editor = sharedPref.edit();
        String value = new Gson().toJson(arrlist);
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns null when the key is absent. Because the type is a raw ArrayList, Gson rebuilds
     * elements as its generic types, such as Double for numbers and maps for objects.
     */
    public ArrayList getArrListFromPref(String key) {
        if (sharedPref.contains(key)) {
            String value = sharedPref.getString(key, "");
            Type type = new TypeToken<ArrayList>() {
            }.getType();
            return new Gson().fromJson(value, type);
        }
        return null;
    }

    public void storeObjectInPref(String key, SortParams object) {
        SharedPreferences.Editor editor = sharedPref.edit();
        String value = new Gson().toJson(object);
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Parses the stored JSON into class c, or returns null when the key is absent.
     */
    public Object getObjectFromPref(String key, Class<?> c) {
        if (sharedPref.contains(key)) {
            String value = sharedPref.getString(key, "");
            Type type = new TypeToken<ArrayList>() {
            }.getType();
            return new Gson().fromJson(value, c);
        }
        return null;
    }


    /**
     * Returns an empty map when the key is absent or parsing throws; the error is reported through
     * GlobalClass.onError.
     */
    public LinkedHashMap<Long, StructScripRateAlertResp> getScripAlertMap(String key) {
        LinkedHashMap<Long, StructScripRateAlertResp> values = new LinkedHashMap<>();
        try {
            if (sharedPref.contains(key)) {
                String value = sharedPref.getString(key, "");
                Type type = new TypeToken<LinkedHashMap<Long, StructScripRateAlertResp>>() {
                }.getType();
                values = new Gson().fromJson(value, type);
            }
        } catch (Exception ex) {
            GlobalClass.onError("Error in " + className, ex);
        }
        return values;
    }

    /**
     * Stores the scrip alert in shared pref under the alert's key,
     * replacing the entry stored under its local id once it has a server id.
     *
     * @return whether an alert with the same key was already stored
     */
    public boolean storeScripAlertMap(String key, StructScripRateAlertResp alert) {
        ArrayList<String> unreadMsgs = getUnreadMsg(SharedPref.PREF_UNREADMSG);

        LinkedHashMap<Long, StructScripRateAlertResp> alertList = getScripAlertMap(key);
        // Once the alert has a non-zero id, the copy saved under its local id is dropped. For
        // example, a map {17: alert} with an incoming alert whose localid is 17 loses key 17
        // before the alert is put under getKey().
        if (alert.getId() != 0 && alertList.containsKey(alert.getLocalid())) {
            alertList.remove(Long.valueOf(alert.getLocalid()));
        }
        // Checked before put, since after the put the key would always be present.
        boolean alreadyExists = alertList.containsKey(alert.getKey());
        alertList.put(alert.getKey(), alert);
        storeList(SharedPref.PREF_UNREADMSG, unreadMsgs);
        SharedPreferences.Editor editor = sharedPref.edit();
        // The whole map is rewritten as one JSON string; Gson writes the Long keys as strings and
        // getScripAlertMap parses them back to Long.
        String value = new Gson().toJson(alertList);
        editor.putString(key, value);
        editor.apply();
        return alreadyExists;
    }

    /**
     * Returns an empty list when the key is absent or parsing throws.
     */
    public ArrayList<String> getUnreadMsg(String key) {
        ArrayList<String> values = new ArrayList<>();
        try {
            if (sharedPref.contains(key)) {
                String value = sharedPref.getString(key, "");
                Type type = new TypeToken<ArrayList<String>>() {
                }.getType();
                values = new Gson().fromJson(value, type);
            }
        } catch (Exception ex) {
            GlobalClass.onError("Error in " + className, ex);
        }
        return values;
    }

    public void storeList(String key, ArrayList<String> value) {
        try {
            SharedPreferences.Editor editor = sharedPref.edit();
            String values = new Gson().toJson(value);
            editor.putString(key, values);
            editor.apply();
        } catch (Exception ex) {
            GlobalClass.onError("Error in " + className, ex);
        }
    }

    public void removeAlertHMFromSharedPref(String key) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.remove(key);
        editor.apply();
    }

    public void clearPref() {
        // The token is read before clear() so it can be written back afterwards; if none is
        // stored, the current Firebase instance token is used instead.
        String fcmToken = ObjectHolder.sharedPref.getValue(SharedPref.FCM_TOKEN, "");
        if (TextUtils.isEmpty(fcmToken))
            fcmToken = FirebaseInstanceId.getInstance().getToken();
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.clear();
        editor.apply();
        storeData(SharedPref.FCM_TOKEN, fcmToken);
    }

    /**
     * Stores an empty JSON list rather than removing the key, so getUnreadMsg then yields an empty
     * list.
     */
    public void clearUnreadMsg(String key) {
        storeList(key, new ArrayList<String>());
    }
}
