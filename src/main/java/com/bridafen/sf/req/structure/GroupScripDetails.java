/*
 * Holds a scrip code and name as struct fields, built empty, from bytes, or from an Android
 * Parcel. init creates both fields and the fields array before any StructValueSetter is made. The
 * Parcel path reuses the empty constructor and then overwrites the two values.
 */
package com.bridafen.sf.req.structure;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridafen.sf.GlobalClass;

import structure.BaseStructure;
import structure.StructInt;
import structure.StructString;
import structure.StructValueSetter;

public class GroupScripDetails extends StructBase implements Parcelable {

	public StructInt scripCode;
	public StructString scripName;

	public GroupScripDetails() {
		init();
		data = new StructValueSetter(fields);
	}

	public GroupScripDetails(byte[] nData) {
		try {
			init();
			// If StructValueSetter throws, the error goes to GlobalClass.onError and data stays
			// null.
			data = new StructValueSetter(fields, nData);
		} catch (Exception e) {
			GlobalClass.onError("Error in GroupScripDetails", e);
		}
	}

	public GroupScripDetails(Parcel in) {
		// Calling this() runs init first, so scripCode and scripName exist before setValue. Reads
		// must follow the writeToParcel order: the int, then the string.
		this();
		scripCode.setValue(in.readInt());
		scripName.setValue(in.readString());

	}

	private void init() {
		className = getClass().getName();
		scripCode = new StructInt("ScripCode", 0);
		scripName = new StructString("ScripName", 40, "");

		fields = new BaseStructure[] { scripCode, scripName };
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeInt(scripCode.getValue());
		out.writeString(scripName.getValue());
	}

	public static Parcelable.Creator<GroupScripDetails> CREATOR = new Parcelable.Creator<GroupScripDetails>() {

		@Override
		public GroupScripDetails createFromParcel(Parcel source) {
			return new GroupScripDetails(source);
		}

		@Override
		public GroupScripDetails[] newArray(int size) {
			return new GroupScripDetails[size];
		}

	};

}
