/*
 * Struct with start and stop group codes and a client code, all with empty field names.
 */
package com.bridafen.sf.req.structure;

import com.bridafen.sf.GlobalClass;

import structure.BaseStructure;
import structure.StructLong;
import structure.StructString;
import structure.StructValueSetter;

public class StructStopScrip extends StructBase {
	public StructLong startGrpCode;
	public StructLong stopGrpCode;
	public StructString clCode;

	public StructStopScrip() {
		// Forwards null bytes to the byte constructor.
		this(null);
	}

	public StructStopScrip(byte[] nData) {
		try {
			className = getClass().getName();
			startGrpCode = new StructLong("", 0);
			stopGrpCode = new StructLong("", 0);
			clCode = new StructString("", 10, "");

			// clCode comes first in the array, ahead of both group codes, unlike the declaration
			// order.
			fields = new BaseStructure[] { clCode, startGrpCode, stopGrpCode };
			// StructValueSetter decides what null data yields.
			data = new StructValueSetter(fields, nData);
		} catch (Exception e) {
			GlobalClass.onError("Error in " + className, e);
		}
	}

}
