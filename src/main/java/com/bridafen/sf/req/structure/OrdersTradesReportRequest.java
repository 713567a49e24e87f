/*
 * Request struct with a client code, start and end exchange times and a token, in that
 * fields-array order. Both constructors call init before creating StructValueSetter: the no-arg
 * one with defaults, the other with the given bytes.
 */
package com.bridafen.sf.req.structure;

import com.bridafen.sf.GlobalClass;

import structure.BaseStructure;
import structure.StructDate;
import structure.StructInt;
import structure.StructString;
import structure.StructValueSetter;

public class OrdersTradesReportRequest extends StructBase {

	public StructString clientCode;
	public StructDate startExchTime;
	public StructDate endExchTime;
	public StructInt token;

	public OrdersTradesReportRequest() {
		init();
		data = new StructValueSetter(fields);

	}

	public OrdersTradesReportRequest(byte[] nData) {
		try {
			init();
			// On a failure here the exception is reported, the fields keep init's defaults and
			// data stays null.
			data = new StructValueSetter(fields, nData);
		} catch (Exception e) {
			GlobalClass.onError("Error in " + className, e);
		}
	}

	private void init() {
		className = getClass().getName();
		clientCode = new StructString("ClientCode", 10, "");
		startExchTime = new StructDate("StartExchTime", 0);
		endExchTime = new StructDate("EndExchTime", 0);
		token = new StructInt("Token", 0);

		fields = new BaseStructure[] { clientCode, startExchTime, endExchTime, token };
	}
}
