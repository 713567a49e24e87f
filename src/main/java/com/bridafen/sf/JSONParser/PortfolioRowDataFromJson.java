/*
 * Maps one portfolio holding, given as a JSON object, into typed fields. Rates and gain/loss
 * figures become doubles through ValueConversion, the scrip code becomes an int, and quantity,
 * investment, market value and account labels stay strings. The constructor does all the reading;
 * the getters only return or lightly convert what it stored.
 */
package com.bridafen.sf.JSONParser;

import com.bridafen.sf.constants.ValueConversion;

import org.json.JSONObject;

public class PortfolioRowDataFromJson
{
	private String scripName;
	private double mktrate,change,dailyGL,dailyGLVal,overallGL,overallGLVal;
	private String qty,investment,mktvalue;
	private int scripCode;
	private String symbol;
	private double avgcost;
	private String demat,las,slbm;
	private String foliono;
    public PortfolioRowDataFromJson(JSONObject obj)
    {
    	// Keys are read in order and every one except "foliono" is required. If a key is missing
    	// or a conversion throws, the trace is printed, and that field and all later ones keep
    	// their defaults of null or 0.
    	try
    	{
    		scripName=obj.getString("scripname");
        	mktrate=ValueConversion.stringToDouble(obj.getString("mktrate"));
        	
        	// change takes the "dailygainlossval" key, while dailyGLVal below takes
        	// "dailygainlossval_new".
        	change=ValueConversion.stringToDouble(obj.getString("dailygainlossval"));
        	
        	dailyGL=ValueConversion.stringToDouble(obj.getString("dailygainloss"));
        	
        	dailyGLVal=ValueConversion.stringToDouble(obj.getString("dailygainlossval_new"));
        	
        	overallGL=ValueConversion.stringToDouble(obj.getString("overallgainloss"));
        	
        	overallGLVal=ValueConversion.stringToDouble(obj.getString("overallgainlossval"));
        	qty=obj.getString("qty");
        	investment=obj.getString("investment");
        	mktvalue=obj.getString("marketvalue");
        	scripCode=ValueConversion.stringToInteger(obj.getString("scripcode"));
        	symbol=obj.getString("symbol");
        	avgcost=ValueConversion.stringToDouble(obj.getString("cost"));
        	demat=obj.getString("demat");
        	las=obj.getString("las");
        	slbm=obj.getString("slbm");
        	// foliono is optional, so a missing key gives an empty string rather than null.
        	if(obj.has("foliono"))
        	{
        		foliono=obj.getString("foliono");
        	}
    		else
    		{
    			foliono="";
    		}
    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    	
    }   
    public String getScripName()
    {
    	return scripName.trim();
    }
    public double getDailyGL() {
		return dailyGL;
	}
	public double getDailyGLVal() {
		return dailyGLVal;
	}
	public double getMktrate() {
		return mktrate;
	}
	public String getQty() {
		return qty;
	}
	public int getScripCode() {
		return scripCode;
	}
	public String getSymbol() {
		return symbol;
	}
	
	public double getOverallGL() {
		return overallGL;
	}
	
	public double getOverallGLVal() {
		return overallGLVal;
	}
	/**
	 * The value is parsed on each call. A string that Double.parseDouble rejects, such as
	 * "12,500", returns 0 instead of throwing.
	 */
	public double getInvestment()
	{
		try
		{
			return Double.parseDouble(investment);
		}
		catch(NumberFormatException e)
		{
			return 0;
		}
	}
	public double getMktvalue() {
		try
		{
			return Double.parseDouble(mktvalue);
		}
		catch(NumberFormatException e)
		{
			return 0;
		}
	}
	public double getAvgcost() {
		return avgcost;
	}
	public String getDemat() {
		return demat;
	}
	public String getLas() {
		return las;
	}
	public String getSlbm() {
		return slbm;
	}
	public double getChange() {
		return change;
	}
	public String getFoliono() {
		return foliono;
	}
	
}
