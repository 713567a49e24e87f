/*
 * Caches the scrips of each group by group code, option scrips by scrip name, and the scrip chosen
 * for market depth. Group lists are filled from GROUP_TOKEN_LIST responses through
 * setGroupScripsList, or edited one scrip at a time. getGroupScrips sends a request when a group
 * is missing, and sendReq records each requested code in reqGroupList. Scrip lookups scan a
 * group's list and compare scripCode values.
 */
package com.bridafen.sf.handler;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.constants.MsgConstant;
import com.bridafen.sf.marketDepth.OptionsScrip;
import com.bridafen.sf.req.ReqSent;
import com.bridafen.sf.req.SendDataToServer;
import com.bridafen.sf.req.StructGroupTokenListReq;
import com.bridafen.sf.respstructure.GroupScripDetails;
import com.bridafen.sf.respstructure.StructGroupNames;
import com.bridafen.sf.respstructure.StructGroupTokenListResp;
import com.bridafen.sf.www.ObjectHolder;
import com.bridafen.sf.www.SharedPref;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GroupScripHandler implements ReqSent {

    /**
     * The getters hand out the stored lists themselves, not copies, so a caller's edits change the
     * cache.
     */
    private HashMap<Long, ArrayList<GroupScripDetails>> groupScripsMap = new HashMap<>();

    private HashMap<String, ArrayList<OptionsScrip>> optionsScripsMap = new HashMap<>();
    private GroupScripDetails mdSelScrip;
    private String selectedScripName;
    private int selectedMktDepthScripCode;

    public void removeGrpFromMap(long grpCode) {
        groupScripsMap.remove(grpCode);
    }

    /**
     * Filled by sendReq; the same code can appear more than once, and removeReqGroup takes out one
     * occurrence per call.
     */
    private ArrayList<Long> reqGroupList = new ArrayList<>();

    /**
     * An existing list is cleared and refilled in place, so any caller still holding it sees the
     * new contents.
     */
    public void setGroupScripsList(StructGroupTokenListResp resp) {
        ArrayList<GroupScripDetails> list = groupScripsMap.get(resp.groupCode.getValue());
        if (list == null) {
            list = new ArrayList<>();
            groupScripsMap.put(resp.groupCode.getValue(), list);
        } else {
            list.clear();
        }
        for (GroupScripDetails gsd : resp.tokenDetails) {
            list.add(gsd);
        }
    }

    /**
     * An unknown group gives a new empty list that is not stored, so adding to it does not change
     * the cache, unlike setGroupScrip.
     */
    public ArrayList<GroupScripDetails> getGroupScripsList(long grpCode) {
        ArrayList<GroupScripDetails> scrips = groupScripsMap.get(grpCode);
        if (scrips == null) {
            scrips = new ArrayList<>();
        }
        return scrips;
    }

    public ArrayList<OptionsScrip> getOptionsScripList(String grpCode) {
        ArrayList<OptionsScrip> scrips = optionsScripsMap.get(grpCode);
        if (scrips == null) {
            scrips = new ArrayList<>();
        }
        return scrips;
    }

    /**
     * Replaces any earlier list for that scrip name; getOptionsScripList reads it back using the
     * same name as its key.
     */
    public void setOptionsScripList(ArrayList<OptionsScrip> scripsList, String scripName) {
        optionsScripsMap.put(scripName, scripsList);

    }


    /**
     * Returns the first scrip whose code matches, or null. It throws NullPointerException if the
     * group has no list.
     */
    public GroupScripDetails getGroupScripsDetailsStruct(long grpCode, int scripCode) {
        ArrayList<GroupScripDetails> scripsList = groupScripsMap.get(grpCode);
        for (GroupScripDetails gsd : scripsList) {
            if (gsd.scripCode.getValue() == scripCode) {
                return gsd;
            }
        }
        return null;
    }

    /**
     * Appends without checking for duplicates; existsInGroup can be used first to avoid them.
     */
    public void setGroupScrip(GroupScripDetails scrip, long grpCode) {
        ArrayList<GroupScripDetails> list = groupScripsMap.get(grpCode);
        if (list == null) {
            list = new ArrayList<>();
            groupScripsMap.put(grpCode, list);
        }
        list.add(scrip);
    }

    public boolean existsInGroup(GroupScripDetails scrip, long grpCode) {
        ArrayList<GroupScripDetails> list = groupScripsMap.get(grpCode);
        if (list != null) {
            for (GroupScripDetails gsd : list) {
                if (gsd.scripCode.getValue() == scrip.scripCode.getValue()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The newest scrip goes first and the list is capped at ten. Adding to a list of ten makes
     * eleven, and the oldest entry at index 10 is dropped. A list grown past ten by other methods
     * is not trimmed.
     */
    public void setGroupScripInRecent(GroupScripDetails scrip, long grpCode) {
        ArrayList<GroupScripDetails> list = groupScripsMap.get(grpCode);
        if (list == null) {
            list = new ArrayList<>();
            groupScripsMap.put(grpCode, list);
        }
        list.add(0, scrip);
        if (list.size() == 11) {
            list.remove(10);
        }
    }

    public void removeScrip(int scripCode, long grpCode) {
        ArrayList<GroupScripDetails> list = groupScripsMap.get(grpCode);
        // Walking backwards means removing an item does not shift the items still to be checked,
        // so every match is removed. A missing group throws NullPointerException.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).scripCode.getValue() == scripCode) {
                list.remove(i);
            }
        }
    }

    public HashMap<Long, ArrayList<GroupScripDetails>> getGroupScripsMap() {
        return groupScripsMap;
    }

    public HashMap<Long, ArrayList<GroupScripDetails>> getGroupScripsMapHome(ArrayList<StructGroupNames> grpList) {
        HashMap<Long, ArrayList<GroupScripDetails>> tmpHashMap = new HashMap<>();
        if (groupScripsMap != null) {
            for (StructGroupNames structGroupNames : grpList) {
                // A group with no cached list still gets a key here, mapped to null.
                tmpHashMap.put(structGroupNames.groupCode.getValue(), groupScripsMap.get(structGroupNames.groupCode.getValue()));
            }
        }
        return tmpHashMap;
    }

    /**
     * Flattens every group in HashMap order, which is not stable. A scrip held by several groups
     * appears once for each of them.
     */
    public ArrayList<GroupScripDetails> getAllGroupScrips() {
        ArrayList<GroupScripDetails> list = new ArrayList<>();
        try {
            Iterator<Map.Entry<Long, ArrayList<GroupScripDetails>>> groupScripIter = groupScripsMap.entrySet().iterator();
            while (groupScripIter.hasNext()) {
                Map.Entry<Long, ArrayList<GroupScripDetails>> grpScrips = groupScripIter.next();
                Long k = grpScrips.getKey();
                // get scrip list
                ArrayList<GroupScripDetails> gsdList = groupScripsMap.get(k);
                // add all scrip details to list

                for (GroupScripDetails gsd : gsdList) {
                    list.add(gsd);
                }
            }

        } catch (Exception e) {
            GlobalClass.onError("Error in " + GroupScripHandler.this.getClass().getName(), e);
        }
        return list;
    }


    /**
     * Unlike sendReq, this sets the segment field, and it runs on AsyncTask's default serial
     * executor.
     */
    public void sendReq_old(long grpCode, int seg) {

        try {
            StructGroupTokenListReq structGroupTokenListReq = new StructGroupTokenListReq();
            structGroupTokenListReq.groupCode.setValue(grpCode);
            structGroupTokenListReq.clientCode.setValue(ObjectHolder.sharedPref.getValue(SharedPref.CLIENT_CODE, ""));
            structGroupTokenListReq.segment.setValue(seg);

            byte complete_data[] = structGroupTokenListReq.data.getByteArr(MsgConstant.GROUP_TOKEN_LIST);

            new SendDataToServer(GlobalClass.mainContext, this, MsgConstant.GROUP_TOKEN_LIST, complete_data).execute();

        } catch (Exception e) {
            GlobalClass.onError("Error in " + GroupScripHandler.this.getClass().getName(), e);
        }

    }

    public boolean contains(long grpCode, int token) {

        boolean isFound = false;

        ArrayList<GroupScripDetails> scrips = groupScripsMap.get(grpCode);
        if (scrips != null) {
            try {
                // The loop does not stop at the first match; the result only says whether any
                // entry matched.
                for (GroupScripDetails gsd : scrips) {
                    if (gsd.scripCode.getValue() == token) {
                        isFound = true;
                    }
                }
            } catch (Exception e) {
                GlobalClass.onError("Error in " + GroupScripHandler.this.getClass().getName(), e);
                scrips = new ArrayList<GroupScripDetails>();
            }
        }
        return isFound;
    }

    public int indexOf(ArrayList<GroupScripDetails> scrip, int token) {

        for (int i = 0; i < scrip.size(); i++) {
            if (scrip.get(i).scripCode.getValue() == token) {
                return i;
            }
        }

        return -1;
    }

    public String getSelectedScripName() {
        return selectedScripName;
    }

    public void setSelectedScripName(String selectedScripName) {
        this.selectedScripName = selectedScripName;
    }

    public int getSelectedMktDepthScripCode() {
        return selectedMktDepthScripCode;
    }

    public void setSelectedMktDepthScripCode(int scripCode) {
        this.selectedMktDepthScripCode = scripCode;
    }

    public GroupScripDetails getMdSelScrip() {
        // Created lazily, so this never returns null.
        if (mdSelScrip == null) {
            mdSelScrip = new GroupScripDetails();
        }
        return mdSelScrip;
    }

    public void setMdSelScrip(GroupScripDetails mdSelScrip) {
        this.mdSelScrip = mdSelScrip;
    }

    public ArrayList<GroupScripDetails> getGroupScrips(long grpCode) {

        ArrayList<GroupScripDetails> list = null;
        try {
            list = groupScripsMap.get(grpCode);

            // Codes from -9 to -1 get an empty list and no request. For example, -5 fails both
            // tests here and takes the next branch, while -12 and 3 send a request.
            if (list == null && (grpCode >= 0 || grpCode <= -10)) {
                sendReq(grpCode);
                list = new ArrayList<GroupScripDetails>();
                // Only code 1 stores its empty list, so later calls find that list and do not
                // request again. Other codes are not stored, so each call sends a new request
                // until an entry for the code exists.
                if (grpCode == 1L) {
                    this.addGroupList(grpCode, list);
                }
            } else if (list == null && grpCode < 0) {
                list = new ArrayList<GroupScripDetails>();
            }

        } catch (Exception e) {
            GlobalClass.onError("Error in " + GroupScripHandler.this.getClass().getName(), e);
            list = new ArrayList<GroupScripDetails>();
        }
        return list;
    }

    public void sendReq(long grpCode) {

        try {
            StructGroupTokenListReq structGroupTokenListReq = new StructGroupTokenListReq();
            structGroupTokenListReq.groupCode.setValue(grpCode);
            structGroupTokenListReq.clientCode.setValue(ObjectHolder.sharedPref.getValue(SharedPref.CLIENT_CODE, ""));
            byte complete_data[] = structGroupTokenListReq.data.getByteArr(MsgConstant.GROUP_TOKEN_LIST);
            // execute() uses AsyncTask's default serial executor, unlike GroupHandler's
            // thread-pool sends. The code is recorded only after the send starts, so a failure
            // before this point leaves it unrecorded.
            new SendDataToServer(GlobalClass.mainContext, this, MsgConstant.GROUP_TOKEN_LIST, complete_data).execute();
            this.addReqGroup(grpCode);
        } catch (Exception e) {
            GlobalClass.onError("Error in " + GroupScripHandler.this.getClass().getName(), e);
        }

    }

    public void addReqGroup(long grpCode) {
        reqGroupList.add(grpCode);
    }

    public void removeReqGroup(long grpCode) {
        // Long.valueOf makes Java pick remove(Object) instead of remove(int index), so the code is
        // removed as a value, not used as a position.
        reqGroupList.remove(Long.valueOf(grpCode));
    }

    public boolean containsReqGroup(long grpCode) {
        return reqGroupList.contains(grpCode);
    }

    private void addGroupList(long grpCode, ArrayList<GroupScripDetails> recentScripList) {
        groupScripsMap.put(grpCode, recentScripList);
    }

    @Override
    public void reqSent(int reqCode) {

    }


}
