/*
 * Represents a server reply saying a request returned no data. It carries the request's message
 * code, a 254-wide message and the current token. toString uses reflection to list this class's
 * own declared fields with their values.
 */
package com.bridafen.sf.respstructure;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.req.structure.StructBase;

import java.lang.reflect.Field;

import structure.BaseStructure;
import structure.StructInt;
import structure.StructString;
import structure.StructValueSetter;

public class StructNoDataAvailable extends StructBase {
    public StructInt reqMsgCode;
    public StructString msg;
    public StructInt currentToken;

    public StructNoDataAvailable() {
        // Delegates to the byte constructor with null, so both paths share one field setup and one
        // error report.
        this(null);
    }

    public StructNoDataAvailable(byte[] orgData) {
        try {
            this.className = getClass().getName();
            this.reqMsgCode = new StructInt("reqMsgCode", 0);
            this.msg = new StructString("Msg", 254, "");
            this.currentToken = new StructInt("currentToken", 0);

            this.fields = new BaseStructure[]{this.reqMsgCode, this.msg, this.currentToken};
            this.data = new StructValueSetter(this.fields, orgData);
        } catch(Exception ex) {
            GlobalClass.onError("Error in "+this.className,ex);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        try {

            // This resolves to the runtime class. getDeclaredFields then yields only fields
            // declared in that class, here reqMsgCode, msg and currentToken, not inherited
            // members.
            Class cls = Class.forName(this.getClass().getName());
            Field[] fields = cls.getDeclaredFields();
            sb.append(this.getClass().getSimpleName()+" [ ");
            for (Field field : fields) {
                // Each entry is followed by ", ", so the result reads like "StructNoDataAvailable
                // [ reqMsgCode = a, msg = b, currentToken = c, ]". Each value is formatted by its
                // field object's own toString.
                sb.append(field.getName() + " = " + field.get(this) + ", ");
            }
            sb.append("]");
        } catch(Exception ex) {
            GlobalClass.onError("Error in toString:",ex);
        }
        return sb.toString();
    }
}
