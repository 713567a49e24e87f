/*
 * Stop-scrip request holding a 10-character client code, start and stop group codes as longs, and
 * start and stop segments as shorts that default to -1.
 */
package com.bridafen.sf.req;

import com.bridafen.sf.GlobalClass;

import java.lang.reflect.Field;

import structure.BaseStructure;
import structure.StructLong;
import structure.StructShort;
import structure.StructString;
import structure.StructValueSetter;

public class StructStopScrip extends StructBase {
	public StructString clCode;
	public StructLong startGrpCode;
	public StructLong stopGrpCode;
	public StructShort startSegment;
	public StructShort stopSegment;
	
	public StructStopScrip() {
		// Passes null bytes, so the no-argument form goes through the same field setup as the
		// parsing one.
		this(null);
	}

	public StructStopScrip(byte[] dt) {
		try {
			className = getClass().getName();
			clCode = new StructString("", 10, "");
			startGrpCode = new StructLong("", 0L);
			stopGrpCode = new StructLong("", 0L);
			startSegment = new StructShort("",-1);
			stopSegment = new StructShort("",-1);
			fields = new BaseStructure[] { clCode, startGrpCode, stopGrpCode, startSegment, stopSegment };
			data = new StructValueSetter(fields, dt);
		} catch (Exception e) {
			GlobalClass.onError("Error in " + className, e);
		}
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		try {
			// Only fields declared by the runtime class are listed, not StructBase's. Each value
			// uses its own toString, and a trailing ", " comes before "]".
			Field fields[] = Class.forName(this.getClass().getName()).getDeclaredFields();
			sb.append(getClass().getSimpleName() + " [ ");
			for (Field f : fields) {
				sb.append(f.getName() + " = " + f.get(this) + ", ");
			}
			sb.append("]");
		} catch (Exception e) {
			GlobalClass.onError("Error in toString:", e);
		}
		return sb.toString();
	}
}
