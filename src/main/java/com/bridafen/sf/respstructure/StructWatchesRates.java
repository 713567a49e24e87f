/*
 * Decodes a market watch rates packet: a header holding a one-byte record count, the segment and
 * the watch type, followed by that many fixed-size StructMktWatch records. setByteData writes the
 * header and then the records back out, in the same order, into orgData.
 */
package com.bridafen.sf.respstructure;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.req.ExtractPacket;
import com.bridafen.sf.req.StructBase;

import structure.BaseStructure;
import structure.StructByte;
import structure.StructShort;
import structure.StructValueSetter;

public class StructWatchesRates extends StructBase{
	public StructByte noOfRecs;
	public	StructShort	segment, watchType;
	public StructMktWatch[] mktWatch;
	public StructWatchesRates(){
		init();
		// Sized from the default count of 0, so a newly built object starts with an empty array.
		mktWatch = new StructMktWatch[noOfRecs.getValue()];
		data = new StructValueSetter(fields);
	}
public StructWatchesRates(byte[] orgData){
		try {
			init();
			this.orgData = orgData;
			int offSet;
			int fieldLen = new StructValueSetter(fields).sizeOf();
			ExtractPacket extData = new ExtractPacket(fieldLen);
			offSet = 0;
			// The header is copied as 1, 2 and 2 bytes in field order, which leaves offSet at 5,
			// where the first record starts.
			extData.append(orgData, offSet, 1);
			offSet += 1;
			extData.append(orgData, offSet, 2);
			offSet += 2;
			extData.append(orgData, offSet, 2);
			offSet += 2;
			data = new StructValueSetter(fields,extData.getExtractData());
		 int size =  new StructMktWatch().data.sizeOf();
		 int count = noOfRecs.getValue();
		 // A count larger than the remaining bytes can hold is rejected, using long
		 // multiplication. The catch below logs the exception and mktWatch stays unset.
		 if (count < 0 || (long) count * size > orgData.length - offSet) {
			 throw new IllegalArgumentException("Invalid record count: " + count);
		 }
		 mktWatch =   new StructMktWatch[count];
		 	for(int i=0;i<noOfRecs.getValue();i++){
                   		byte[] temp = new byte[size];
               		 	System.arraycopy(orgData, offSet, temp, 0, temp.length);
                		offSet +=size;
                        mktWatch[i] = new StructMktWatch(temp);

               		 }

		}catch(Exception e){
			GlobalClass.onError("Error in "+className+" structure",e);
		}
	}
	private void init(){
		className = getClass().getName();
		fields = new BaseStructure[]{
			noOfRecs = new StructByte("", 0),
			segment = new StructShort("Segment", 0),
			watchType = new StructShort("WatchType", 0),
			
		};
	}
	public void setByteData() throws Exception{
       // The buffer length assumes mktWatch has exactly noOfRecs entries, none of them null.
       byte[] tempPkt = new byte[data.sizeOf()+ (noOfRecs.getValue()*new StructMktWatch().data.sizeOf())];
        byte[] temp1 = data.getByteArr();
        int index=0;
		System.arraycopy(temp1, 0, tempPkt, index, temp1.length);
		index+=temp1.length;
		for(StructMktWatch mktWatches : mktWatch){
            temp1 = mktWatches.data.getByteArr();
            System.arraycopy(temp1, 0, tempPkt, index, temp1.length);
		    index+=temp1.length;
		}
        this.orgData=tempPkt;
	}
}
