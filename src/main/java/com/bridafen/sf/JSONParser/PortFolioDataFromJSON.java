/*
 * Gathers chunked JSON replies of portfolio holdings into PortfolioRowDataFromJson rows plus
 * portfolio-wide totals. Each chunk is a JSON array whose last element holds a "dc" flag. Chunks
 * are stored as strings, so getJsonArrays can hand out a finished batch and the ArrayList
 * constructor can rebuild it later. processData parses every stored chunk once dc becomes 1.
 * Totals and the invest and clientcode values come from the last row object parsed.
 */
package com.bridafen.sf.JSONParser;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.connection.JSONByteProccessing;
import com.bridafen.sf.constants.ValueConversion;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortFolioDataFromJSON {
	/**
	 * Each row object overwrites these, so they end with the last object's values rather than a
	 * sum.
	 */
	double currentPortfolioValue=0,totalGainLoss=0,totalGainLossPer=0,overallGainLoss=0,overallGainLossPer=0;
	/**
	 * Set to "" when the row object lacks the "invest" or "clientcode" key.
	 */
	String investmentval="" ,clientcodeinvest="";
	int dc=0;
	ArrayList<PortfolioRowDataFromJson> list = new ArrayList<PortfolioRowDataFromJson>();
	/**
	 * Kept as text, which the list constructor and processData re-parse with new JSONArray.
	 */
	ArrayList<String> jsonArrays;
	
	/**
	 * Rebuilds from saved chunk strings, as returned by getJsonArrays. The given list is kept by
	 * reference, not copied. The batch is complete, so a chunk passed to processData starts a new
	 * one.
	 */
	public PortFolioDataFromJSON(ArrayList<String> msgData)
	{
		try
		{
			this.dc=1;
			this.jsonArrays=msgData;
			for (String strjsonArray : jsonArrays) 
			{	
					JSONArray jsonArray=new JSONArray(strjsonArray);	
					// Stops one short to skip the trailing dc object, which saved strings still
					// contain: a saved chunk of 3 elements gives 2 rows.
					for (int i = 0; i < jsonArray.length()-1; i++) {
						JSONObject obj=jsonArray.getJSONObject(i);	
						
					    currentPortfolioValue = ValueConversion.stringToDouble(obj.getString("currentportfolivalue"));
						totalGainLoss = ValueConversion.stringToDouble(obj.getString("totalgainloss"));
						totalGainLossPer = ValueConversion.stringToDouble(obj.getString("todaygainlossper"));
						overallGainLoss = ValueConversion.stringToDouble(obj.getString("totaloverallgainloss"));
						overallGainLossPer = ValueConversion.stringToDouble(obj.getString("overallgainlossper"));
						investmentval = obj.has("invest") ? obj.getString("invest") : "";	
						clientcodeinvest = obj.has("clientcode") ? obj.getString("clientcode") : "";

										
						list.add(new PortfolioRowDataFromJson(obj));	
				}					
			}
		}
		catch (Exception e) {	
			// A null or unparseable list is reported here, leaving whatever rows were added before
			// the failure.
			GlobalClass.onError("Error in PortFolioDataFromJSON",e);
		}	
	}
	/**
	 * Reads only the dc flag and stores neither rows nor the chunk, so the data is parsed only
	 * when chunks go through processData.
	 */
	public PortFolioDataFromJSON(byte[] msgData)
	{
		try
		{
			list.clear();
			
			JSONArray jsonArray=JSONByteProccessing.byteArrToJsonArray(msgData);
			dc=jsonArray.getJSONObject(jsonArray.length()-1).getInt("dc");

		}catch (Exception e) {	
			GlobalClass.onError("Error in PortFolioDataFromJSON",e);
		}	
	}
	
	/**
	 * Collects the received chunk; rows of all chunks are parsed once the last one (dc==1) arrives.
	 * A chunk after a final one starts a new batch.
	 */
	public void processData(byte[] msgData) 
	{
		try
		{
			if (dc==1)
			{
				// A new list replaces the old one rather than clearing it, so a list taken earlier
				// from getList keeps the previous batch.
				list=new ArrayList<PortfolioRowDataFromJson>();
				jsonArrays=null;
			}
			JSONArray jsonArray=JSONByteProccessing.byteArrToJsonArray(msgData);
			// The flag is read before the chunk is stored, so the check below reflects this chunk.
			dc=jsonArray.getJSONObject(jsonArray.length()-1).getInt("dc");
			addJsonArraysInList(jsonArray);
			
			
			if (dc==1) 
			{
				for (String strjsonArray : jsonArrays) 
				{
					// Every stored chunk is re-parsed from its text, earlier ones included, when
					// the final chunk arrives.
					JSONArray jsonArray2=new JSONArray(strjsonArray);
					for (int i = 0; i < jsonArray2.length()-1; i++) {
						JSONObject obj=jsonArray2.getJSONObject(i);

						
						
					    currentPortfolioValue = ValueConversion.stringToDouble(obj.getString("currentportfolivalue"));
						totalGainLoss = ValueConversion.stringToDouble(obj.getString("totalgainloss"));
						totalGainLossPer = ValueConversion.stringToDouble(obj.getString("todaygainlossper"));
						overallGainLoss = ValueConversion.stringToDouble(obj.getString("totaloverallgainloss"));
						overallGainLossPer = ValueConversion.stringToDouble(obj.getString("overallgainlossper"));
						investmentval = obj.has("invest") ? obj.getString("invest") : "";	
						clientcodeinvest = obj.has("clientcode") ? obj.getString("clientcode") : "";

						list.add(new PortfolioRowDataFromJson(obj));
					}
				}
			}
			
		}catch (JSONException e) {	
			// Only JSONException is caught; any other exception thrown while parsing reaches the
			// caller.
			GlobalClass.onError("",e);
		}	
		
	}
	
	private void addJsonArraysInList(JSONArray jsonarray) {
		if (jsonArrays==null) {
			jsonArrays=new ArrayList<String>();
		}
		jsonArrays.add(jsonarray.toString());
	}
	
	public int getDc() {
		return dc;
	}

	public ArrayList<String> getJsonArrays() {
		// Returns the internal list itself; it is null until processData stores a chunk when the
		// object was built from bytes.
		return jsonArrays;
	}
	
	public ArrayList<PortfolioRowDataFromJson> getList() {
		return list;
	}
	public double getCurrentPortfolioValue() {
		return currentPortfolioValue;
	}
	public double getTotalGainLoss() {
		return totalGainLoss;
	}
	public double getOverallGainLoss() {
		return overallGainLoss;
	}
	public double getTotalGainLossPer() {
		return totalGainLossPer;
	}
	public double getOverallGainLossPer() {
		return overallGainLossPer;
	}
	public String getInvestmentval() {
		return investmentval;
	}
	public String getClientcodeinvest() {
		return clientcodeinvest;
	}
	
}
