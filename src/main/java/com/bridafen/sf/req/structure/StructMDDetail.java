/*
 * Struct of a segment, a quantity, a money price, an order count and an order type, built with
 * bytes or left at zero defaults.
 */
package com.bridafen.sf.req.structure;

import com.bridafen.sf.GlobalClass;

import structure.BaseStructure;
import structure.StructInt;
import structure.StructMoney;
import structure.StructShort;
import structure.StructValueSetter;

public class StructMDDetail extends StructBase {
	public StructInt segment;
	public StructInt qty;
	public StructMoney price;
	public StructShort noOfOrders;
	public StructShort ordType;

	public StructMDDetail(byte[] nData) {
		try {
			init();
			// A failure is reported through GlobalClass.onError; the fields keep the values init
			// gave them and data stays null.
			data = new StructValueSetter(fields, nData);
		} catch (Exception e) {
			GlobalClass.onError("Error in " + className, e);
		}
	}

	public StructMDDetail() {
		init();
		data = new StructValueSetter(fields);
	}

	private void init() {
		className = getClass().getName();
		segment = new StructInt("Segment", 0);
		qty = new StructInt("Qty", 0);
		price = new StructMoney("Price", 0);
		noOfOrders = new StructShort("NoOfOrders", 0);
		ordType = new StructShort("OrdType", 0);
		// The array order here matches the declaration order.
		fields = new BaseStructure[] { segment, qty, price, noOfOrders, ordType };
	}
}
