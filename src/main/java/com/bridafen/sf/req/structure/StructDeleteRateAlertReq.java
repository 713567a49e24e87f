/*
 * Request struct carrying an id, a client code, a tag and a text field of ids. The no-arg
 * constructor forwards null bytes to the byte constructor.
 */
package com.bridafen.sf.req.structure;

import com.bridafen.sf.GlobalClass;

import structure.BaseStructure;
import structure.StructInt;
import structure.StructLong;
import structure.StructString;
import structure.StructValueSetter;

/**
 * Extends StructBase from com.bridafen.sf.req, not this package's class.
 */
public class StructDeleteRateAlertReq extends com.bridafen.sf.req.StructBase {

	public StructLong id;
	public StructString clCode;
	public StructInt tag;
	public StructString ids;

	public StructDeleteRateAlertReq() {
		this(null);
	}

	public StructDeleteRateAlertReq(byte[] nData) {

		try {
			className = getClass().getName();
			clCode = new StructString("clCode", 10, "");
			id = new StructLong("Id", 0);
			tag = new StructInt("tag", 0);
			ids = new StructString("ids", 100, "");

			// The order is id, clCode, tag, ids, which differs from the declaration order; this
			// array is what StructValueSetter receives.
			fields = new BaseStructure[] { id, clCode, tag, ids };
			data = new StructValueSetter(fields, nData);
		} catch (Exception e) {
			GlobalClass.onError("Error in " + className, e);
		}
	}

}
