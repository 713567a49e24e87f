/*
 * Lists the fields of a splash response, from client code and message to update flags and a group
 * size byte, in the order init hands them to StructValueSetter. toString reads the declared fields
 * by reflection and prints each one.
 */
package com.bridafen.sf.respstructure;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.req.structure.StructBase;

import java.lang.reflect.Field;

import structure.BaseStructure;
import structure.StructBoolean;
import structure.StructByte;
import structure.StructInt;
import structure.StructLong;
import structure.StructString;
import structure.StructValueSetter;

public class StructSplashResp extends StructBase{

	    public StructString clientCode,msg;
	    public	StructLong date ;
            public StructByte groupSize;
	    public	StructBoolean	updateAvail , compulsoryUpdate;
            public StructInt	otpVerified;
	

	public StructSplashResp() {
	        init();
	        data =new StructValueSetter(fields);
		}
		
		
		public StructSplashResp(byte[] orgData ){
	        
			// orgData is stored before decoding starts, so it is kept even when the decoding below
			// throws and the error is logged.
			this.orgData=orgData;
			try {
				
		            init();
			        new StructValueSetter(fields,orgData);
			}catch(Exception e){
				GlobalClass.onError("Error in structure: "+className, e);
			}
		}
	private void init(){
		className = getClass().getName();
	    fields= new BaseStructure[]
	    {	   
	    	clientCode		= new StructString("clientCode", 12,""),
	    	msg				= new StructString("msg", 100,""),
	    	date 			= new StructLong("date",0),
	    	otpVerified     = new StructInt("otpVerified", 0),
	    	updateAvail		= new StructBoolean("UpdateAvailable",false),
	    	compulsoryUpdate	= new StructBoolean("CompulsoryUpdate",false),
                groupSize = new StructByte("", 0)
	    };
	}

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            // Only fields declared by this class are listed, not those inherited from StructBase,
            // and each value is printed through its own toString.
            Field[] temp = Class.forName(this.getClass().getName()).getDeclaredFields();
            stringBuilder.append(this.getClass().getSimpleName() + " [ ");
            for (Field fl : temp) {
                stringBuilder.append(fl.getName() + " = " + fl.get(this) + ", ");
            }
            stringBuilder.append("]");
        } catch (Exception ex) {
            // A lookup or access failure is logged, and the partly built text is still returned.
            GlobalClass.onError("Error in toString:", ex);

        }
        return stringBuilder.toString();
    }


}
