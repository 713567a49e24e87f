/*
 * Group token list request: a long group code, a 12-character client code and an int segment, laid
 * out in that order.
 */
package com.bridafen.sf.req;

import com.bridafen.sf.GlobalClass;

import structure.BaseStructure;
import structure.StructInt;
import structure.StructLong;
import structure.StructString;
import structure.StructValueSetter;

public class StructGroupTokenListReq extends StructBase {
	public StructLong groupCode;
	public StructString clientCode;
	public StructInt segment;
	
	public StructGroupTokenListReq() {
		init();
		data = new StructValueSetter(fields);
	}

	public StructGroupTokenListReq(byte[] dt) {
		init();
		try {
			// init has already set fields before parsing; a parse failure is reported through
			// GlobalClass.onError and leaves data null.
			data = new StructValueSetter(fields, dt);
		} catch (Exception e) {
			GlobalClass.onError("Error in " + className + " structure", e);
		}
	}

	private void init() {
		className = getClass().getName();
		groupCode = new StructLong("GroupCode", 0L);
		clientCode = new StructString("clientCode", 12, "");
		segment = new StructInt("", 0);
		fields = new BaseStructure[] { groupCode, clientCode, segment };
	}
}
