/*
 * Request struct with a client code and a date, both given empty field names.
 */
package com.bridafen.sf.req.structure;

import com.bridafen.sf.GlobalClass;

import structure.BaseStructure;
import structure.StructDate;
import structure.StructString;
import structure.StructValueSetter;

public class StructAlertListReq extends StructBase {

	public StructString clientCode;
	public StructDate date;

	public StructAlertListReq() {
		// Passes null data, so one constructor serves both the empty case and the byte-backed
		// case; StructValueSetter decides what null means.
		this(null);
	}

	public StructAlertListReq(byte[] nData) {
		try {
			clientCode = new StructString("", 10, "");
			date = new StructDate("", 0);
			fields = new BaseStructure[] { clientCode, date };
			data = new StructValueSetter(fields, nData);
		} catch (Exception e) {
			GlobalClass.onError("Error in ", e);
		}
	}
}
