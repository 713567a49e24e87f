/*
 * Represents market depth for one instrument. The layout is a 24-byte header (token, exchange
 * token, total bid and offer quantities, time) followed by exactly ten StructMDDetail price
 * levels. The byte constructor decodes the header through ExtractPacket, then slices the ten
 * levels at a running offset. setByteData concatenates the header and level bytes back into
 * orgData. The level count is a constant, not a value read from the data.
 */
package com.bridafen.sf.respstructure;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.req.structure.ExtractPacket;
import com.bridafen.sf.req.structure.StructBase;
import com.bridafen.sf.req.structure.StructMDDetail;

import structure.BaseStructure;
import structure.StructDate;
import structure.StructInt;
import structure.StructLong;
import structure.StructValueSetter;

public class StructMktDepth extends StructBase {
    public StructInt token,totalBidQty,totalOffQty;
    public StructLong xToken;
    /**
     * The level count is fixed at 10. Both parsing and encoding rely on it, so orgData must always
     * carry ten levels.
     */
    private short noOfRecs = 10;

    public StructDate time;
    public StructMDDetail[] structMD;

    public StructMktDepth()
    {
        init();
        data = new StructValueSetter(fields);
        // The levels are pre-filled with empty details, so setByteData works on a freshly built
        // object without a null entry.
        structMD = new StructMDDetail[noOfRecs];

        for(int i =0;i<noOfRecs;i++) {
            structMD[i] = new StructMDDetail();
        }
    }

    public StructMktDepth(byte[] orgData)  {
        try {
            init();

            this.orgData = orgData;

            // The header fields total 4 + 8 + 4 + 4 + 4 = 24 bytes, which the five appends below
            // must match.
            int headerSize = new StructValueSetter(fields).sizeOf();
            ExtractPacket header = new ExtractPacket(headerSize);
            int pos = 0;

            // header: token (4), xToken (8), totalBidQty (4), totalOffQty (4), time (4)
            header.append(orgData,pos ,4);pos += 4;
            header.append(orgData,pos ,8);pos += 8;
            header.append(orgData,pos ,4);pos += 4;
            header.append(orgData,pos ,4);pos += 4;
            header.append(orgData,pos ,4);pos += 4;

            data = new StructValueSetter(fields,header.getExtractData());

            structMD = new StructMDDetail[noOfRecs];

            // Level i starts at 24 + i × mdSize. With mdSize 16, the fourth level (i = 3) starts
            // at byte 72, and all ten end at byte 184.
            int mdSize = new StructMDDetail().data.sizeOf();

            for (int i = 0; i < noOfRecs; i++) {
                byte[] br = new byte[mdSize];
                System.arraycopy(orgData, pos, br, 0, mdSize);
                pos = pos + mdSize;

                this.structMD[i] = new StructMDDetail(br);
            }
        } catch (Exception e)
        {
            // A short buffer fails in the copy above and is reported here; structMD keeps nulls
            // from the failing level on.
            GlobalClass.onError("Error in "+ className, e);

        }
    }

    private void init()
    {
        className = getClass().getName();
        token  = new StructInt("Token", 0);
        xToken = new StructLong("XToken", 0L);
        totalBidQty = new StructInt("TotalBidQty", 0);
        totalOffQty = new StructInt("TotalOffQty", 0);
        time = new StructDate("Time", 0);

        fields = new BaseStructure[] {token, xToken,totalBidQty,totalOffQty,time};
    }

    public void setByteData() throws Exception{

        int recSize = 0;
        // The size is computed from the constant 10, but the buffer is filled from structMD.
        // structMD must therefore hold ten non-null details, as both constructors arrange on
        // success.
        recSize = noOfRecs*new StructMDDetail().data.sizeOf();
        byte[] byteArr = new byte[data.sizeOf() + recSize];

        byte[] b = data.getByteArr();
        int pos=0;
        System.arraycopy(b, 0, byteArr, pos, b.length);
        pos=pos+b.length;
        for(StructMDDetail structMDDetail : this.structMD)
        {
            b = structMDDetail.data.getByteArr();
            System.arraycopy(b, 0, byteArr, pos, b.length);
            pos=pos+b.length;
        }

        orgData=byteArr;
    }
}
