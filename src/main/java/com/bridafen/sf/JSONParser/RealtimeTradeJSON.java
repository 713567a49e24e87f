/*
 * Collects trade rows that arrive as JSON arrays in chunks, where each array's last element is a
 * trailer carrying the integer "dc" and the elements before it are rows. processData buffers each
 * chunk's text in jsonArrays. Once a chunk arrives with dc equal to 1, it rebuilds list from every
 * buffered chunk and empties the buffer. Until then, list keeps the rows of the last completed
 * batch.
 */
package com.bridafen.sf.JSONParser;

import com.bridafen.sf.GlobalClass;
import com.bridafen.sf.connection.JSONByteProccessing;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealtimeTradeJSON {
	
	ArrayList<RealTimeTradeRowDataJson> list;
	double currentPortfolioValue=0;
	double totalGainLoss=0;
	double totalGainLossPer=0;
	double overallGainLoss=0;
	double overallGainLossPer=0;
	
	String investmentval="";
	String clientcodeinvest="";
	
	int dc = 0;
	
	ArrayList<String> jsonArrays;
	
	/**
	 * Reads only the dc flag; this chunk's rows are neither added to list nor buffered.
	 */
	public RealtimeTradeJSON(byte[] data)
	{
		
		this.list=new ArrayList<RealTimeTradeRowDataJson>();
		try
		{
			list.clear();

			JSONArray ja = JSONByteProccessing.byteArrToJsonArray(data);

			// the last element of the array carries the "dc" flag
			JSONObject obj = ja.getJSONObject((ja.length() - 1));

			dc = obj.getInt("dc");

		}
		catch(Exception e)
		{
			
			GlobalClass.onError("Error in PortFolioDataFromJSON",e);
		}
		
	}
	
	public RealtimeTradeJSON(ArrayList<String> databuff)
	{
		this.list=new ArrayList<RealTimeTradeRowDataJson>();
		try
		{

			// The caller's list itself becomes the buffer, so later processData calls append to it
			// and clear it.
			this.jsonArrays=databuff;
			int i = 0;

			for (i = 0; i < databuff.size(); i++) {
				JSONArray ja_new= new JSONArray(databuff.get(i));
				// The bound stops one short of the length to skip the trailer.
				for(int j=0;j<ja_new.length()-1;j++)
				{
					
					JSONObject obj=ja_new.getJSONObject(j);
					this.list.add(new RealTimeTradeRowDataJson(obj));
						                         
				}
			}

		}
		catch(Exception e)
		{
			
			GlobalClass.onError("Error in PortFolioDataFromJSON",e);
			
		}
	
	}
	
	public void processData(byte[] data)
	{
		try

		{
			
			JSONArray ja = JSONByteProccessing.byteArrToJsonArray(data);

			JSONObject obj = ja.getJSONObject((ja.length() - 1));

			dc = obj.getInt("dc");

			// The chunk is buffered before the dc check so that the final chunk is included in the
			// rebuild. For example, three chunks of 4 elements with dc 0, 0 and then 1 give 9 rows
			// after the third call.
			addJsonArraysInList(ja);

			// dc == 1 marks the final chunk: rebuild the list from all buffered chunks
			if(dc==1)
			{
				list.clear();
			
				for (String jarray : jsonArrays) 
				{
					JSONArray ja_new3 = new JSONArray(jarray);
					for (int j = 0; j < ja_new3.length() - 1; j++) 
					{

						JSONObject obj_j = ja_new3.getJSONObject(j);
						list.add(new RealTimeTradeRowDataJson(obj_j));
					}
				}
				
				if (jsonArrays != null)
					jsonArrays.clear();
			}
	
		}

		catch (JSONException e)

		{
			
			// Only JSONException is caught here; if dc cannot be read, the chunk is not buffered.
			GlobalClass.onError("",e);
		
		}

	}
	
	private void addJsonArraysInList(JSONArray result) {

		if(jsonArrays==null)
			jsonArrays=new ArrayList<String>();
		

		jsonArrays.add(result.toString());

	}

	public int getDc() {

		return dc;
	}
	
	public ArrayList<String> getJsonArrays() {
		return jsonArrays;
	}
	
	
	public ArrayList<RealTimeTradeRowDataJson> getList()
	{
		return this.list;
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
	public String getInvestmentval()
	{
		return investmentval;
	}
	public String getClientcodeinvest()
	{
		return clientcodeinvest;
	}

}
