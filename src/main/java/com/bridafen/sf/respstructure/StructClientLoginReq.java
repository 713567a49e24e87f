/*
 * Builds an outgoing login record of three fixed-width strings: client code (12), IP address (15)
 * and device id (50). The record can be filled in and serialised.
 */
package com.bridafen.sf.respstructure;

import com.bridafen.sf.req.StructBase;

import structure.BaseStructure;
import structure.StructString;
import structure.StructValueSetter;

public class StructClientLoginReq extends StructBase {

    public StructString clientCode, ipAdd, imei;
    /**
     * This declaration hides the inherited fields array; the setter in the constructor is built
     * from this one.
     */
    public BaseStructure[] fields;

    public StructClientLoginReq()
    {
        init();
        this.data = new StructValueSetter(this.fields);
    }

    private void init()
    {
        clientCode = new StructString("clientCode", 12, "");
        ipAdd = new StructString("iPAdd", 15, "");
        imei = new StructString("imei", 50, "");

        fields = new BaseStructure[] { clientCode, ipAdd, imei};

    }
}
