/*
 * Decodes a search response made of a 4-byte record count followed by that many fixed-size
 * GroupScripDetails records. setByteData rebuilds the same byte layout from the decoded objects
 * and stores it in orgData.
 */
package com.bridafen.sf.respstructure;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.req.ExtractPacket;
import com.bridafen.sf.req.StructBase;

import structure.BaseStructure;
import structure.StructInt;
import structure.StructValueSetter;

public class StructSearchScripResp extends StructBase {
	public StructInt noOfRecs;
	public GroupScripDetails[] scripDetailsArr;

	public StructSearchScripResp() {
		init();
		data = new StructValueSetter(fields);
	}

	public StructSearchScripResp(byte[] orgData) {
		try {
			this.orgData = orgData;
			int offSet = 0;
			init();
			ExtractPacket extData = new ExtractPacket(4);
			extData.append(orgData, offSet, 4);
			offSet += 4;
			data = new StructValueSetter(fields, extData.getExtractData());
			int size = new GroupScripDetails().data.sizeOf();
			int count = noOfRecs.getValue();
			// Rejects a negative count, or one whose records would run past the buffer. The
			// product is computed in long so a large count cannot overflow int; for example, a
			// count of 3 needs at least 3 record sizes after the 4-byte header. The exception is
			// caught below and logged, which leaves scripDetailsArr null.
			if (count < 0 || (long) count * size > orgData.length - offSet) {
				throw new IllegalArgumentException("Invalid record count: " + count);
			}
			scripDetailsArr = new GroupScripDetails[count];
			for (int i = 0; i < noOfRecs.getValue(); i++) {
				byte[] temp = new byte[size];
				System.arraycopy(orgData, offSet, temp, 0, temp.length);
				offSet += size;
				scripDetailsArr[i] = new GroupScripDetails(temp);
			}
		} catch (Exception e) {
			GlobalClass.onError("Error in " + className, e);
		}
	}

	private void init() {
		className = getClass().getName();
		fields = new BaseStructure[] { noOfRecs = new StructInt("NoOfRec", 0) };
	}

	public void setByteData() throws Exception {
		// The buffer is sized from noOfRecs, so scripDetailsArr must hold exactly that many
		// non-null records for the copies below to fill it.
		byte[] tempPkt = new byte[data.sizeOf() + (noOfRecs.getValue() * new GroupScripDetails().data.sizeOf())];
		byte[] temp1 = data.getByteArr();
		int index = 0;
		System.arraycopy(temp1, 0, tempPkt, index, temp1.length);
		index += temp1.length;
		for (GroupScripDetails scripDetails : scripDetailsArr) {
			temp1 = scripDetails.data.getByteArr();
			System.arraycopy(temp1, 0, tempPkt, index, temp1.length);
			index += temp1.length;
		}
		this.orgData = tempPkt;
	}

}
