/*
 * Lays out an int scrip code, then a 10-character client code; field initialisers run first, so
 * StructValueSetter receives both ready.
 */
package com.bridafen.sf.req;

import structure.BaseStructure;
import structure.StructInt;
import structure.StructString;
import structure.StructValueSetter;

public class StructAddscripRequest extends StructBase {
	
	public StructInt scripCode = new StructInt("scripCode",0);
	public StructString clientCode = new StructString("clientCode",10, "");
	private BaseStructure fields[] = {scripCode,clientCode};

	public StructAddscripRequest() {
		data =new StructValueSetter(fields);
	}
}
