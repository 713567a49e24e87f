/*
 * Pairs the two legs of one strike in a two-slot array: slot 0 for the call and slot 1 for the
 * put.
 */
package com.bridafen.sf.marketDepth;

import com.bridafen.sf.respstructure.GroupScripDetails;

import java.util.ArrayList;

public class OptionsScrip {
    private String call = "CE";
    private String put = "PE";
    private ArrayList<Integer> scripCodeList = new ArrayList<>();
    private GroupScripDetails[] gsdListArr = new GroupScripDetails[2];

    public GroupScripDetails[] getGsdList() {
        return gsdListArr;
    }

    public void setGsdList(GroupScripDetails[] gsdListArr) {
        this.gsdListArr = gsdListArr;
    }

    /**
     * The option type is the third dash-separated name part: "CE" in any case fills slot 0, any
     * other type fills slot 1, replacing the earlier entry.
     */
    public void setGsdList(GroupScripDetails gsd) {
        String[] scripName = gsd.scripName.getValue().split("-");
        String callPut = scripName[2];
        if (callPut.equalsIgnoreCase(call))
            this.gsdListArr[0] = gsd;
        else
            this.gsdListArr[1] = gsd;
    }


    /**
     * The passed list itself is kept, not a copy; the list held before is left as it is.
     */
    public void setScripCodeList(ArrayList<Integer> scripCodeList) {
        this.scripCodeList = scripCodeList;
    }

    public int getIndex(String callPut) {
        scripCodeList.indexOf(callPut);
        return -1;
    }
}
