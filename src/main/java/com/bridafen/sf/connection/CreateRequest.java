/*
 * Builds JSON report requests that all start from the stored SELECTED_CLIENT_CODE. It encodes them
 * as UTF-8 bytes and hands them, with the message code, to a SendDataToServer task on the thread
 * pool. Failures while building or starting a request go to GlobalClass.onError and are not
 * thrown.
 */
package com.bridafen.sf.connection;

import android.os.AsyncTask;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.constants.Keys;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.req.ReqSent;
import com.bridafen.sf.req.SendDataToServer;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;

import org.json.JSONObject;

/**
 * JSON report requests for the selected client (SharedPref.SELECTED_CLIENT_CODE). Replies come
 * back through TCPClient to the screen's Handler under the same code.
 */
public class CreateRequest implements ReqSent {

    public CreateRequest() {
    }

    /** Home summary: 9001. */
    public void requestHomeData() {
        requestBasedOnClientCodeOnly(MsgConstant.HOME_DATA);
    }

    /** A report whose request holds only jClientCode. */
    public void requestBasedOnClientCodeOnly(short msgCode) {
        try {
            send(msgCode, clientCodeJson());
        } catch (Exception e) {
            GlobalClass.onError("Error in " + getClass().getName(), e);
        }
    }

    /** Scrip-wise trades between two dates (yyyyMMdd): 9004. */
    public void requestScripWiseDetailsData(int fromDate, int toDate) {
        try {
            JSONObject json = clientCodeJson();
            json.put(Keys.jFromDate, fromDate);
            json.put(Keys.jToDate, toDate);
            send(MsgConstant.SCRIP_WISE_TRADE_DATA, json);
        } catch (Exception e) {
            GlobalClass.onError("Error in " + getClass().getName(), e);
        }
    }

    private JSONObject clientCodeJson() throws Exception {
        JSONObject json = new JSONObject();
        // Read at send time, so a new spinner choice applies to the next request; an unset code
        // goes out as an empty jClientCode.
        json.put(Keys.jClientCode, ObjectHolder.sharedPref.getValue(SharedPref.SELECTED_CLIENT_CODE, ""));
        return json;
    }

    private void send(short msgCode, JSONObject json) {
        byte[] data = JSONByteProccessing.JsonObjectToByteArr(json);
        // THREAD_POOL_EXECUTOR lets requests run side by side instead of waiting in AsyncTask's
        // serial queue.
        new SendDataToServer(GlobalClass.mainContext, this, msgCode, true, data, true)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void reqSent(int msgCode) {
    }
}
