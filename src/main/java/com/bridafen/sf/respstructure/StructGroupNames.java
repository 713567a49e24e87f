/*
 * Describes one named group as a fixed record of a long code, a 20-wide name and a byte-sized
 * count. It can be decoded from bytes and also carries a list position that is outside the byte
 * layout.
 */
package com.bridafen.sf.respstructure;

import com.bridafen.sf.req.StructBase;

import structure.BaseStructure;
import structure.StructByte;
import structure.StructLong;
import structure.StructString;
import structure.StructValueSetter;

public class StructGroupNames extends StructBase
{
    /**
     * These private fields and className hide the inherited members of the same names; init fills
     * this fields array and the setters are built from it.
     */
    private BaseStructure[] fields;
    public StructLong groupCode;
    public StructString groupName;
    public StructByte groupSize;
    private String className = getClass().getName();
    /**
     * Not listed in fields, so it is never encoded or decoded; it stays 0 until setGroupPosition
     * is called.
     */
    private int groupPosition;

    public StructGroupNames()
    {
        init();
        this.data = new StructValueSetter(this.fields);
    }

    public StructGroupNames(byte[] orgData) throws Exception
    {
        init();
        // Unlike most sibling structures, this one lets decoding errors escape to the caller;
        // StructGroupsListResponse catches them there.
        this.data = new StructValueSetter(this.fields,orgData);
    }

    private void init()
    {
        groupCode = new StructLong("GroupCode", 0L);
        groupName = new StructString("GroupName", 20, "");
        groupSize = new StructByte("GroupSize", 0);

        fields = new BaseStructure[] {this.groupCode,this.groupName,this.groupSize};
    }

    public int getGroupPosition() {
        return groupPosition;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }
}
