/*
 * Base for request structs, holding the class name, the StructValueSetter, its fields array and
 * raw bytes.
 */
package com.bridafen.sf.req.structure;

import java.io.Serializable;

import structure.BaseStructure;
import structure.StructValueSetter;
import structure.TypeConverter;

@SuppressWarnings("serial")
public class StructBase implements Serializable {
	public String className = getClass().getName();
	public StructValueSetter data;
	public BaseStructure[] fields;

	protected byte[] orgData;

	public byte[] getByteArrForInnerStruct() throws Exception {
		return orgData;
	}

	/**
	 * Prefixes orgData with a 4-byte header: the total length, then the type, each as two bytes.
	 * For example, 20 data bytes give a totalLen of 24, with the data at offsets 4 to 23. Requires
	 * orgData to be non-null.
	 */
	public byte[] getByteArrForInnerStruct(short type) throws Exception {
		byte[] byteArr;
		int headLen = 4;
		// Above 32763 data bytes the short wraps to a negative value and the array allocation
		// throws.
		short totalLen = (short) (orgData.length + headLen);
		byte[] head = new byte[headLen];
		System.arraycopy(TypeConverter.shortToByte(totalLen), 0, head, 0, 2);
		System.arraycopy(TypeConverter.shortToByte(type), 0, head, 2, 2);
		byteArr = new byte[totalLen];
		System.arraycopy(head, 0, byteArr, 0, headLen);
		System.arraycopy(orgData, 0, byteArr, headLen, totalLen - headLen);
		return byteArr;
	}
}
