/*
 * Fixed-layout request. init() creates the two fields and fixes their order in fields, and
 * StructValueSetter is built over that array. The order of the array is therefore the order of the
 * fields in the request, and init must run before data is created.
 */
package com.bridafen.sf.req;

import structure.BaseStructure;
import structure.StructInt;
import structure.StructString;
import structure.StructValueSetter;

/**
 * Request 13, the list of groups: clientCode (the mobile number, 12 characters), then segment.
 */
public class StructMobGroupsListRequest extends StructBase {
	public StructString clientCode;
	public StructInt segment;

	public StructMobGroupsListRequest() {
		init();
		data = new StructValueSetter(fields);
	}

	private void init() {
		className = getClass().getName();
		clientCode = new StructString("clientCode", 12, "");
		segment = new StructInt("Segment", 0);
		fields = new BaseStructure[] { clientCode, segment };
	}
}
