/*
 * Decodes and re-encodes a response listing the scrips of one group. The layout is a 12-byte
 * header (record count, segment, group code) followed by that many GroupScripDetails records
 * packed back to back. The byte constructor copies the header through ExtractPacket, decodes it,
 * sizes the array from the count and then slices each record at a running offset. setByteData
 * reverses this by writing the header bytes and then each record's bytes into a fresh orgData
 * array.
 */
package com.bridafen.sf.respstructure;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.req.ExtractPacket;
import com.bridafen.sf.req.StructBase;

import structure.BaseStructure;
import structure.StructLong;
import structure.StructShort;
import structure.StructValueSetter;

public class StructGroupTokenListResp extends StructBase {


    public StructShort noOfRecs, segment;
    public StructLong groupCode;
    public GroupScripDetails[] tokenDetails;

    public StructGroupTokenListResp()
    {
        init();
        data = new StructValueSetter(fields);
    }

    public StructGroupTokenListResp(byte[] orgData)
        {
            try
            {
                init();
                this.orgData = orgData;

                // The ExtractPacket is sized to the header fields' total, so the appends below
                // must add up to it: 2 + 2 + 8 = 12.
                int headerSize = new StructValueSetter(fields).sizeOf();
                ExtractPacket header = new ExtractPacket(headerSize);
                int pos = 0;

                // header: noOfRecs (2), segment (2), groupCode (8)
                header.append(orgData,pos ,2);
                pos += 2;
                header.append(orgData,pos ,2);
                pos += 2;
                header.append(orgData,pos ,8);
                pos += 8;

                data = new StructValueSetter(fields,header.getExtractData());

                // noOfRecs is read from the decoded header. A count of zero gives an empty array,
                // and a negative count throws here and lands in the catch below.
                tokenDetails = new GroupScripDetails[noOfRecs.getValue()];

                // The record size comes from an empty instance, so it always matches the layout
                // that GroupScripDetails.init defines.
                int recordSize = new GroupScripDetails().data.sizeOf();

                // Record i starts at 12 + i × recordSize. With recordSize 44, the third record (i = 2)
                // starts at byte 100.
                for(int i = 0; i < noOfRecs.getValue(); i++) {
                    byte[] br = new byte[recordSize];
                    // If orgData holds fewer records than the count claims, this copy throws;
                    // tokenDetails is then left with null entries from that index on.
                    System.arraycopy(orgData, pos, br, 0, recordSize);
                    pos = pos + recordSize;
                    tokenDetails[i] = new GroupScripDetails(br);
                }
            } catch (Exception e) {
                GlobalClass.onError("Error in StructGroupTokenListResp ",e);
            }
    }

    private void init()
    {
        className = getClass().getName();
        noOfRecs  = new StructShort("NoOfRecs", 0);
        segment  = new StructShort("value", 0);
        groupCode  = new StructLong("GroupCode", 0L);

        fields = new BaseStructure[]{ noOfRecs,segment,groupCode};
    }

    /**
     * Preconditions: tokenDetails must be assigned, and its length must equal noOfRecs. The buffer
     * is sized from the count but filled from the array, so a longer array overruns the buffer and
     * a shorter one leaves zero bytes at the end.
     */
    public void setByteData() throws Exception{

        int recSize = 0;
        recSize=noOfRecs.getValue()*new GroupScripDetails().data.sizeOf();
        byte[] byteArr = new byte[data.sizeOf()+recSize];

        byte[] b = data.getByteArr();
        int pos=0;
        System.arraycopy(b, 0, byteArr, pos, b.length);
        pos=pos+b.length;
        for(GroupScripDetails details : tokenDetails)
        {
            b = details.data.getByteArr();
            System.arraycopy(b, 0, byteArr, pos, b.length);
            pos=pos+b.length;
        }

        orgData=byteArr;
    }
}
