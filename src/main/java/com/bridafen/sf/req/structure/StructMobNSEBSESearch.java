/*
 * Request struct holding an exchange and a scrip code.
 */
package com.bridafen.sf.req.structure;

import com.bridafen.sf.GlobalClass;

import structure.BaseStructure;
import structure.StructInt;
import structure.StructValueSetter;

public class StructMobNSEBSESearch extends StructBase {
	public StructInt scripCode;
	public StructInt exchange;

	public StructMobNSEBSESearch(byte[] nData) {
		try {
			init();
			data = new StructValueSetter(fields, nData);
		} catch (Exception e) {
			// Errors are reported and data stays null.
			GlobalClass.onError("error in " + className, e);
		}
	}

	public StructMobNSEBSESearch() {
		init();
		data = new StructValueSetter(fields);
	}

	private void init() {
		className = getClass().getName();
		exchange = new StructInt("Exchange", 0);
		scripCode = new StructInt("ScripCode", 0);
		// exchange precedes scripCode in the array even though scripCode is declared first; the
		// array order is what StructValueSetter gets.
		fields = new BaseStructure[] { exchange, scripCode };
	}
}
