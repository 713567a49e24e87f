/*
 * Builds the device and client information record: client code, IP address, device id, model, OS
 * version number and release, manufacturer and client type. Each is a fixed-width string except
 * the int version. The record can be built empty for filling and sending, or decoded from bytes.
 * Its own fields array and final className hide the inherited members.
 */
package com.bridafen.sf.respstructure;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.req.StructBase;

import structure.BaseStructure;
import structure.StructInt;
import structure.StructString;
import structure.StructValueSetter;

public class StructMobInfo extends StructBase {


    public StructString clCode;
    public StructString ipAdd;
    public StructString imei;
    public StructString deviceModel;
    public StructInt version;
    public StructString versionRelease;
    public StructString manufacturer;
    public StructString clientType;
    /**
     * This array hides the inherited one, and the setters in both constructors are built from it.
     */
    public BaseStructure[] fields;
    /**
     * Because this is final, each constructor must assign it exactly once, and both do so before
     * init runs.
     */
    private final String className;

    public StructMobInfo() {
        this.className = getClass().getName();
        init();
        this.data = new StructValueSetter(this.fields);
    }

    public StructMobInfo(byte[] orgData)
    {
        this.className = getClass().getName();
        init();
        try
        {
            this.data = new StructValueSetter(this.fields,orgData);
        } catch(Exception ex) {
            // Decoding failure is reported and not rethrown, so data may stay unassigned while the
            // field objects keep their defaults.
            GlobalClass.onError("Error in structure: "+this.className,ex);
        }
    }

    private void init() {
        this.clCode = new StructString("ClientCode", 10, "");
        this.ipAdd = new StructString("iPAdd", 15, "");
        this.imei = new StructString("imei", 50, "");
        this.deviceModel = new StructString("deviceModel", 15, "");
        this.version = new StructInt("versionNo", 0);
        this.versionRelease = new StructString("verRelease", 10, "");
        this.manufacturer = new StructString("Manufacturer", 20, "");
        this.clientType = new StructString("ClientType", 10, "");

        this.fields = new BaseStructure[]{this.clCode,this.ipAdd,this.imei,this.deviceModel,this.version,this.versionRelease,
                this.manufacturer,this.clientType};

    }

}
