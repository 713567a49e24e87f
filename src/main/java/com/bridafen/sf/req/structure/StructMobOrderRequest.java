/*
 * Order request struct holding a client code, a side, a scrip, a segment, a quantity, limit and
 * trigger prices, a disclosed quantity, a time in force and a validity date. Both constructors run
 * init, then build StructValueSetter over the ten-entry fields array.
 */
package com.bridafen.sf.req.structure;

import com.bridafen.sf.GlobalClass;

import structure.BaseStructure;
import structure.StructInt;
import structure.StructShort;
import structure.StructString;
import structure.StructValueSetter;

public class StructMobOrderRequest extends StructBase {

	public StructString clientCode;
	public StructShort buyOrSell;
	public StructInt scripCode;
	public StructInt segment;
	public StructInt qty;
	public StructInt limitPrice;
	public StructInt discQty;
	public StructInt triggerPrice;
	public StructShort timeInForce;
	public StructString validityDate;

	public StructMobOrderRequest() {
		init();
		data = new StructValueSetter(fields);
	}

	public StructMobOrderRequest(byte[] nData) {
		try {
			init();
			data = new StructValueSetter(fields, nData);
		} catch (Exception e) {
			GlobalClass.onError("Error in " + className + " structure", e);
		}
	}

	/**
	 * Unlike the sibling structs, this init does not set className. Error messages therefore use
	 * the value from StructBase's initializer, which is the same runtime class name.
	 */
	private void init() {
		clientCode = new StructString("ClientCode", 12, "");
		buyOrSell = new StructShort("BuyOrSell", 0);
		scripCode = new StructInt("ScripCode", 0);
		segment = new StructInt("Segment", 0);
		qty = new StructInt("Qty", 0);
		limitPrice = new StructInt("LimitPrice", 0);
		discQty = new StructInt("DiscQty", 0);
		triggerPrice = new StructInt("TriggerPrice", 0);
		timeInForce = new StructShort("TimeInForce", 0);
		validityDate = new StructString("ValidityDate", 10, "");
		// The prices are plain ints here, not StructMoney.
		fields = new BaseStructure[] { clientCode, buyOrSell, scripCode, segment, qty, limitPrice, discQty,
				triggerPrice, timeInForce, validityDate };
	}

}
