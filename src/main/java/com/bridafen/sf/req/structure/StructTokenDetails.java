/*
 * Token detail struct holding a scrip name, a two-character type, an expiry, a strike, an
 * underlying type, a market lot, a tick size, a segment, a token, a quantity limit and a near/next
 * flag. init creates the fields and a twelve-entry array. Its order, not the declaration order, is
 * passed to StructValueSetter.
 */
package com.bridafen.sf.req.structure;

import com.bridafen.sf.GlobalClass;

import structure.BaseStructure;
import structure.StructChar;
import structure.StructInt;
import structure.StructShort;
import structure.StructString;
import structure.StructValueSetter;

public class StructTokenDetails extends StructBase {

	public StructInt token;
	public StructInt segment;
	public StructInt mktLot;
	public StructString scripName;
	public StructInt expiry;
	public StructInt strikeRate;
	public StructChar[] cpType;
	public StructInt underlyingType;
	public StructInt tickSize;
	public StructShort isNearNext;
	public StructInt qtyLimit;

	private int cpTypeLength = 2;
	/**
	 * This private final className hides the StructBase field, so code in this class reads this
	 * one; both hold the runtime class name.
	 */
	private final String className = getClass().getName();

	public StructTokenDetails() {

		init();
		data = new StructValueSetter(fields);

	}

	public StructTokenDetails(byte[] nData) {
		init();

		try {
			data = new StructValueSetter(fields, nData);

		} catch (Exception e) {
			GlobalClass.onError("Error in : " + className, e);
		}
	}

	private void init() {
		scripName = new StructString("ScripName", 20, "");

		// Each of the cpTypeLength chars starts as a space. The array below lists cpType[0] and
		// cpType[1] directly, so a length below 2 would throw there.
		cpType = new StructChar[cpTypeLength];
		for (int i = 0; i < cpTypeLength; i++)
			cpType[i] = new StructChar("CPType" + i, ' ');
		expiry = new StructInt("Expiry", 0);
		strikeRate = new StructInt("StrikePrice", 0);
		underlyingType = new StructInt("UnderlyingType", 0);
		mktLot = new StructInt("MktLot", 0);
		tickSize = new StructInt("TickSize", 0);
		segment = new StructInt("Segment", 0);
		token = new StructInt("Token", 0);
		qtyLimit = new StructInt("QtyLimit", 0);
		isNearNext = new StructShort("IsNearNext", 0);

		fields = new BaseStructure[] { scripName, cpType[0], cpType[1], expiry, strikeRate, underlyingType, mktLot,
				tickSize, segment, token, qtyLimit, isNearNext };

	}

}
