/*
 * Requests pending push messages from the server and processes the replies, which can arrive as
 * several JSON arrays. SendNotificationRequest resets the shared static buffer and flag, then
 * sends the request; each reply array is then fed to addData, which buffers arrays until one ends
 * with dc equal to 1 and then passes every buffered object to handleNotification. That method
 * drops repeats and disabled categories, stores the message, and either forwards it to an open
 * screen's Handler or raises a persisted unread count and badge.
 */
package com.bridafen.sf.fcm;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;

import com.bridafen.sf.BROADCAST_Message;
import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.JSONParser.FormJSONData;
import com.bridafen.sf.MainActivity;
import com.bridafen.sf.MyApplication;
import com.bridafen.sf.R;
import com.bridafen.sf.RealmDB.RealM_DBOperations;
import com.bridafen.sf.connection.JSONByteProccessing;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.constants.Variables;
import com.bridafen.sf.fragments.tradedetails.DateWiseTradeDetails;
import com.bridafen.sf.fragments.tradedetails.Notifcation_Screen;
import com.bridafen.sf.fragments.tradedetails.View_Rate_Alert;
import com.bridafen.sf.req.SendDataToServer;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;
import com.bridafen.sf.www.WebLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationHandler {


    /**
     * Reply arrays kept as JSON text until the batch is complete; shared by all calls, with no
     * synchronisation.
     */
    private static ArrayList<String> jsonArrays = new ArrayList<>();
    /**
     * Completion flag from the most recent reply array; 1 means the batch is complete.
     */
    private static int dc;

    public static void SendNotificationRequest() {
        try {
            // Clearing here drops any partial batch left from an earlier request, so replies to
            // the old request cannot mix with the new one.
            dc = 0;
            jsonArrays.clear();
            // The stored LAST_MSG_TIME value is sent as msgid, or "0" when nothing has been stored
            // yet.
            String msgId = ObjectHolder.sharedPref.getValue(SharedPref.LAST_MSG_TIME, "0");
            FormJSONData bData = new FormJSONData();
            bData.add("clientCode", GlobalClass.getClientCode());
            bData.add("jOS", "ANDROID_F");
            bData.add("msgid", msgId);
            bData.add("IMEI", GlobalClass.IMEI_NUMBER);
            bData.add("msgtype", "1");
            new SendDataToServer(MyApplication.getContext(), null, MsgConstant.NOTIFICATION, true, bData.getByteArr(), true, null)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
            ObjectHolder.client.onError("Error in sending version request: " + SendDataToServer.class.getName(), e);
        }
    }

    /**
     * Reports the last received message id for this client; the reply is not handled here.
     */
    public static void savemsgreceivedTime(String clientCode, int lastId) {
        try {
            FormJSONData bData = new FormJSONData();
            bData.add("clientCode", clientCode);
            bData.add("id", lastId + "");
            new SendDataToServer(MyApplication.getContext(), null, MsgConstant.NOTIFICATION_RECEIVE, true, bData.getByteArr(), true, null)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void addData(byte[] args) {
        try {
            JSONArray array = JSONByteProccessing.byteArrToJsonArray(args);
            // the last element carries the "dc" (data complete) flag
            dc = array.getJSONObject(array.length() - 1).getInt("dc");
            // The array is buffered before the flag is checked, so the completing array is itself
            // processed. For example, a reply of three objects with dc 0 followed by one of two
            // objects with dc 1 yields two plus one, three notifications.
            addJsonArraysInList(array);
            if (dc == 1) {
                for (String s : jsonArrays) {
                    JSONArray array1 = new JSONArray(s);
                    // The bound stops one short so that each array's trailing dc object is not
                    // treated as a notification.
                    for (int i = 0; i < array1.length() - 1; i++) {
                        handleNotification(array1.getJSONObject(i));
                    }
                }
                // If processing throws before this line, the buffer is kept until the next request
                // clears it.
                jsonArrays.clear();
            }
        } catch (Exception e) {
            GlobalClass.onError("", e);
        }


    }

    /**
     * Each field is optional. A missing msg leaves the empty string, and a missing time, type or
     * logid leaves 0. Any exception is printed and the message is dropped.
     */
    private static void handleNotification(JSONObject jObj) {
        try {
            String message = "";
            long timestamp = 0;
            int messageType = 0;
            int logId = 0;
            if (jObj.has("msg"))
                message = jObj.getString("msg");
            if (jObj.has("time"))
                timestamp = jObj.getLong("time");

            if (jObj.has("msgtyoe"))
                messageType = jObj.getInt("msgtyoe");


            if (jObj.has("logid")) {
                logId = jObj.getInt("logid");
            }

            String clientcode = GlobalClass.getClientCode();

            Context mContext = MyApplication.getContext();

            // The broadcast count is reloaded from storage before any early return, so the
            // increment below starts from the persisted value.
            SFNotificationService.bcMsgCount = SFNotificationService.getBcMsgCount(SFNotificationService.BCMSGTAG);

            // Returns when the message is not new, judging by logid and client code, so a replayed
            // batch is not stored or counted twice.
            if (!RealM_DBOperations.msgNotExists(mContext, logId, clientcode))
                return;
            String category = "sf";
            try {
                // A "category|text" message is split, for example "res|Buy" into category "res"
                // and text "Buy"; with more bars only the second piece is kept as the text.
                if (message.contains("|")) {
                    String[] arrMsg = message.split("\\|");
                    category = arrMsg[0];
                    message = arrMsg[1];
                }
            } catch (Exception ex) {

                ex.printStackTrace();
            }
            // The category maps to a tag, and messages whose tag is disabled are dropped before
            // being stored.
            int tag = GlobalClass.getTag(category);
            if (!SFNotificationService.isTagEnabled(tag))
                return;
            // Type 0, which also covers a missing "msgtyoe", is never stored or shown. This check
            // runs after isTagEnabled.
            if (messageType == 0)
                return;
            try {
                // An insert failure is only logged, and the screen updates below still run.
                RealM_DBOperations.doInsert(message, timestamp, messageType, logId, mContext, tag, clientcode);
            } catch (Exception e) {
                WebLog.log("PushyNotificationIntentService_doInsert", e);
            }


            try {

                if (messageType == Variables.REAL_TIME_TRADE_NOTIFICATIONS || messageType == Variables.TRADE_NOTIFICATIONS) {


                    // With the trade screen's handler set, only a refresh is signalled; otherwise
                    // the persisted count goes up by one and the trades badge shows it.
                    if (DateWiseTradeDetails.uiHandler != null) {
                        DateWiseTradeDetails.uiHandler.sendEmptyMessage(0);

                    } else {

                        int orderCount = ObjectHolder.sharedPref.getValue(SharedPref.TRADES_COUNT, 0);
                        orderCount = orderCount + 1;
                        ObjectHolder.sharedPref.storeData(SharedPref.TRADES_COUNT, orderCount);
                        GlobalClass.setBadgeCount(GlobalClass.mainContext, R.id.ic_trades, orderCount);
                    }
                }

                if (messageType == Variables.BROADCAST_NOTIFICATIONS) {
                    // When the broadcast handler is set, the text goes to it directly. Otherwise
                    // the unread broadcast count is incremented and persisted, and its label is
                    // refreshed if it exists.
                    if (BROADCAST_Message.bcHandler != null) {
                        Message msg = Message.obtain(BROADCAST_Message.bcHandler);
                        Bundle bd = new Bundle();
                        bd.putString("msg",
                                message);
                        msg.setData(bd);
                        BROADCAST_Message.bcHandler.sendMessage(msg);


                    } else {
                        SFNotificationService.bcMsgCount = SFNotificationService.bcMsgCount + 1;
                        SFNotificationService.storePermanent(SFNotificationService.BCMSGTAG, SFNotificationService.bcMsgCount);
                        if (SFNotificationService.msgBCCountTxt != null) {
                            String msgtxt = SFNotificationService.getBCMSGTEXT(MainActivity.mainContext.getString(R.string.title_section4));
                            SFNotificationService.msgBCCountTxt.setText((Html
                                    .fromHtml(msgtxt)));


                        }
                    }
                }


                if (messageType == Variables.RESEARCH_NOTIFICATIONS || messageType == Variables.RATE_ALERT_NOTIFICATION || messageType == Variables.ALERT_MESSAGE_NOTIFICATION) {

                    // An open notification screen receives the text; otherwise a type-specific
                    // counter is raised. Rate alerts and alert messages keep separate counters but
                    // both write to the ic_alert badge, so it shows whichever was raised last.
                    if (Notifcation_Screen.uiHandler != null) {

                        Message msg = Message.obtain(Notifcation_Screen.uiHandler);
                        Bundle bd = new Bundle();
                        bd.putString("msg",
                                message);
                        msg.setData(bd);
                        Notifcation_Screen.uiHandler.sendMessage(msg);
                    } else {

                        if (messageType == Variables.RATE_ALERT_NOTIFICATION) {
                            int  rateAlertCount = ObjectHolder.sharedPref.getValue(SharedPref.RATE_ALERT_COUNT, 0);
                            rateAlertCount = rateAlertCount + 1;
                            ObjectHolder.sharedPref.storeData(SharedPref.RATE_ALERT_COUNT, rateAlertCount);
                            GlobalClass.setBadgeCount(GlobalClass.mainContext, R.id.ic_alert, rateAlertCount);
                        } else if (messageType == Variables.RESEARCH_NOTIFICATIONS) {
                            int  rateAlertCount = ObjectHolder.sharedPref.getValue(SharedPref.RESEARCH_CALLS_COUNT, 0);
                             rateAlertCount = rateAlertCount + 1;
                            ObjectHolder.sharedPref.storeData(SharedPref.RESEARCH_CALLS_COUNT, rateAlertCount);
                            GlobalClass.setBadgeCount(GlobalClass.mainContext, R.id.ic_research, rateAlertCount);

                        } else if (messageType == Variables.ALERT_MESSAGE_NOTIFICATION) {

                            int  rateAlertCount = ObjectHolder.sharedPref.getValue(SharedPref.ALERT_COUNT, 0);
                             rateAlertCount = rateAlertCount + 1;
                            ObjectHolder.sharedPref.storeData(SharedPref.ALERT_COUNT, rateAlertCount);
                            GlobalClass.setBadgeCount(GlobalClass.mainContext, R.id.ic_alert, rateAlertCount);

                        }

                    }

                }
                // Rate alerts also notify the rate-alert view, if registered, with code
                // NOTIFICATION, whether or not the notification screen handled them.
                if (messageType == Variables.RATE_ALERT_NOTIFICATION) {
                    sendDataToHandler(View_Rate_Alert.refreshHandler, MsgConstant.NOTIFICATION);
                }
            } catch (Exception e) {
                e.printStackTrace();
                WebLog.log("PushyNotificationIntentService_show", e);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void addJsonArraysInList(JSONArray array) {
        // Stored as text, and parsed again when the batch completes.
        jsonArrays.add(array.toString());
    }

    /**
     * A null handler is skipped silently, since the screen may not be open.
     */
    private static void sendDataToHandler(Handler refreshHandler, int messageCode) {
        try {
            if (refreshHandler != null) {
                Message msg = Message.obtain(refreshHandler);
                Bundle bd = new Bundle();
                bd.putInt("msgCode",
                        messageCode);
                msg.setData(bd);
                refreshHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
