/*
 * Request struct with a count, a block of scrip code slots and a completion flag. init builds
 * scripArrLength StructInt slots named ScripCode0, ScripCode1 and so on. It places the count
 * first, the slots next and the flag in the last array entry.
 */
package com.bridafen.sf.req.structure;

import com.bridafen.sf.GlobalClass;

import structure.BaseStructure;
import structure.StructInt;
import structure.StructShort;
import structure.StructValueSetter;

public class StructMultiAddscripReq extends StructBase {

	public StructShort numOfScrip;
	public StructInt[] scripCode;
	public StructShort complete;

	/**
	 * init reads this during construction, so setScripArrLength changes nothing in an object
	 * already built.
	 */
	private int scripArrLength = 100;

	public StructMultiAddscripReq() {
		try {
			init();
			data = new StructValueSetter(fields);

		} catch (Exception e) {
			GlobalClass.onError("Error in structure: " + className, e);
		}

	}

	public StructMultiAddscripReq(byte[] nData) {
		try {
			init();
			data = new StructValueSetter(fields, nData);
		} catch (Exception e) {
			GlobalClass.onError("Error in structure: " + className, e);
		}
	}

	private void init() {
		className = getClass().getName();
		numOfScrip = new StructShort("NumOfScrip", 0);
		scripCode = new StructInt[scripArrLength];
		for (int i = 0; i < scripCode.length; i++) {
			scripCode[i] = new StructInt("ScripCode" + i, 0);
		}
		complete = new StructShort("DComplete", 0);

		// With the default of 100, the array has 108 entries: the count at 0, the slots at 1 to
		// 100 and the flag at 107.
		fields = new BaseStructure[scripArrLength + 8];
		fields[0] = numOfScrip;
		for (int i = 0; i < scripCode.length; i++)
			fields[i + 1] = scripCode[i];

		fields[fields.length - 1] = complete;

	}

	public int getScripArrLength() {
		return scripArrLength;
	}

	public void setScripArrLength(int scripArrLength) {
		this.scripArrLength = scripArrLength;
	}

}
