/*
 * Struct of five strings: a client code, a mobile number, a mobile OS, an IMEI and a registration
 * id.
 */
package com.bridafen.sf.req.structure;

import com.bridafen.sf.GlobalClass;

import structure.BaseStructure;
import structure.StructString;
import structure.StructValueSetter;

public class StructRegisterUser extends StructBase {
	public StructString clientCode;
	public StructString mobileNo;
	public StructString mobileOs;
	public StructString imei;
	public StructString regId;

	public StructRegisterUser() {
		this(null);
	}

	public StructRegisterUser(byte[] nData) {
		try {
			className = getClass().getName();
			imei = new StructString("Imei", 40, "");
			mobileOs = new StructString("MobileOs", 10, "");
			clientCode = new StructString("ClientCode", 10, "");
			mobileNo = new StructString("MobileNo", 10, "");
			regId = new StructString("regId", 255, "");

			// The array order is imei, mobileOs, clientCode, mobileNo, regId, not the declaration
			// order.
			fields = new BaseStructure[] { imei, mobileOs, clientCode, mobileNo, regId };
			// Unlike the other structs here, null data takes the no-bytes StructValueSetter
			// constructor, so the no-arg path builds an empty struct.
			if (nData != null) {
				data = new StructValueSetter(fields, nData);
			} else {
				data = new StructValueSetter(fields);
			}
		} catch (Exception e) {
			GlobalClass.onError("Error in " + className, e);
		}
	}
}
