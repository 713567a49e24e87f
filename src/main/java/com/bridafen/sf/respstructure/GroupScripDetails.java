/*
 * Holds one scrip entry of a group as a fixed record: an int code followed by a 40-wide name
 * string. The record can be built empty, decoded from raw bytes, or passed between Android
 * components as a Parcelable. Every constructor first calls init to create the two field objects
 * and the fields array, then wraps that array in a StructValueSetter. The parcel path writes the
 * code before the name and reads them back in that same order, so the two methods must change
 * together.
 */
package com.bridafen.sf.respstructure;

import android.os.Parcel;
import android.os.Parcelable;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.req.StructBase;

import structure.BaseStructure;
import structure.StructInt;
import structure.StructString;
import structure.StructValueSetter;

public class GroupScripDetails extends StructBase implements Parcelable {
    public StructInt scripCode;
    public StructString scripName;

    public GroupScripDetails()
    {
        init();
        this.data = new StructValueSetter(this.fields);
    }

    public GroupScripDetails(byte[] orgData)
    {
        try
        {
            init();
            // If decoding fails, the error goes to GlobalClass.onError and is not rethrown, so
            // data can stay unassigned while scripCode and scripName keep their defaults.
            this.data = new StructValueSetter(this.fields,orgData);
        } catch (Exception e) {
            GlobalClass.onError("Error in GroupScripDetails", e);
        }
    }

    //**** This constructor is used by parcelable
    public GroupScripDetails(Parcel in)
    {
        init();
        this.data = new StructValueSetter(this.fields);
        this.scripCode.setValue(in.readInt());
        this.scripName.setValue(in.readString());
    }

    private void init()
    {
        this.className = getClass().getName();
        this.scripCode = new StructInt("ScripCode",0);
        this.scripName = new StructString("ScripName",40,"");

        // The order of this array is the order the setter lays the fields out in the byte record.
        this.fields = new BaseStructure[] {
            this.scripCode,this.scripName,
        };
    }

    public static Parcelable.Creator<GroupScripDetails> CREATOR = new Parcelable.Creator<GroupScripDetails>() {
        public GroupScripDetails createFromParcel(Parcel in) {
            return new GroupScripDetails(in);
        }
        public GroupScripDetails[] newArray(int size) { return new GroupScripDetails[size]; }
    };

    @Override
    public int describeContents() {
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(this.scripCode.getValue());
        dest.writeString(this.scripName.getValue());
    }
}
