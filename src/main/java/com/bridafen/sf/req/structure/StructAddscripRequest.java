/*
 * Request struct pairing a scrip code with a client code.
 */
package com.bridafen.sf.req.structure;

import structure.BaseStructure;
import structure.StructInt;
import structure.StructString;
import structure.StructValueSetter;

public class StructAddscripRequest  extends StructBase {
	public StructInt scripCode = new StructInt(("scripCode"), 0);
	public StructString clientCode = new StructString(("clientCode"), 10, "");
	
	private BaseStructure[] fields = new BaseStructure[] {scripCode,clientCode };
	public StructAddscripRequest() {

		// Field initializers run before this body, so the private array already holds scripCode,
		// then clientCode.
		data = new StructValueSetter(fields);

	}

}
