/*
 * Keeps the user's watchlist groups in memory, indexed by group code and by group name, and sends
 * server requests for the group list and for each group's scrips. setGroups loads a response while
 * skipping RECENT_WATCHLIST, and addGroup writes one group into the list and all three maps
 * together. The list getters return copies, and they send an asynchronous GROUP_LIST request when
 * they find nothing, so the caller gets an empty list this time. Changing the selected group first
 * stores the previous selection's code in stopGrpCode, then hands control to
 * ObjectHolder.startStopGrpHandler. Names containing an underscore followed by more text mark
 * groups for the home market watch.
 */
package com.bridafen.sf.handler;

import android.os.AsyncTask;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.enums.Groups;
import com.bridafen.sf.enums.WSegment;
import com.bridafen.sf.req.ReqSent;
import com.bridafen.sf.req.SendDataToServer;
import com.bridafen.sf.req.StructGroupTokenListReq;
import com.bridafen.sf.req.StructMobGroupsListRequest;
import com.bridafen.sf.respstructure.GroupScripDetails;
import com.bridafen.sf.respstructure.StructGroupNames;
import com.bridafen.sf.respstructure.StructGroupsListResponse;
import com.bridafen.sf.www.ObjectHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class GroupHandler implements ReqSent {

    /**
     * These match the start argument of startStopHomeMWRates: true starts rates, false stops them.
     */
    public static boolean START_HOMEMW = true;
    public static boolean STOP_HOMEMW = false;

    /**
     * These three maps and groupStructureList are filled together by addGroup.
     * clearGroupStructureList empties only the list, so lookups by name or code still find groups
     * after a clear.
     */
    private HashMap<Long, StructGroupNames> grpCodeStructMap = new HashMap<>();
    private HashMap<String, StructGroupNames> grpNameStructMap = new HashMap<>();
    private HashMap<String, Long> grpNameGrpCodeHM = new HashMap<>();
    private ArrayList<StructGroupNames> groupStructureList = new ArrayList<>();
    /**
     * Holds the groups currently expanded, in the order they were added; duplicates are allowed.
     */
    private ArrayList<StructGroupNames> expandedGroups = new ArrayList<>();

    private int segment;
    private String selectedGrpName = "", createdGrpName;
    private long stopGrpCode;
    private String lastSelectedGroup="";

    public HashMap<String, Long> getGrpNameGrpCodeHM() {
        return grpNameGrpCodeHM;
    }

    public GroupHandler() {
        // Passing null leaves every collection empty until setGroups or addGroup is called.
        this(null);
    }

    public GroupHandler(StructGroupsListResponse structGroupsListResponse) {
        if (structGroupsListResponse != null) {
            setGroups(structGroupsListResponse);
        }
    }

    public void setGroups(StructGroupsListResponse structGroupsListResponse) {
        if (structGroupsListResponse != null) {
            for (StructGroupNames grpResp : structGroupsListResponse.grpNames) {
                // Groups with the RECENT_WATCHLIST code never enter the list or the maps.
                if (grpResp.groupCode.getValue() != Groups.RECENT_WATCHLIST) {
                    addGroup(grpResp);
                }
            }
        }
    }

    /**
     * There is no duplicate check. For example, adding two groups both named A, with codes 5 and
     * 7, puts both in the list and both codes in grpCodeStructMap, but the name maps then point
     * only to code 7.
     */
    public void addGroup(StructGroupNames grpResp) {
        groupStructureList.add(grpResp);
        grpCodeStructMap.put(grpResp.groupCode.getValue(), grpResp);
        grpNameStructMap.put(grpResp.groupName.getValue(), grpResp);
        grpNameGrpCodeHM.put(grpResp.groupName.getValue(), grpResp.groupCode.getValue());
    }

    public void clearGroupStructureList() {
        if (groupStructureList != null) {
            groupStructureList.clear();
        }
    }

    /**
     * Names come back in list order. An empty result starts a GROUP_LIST request, but the empty
     * list is still returned now.
     */
    public ArrayList<String> getGroupNameList() {
        ArrayList<String> grpList = new ArrayList<>();
        for (StructGroupNames structGroupNames : groupStructureList) {
            grpList.add(structGroupNames.groupName.getValue());
        }

        if (grpList.size() == 0) {
            sendGroupListReq();
        }
        return grpList;
    }

    /**
     * This is a shallow copy: callers may reorder it freely, but the group objects inside are
     * shared with this handler.
     */
    public ArrayList<StructGroupNames> getGroupStructList() {
        ArrayList<StructGroupNames> grpList = new ArrayList<>();

        for (StructGroupNames structGroupNames : groupStructureList) {
            grpList.add(structGroupNames);
        }

        if (grpList.size() == 0) {
            sendGroupListReq();
        }

        return grpList;
    }

    public ArrayList<StructGroupNames> getGroupStructList_Home() {
        ArrayList<StructGroupNames> grpList = new ArrayList<StructGroupNames>();

        for (StructGroupNames structGroupNames : groupStructureList) {
            // split drops trailing empty parts, so HOME_1 gives two parts and is included, while
            // NIFTY and NIFTY_ give one part and are left out.
            String[] arr = structGroupNames.groupName.getValue().split("_");
            if (arr.length > 1) {
                grpList.add(structGroupNames);
            }
        }

        if (grpList.size() == 0) {
            sendGroupListReq();
        }
        return grpList;
    }


    /**
     * For each home group, a start puts the segment and group code in the first two arguments with
     * -1 in the last two; a stop swaps the positions.
     */
    public void startStopHomeMWRates(boolean start) {
        ArrayList<StructGroupNames> grpList = new ArrayList<StructGroupNames>();
        if (groupStructureList != null) {
            for (StructGroupNames structGroupNames : groupStructureList) {
                String[] arr = structGroupNames.groupName.getValue().split("_");
                if (arr.length > 1) {
                    if (start) {
                        ObjectHolder.startStopGrpHandler.sendStartStopToServer(getSegment(), structGroupNames.groupCode.getValue(), -1, -1L);
                    } else {
                        ObjectHolder.startStopGrpHandler.sendStartStopToServer(-1, -1L, getSegment(), structGroupNames.groupCode.getValue());
                    }
                }
            }
        }
    }

    public StructGroupNames getGroupNameStruct(String grpName) {
        return grpNameStructMap.get(grpName);
    }

    /**
     * Unlike getGroupNameStruct, an unknown name here throws NullPointerException instead of
     * returning null.
     */
    public long getGroupCode(String grpName) {
        return grpNameStructMap.get(grpName).groupCode.getValue();
    }

    public StructGroupNames getGroupNameStruct(long grpCode) {
        return grpCodeStructMap.get(grpCode);
    }

    /**
     * Builds a GROUP_LIST request for the MARKETWATCH segment and the client code, serialises it
     * with the message code, and sends it on the thread pool, so several requests can run in
     * parallel.
     */
    public void sendGroupListReq() {

        try {
            StructMobGroupsListRequest request = new StructMobGroupsListRequest();
            request.segment.setValue(WSegment.MARKETWATCH.value);
            request.clientCode.setValue(GlobalClass.getCCode_Mob());
            byte complete_data[] = request.data.getByteArr(MsgConstant.GROUP_LIST);
            new SendDataToServer(GlobalClass.mainContext, this, MsgConstant.GROUP_LIST, complete_data).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            GlobalClass.onError("Error in " + GroupHandler.this.getClass().getName(), e);
        }

    }


    /**
     * Returns the cached scrips when the group has any. Otherwise it sends a GROUP_TOKEN_LIST
     * request and falls through to return null, so callers must handle null both here and after an
     * exception.
     */
    public ArrayList<GroupScripDetails> sendGroupScripReq(long grpCode) {

        try {

            ArrayList<GroupScripDetails> listGsd = ObjectHolder.gScripHandler.getGroupScripsList(grpCode);

            if (listGsd.size() != 0) {
                return ObjectHolder.gScripHandler.getGroupScripsList(grpCode);
            } else {
                StructGroupTokenListReq structGroupTokenListReq = new StructGroupTokenListReq();
                structGroupTokenListReq.groupCode.setValue(grpCode);
                structGroupTokenListReq.clientCode.setValue(GlobalClass.getCCode_Mob());
                structGroupTokenListReq.segment.setValue(WSegment.MARKETWATCH.value);
                byte complete_data[] = structGroupTokenListReq.data.getByteArr(MsgConstant.GROUP_TOKEN_LIST);
                SendDataToServer sendDataToServer = new SendDataToServer(GlobalClass.mainContext, this, MsgConstant.GROUP_TOKEN_LIST, complete_data);
                sendDataToServer.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        } catch (Exception e) {
            GlobalClass.onError("Error in " + GroupHandler.this.getClass().getName(), e);
        }

        return null;

    }

    /**
     * Each group without cached scrips triggers its own request; groups that already have scrips
     * cause no traffic.
     */
    public void sendAllGroupScripReq() {
        for (StructGroupNames sgn : groupStructureList) {
            sendGroupScripReq(sgn.groupCode.getValue());
        }
    }

    public ArrayList<StructGroupNames> getExpandedGroups() {
        return expandedGroups;
    }

    /**
     * Appends without a duplicate check. removeExpandedGroup removes a single equal
     * entry.
     */
    public void addExpandedGroup(StructGroupNames structGroupNames) {
        expandedGroups.add(structGroupNames);
    }

    public void removeExpandedGroup(StructGroupNames structGroupNames) {
        try {
           // remove(Object) uses equals and removes only the first equal entry, so a group added
           // twice stays listed once.
           expandedGroups.remove(structGroupNames);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public long getStopGrpCode() {
        return stopGrpCode;
    }

    public void setStopGrpCode(long stopGrpCode) {
        this.stopGrpCode = stopGrpCode;
    }

    public void setSelectedGrpName(String selectedGrpName) {
        // Runs before the name changes, so stopGrpCode gets the previous selection's code, or -1
        // if nothing was selected. This also happens when the new name is empty, though the
        // selection and the server calls are then skipped.
        setStopGrpCode(getSelectedGrpCode());
        if (!selectedGrpName.equalsIgnoreCase("")) {
            this.selectedGrpName = selectedGrpName;
            // The first selection goes through loadFirstTime; every later selection sends start
            // and stop group rates.
            if (ObjectHolder.startStopGrpHandler.isFirstTime()) {
                ObjectHolder.startStopGrpHandler.loadFirstTime();
            } else {
                ObjectHolder.startStopGrpHandler.sendStartStopGroupScripRates();
            }
        }
    }

    public void addRemoveHomeMWGroups(String grpName) {
        // Uses the same steps and order as setSelectedGrpName.
        setStopGrpCode(getSelectedGrpCode());
        if (!grpName.equalsIgnoreCase("")) {
            this.selectedGrpName = grpName;

            if (ObjectHolder.startStopGrpHandler.isFirstTime()) {
                ObjectHolder.startStopGrpHandler.loadFirstTime();
            } else {
                ObjectHolder.startStopGrpHandler.sendStartStopGroupScripRates();
            }
        }
    }

    public String getSelectedGrpName() {
        return selectedGrpName;
    }

    public long getSelectedGrpCode() {
        // Returns -1 both for the initial empty selection and for any name no longer in the map.
        StructGroupNames structGroupNames = grpNameStructMap.get(selectedGrpName);
        if (structGroupNames != null)
            return grpNameStructMap.get(selectedGrpName).groupCode.getValue();
        else
            return -1;
    }

    public int getSegment() {
        return WSegment.MARKETWATCH.value;
    }

    public void setSegment(int segment) {
        this.segment = segment;
    }

    @Override
    public void reqSent(int reqCode) {

    }
}
