/*
 * Multi-scrip request: a short count, 100 int scrip code slots and a short completion flag. Either
 * constructor creates these in init before StructValueSetter builds or parses the values.
 */
package com.bridafen.sf.req;

import com.bridafen.sf.GlobalClass;

import structure.BaseStructure;
import structure.StructInt;
import structure.StructShort;
import structure.StructValueSetter;

public class StructMultiAddscripReq extends StructBase {
	public StructShort numOfScrip;
	public StructInt scripCode[];
	public StructShort complete;
	/**
	 * Read by init during construction; the initialiser has already run by then, so the arrays
	 * hold 100 entries.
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

	public StructMultiAddscripReq(byte[] dt) {
		try {
			init();
			data = new StructValueSetter(fields, dt);
		} catch (Exception e) {
			GlobalClass.onError("Error in structure: " + className, e);
		}
	}

	private void init() {
		className = getClass().getName();
		numOfScrip = new StructShort("NumOfScrip", 0);
		scripCode = new StructInt[scripArrLength];
		for (int i = 0; i < scripArrLength; i++) {
			scripCode[i] = new StructInt("ScripCode" + i, 0);
		}
		complete = new StructShort("DComplete", 0);
		fields = new BaseStructure[8 + scripArrLength];
		fields[0] = numOfScrip;
		for (int i = 0; i < scripCode.length; i++) {
			// scripCode[i] goes to fields[i + 1], after the count at index 0: scripCode[0] lands
			// at 1 and scripCode[99] at 100.
			fields[i + 1] = scripCode[i];
		}
		fields[fields.length - 1] = complete;
	}

	public int getScripArrLength() {
		return scripArrLength;
	}

	public void setScripArrLength(int scripArrLength) {
		this.scripArrLength = scripArrLength;
	}
}
