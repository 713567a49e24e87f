/*
 * Request struct naming a client, a group and a scrip with an expiry. They go to StructValueSetter
 * in the order clientCode, groupName, scripCode, expiry. init must run first because it creates
 * the fields array.
 */
package com.bridafen.sf.req.structure;

import com.bridafen.sf.GlobalClass;

import structure.BaseStructure;
import structure.StructInt;
import structure.StructString;
import structure.StructValueSetter;

public class StructAddScripInGroupReq extends StructBase {

	public StructString clientCode;
	public StructString groupName;
	public StructInt scripCode;
	public StructInt expiry;

	public StructAddScripInGroupReq() {
		init();
		data = new StructValueSetter(fields);
	}

	public StructAddScripInGroupReq(byte[] nData) {
		try {
			init();
			data = new StructValueSetter(fields, nData);
		} catch (Exception e) {
			// className is already set here, by init or by the StructBase initializer.
			GlobalClass.onError("Error in " + className, e);
		}
	}

	private void init() {
		className = getClass().getName();
		clientCode = new StructString("ClientCode", 12, "");
		groupName = new StructString("GroupName", 30, "");
		scripCode = new StructInt("ScripCode", 0);
		expiry = new StructInt("Expiry", 0);

		fields = new BaseStructure[] { clientCode, groupName, scripCode, expiry };

	}
}
