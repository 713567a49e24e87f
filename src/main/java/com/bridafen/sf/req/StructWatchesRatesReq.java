/*
 * Watch rates request of two shorts, segment and watch type, built empty or parsed from bytes.
 */
package com.bridafen.sf.req;

import com.bridafen.sf.GlobalClass;

import structure.BaseStructure;
import structure.StructShort;
import structure.StructValueSetter;

public class StructWatchesRatesReq extends StructBase {
	public StructShort segment;
	public StructShort watchType;

	public StructWatchesRatesReq() {
		init();
		// Errors from init or StructValueSetter propagate to the caller here.
		data = new StructValueSetter(fields);
	}

	public StructWatchesRatesReq(byte[] dt) {
		try {
			init();
			// Unlike the no-argument constructor, failures here are reported through
			// GlobalClass.onError and leave data null.
			data = new StructValueSetter(fields, dt);
		} catch (Exception e) {
			GlobalClass.onError("Error in " + className, e);
		}
	}

	/**
	 * init must run before StructValueSetter. The order segment, then watchType, is the layout of
	 * two shorts.
	 */
	private void init() {
		className = getClass().getName();
		segment = new StructShort("Segment", 0);
		watchType = new StructShort("WatchType", 0);
		fields = new BaseStructure[] { segment, watchType };
	}
}
