/*
 * Search request: a 20-character search text, an int exchange, and three shorts for instrument,
 * expiry and expiry type, in that field order.
 */
package com.bridafen.sf.req;

import com.bridafen.sf.GlobalClass;

import structure.BaseStructure;
import structure.StructInt;
import structure.StructShort;
import structure.StructString;
import structure.StructValueSetter;

public class StructSearchScripReq extends StructBase {
	public StructString searchText;
	public StructInt exchange;
	public StructShort instrument;
	public StructShort expiry;
	public StructShort expType;

	public StructSearchScripReq() {
		// Unlike the byte-array constructor, errors here propagate to the caller instead of going
		// to GlobalClass.onError.
		init();
		data = new StructValueSetter(fields);
	}

	public StructSearchScripReq(byte[] dt) {
		try {
			init();
			// A parse failure leaves data null after the error is reported.
			data = new StructValueSetter(fields, dt);
		} catch (Exception e) {
			GlobalClass.onError("Error in : " + className, e);
		}
	}

	private void init() {
		className = getClass().getName();
		searchText = new StructString("SearchText", 20, "");
		exchange = new StructInt("Exchange", 0);
		instrument = new StructShort("Instrument", 0);
		expiry = new StructShort("Expiry", 0);
		expType = new StructShort("ExpiryType", 0);
		fields = new BaseStructure[] { searchText, exchange, instrument,
				expiry, expType };
	}
}
