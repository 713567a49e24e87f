/*
 * Holds app-wide objects as public static fields: the Retrofit API, shared preferences, fonts, the
 * TCP client, the request builder, screen handlers and parsed data. Four market handlers and the
 * CreateRequest are built when the class is first loaded. The other fields stay null until other
 * code assigns them, so readers such as NotificationFragment depend on that setup having run
 * first.
 */
package com.bridafen.sf.www;

import android.os.Handler;

import com.bridafen.sf.JSONParser.HomeDataFromJSON;
import com.bridafen.sf.MarketWatch.AddScripScreen;
import com.bridafen.sf.connection.CreateRequest;
import com.bridafen.sf.connection.TCPClient;
import com.bridafen.sf.fonts.OverrideFont;
import com.bridafen.sf.handler.GroupHandler;
import com.bridafen.sf.handler.GroupScripHandler;
import com.bridafen.sf.handler.MktDataHandler;
import com.bridafen.sf.handler.RateAlertHandler;
import com.bridafen.sf.handler.StartStopGroupHandler;
import com.bridafen.sf.interfaces.FamilyClients;
import com.bridafen.sf.respstructure.StructIndex;
import com.bridafen.sf.retrofit.ApiInterface;

public class ObjectHolder {
    public static String userName = "";
    public static ApiInterface apiInterface;
    public static SharedPref sharedPref;
    public static OverrideFont overrideFonts, overrideFontsBold;
    public static TCPClient client;
    public static CreateRequest createRequest;
    public static Handler mktDetailsHandler, mktDepthHandler, mktOptionsDepthHandler;
    public static MktDataHandler mktWatchDataHandler = new MktDataHandler();
    public static GroupHandler mktGroupHandler = new GroupHandler();
    public static GroupScripHandler gScripHandler = new GroupScripHandler();
    public static StartStopGroupHandler startStopGrpHandler = new StartStopGroupHandler();
    public static AddScripScreen mktWatch;
    public static FamilyClients familyClientsInterface;
    public static StructIndex structIndex;
    public static RateAlertHandler alertHandler;
    public static HomeDataFromJSON homeDataFromJSON;

    static {
        // Runs after the static field initializers above it, in source order, when ObjectHolder is
        // first used.
        createRequest = new CreateRequest();
    }
}
