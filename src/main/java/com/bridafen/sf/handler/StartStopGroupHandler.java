/*
 * Sends start and stop requests so the server streams rates for the selected scrip group, and
 * subscribes scrip codes for market-watch updates. All start/stop traffic is gated by isStartStop,
 * which reads the flag in the StructStartStop given to setStartStop. Nothing is sent from
 * setActiveScreen or setStartStop until loadFirstTime has cleared isFirstTime, so loadFirstTime
 * must run first. The active and previous screens, and each screen's GroupHandler, decide which
 * group is started and which is stopped.
 */
package com.bridafen.sf.handler;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.enums.WSegment;
import com.bridafen.sf.req.ReqSent;
import com.bridafen.sf.req.SendDataToServer;
import com.bridafen.sf.req.StructMultiAddscripReq;
import com.bridafen.sf.req.StructStopScrip;
import com.bridafen.sf.respstructure.GroupScripDetails;
import com.bridafen.sf.respstructure.StructStartStop;
import com.bridafen.sf.www.ObjectHolder;

import java.util.ArrayList;

public class StartStopGroupHandler implements ReqSent {
    private WSegment previousScreen;
    private WSegment activeScreen;
    /**
     * Stays true until loadFirstTime runs, suppressing requests from setActiveScreen and
     * setStartStop before then.
     */
    private boolean isFirstTime = true;
    /**
     * Marker meaning no group is pending stop, compared against GroupHandler stop codes.
     */
    private long defGrpVal = -1;
    private StructStartStop startStop;


    /**
     * The start group is the active handler's selected group; the stop group is that handler's
     * pending stop code, else the previous screen's selected group, else none.
     */
    public void sendStartStopGroupScripRates() {
        try {

            if (isStartStop()) {
                GroupHandler groupHandler = getGroupHandler(getActiveScreen());
                long stopGrpCode = groupHandler.getStopGrpCode();
                int stopSegment = groupHandler.getSegment();

                // Clears the pending stop code after reading it, so the same stop is sent only
                // once.
                groupHandler.setStopGrpCode(getDefGrpVal());

                // No previous screen and nothing pending means stop nothing: a group of defGrpVal
                // and segment -1.
                if (previousScreen == null && stopGrpCode == getDefGrpVal()) {
                    stopGrpCode = getDefGrpVal();
                    stopSegment = -1;
                } else if (stopGrpCode == getDefGrpVal()) {
                    // nothing pending on the active screen, stop the previous screen's group instead
                    GroupHandler prevGroupHandler = getGroupHandler(previousScreen);
                    stopGrpCode = prevGroupHandler.getSelectedGrpCode();
                    stopSegment = prevGroupHandler.getSegment();
                }

                // For example, with defGrpVal -1, pending code 5 and selected group 8, the server
                // is told to start 8 and stop 5.
                sendStartStopToServer(groupHandler.getSegment(), groupHandler.getSelectedGrpCode(), stopSegment,
                        stopGrpCode);
            }
        } catch (Exception e) {
            // Errors are reported through GlobalClass.onError and not rethrown.
            GlobalClass.onError("Error in " + getClass().getName(), e);
        }

    }

    /**
     * Only MARKETWATCH is mapped; any other screen yields null.
     */
    private GroupHandler getGroupHandler(WSegment activeScreen) {
        GroupHandler groupHandler = null;
        switch (activeScreen) {
            case MARKETWATCH:
                groupHandler = ObjectHolder.mktGroupHandler;
                break;
        }
        return groupHandler;
    }


    public ArrayList<GroupScripDetails> getSelectedGroupScrips() {
        GroupHandler groupHandler = getGroupHandler(getActiveScreen());
        // Looks up the scrips of the active screen's selected group in the shared scrip handler.
        return ObjectHolder.gScripHandler.getGroupScrips(groupHandler.getSelectedGrpCode());
    }

    public void sendStartStopToServer(int startSegment, long startGrpCode, int stopSegment, long stopGrpCode) {
        // Stopping the group being started would cancel it, so the stop side is blanked: start 3
        // with stop 3 sends stop group -1 and segment -1.
        if (startGrpCode == stopGrpCode) {
            stopGrpCode = -1;
            stopSegment = -1;
        }

        try {
            if (isStartStop()) {
                GlobalClass.log("sendStartStopToServer startGrpCode" + startGrpCode + " stopGrpCode: " + stopGrpCode);
                StructStopScrip stopScrip = new StructStopScrip();
                stopScrip.clCode.setValue(GlobalClass.getCCode_Mob());
                stopScrip.startSegment.setValue(startSegment);

                stopScrip.startGrpCode.setValue(startGrpCode);
                stopScrip.stopSegment.setValue(stopSegment);
                stopScrip.stopGrpCode.setValue(stopGrpCode);
                byte[] reqData = stopScrip.data.getByteArr(MsgConstant.START_STOP);
                // This handler is passed as the ReqSent callback for the START_STOP request.
                new SendDataToServer(GlobalClass.mainContext, this, MsgConstant.START_STOP, reqData, false).execute();
            }
        } catch (Exception e) {
            GlobalClass.onError("Error in " + getClass().getName(), e);
        }
    }

    /**
     * Same request as sendStartStopToServer, but it sends nothing when the codes match and ignores
     * the start/stop flag.
     */
    private void sendStartStopHomeGrpToServer(int startSegment, long startGrpCode, int stopSegment, long stopGrpCode) {
        if (startGrpCode != stopGrpCode) {
            try {
                GlobalClass.log("sendStartStopToServer startGrpCode" + startGrpCode + " stopGrpCode: " + stopGrpCode);
                StructStopScrip stopScrip = new StructStopScrip();
                stopScrip.clCode.setValue(GlobalClass.getCCode_Mob());
                stopScrip.startSegment.setValue(startSegment);

                stopScrip.startGrpCode.setValue(startGrpCode);
                stopScrip.stopSegment.setValue(stopSegment);
                stopScrip.stopGrpCode.setValue(stopGrpCode);
                byte[] reqData = stopScrip.data.getByteArr(MsgConstant.START_STOP);
                new SendDataToServer(GlobalClass.mainContext, this, MsgConstant.START_STOP, reqData, false).execute();
            } catch (Exception e) {
                GlobalClass.onError("Error in " + getClass().getName(), e);
            }
        }
    }


    /**
     * Starts the market-watch selected group with no stop group, then clears isFirstTime even when
     * start/stop mode is off, which enables later requests.
     */
    public void loadFirstTime() {
        try {
            if (isStartStop()) {
                sendStartStopToServer(ObjectHolder.mktGroupHandler.getSegment(),
                        ObjectHolder.mktGroupHandler.getSelectedGrpCode(), -1, -1);
            }
            setFirstTime(false);
        } catch (Exception e) {
            GlobalClass.onError("Error in " + getClass().getName(), e);
        }
    }


    public WSegment getActiveScreen() {
        return WSegment.MARKETWATCH;
    }

    public void setActiveScreen(WSegment activeScreen) {
        // Before the first load the screens are only recorded; afterwards each change sends a
        // start/stop request.
        this.previousScreen = this.activeScreen;
        this.activeScreen = activeScreen;
        if (!isFirstTime()) {
            sendStartStopGroupScripRates();
        }
    }

    /**
     * Collects scrip codes from the selected group in start/stop mode, or from all groups
     * otherwise, adds the market-depth scrip, and sends them in batches.
     */
    public void subscribeAllScrip() {
        try {
            ArrayList<GroupScripDetails> srpArr;
            if (isStartStop()) {
                srpArr = getSelectedGroupScrips();
            } else {
                srpArr = ObjectHolder.gScripHandler.getAllGroupScrips();
            }
            ArrayList<Integer> scripCode = new ArrayList<>();
            for (GroupScripDetails details : srpArr) {
                scripCode.add(details.scripCode.getValue());
            }
            //add current selected mktDepth scrip
            int mktDepthScrip = ObjectHolder.gScripHandler.getMdSelScrip().scripCode.getValue();
            // A positive market-depth scrip is added once, without duplicating a group scrip, and
            // also gets its own depth request.
            if (mktDepthScrip > 0) {
                if (!scripCode.contains(mktDepthScrip))
                    scripCode.add(mktDepthScrip);
                ObjectHolder.mktWatchDataHandler.sendMktDepthScripReq(mktDepthScrip);
            }

            int total = scripCode.size();
            // The batch size is the scrip array capacity of one StructMultiAddscripReq.
            int maxScrip = new StructMultiAddscripReq().getScripArrLength();
            if (total > 0) {
                // send the scrips in batches of at most maxScrip
                int pendingCnt = total;
                int count = maxScrip;
                if (total > maxScrip) {
                    count = maxScrip;
                } else {
                    count = total;
                }
                int cnt = 0;
                int i = 0;
                // cnt keeps indexing scripCode across batches; with 25 codes and maxScrip 10,
                // batches of 10, 10 and 5 are sent and pendingCnt goes 25, 15, 5, 0, ending the
                // loop. An empty list sends nothing.
                while (count > 0) {
                    StructMultiAddscripReq scripReq = new StructMultiAddscripReq();
                    scripReq.numOfScrip.setValue(count);
                    for (i = 0; i < count; i++) {
                        scripReq.scripCode[i].setValue(scripCode.get(cnt++));
                    }
                    int reqCode = MsgConstant.MKT_WATCH_CODE_MULTI;
                    // Every batch is marked complete and sent as MKT_WATCH_CODE_MULTI.
                    scripReq.complete.setValue(1);
                    byte[] reqData = scripReq.data.getByteArr((short) reqCode);
                    sendReq(reqData, reqCode);
                    pendingCnt -= count;
                    if (pendingCnt > maxScrip) {
                        count = maxScrip;
                    } else {
                        count = pendingCnt;
                    }
                }


            }

        } catch (Exception e) {
            GlobalClass.onError("Error in " + getClass().getName(), e);
        }
    }

    private void sendReq(byte[] reqData, int reqCode) {
        new SendDataToServer(GlobalClass.mainContext, this, reqCode, reqData, false).execute();
    }


    public boolean isFirstTime() {
        return isFirstTime;
    }

    public void setFirstTime(boolean firstTime) {
        isFirstTime = firstTime;
    }

    public long getDefGrpVal() {
        return defGrpVal;
    }

    public void setDefGrpVal(long defGrpVal) {
        this.defGrpVal = defGrpVal;
    }

    public StructStartStop getStartStop() {
        return startStop;
    }

    /**
     * A new start/stop setting after the first load resubscribes scrips under the new mode.
     */
    public void setStartStop(StructStartStop startStop) {
        this.startStop = startStop;
        if (!isFirstTime()) {
            subscribeAllScrip();
        }
    }

    /**
     * Request-sent notifications need no action here.
     */
    @Override
    public void reqSent(int reqCode) {

    }


    public boolean isStartStop() {
        // Without a StructStartStop, start/stop mode counts as off.
        boolean isHasSS = false;
        if (startStop != null) {
            isHasSS = startStop.isStartStop.getValue();
        }
        return isHasSS;
    }
}
