/*
 * Decodes and re-encodes the list of a user's groups. The layout is a 4-byte header of record
 * count and segment, followed by that many StructGroupNames items. The byte constructor decodes
 * the header, then cuts fixed-size items from orgData at a running offset. setByteData rebuilds
 * orgData from the header bytes and each item's bytes in array order, so it needs grpNames filled
 * to match noOfRecs.
 */
package com.bridafen.sf.respstructure;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.req.ExtractPacket;
import com.bridafen.sf.req.StructBase;

import structure.BaseStructure;
import structure.StructShort;
import structure.StructValueSetter;

public class StructGroupsListResponse extends StructBase {
    public StructShort noOfRecs, segment;
    public StructGroupNames[] grpNames;

    /**
     * This constructor sets up the header fields inline instead of calling init.
     */
    public StructGroupsListResponse(byte[] orgData){
        this.orgData = orgData;
        try {
            noOfRecs = new StructShort("NoOfRecs", 0);
            segment = new StructShort("Segment", 0);

            this.fields = new BaseStructure[]{this.noOfRecs,this.segment};

            // The header size is the total of the two short fields, matching the two 2-byte
            // appends below.
            int headerSize = new StructValueSetter(this.fields).sizeOf();
            ExtractPacket header = new ExtractPacket(headerSize);

            // header: noOfRecs (2), segment (2)
            int pos = 0;
            header.append(orgData,pos ,2);
            pos += 2;
            header.append(orgData, pos, 2);
            pos = pos + 2;

            data = new StructValueSetter(fields, header.getExtractData());

            grpNames = new StructGroupNames[this.noOfRecs.getValue()];

            // Item i starts at 4 + i × itmSize. With an item size of 29, the third item (i = 2)
            // starts at byte 62.
            int itmSize = new StructGroupNames().data.sizeOf();

            for (int i = 0; i < this.noOfRecs.getValue(); i++) {
                byte[] br = new byte[itmSize];
                System.arraycopy(orgData, pos, br, 0, itmSize);
                pos = pos + itmSize;

                // StructGroupNames throws on bad input; the catch below ends the loop, so later
                // entries stay null.
                this.grpNames[i] = new StructGroupNames(br);
            }
        } catch (Exception e) {
            GlobalClass.onError("Error in structure: " + this.className, e);
        }
    }

    public StructGroupsListResponse()
    {
        init();
        this.data = new StructValueSetter(this.fields);
    }

    private void init()
    {
        this.className = getClass().getName();
        this.noOfRecs  = new StructShort("NoOfRecs", 0);
        this.segment = new StructShort("Segment", 0);

        this.fields = new BaseStructure[]{this.noOfRecs,this.segment};
    }

    /**
     * The buffer is sized from noOfRecs but filled by iterating grpNames, so the two must agree.
     * grpNames must also be non-null, which the no-argument constructor does not ensure.
     */
    public void setByteData() throws Exception{

        int recSize = 0;
        recSize=this.noOfRecs.getValue()*new StructGroupNames().data.sizeOf();
        byte[] byteArr = new byte[this.data.sizeOf()+recSize];

        byte[] b = this.data.getByteArr();
        int pos=0;
        System.arraycopy(b, 0, byteArr, pos, b.length);
        pos=pos+b.length;
        for(StructGroupNames group : this.grpNames)
        {
            b = group.data.getByteArr();
            System.arraycopy(b, 0, byteArr, pos, b.length);
            pos=pos+b.length;
        }

        this.orgData=byteArr;
    }
}
