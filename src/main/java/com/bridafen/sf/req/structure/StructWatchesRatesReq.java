package com.bridafen.sf.req.structure;

import com.bridafen.sf.GlobalClass;

import structure.BaseStructure;
import structure.StructShort;
import structure.StructValueSetter;

public class StructWatchesRatesReq extends StructBase {

	public StructShort segment;
	public StructShort watchType;

	public StructWatchesRatesReq() {
		init();
		data = new StructValueSetter(fields);
	}

	/**
	 * On a parse failure the error is reported and data stays null.
	 */
	public StructWatchesRatesReq(byte[] nData) {
		try {
			init();
			data = new StructValueSetter(fields, nData);
		} catch (Exception e) {
			GlobalClass.onError("Error in " + className, e);
		}

	}

	private void init() {
		className = getClass().getName();
		segment = new StructShort("Segment", 0);
		watchType = new StructShort("WatchType", 0);
		// Order passed to StructValueSetter: segment, then watch type.
		fields = new BaseStructure[] { segment, watchType };

	}

}
