/*
 * Turns one scrip-wise trade record from a JSON object into typed fields. pra_key and the buy,
 * sell and net quantities become ints, rates and values become doubles through ValueConversion,
 * and dates, client code and scrip name stay strings. All parsing happens in the constructor; the
 * getters return the stored values unchanged.
 */
package com.bridafen.sf.JSONParser;

import com.bridafen.sf.constants.ValueConversion;

import org.json.JSONObject;

public class ScripWiseTradeRowDataFromJson
{
	private int pra_key, buyqty, sellqty , netqty;
	private double buyvalue, buyrate, sellvalue, sellrate, netrate, netvalue, totalvalue;
	/**
	 * reportdate and tradedate are kept as the raw strings from the JSON, with no date parsing.
	 */
	private String reportdate, clientcode, tradedate, scripname ;
    public ScripWiseTradeRowDataFromJson(JSONObject obj)
    {
    	// Every key is required and is read as a string first. On the first missing key or failed
    	// conversion, the trace is printed, and that field and all later ones keep 0 or null, so a
    	// partial row still reaches the caller.
    	try
    	{
    		pra_key = ValueConversion.stringToInteger(obj.getString("pra_key"));
    		reportdate = obj.getString("reportdate");
    		clientcode = obj.getString("clientcode");
    		tradedate = obj.getString("tradedate");
    		scripname= obj.getString("scripname");
    		buyqty = ValueConversion.stringToInteger(obj.getString("buyqty"));
    		buyrate = ValueConversion.stringToDouble(obj.getString("buyrate"));
    		buyvalue = ValueConversion.stringToDouble(obj.getString("buyvalue"));
    		sellqty = ValueConversion.stringToInteger(obj.getString("sellqty"));
    		sellrate = ValueConversion.stringToDouble(obj.getString("sellrate"));
    		sellvalue = ValueConversion.stringToDouble(obj.getString("sellvalue"));
    		netqty = ValueConversion.stringToInteger(obj.getString("netqty"));
    		netrate = ValueConversion.stringToDouble(obj.getString("netrate"));
    		netvalue = ValueConversion.stringToDouble(obj.getString("totalvalue"));
    		totalvalue = ValueConversion.stringToDouble(obj.getString("totalvalue"));    		
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	
    }
	public double getBuyrate() {
		return buyrate;
	}
	public double getBuyvalue() {
		return buyvalue;
	}
	public double getSellrate() {
		return sellrate;
	}
	public double getSellvalue() {
		return sellvalue;
	}
	public double getNetrate() {
		return netrate;
	}
	public double getNetvalue() {
		return netvalue;
	}
	public int getBuyqty() {
		return buyqty;
	}
	public int getNetqty() {
		return netqty;
	}
	public int getSellqty() {
		return sellqty;
	}
	public String getClientcode() {
		return clientcode;
	}
	public String getTradedate() {
		return tradedate;
	}
	public String getScripname() {
		return scripname;
	}
	public double getTotalvalue() {
		return totalvalue;
	}
	public int getPra_key() {
		return pra_key;
	}
	public String getReportdate() {
		return reportdate;
	}
	
	
    
}
