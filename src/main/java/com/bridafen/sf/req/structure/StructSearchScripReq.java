/*
 * Search request struct holding a search text, an exchange, an instrument, an expiry and an expiry
 * type, in that array order. The no-arg constructor builds defaults. The byte constructor passes
 * the data to StructValueSetter and reports any failure.
 */
package com.bridafen.sf.req.structure;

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
		init();
		data = new StructValueSetter(fields);
	}

	public StructSearchScripReq(byte[] nData) {
		try {

			init();
			data = new StructValueSetter(fields, nData);

		} catch (Exception e) {
			// On failure, data stays null while the fields from init remain.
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

		fields = new BaseStructure[] { searchText, exchange, instrument, expiry, expType };

	}

}
