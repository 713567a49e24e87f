/*
 * Describes one scrip's fixed-layout record. init builds the ordered field array, and each
 * constructor wraps it in a StructValueSetter, either empty or over received bytes.
 * setDefaultValue then turns zero lot and tick values into 1. getScripName and getInstrument read
 * the decoded fields to build a display label and a numeric option type.
 */
package com.bridafen.sf.respstructure;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.dateutil.DateUtil;
import com.bridafen.sf.req.StructBase;

import structure.BaseStructure;
import structure.StructInt;
import structure.StructMoney;
import structure.StructShort;
import structure.StructString;
import structure.StructValueSetter;

public class StructScripDetails extends StructBase{
  public StructShort exchange;
public StructInt scripCode,expiry,limitQty,mktLot,multiplier,underlyingType;
public StructString symbol,cpType,exchangeName,series;
public StructMoney strikeRate,tickSize;

public StructScripDetails(){
		init();
		data =new StructValueSetter(fields);
                setDefaultValue();
		}
public StructScripDetails(byte[] orgData){
		// Decoding failures are logged through GlobalClass.onError rather than thrown, so a caller
		// can receive an object whose fields were not all filled.
		try {
		init();
		data =new StructValueSetter(fields,orgData);
                setDefaultValue();
	}catch(Exception e){
			GlobalClass.onError("Error in structure: "+className, e);
		}
}
/**
 * Runs after data is built in both constructors, so a MktLot or TickSize of 0, whether default or
 * decoded, reads as 1 afterwards; nonzero values are kept as they are.
 */
private void setDefaultValue(){
        if(mktLot.getValue()==0)
            mktLot.setValue(1);
        if(tickSize.getValue() ==0)
            tickSize.setValue(1);
    }
private void init(){
		
	    // The array order is the order the fields are handed to StructValueSetter, so reordering
	    // entries changes which bytes land in which field.
	    fields= new BaseStructure[]
	    {	   
            exchange	 = new StructShort("Exchange", 0),
			scripCode	 = new StructInt("ScripCode",0),
			symbol		 = new StructString("Symbol",70,""),
			expiry		 = new StructInt("Expiry",0),
			cpType	 = new StructString("CpType",5,""),
			strikeRate   = new StructMoney("StrikeRate",0),
			mktLot 		 = new StructInt("MktLot",0),
			exchangeName	 = new StructString("ExchangeName",20,""),
			multiplier	 = new StructInt("Multiplier",0),
			underlyingType	 = new StructInt("UnderlyingType",0),
			series	 = new StructString("Series", 2,""),
			tickSize	 = new StructMoney("TickSize",0),
			limitQty	 = new StructInt("limitQty",0)
	    };
}
    public String getScripName()
    {
        String scripName = "";
        try {

            // Exchange 0 and 1 give NE- and BE- plus the symbol. Exchange 2 gives NF-symbol-expiry
            // when CpType is XX, else NO-symbol-cp-expiry-strike, with expiry formatted as
            // ddMMMyy. Any other exchange leaves the empty string.
            switch (exchange.getValue())
            {
                case 0:scripName = "NE-"+symbol.getValue();
                        break;
                case 1:scripName = "BE-"+symbol.getValue();
                        break;
                case 2:

                        scripName = "N";

                        if (cpType.getValue().equalsIgnoreCase("XX"))
                        {
                            scripName = "NF-" + symbol.getValue() + "-" + DateUtil.dateFormatter(expiry.getValue(), "ddMMMyy");
                        }
                        else
                        {
                            scripName = "NO-" + symbol.getValue() + "-" + cpType.getValue() + "-" + DateUtil.dateFormatter(expiry.getValue(), "ddMMMyy") + "-" + strikeRate.getValue();
                        }
                        break;
                
            } 
            return scripName;
        }
        catch (Exception e) {
            // On an exception the error is logged and whatever label was built so far is returned,
            // possibly empty.
            GlobalClass.onError("Error in " + className, e);
            return scripName;
        }
        
    }
   public short getInstrument()
    {
    String opstr = cpType.getValue();
    // XX maps to 0, an empty type to -1, CE to 1, PE to 2 and SE to 3; any other string falls back
    // to 0, the same as XX.
    return opstr.equalsIgnoreCase("XX")?(short)0:opstr.equalsIgnoreCase("")?-1:opstr.equalsIgnoreCase("CE") ?(short)1:opstr.equalsIgnoreCase("PE")?(short)2:opstr.equalsIgnoreCase("SE")?(short)3:(short)0;
    }
}
