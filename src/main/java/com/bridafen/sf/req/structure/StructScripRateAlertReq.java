/*
 * Rate-alert struct holding ids, a client code, a scrip name and code, an exchange, a money rate,
 * a comment, a condition, a status, an expiry, an active flag and two dates. The no-arg
 * constructor forwards null bytes. The byte constructor builds every field, then builds
 * StructValueSetter over eleven of them.
 */
package com.bridafen.sf.req.structure;

import com.bridafen.sf.GlobalClass;

import java.util.Date;

import structure.BaseStructure;
import structure.StructBoolean;
import structure.StructDate;
import structure.StructInt;
import structure.StructLong;
import structure.StructMoney;
import structure.StructShort;
import structure.StructString;
import structure.StructValueSetter;

public class StructScripRateAlertReq extends StructBase {

	public StructLong localId;
	public StructLong id;
	public StructString clCode;
	public StructString scripName;
	public StructInt scripCode;
	public StructShort exch;
	public StructMoney rate;
	public StructString comment;
	public StructShort condition;
	public StructShort status;
	public StructDate expiry;
	public StructBoolean active;
	public StructDate createDate;
	public StructDate alertSetDate;

	public StructScripRateAlertReq() {
		this(null);
	}

	public StructScripRateAlertReq(byte[] nData) {
		try {
			className = getClass().getName();
			localId = new StructLong("localId", 0);
			id = new StructLong("Id", 0);
			clCode = new StructString("clCode", 10, "");
			scripName = new StructString("scripName", 40, "");
			scripCode = new StructInt("scripCode", 0);
			exch = new StructShort("exch", 0);
			rate = new StructMoney("rate", 0.0f);
			comment = new StructString("comment", 100, "");
			condition = new StructShort("condition", 0);
			status = new StructShort("status", 0);
			expiry = new StructDate("expiry", 0);
			active = new StructBoolean("active", false);
			// Both dates start at the construction time, through new Date().
			createDate = new StructDate("", new Date());
			alertSetDate = new StructDate("", new Date());

			// The array puts scripCode before scripName, reversing the declaration order.
			fields = new BaseStructure[] { localId, id, clCode, scripCode, scripName, exch, rate, comment, condition,
					expiry, active };
			data = new StructValueSetter(fields, nData);
		} catch (Exception e) {
			// On failure, data stays null and later fields may be left unset, depending on where
			// the exception happened.
			GlobalClass.onError("Error in " + className, e);
		}
	}

}
