/*
 * Request struct with a group code, a client code and a segment, built empty or from bytes after
 * init creates the fields.
 */
package com.bridafen.sf.req.structure;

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

	public StructGroupTokenListReq(byte[] nData) {
		// init sits outside the try, so only a StructValueSetter failure is caught and reported.
		init();
		try {
			data = new StructValueSetter(fields, nData);
		} catch (Exception e) {
			GlobalClass.onError("Error in " + className + " structure", e);
		}
	}

	private void init() {
		className = getClass().getName();
		groupCode = new StructLong("GroupCode", 0);
		clientCode = new StructString("clientCode", 12, "");
		segment = new StructInt("", 0);

		// The order groupCode, clientCode, segment is what StructValueSetter receives.
		fields = new BaseStructure[] { groupCode, clientCode, segment };

	}

}
