/*
 * Decodes a response holding a single boolean flag. The no-argument constructor passes null to the
 * byte constructor so both share one field setup, and errors are logged rather than thrown.
 */
package com.bridafen.sf.respstructure;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.req.StructBase;

import structure.BaseStructure;
import structure.StructBoolean;
import structure.StructValueSetter;

public class StructStartStop extends StructBase{

	        public StructBoolean isStartStop;
	
	public StructStartStop (){
		this(null);
	}
	
	public StructStartStop (byte[] orgData){
		try {
			className = getClass().getName();
		
			fields = new BaseStructure[]{
					isStartStop = new StructBoolean("",false),};
			
			data = new StructValueSetter(fields,orgData);
		}catch(Exception e){
			GlobalClass.onError("Error in "+className, e);
		}
	}
}
