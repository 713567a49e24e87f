/*
 * Struct with a single client code field.
 */
package com.bridafen.sf.req.structure;

import structure.BaseStructure;
import structure.StructString;
import structure.StructValueSetter;

public class StructSendClientCode extends StructBase {

	public StructString clientCode;
	private BaseStructure[] fields = new BaseStructure[] { clientCode = new StructString("clientCode", 10, ""), };

	public StructSendClientCode() {

		// The private array, filled by initializers before this body runs, is what
		// StructValueSetter gets.
		data = new StructValueSetter(fields);
	}

}
