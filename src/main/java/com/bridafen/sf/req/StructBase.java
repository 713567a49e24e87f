/*
 * Base for request structures, holding the field list, the value setter and raw bytes orgData,
 * which are returned as-is or behind a length-and-code header.
 */
package com.bridafen.sf.req;

import java.io.Serializable;

import structure.BaseStructure;
import structure.StructValueSetter;
import structure.TypeConverter;

public class StructBase implements Serializable {
	public BaseStructure fields[];
	public StructValueSetter data;
	protected byte[] orgData;
	public String className = getClass().getName();

	/* prefixes orgData with a 4 byte header: total length, then message code */
	public byte[] getByteArrForInnerStruct(short msgCode) throws Exception {
		byte[] header = new byte[4];
		// len is a short. For 10 bytes of orgData it is 14, giving 4 header bytes and then the
		// data at offsets 4..13. Beyond 32763 bytes it wraps negative and new byte[len] throws.
		short len = (short) (orgData.length + 4);
		byte[] lenArr = TypeConverter.shortToByte(len);
		System.arraycopy(lenArr, 0, header, 0, 2);
		byte[] codeArr = TypeConverter.shortToByte(msgCode);
		System.arraycopy(codeArr, 0, header, 2, 2);
		byte[] packet = new byte[len];
		int pos = 0;
		System.arraycopy(header, 0, packet, pos, 4);
		pos = pos + 4;
		System.arraycopy(orgData, 0, packet, pos, len - 4);
		return packet;
	}

	public byte[] getByteArrForInnerStruct() throws Exception {
		return orgData;
	}
}
