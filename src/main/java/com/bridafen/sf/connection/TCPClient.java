/*
 * Holds the app's socket link to the trading server: it receives server messages, routes each by
 * message code to the screen Handlers that are registered, and reconnects after an unplanned drop.
 * Incoming bytes go through onDataReceived into onDataProcess, which either stores a parsed
 * structure in a shared ObjectHolder handler before notifying screens, or passes the bytes on
 * unchanged inside an Android Message Bundle. Reconnecting uses static timer state shared by every
 * instance: rounds of attempts run every 6 seconds, with a pause between rounds. Each attempt
 * builds a new TCPClient whose process is the instance that started it. When that new client
 * connects, it resets the retry state and calls back into the creator, which then sends the
 * display-client request.
 */
package com.bridafen.sf.connection;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.bridafen.sf.Aboutus;
import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.MarketWatch.MarketWatchMainScreen;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.enums.WSegment;
import com.bridafen.sf.fcm.NotificationHandler;
import com.bridafen.sf.fragments.FNOMTMSummary;
import com.bridafen.sf.fragments.Home;
import com.bridafen.sf.fragments.Portfolio;
import com.bridafen.sf.fragments.ProfileFragment;
import com.bridafen.sf.fragments.tradedetails.RealtimeTradeTable;
import com.bridafen.sf.fragments.tradedetails.ScripWiseTradeDetails;
import com.bridafen.sf.fragments.tradedetails.View_Rate_Alert;
import com.bridafen.sf.marketDepth.CASHIndicator;
import com.bridafen.sf.req.ReqSent;
import com.bridafen.sf.req.SendDataToServer;
import com.bridafen.sf.respstructure.StructClientLoginReq;
import com.bridafen.sf.respstructure.StructGroupTokenListResp;
import com.bridafen.sf.respstructure.StructGroupsListResponse;
import com.bridafen.sf.respstructure.StructIndex;
import com.bridafen.sf.respstructure.StructMktDepth;
import com.bridafen.sf.respstructure.StructMktWatch;
import com.bridafen.sf.respstructure.StructMobInfo;
import com.bridafen.sf.respstructure.StructScripDetails;
import com.bridafen.sf.respstructure.StructStartStop;
import com.bridafen.sf.www.NetProcess;
import com.bridafen.sf.www.ObjectHolder;

import java.io.IOException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import lib.TCPClientProcess;
import lib.XtremClientHandler;

/**
 * Acts as both the library's socket callback (TCPClientProcess) and a ConnectionProcess, so one
 * instance can be the parent that is told when a child instance created in connect() succeeds or
 * fails.
 */
public class TCPClient extends Client implements TCPClientProcess, ReqSent, ConnectionProcess {
    private final String className = getClass().getName();
    /**
     * Set from outside; when it is null, the JSON built for login, update and UPI replies is
     * dropped, but the progress dialog is still closed.
     */
    public NetProcess netProcess;
    private boolean isMobileServer = true;
    /**
     * Counts reconnect rounds started since the last successful connect, not single attempts.
     * socketDisconnected stops scheduling rounds once this reaches 12.
     */
    private static int reconnect = 0;
    /**
     * A single retry timer shared by all instances; cancelTimer and startReconnectTimerBC replace
     * or clear it, so at most one round of attempts is scheduled at a time.
     */
    private static Timer timerBC = null;
    /**
     * Becomes true once the current round's timer has fired. While it is true,
     * startReconnectTimerBC does nothing more than log, so further disconnect callbacks do not
     * start an overlapping round.
     */
    private static boolean firstStartBC = false;
    /**
     * Counts the attempts in the current round; the timer task resets it to 0 when the round ends,
     * and so does a successful connect.
     */
    private static int timerCountBC = 0;
    /**
     * The delay before the first attempt of the next round: 0 for the first round after a connect,
     * then 60000 or 600000 ms as chosen at the end of each round.
     */
    private static long waitInterval = 0L;

    /**
     * The parent to notify on connect or on failure. It is null for the no-argument constructor,
     * and it is cleared after a disconnect or an unavailable socket, so each parent hears at most
     * one outcome from this instance.
     */
    private ConnectionProcess process;

    public TCPClient() {
        this(null, true);
    }

    /**
     * If creating the library handler throws, the error is only logged and client is left
     * unassigned, so later calls on it from outside must cope with that.
     */
    public TCPClient(ConnectionProcess process, boolean isMobileServer) {
        super();
        try {
            this.process = process;
            this.isMobileServer = isMobileServer;
            // Passes this instance as the callback, so the library's connect, disconnect and data
            // events arrive at the overridden methods below.
            client = new XtremClientHandler("Client", "Connect to Server", 8, 24, this);
        } catch (Exception e) {
            onError("Error in in creating object:" + this.getClass().getName(), e);
        }
    }


    @Override
    public void dataSent(byte[] arr) {

    }

    @Override
    public void onError(String str, Exception ex) {
        System.err.println(str);
        ex.printStackTrace();
    }

    @Override
    public void onDataReceived(byte[] arr, int commandId) {
        onDataProcess(arr, commandId);
    }

    @Override
    public void createLog(String msg) {
        System.out.println(msg + ":" + new Date());

    }

    @Override
    public void socketConnected() {
        createLog("socketConnected");
        try {
            // A successful connect resets the static retry state, so the next unplanned drop
            // starts a new round with no delay and the round count starts again.
            reconnect = 0;
            firstStartBC = false;
            timerCountBC = 0;
            waitInterval = 0;

            // Stops the round that led to this connection, so no further connect() calls replace
            // the client that has just connected.
            if (timerBC != null) {
                cancelTimer();
                createLog("timer stop");
            }

            // For a client created by connect(), process is the old instance, whose connected()
            // sends the display-client request over this new connection.
            if (process != null)
                process.connected();

        } catch (Exception e) {
            onError("Error in in " + this.className, e);
        }

        // notifyReconnect has an empty body, so these status calls have no visible effect.
        notifyReconnect(false, "");
    }

    private void sendLoginDetails() {
        try {
            StructClientLoginReq loginReq = new StructClientLoginReq();
            loginReq.clientCode.setValue(GlobalClass.getCLIENT_CODE());
            loginReq.ipAdd.setValue(MobileInfo.getIPAddress(true));
            loginReq.imei.setValue(MobileInfo.getDeviceID(MobileInfo.telephonyManager));

            byte[] loginReqByte = loginReq.data.getByteArr(MsgConstant.RECONNECT_LOGIN);

            SendDataToServer sendDataToServer = new SendDataToServer(GlobalClass.mainContext, this, MsgConstant.RECONNECT_LOGIN, loginReqByte);
            sendDataToServer.execute();
        } catch (IOException e) {
            GlobalClass.onError("Error in in connect method: " + this.className, e);
        } catch (Exception e) {
            GlobalClass.onError("Error in in class : " + this.className, e);
        }
    }

    @Override
    public void reqSent(int scripId) {

    }

    /**
     * Reached when the socket could not be opened. Unlike socketDisconnected, it schedules no
     * retry here; it only drops the shared client reference and tells the parent once.
     */
    @Override
    public void socketNotAvailable() {
        try {
            createLog("socketNotAvailable");
            client = null;
            ObjectHolder.client = null;

            if (process != null) {
                process.serverNotAvailable();
                // Clearing process here makes a second failure callback on this instance skip the
                // parent.
                process = null;
            }


        } catch (Exception e) {
            onError("Error in in " + this.className, e);
        }
    }

    @Override
    public void serverNotAvailable() {

    }

    /**
     * Drops the client references, then starts a retry round unless the drop was requested
     * locally, the round limit is reached, or the instance is not for the mobile server.
     */
    @Override
    public void socketDisconnected() {
        try {
            createLog("socketDisconnected1");


            this.client = null;
            ObjectHolder.client = null;

            // The parent is released so later callbacks from this instance reach no one.
            process = null;

            // isManualDisconnected is inherited state set by a deliberate disconnect; such a drop
            // starts no retry.
            if (!isManualDisconnected) {
                createLog("Reconnect : " + reconnect);
                // reconnect counts rounds, so with 12 the toast appears only on a disconnect seen
                // after twelve rounds have started without any successful connect; a round that
                // restarts from inside the timer is not checked against this limit.
                if (reconnect < 12) {
                    if (isMobileServer)
                        startReconnectTimerBC(waitInterval);
                } else {
                    createLog("Could not connect to server. Please check your connection.");
                    GlobalClass.handleUiThread_Toast(GlobalClass.mainContext, "Could not connect to server. Please check your connection.");
                }
            }


            // The flag is cleared after every disconnect, so the next drop counts as unplanned
            // unless a new manual disconnect sets the flag again.
            isManualDisconnected = false;
        } catch (Exception e) {
            onError("Error in " + this.className, e);
        }
    }

    @Override
    public void dataSendingFailed(byte[] arg0) {
        System.err.println("data sending failed");

    }

    /**
     * Builds the registration structure with client code and IMEI, adds the public IP only when
     * one is known, and sends it on the thread pool executor rather than the serial AsyncTask
     * queue.
     */
    private void sendDisplayClientOnUIReq() {
        try {

            StructMobInfo structMobilRegReq = new StructMobInfo();
            // An empty public IP leaves the structure's ipAdd field at whatever StructMobInfo sets
            // by default.
            if (!MobileInfo.publicIpAddress.equalsIgnoreCase(""))
                structMobilRegReq.ipAdd.setValue(MobileInfo.publicIpAddress);

            structMobilRegReq.clCode.setValue(GlobalClass.getCCode_Mob());

            structMobilRegReq.imei.setValue(GlobalClass.IMEI_NUMBER);

            byte[] mobilRegReqByte = structMobilRegReq.data.getByteArr(MsgConstant.DISPLAY_CLIENT_ON_UI);

            SendDataToServer sendDataToServer = new SendDataToServer(GlobalClass.mainContext, this, MsgConstant.DISPLAY_CLIENT_ON_UI, false, mobilRegReqByte);
            sendDataToServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            onError("Error in " + this.className, e);
        }
    }


    /**
     * Static, so any instance or caller can stop the shared retry timer; calling it with no timer
     * does nothing.
     */
    public static void cancelTimer() {
        if (timerBC != null) {
            timerBC.cancel();
            timerBC = null;
        }
    }


    // Retries every 6 seconds; after 10 attempts waits 1 min (10 min every third round) before starting again.
    public void startReconnectTimerBC(final long wait_interval) {
        createLog("Wait interval : " + wait_interval);
        // Reads the static waitInterval rather than the parameter for the message. The two values
        // match for both callers, since both pass waitInterval.
        if (waitInterval > 0) {
            createLog("Retry after " + (waitInterval / 1000) + " seconds...");
            notifyReconnect(true, "Retry after " + (waitInterval / 1000) + " seconds...");
        }
        // Only one round is started at a time: once its task has fired, firstStartBC blocks new
        // rounds until the task itself ends the round and clears the flag.
        if (!firstStartBC) {
            // Counted once per round, before scheduling, so the round-end check below sees the
            // number of the round that just finished.
            reconnect++;
            if (timerBC != null) {
                timerBC.cancel();
                timerBC = null;
            }

            timerBC = new Timer();
            // The first run comes after wait_interval ms, and later runs come every 6000 ms at a
            // fixed rate. The task runs on the Timer's own thread, not the UI thread.
            timerBC.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    try {

                        // Set inside the task, so a disconnect that arrives during the initial
                        // delay of a round can still replace that round and count an extra round.
                        firstStartBC = true;

                        // Runs with counts 1 to 11 each call connect(), and only counts 1 to 10
                        // post a status. The twelfth run ends the round without connecting and
                        // schedules the next round.
                        if (timerCountBC > 10) {

                            timerCountBC = 0;
                            firstStartBC = false;
                            cancelTimer();
                            // Example: round 1 has reconnect 1 and round 2 has reconnect 2, so
                            // each pauses 60000 ms; round 3 has reconnect 3, so 3 % 3 == 0 gives a
                            // 600000 ms pause. Round 4 pauses 60000 ms again.
                            if (reconnect % 3 == 0)
                                waitInterval = 600000;//10min
                            else
                                waitInterval = 60000;//1min
                            // Calls itself recursively from the timer thread, with firstStartBC
                            // already false, so this call increments reconnect and schedules a new
                            // Timer after the delay.
                            startReconnectTimerBC(waitInterval);

                        } else {
                            timerCountBC++;
                            if (timerCountBC <= 10)
                                notifyReconnect(true, "Connection Failed. #Attempts : " + timerCountBC + ". Reconnecting in 6 seconds...");
                            connect();
                        }

                        createLog("In TimerBC : " + timerCountBC);

                    } catch (Exception ex) {
                        ex.printStackTrace();
                        createLog("Timer Exception ..");
                    }
                }
            }, wait_interval, 6000);
        }
    }

    /**
     * Each attempt disconnects and discards whatever client is in ObjectHolder, then builds a
     * fresh TCPClient with this instance as its parent and connects it. Exceptions are logged and
     * the round continues on the next tick.
     */
    private void connect() {
        try {
            createLog("connect: ");
            try {
                // The old client is disconnected through the shared ObjectHolder reference; any
                // error there is printed and ignored, so that the new attempt still goes ahead.
                if (ObjectHolder.client != null) {
                    ObjectHolder.client.disconnect(true);
                    ObjectHolder.client = null;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The new client takes this instance as its process, so its socketConnected leads to
            // this.connected().
            ObjectHolder.client = new TCPClient(this, true);


            if (GlobalClass.PUBLIC_IP != null && !GlobalClass.PUBLIC_IP.equalsIgnoreCase("")) {
                ObjectHolder.client.connect(GlobalClass.SERVER_HOST, 46046);
            } else {
                ObjectHolder.client.connect(GlobalClass.SERVER_HOST, 46046);
            }
        } catch (Exception e) {
            onError("Error in in connect method: " + this.getClass().getName(), e);
        }
    }

    @Override
    public void connected() {
        sendDisplayClientOnUIReq();
    }

    /**
     * Each server message is routed by code to storage, screen Handlers, JSON callbacks or
     * notifications. Any exception, such as a parse failure, is caught and logged, and that
     * message is then dropped.
     */
    private void onDataProcess(byte[] data, int msg_code) {
        try {
            switch (msg_code) {
                case MsgConstant.SEARCH_SCRIP:
                    notifySearchScrip(data, msg_code);
                    break;
                case MsgConstant.SCRIP_DETAILS:
                    StructScripDetails scripDetails = new StructScripDetails(data);
                    // Scrip details are stored in the shared data handler before the depth screens
                    // are notified, so they can read the parsed object as well as the raw bytes.
                    ObjectHolder.mktWatchDataHandler.setScripDetailsData(scripDetails);
                    notifyMktDepthScreen(data, msg_code);
                    break;
                case MsgConstant.NSEBSESCRIPSEARCH:
                    notifyMktDepthScreen(data, msg_code);
                    break;
                case MsgConstant.SEARCH_SCRIP_SUSHIL:
                    notifySearchScrip(data, msg_code);
                    break;
                case MsgConstant.SEND_RATE_ALERT_DATA_REQ:
                    ObjectHolder.alertHandler.setData(data);
                    // Only the code is sent here; the alert screen takes the data from
                    // alertHandler, where it was stored on the line above.
                    sendDataToHandler(View_Rate_Alert.refreshHandler, msg_code);
                    break;
                case MsgConstant.HOME_DATA:
                    notifyHomeScreen(data, msg_code);
                    break;
                case MsgConstant.PORTFOLIO_DATA:
                    notifyPortfolioScreen(data, msg_code);
                    break;
                case MsgConstant.FNO_MTM_DATA:
                    notifyFNOMTMScreen(data, msg_code);
                    break;
                case MsgConstant.SCRIP_WISE_TRADE_DATA:
                    notifyScripWiseTradeScreen(data, msg_code);
                    break;
                case MsgConstant.CLIENT_LOGIN:
                case MsgConstant.CHECK_UPDATE:
                    sendDataToUI(data, msg_code);
                    break;
                case MsgConstant.GUEST_LOGIN:
                    sendDataToUI(data, msg_code);
                    break;
                case MsgConstant.NOTIFICATION:
                    handleNotification(data, msg_code);
                    break;
                case MsgConstant.GET_SERVER_IP:
                case MsgConstant.GETUPIDATA:
                case MsgConstant.SAVEUPILOGS:
                case MsgConstant.IF_MOBILE_EMAIL_EXISTS:
                case MsgConstant.GETUPIDATA_SEGMENT:
                case MsgConstant.GETUPIDATA_CRED:
                    sendDataToUI(data, msg_code);
                    break;
                case MsgConstant.PROFILE_DATA:
                    notifyProfileScreen(data, msg_code);
                    break;
                case MsgConstant.REALTIME_TRADE_TABLE:
                    notifyRealTableScreen(data, msg_code);
                    break;
                case MsgConstant.SUSHIL_INDICATOR:
                    notifySushilIndicatorScreen(data, msg_code);
                    break;
                case MsgConstant.GROUP_LIST:
                    setGroups(data);
                    break;
                case MsgConstant.NO_DATA_AVAILABLE:
                    notifyMktDepthScreen(data, msg_code);
                    break;
                case MsgConstant.MKT_WATCH_CODE:
                    // The token of the market watch row is read once and used to check whether the
                    // scrip belongs to the selected group.
                    StructMktWatch mktWatch = new StructMktWatch(data);
                    int scripCode = mktWatch.token.getValue();

                    ObjectHolder.mktWatchDataHandler.setMktWatchData(mktWatch);
                    notifyMktWatchScreen(data, msg_code, scripCode);
                    notifyMktDepthScreen(data, msg_code);
                    break;
                case MsgConstant.MKT_DEPTH:
                    StructMktDepth mktDepthFull = new StructMktDepth(data);
                    ObjectHolder.mktWatchDataHandler.setMktDepthData(mktDepthFull);
                    notifyMktDepthScreen(data, msg_code);
                    break;
                case MsgConstant.GROUP_TOKEN_LIST:
                    notifyGroupTokenList(data, msg_code);
                    break;
                case MsgConstant.START_STOP_FLAG:
                    StructStartStop strt_stop = new StructStartStop(data);
                    // Start and stop flags are only stored; no screen is notified here.
                    ObjectHolder.startStopGrpHandler.setStartStop(strt_stop);
                    break;
                case MsgConstant.INDICES_CODE:
                    StructIndex mktindicies = new StructIndex(data);
                    ObjectHolder.mktWatchDataHandler.setMktIndicesData(mktindicies);
                    notifyHomeScreen(data, msg_code);
                    break;
                default:
                    // Unlisted codes go to getHandler, which yields a Handler for one code only,
                    // so all other unknown codes are dropped quietly.
                    notifyUI(data, msg_code);
            }
        } catch (Exception e) {
            onError("Error in in data receive:" + this.className, e);
        }

    }

    private void handleNotification(byte[] data, int msg_code) {
        NotificationHandler.addData(data);
    }

    /**
     * Sends a Message with the msgCode and orgData keys to the Handler chosen by code, if there is
     * one.
     */
    private void notifyUI(byte[] data, int msg_code) {
        try {
            Handler mHandler = getHandler(msg_code);
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                Bundle bundle = new Bundle();
                bundle.putInt("msgCode", msg_code);
                bundle.putByteArray("orgData", data);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            onError("Error in in notify:" + this.className, e);
        }

    }

    /**
     * Converts the reply bytes to a JSON string for the NetProcess callback; the progress dialog
     * is closed even when no callback is set.
     */
    private void sendDataToUI(byte[] data, int msgCode){
        String jsonDataStr = JSONByteProccessing.byteArrToJsonString(data);
        if (this.netProcess != null) {
            this.netProcess.process(jsonDataStr, msgCode);
        }
        GlobalClass.closeProgressDialog();
    }

    /**
     * The depth, the details and the options depth Handlers each get the message, and any may be
     * null independently.
     */
    private void notifyMktDepthScreen(byte[] data, int msg_code) {
        try {
            Handler mHandler = ObjectHolder.mktDepthHandler;
            if (mHandler != null) {
                sendDataToHandler(mHandler, msg_code, data);
            }

            Handler mHandlerMktDtl = ObjectHolder.mktDetailsHandler;
            if (mHandlerMktDtl != null) {
                sendDataToHandler(mHandlerMktDtl, msg_code, data);
            }

            Handler mHandlerOptDepth = ObjectHolder.mktOptionsDepthHandler;
            if (mHandlerOptDepth != null) {
                sendDataToHandler(mHandlerOptDepth, msg_code, data);
            }
        } catch (Exception e) {
            onError("Error in in notify:" + this.className, e);
        }

    }

    /**
     * The main market watch list gets a tick only when the scrip is in the group selected at that
     * moment; the group list screen gets every tick, whatever the group.
     */
    private void notifyMktWatchScreen(byte[] data, int msg_code, int scripCode) {
        try {
            if (ObjectHolder.mktWatch != null) {
                Handler mHandler = ObjectHolder.mktWatch.mktWatchHandler;
                // Both the list Handler and the group handler must exist; if either is null, the
                // filtered list update is skipped.
                if (mHandler != null && ObjectHolder.mktGroupHandler != null) {
                    final long grpcode = ObjectHolder.mktGroupHandler.getSelectedGrpCode();
                    // gScripHandler holds the token lists stored by notifyGroupTokenList, so ticks
                    // that arrive before any list is stored do not reach this screen.
                    if (ObjectHolder.gScripHandler.contains(grpcode, scripCode)) {
                        sendDataToHandler(mHandler, msg_code, data);
                    }
                }
            }

            if (MarketWatchMainScreen.groupListHandler != null) {
                Handler mHandler = MarketWatchMainScreen.groupListHandler;
                if (mHandler != null) {
                    sendDataToHandler(mHandler, msg_code, data);
                }
            }
        } catch (Exception e) {
            onError("Error in in notify:" + this.className, e);
        }
    }

    /**
     * Search replies go to every search consumer that is registered: the watch list, details,
     * depth and options depth; each Handler is checked for null on its own.
     */
    private void notifySearchScrip(byte[] data, int msg_code) {
        try {
            if (ObjectHolder.mktWatch != null) {
                Handler mHandler = ObjectHolder.mktWatch.mktWatchHandler;
                if (mHandler != null) {
                    sendDataToHandler(mHandler, msg_code, data);
                }
            }

            Handler mHandlerMktDtl = ObjectHolder.mktDetailsHandler;
            if (mHandlerMktDtl != null) {
                sendDataToHandler(mHandlerMktDtl, msg_code, data);
            }

            Handler mHandlerMktDepth = ObjectHolder.mktDepthHandler;
            if (mHandlerMktDepth != null) {
                sendDataToHandler(mHandlerMktDepth, msg_code, data);
            }

            Handler mHandlerOptDepth = ObjectHolder.mktOptionsDepthHandler;
            if (mHandlerOptDepth != null) {
                sendDataToHandler(mHandlerOptDepth, msg_code, data);
            }

        } catch (Exception e) {
            onError("Error in in notify:" + this.className, e);
        }


    }

    // 9013 (contact us) goes to Aboutus; no handler is registered for the remaining codes.
    private Handler getHandler(int msg_code) {
        return msg_code == MsgConstant.CONTACTUS_DATA ? Aboutus.uiHandler : null;
    }


    /**
     * Both the home screen and index updates use the home fragment's static Handler; when the
     * fragment has not set it, the message is dropped.
     */
    private void notifyHomeScreen(byte[] data, int msg_code) {
        try {
            if (Home.mktWatchHandler != null) {
                Handler mHandler = Home.mktWatchHandler;
                sendDataToHandler(mHandler, msg_code, data);
            }
        } catch (Exception e) {
            onError("Error in in notify:" + this.className, e);
        }
    }

    /**
     * Each of the single-screen notifiers below follows the same pattern: it reads a static
     * Handler field on the screen class and forwards only when that field is set.
     */
    private void notifySushilIndicatorScreen(byte[] data, int msg_code) {
        try {
            if (CASHIndicator.mktindicatorhandler != null) {
                Handler mHandler = CASHIndicator.mktindicatorhandler;
                sendDataToHandler(mHandler, msg_code, data);
            }
        } catch (Exception e) {
            onError("Error in in notify:" + this.className, e);
        }
    }

    private void notifyPortfolioScreen(byte[] data, int msg_code) {
        try {
            if (Portfolio.uiHandler != null) {
                Handler mHandler = Portfolio.uiHandler;
                sendDataToHandler(mHandler, msg_code, data);
            }
        } catch (Exception e) {
            onError("Error in in notify:" + this.className, e);
        }
    }

    private void notifyProfileScreen(byte[] data, int msg_code) {
        try {
            if (ProfileFragment.uiHandler != null) {
                Handler mHandler = ProfileFragment.uiHandler;
                sendDataToHandler(mHandler, msg_code, data);
            }
        } catch (Exception e) {
            onError("Error in in notify:" + this.className, e);
        }
    }

    private void notifyRealTableScreen(byte[] data, int msg_code) {
        try {
            if (RealtimeTradeTable.uiHandler != null) {
                Handler mHandler = RealtimeTradeTable.uiHandler;
                sendDataToHandler(mHandler, msg_code, data);
            }
        } catch (Exception e) {
            onError("Error in notify: " + this.className, e);
        }
    }

    private void notifyFNOMTMScreen(byte[] data, int msg_code) {
        try {
            if (FNOMTMSummary.uiHandler != null) {
                Handler mHandler = FNOMTMSummary.uiHandler;
                sendDataToHandler(mHandler, msg_code, data);
            }
        } catch (Exception e) {
            onError("Error in in notify:" + this.className, e);
        }
    }

    private void notifyScripWiseTradeScreen(byte[] data, int msg_code) {
        try {
            if (ScripWiseTradeDetails.uiHandler != null) {
                Handler mHandler = ScripWiseTradeDetails.uiHandler;
                sendDataToHandler(mHandler, msg_code, data);
            }
        } catch (Exception e) {
            onError("Error in in notify:" + this.className, e);
        }
    }

    /**
     * Group lists for the market watch segment are stored in the shared group handler; lists for
     * other segments are not stored.
     */
    private void setGroups(byte[] data) {
        try {
            StructGroupsListResponse groups = new StructGroupsListResponse(data);
            if (groups.segment.getValue() == WSegment.MARKETWATCH.value) {
                ObjectHolder.mktGroupHandler.setGroups(groups);
            }
            // The group list is forwarded to the market watch screen only while this instance
            // still has a parent, so after a disconnect or failure it is stored but not forwarded.
            if (process != null) {
                notifyMktWatch(data, MsgConstant.GROUP_LIST);
            }
        } catch (Exception e) {
            onError("Error in in notify:" + this.className, e);
        }
    }

    private void notifyMktWatch(byte[] data, int msg_code) {
        // sendDataToHandler checks for null, so this is skipped when the group list screen has no
        // Handler.
        sendDataToHandler(MarketWatchMainScreen.groupListHandler, msg_code, data);
    }

    /**
     * Unlike setGroups, this stores the token list for every segment but notifies only for the
     * market watch segment. With no try block here, an exception reaches the catch in
     * onDataProcess.
     */
    private void notifyGroupTokenList(byte[] data, int msg_code) {
        StructGroupTokenListResp scrips = new StructGroupTokenListResp(data);
        ObjectHolder.gScripHandler.setGroupScripsList(scrips);
        if (scrips.segment.getValue() == WSegment.MARKETWATCH.value) {
            // The group list screen gets priority; only when its Handler is null does the update
            // go to the main market watch Handler.
            Handler handler = (MarketWatchMainScreen.groupListHandler == null) ? ObjectHolder.mktWatch.mktWatchHandler : MarketWatchMainScreen.groupListHandler;
            sendDataToHandler(handler, msg_code, data);
        }

    }

    private void sendReq(byte[] reqByte, int msg_code) {
        SendDataToServer sendDataToServer = new SendDataToServer(GlobalClass.mainContext, this, msg_code, reqByte, false);
        sendDataToServer.execute();
    }

    /**
     * Sends only the message code, for screens that read their data from a shared handler instead
     * of the Bundle.
     */
    private void sendDataToHandler(Handler mHandler, int msg_code) {
        try {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                Bundle bundle = new Bundle();
                bundle.putInt("msgCode", msg_code);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            onError("Error in in " + this.className, e);
        }
    }

    /**
     * Main delivery path: receivers read the keys msgCode and orgData. Message.obtain takes the
     * Message from the pool with its target already set, and sending it puts the work on the
     * Handler's thread.
     */
    private void sendDataToHandler(Handler mHandler, int msg_code, byte[] orgData) {
        try {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                Bundle bundle = new Bundle();
                bundle.putInt("msgCode", msg_code);
                bundle.putByteArray("orgData", orgData);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            onError("Error in in " + this.className, e);
        }
    }

    private void sendDataToHandler(Handler mHandler, int msg_code, int scripCode, byte[] orgData) {
        try {
            if (mHandler != null) {
                Message msg = Message.obtain(mHandler);
                Bundle bundle = new Bundle();
                bundle.putInt("msgCode", msg_code);
                bundle.putInt("scripCode", scripCode);
                bundle.putByteArray("orgData", orgData);
                msg.setData(bundle);
                mHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            onError("Error in in " + this.className, e);
        }
    }

    private void notifyReconnect(boolean isReconnecting, String msg) {
    }
}
