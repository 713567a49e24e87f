/*
 * Token details record: a 20-character scrip name, two single-character CP type slots, eight ints
 * from expiry to quantity limit, and a short near-next flag. The record is built empty or parsed
 * from bytes by a StructValueSetter.
 */
package com.bridafen.sf.req;

import com.bridafen.sf.GlobalClass;

import structure.BaseStructure;
import structure.StructChar;
import structure.StructInt;
import structure.StructShort;
import structure.StructString;
import structure.StructValueSetter;

public class StructTokenDetails extends StructBase {

	public StructString scripName;
	public StructChar[] cpType;
	public StructInt expiry;
	public StructInt strikeRate;
	public StructInt underlyingType;
	public StructInt mktLot;
	public StructInt tickSize;
	public StructInt segment;
	public StructInt token;
	public StructInt qtyLimit;
	public StructShort isNearNext;
	/**
	 * The fields array names cpType[0] and cpType[1] directly, so changing this length also needs
	 * that list changed.
	 */
	private int cpTypeLength = 2;
	/**
	 * Hides the inherited className, which this class never reassigns; this class's error messages
	 * use this one.
	 */
	private final String className = getClass().getName();

	public StructTokenDetails() {
		init();
		data = new StructValueSetter(fields);
	}
	
	public StructTokenDetails(byte[] dt) {
		// init sits outside the try, so only parsing errors are reported through
		// GlobalClass.onError, and data then stays null.
		init();
		try {
			data = new StructValueSetter(fields, dt);
		} catch (Exception e) {
			GlobalClass.onError("Error in : " + className, e);
		}
	}

	private void init() {
		scripName = new StructString("ScripName", 20, "");
		cpType = new StructChar[cpTypeLength];
		for (int i = 0; i < cpTypeLength; i++) {
			cpType[i] = new StructChar("CPType" + i, ' ');
		}
		expiry = new StructInt("Expiry", 0);
		strikeRate = new StructInt("StrikePrice", 0);
		underlyingType = new StructInt("UnderlyingType", 0);
		mktLot = new StructInt("MktLot", 0);
		tickSize = new StructInt("TickSize", 0);
		segment = new StructInt("Segment", 0);
		token  = new StructInt("Token", 0);
		qtyLimit  = new StructInt("QtyLimit", 0);
		isNearNext  = new StructShort("IsNearNext", 0);
		fields = new BaseStructure[] {
				scripName, cpType[0], cpType[1], expiry, strikeRate,
				underlyingType, mktLot, tickSize, segment,  token, qtyLimit,
				isNearNext
								};
	}
}
